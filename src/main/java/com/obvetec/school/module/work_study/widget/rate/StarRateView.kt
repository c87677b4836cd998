/*
 * Shows an integer rating as a row of star PartialView children: each child whose Int tag is at or
 * below the current rate shows the filled drawable, and the others show the empty one. The
 * constructor reads the XML attributes (count, size, padding, both drawables, clickable, initial
 * rate) and corrects out-of-range values. It then builds the children and applies the rate. This
 * view intercepts all touches, and lifting a finger over a star makes that star's tag the new
 * rate, reported to the listener with fromUser true. The property and drawable setters update the
 * existing children, and a new count rebuilds them all.
 */
package com.obvetec.school.module.work_study.widget.rate

import android.content.Context
import android.content.res.TypedArray
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import com.obvetec.school.R
import com.obvetec.sdk.base.utils.Dimens

class StarRateView : LinearLayout, IRateView {

    companion object{
        private const val TAG = "StarRateView"
    }

    /**
     * Starts at -1 so that the constructor's setRate call, even with 0, differs from it, passes
     * the equality check in setRate and fills or empties every star.
     */
    private var mRate = -1
    private var mStarCount = 5
    private var mIsClickable = false

    /**
     * Sizes are in pixels, converted from 4dp and 15dp; XML attributes override them.
     */
    private var mStarPadding = Dimens.dpToPx(4f);
    private var mStarSize = Dimens.dpToPx(15f);

    private var mLightStarDrawable: Drawable? = null
    private var mDarkStarDrawable: Drawable? = null
    /**
     * Holds the same children that were added to the layout, in creation order, so the refresh and
     * setter loops can reach them directly.
     */
    protected lateinit var mPartialViews: ArrayList<PartialView>

    private var mOnRateChangeListener: OnRateChangeListener? = null

    /**
     * for handle the start drag
     */
    private var mStartX = 0F
    private var mStartY = 0F
    private var mPreviousRate = 0

    /**
     * create a StarRateView from code
     * @param context Context
     */
    constructor(context: Context) : this(context, null)


    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        val typedArray: TypedArray =
            context.obtainStyledAttributes(attrs, R.styleable.StarRateView)
        // Read before initXMLValue because that method recycles the typed array.
        val rate: Int = typedArray.getInt(R.styleable.StarRateView_rateNumber, 0)
        // Drawables and count must be settled before initRateView, which dereferences both
        // drawables with !!. setRate comes last so that it has children to fill.
        initXMLValue(typedArray)
        initRateView()
        setRate(rate)
    }

    private fun initRateView() {
        mPartialViews = ArrayList<PartialView>()
        var i = 1
        // Creates mStarCount children, passing ids 1 through mStarCount; a count of 5 gives ids
        // 1..5.
        while (i <= mStarCount) {
            val rateView: PartialView =
                getPartialView(
                    i, mStarSize, mStarPadding,
                    mLightStarDrawable!!, mDarkStarDrawable!!);
            addView(rateView)
            mPartialViews.add(rateView)
            ++i
        }
    }

    /**
     * Create a star view programmatically.
     * @param partialViewId Int
     * @param starSize Int
     * @param padding Int
     * @param filledDrawable Drawable
     * @param emptyDrawable Drawable
     * @return PartialView
     */
    private fun getPartialView(
        partialViewId: Int, starSize: Int,  padding: Int,
        filledDrawable: Drawable, emptyDrawable: Drawable
    ): PartialView {
        //create the star view
        val partialView = PartialView(
            context, partialViewId,
            starSize, starSize, padding
        )
        //set the filled ui
        partialView.setFilledDrawable(filledDrawable)
        //set the empty ui
        partialView.setEmptyDrawable(emptyDrawable)
        return partialView;
    }

    private fun initXMLValue(typedArray: TypedArray) {
        // Each default is the field's current value, so an absent attribute keeps the code
        // default.
        mStarCount = typedArray.getInt(R.styleable.StarRateView_rateCount, mStarCount)
        mStarPadding = typedArray.getDimensionPixelSize(
            R.styleable.StarRateView_rateBarPadding, mStarPadding
        )
        mStarSize = typedArray.getDimensionPixelSize(
            R.styleable.StarRateView_rateBarSize, mStarSize
        )

        //Set the filled ui rating
        mLightStarDrawable = if (typedArray.hasValue(R.styleable.StarRateView_lightStar))
            getDrawableValue(typedArray.getResourceId(R.styleable.StarRateView_lightStar, -1)) else null

        //set the empty ui rating
        mDarkStarDrawable = if (typedArray.hasValue(R.styleable.StarRateView_darkStar))
            getDrawableValue(typedArray.getResourceId(R.styleable.StarRateView_darkStar, -1)) else null

        //set clickable to rating
        mIsClickable = typedArray.getBoolean(R.styleable.StarRateView_isClickable, mIsClickable)
        // Recycled once here, and no attribute is read after this point.
        typedArray.recycle()

        verifyParamsValue()
    }

    private fun verifyParamsValue() {
        // A count of zero or less becomes 5, negative padding becomes 0, and a missing drawable
        // falls back to a mipmap, which keeps the !! in initRateView from failing.
        if (mStarCount <= 0) {
            mStarCount = 5
        }
        if (mStarPadding < 0) {
            mStarPadding = 0
        }
        verifySize()
        if (mLightStarDrawable == null) {
            mLightStarDrawable = ContextCompat.getDrawable(context, R.mipmap.ic_star_sel)
        }
        if (mDarkStarDrawable == null) {
            mDarkStarDrawable = ContextCompat.getDrawable(context, R.mipmap.ic_star_nor)
        }
    }

    /**
     * verify the size by default
     */
    private fun verifySize() {
        // Only negative sizes are replaced; zero is kept.
        if (mStarSize < 0) {
            mStarSize = Dimens.dpToPx(15f)
        }
    }

    private fun getDrawableValue(resId: Int): Drawable? {
        return ContextCompat.getDrawable(context, resId)
    }

    private fun setRate(rate: Int, fromUser: Boolean) {
        // An unchanged rate neither calls the listener nor refreshes the stars.
        if (mRate == rate) {
            return
        }
        var r: Int = rate
        // Only the upper bound is clamped: 8 with 5 stars is stored as 5, while -3 is stored as -3
        // and leaves every star empty.
        if (r > mStarCount) {
            r = mStarCount
        }
        mRate = r
        //if listener is defined, notify the change
        if (mOnRateChangeListener != null) {
            // The listener is called before the stars are redrawn and receives the clamped value.
            mOnRateChangeListener!!.onRateChange(this, r, fromUser)
        }
        refreshRateView(mRate)
    }

    /**
     * method to checked the drawable in the selectable position
     * @param rate Int
     */
    private fun refreshRateView(rate: Int) {
        // With rate 3 and tags 1..5, tags 1 to 3 are filled and 4 to 5 are empty; a rate of 0 or
        // -1 leaves all of them empty.
        for (rateView in mPartialViews) {
            val rateTag = rateView.tag as Int
            if (rateTag > rate) {
                rateView.setEmpty()
            } else {
                rateView.setFilled()
            }
        }
    }

    /**
     * method to do the respective action when the click is done once.
     * @param eventX Float
     */
    private fun handleClickEvent(eventX: Float) {
        // Child left and right are relative to this view, as is event.x. The first star whose span
        // contains x sets the rate, and a tap outside every star changes nothing.
        for (rateView in mPartialViews) {
            if (isPositionInRatingView(eventX, rateView)) {
                val rating = rateView.tag as Int
                setRate(rating, true)
                break
            }
        }
    }

    private fun isPositionInRatingView(eventX: Float, rateView: View): Boolean {
        return eventX >= rateView.left && eventX <= rateView.right
    }


    override var starCount: Int
        get() {
            return mStarCount
        }
        set(value) {
            // Non-positive counts are ignored. Otherwise the children are rebuilt with the current
            // size, padding and drawables, and mRate is kept as it is: a rate of 5 with a new
            // count of 3 stays 5 and fills all three.
            if (value <= 0) {
                return
            }

            mPartialViews.clear()
            removeAllViews()
            mStarCount = value //set the new value rate bar

            //init again
            initRateView()
            refreshRateView(mRate)
        }


    override
    var starSize: Int
        get() {
            return mStarSize
        }
        set(value) {
            // A negative value is replaced with the 15dp default instead of being ignored.
            mStarSize = value
            verifySize()
            for (rateView in mPartialViews) {
                rateView.setStarWidth(mStarSize)
                rateView.setStarHeight(mStarSize)
            }
        }


    override var starPadding: Int
        get() {
            return mStarPadding
        }
        set(value) {
            // Negative padding is ignored and the previous value stays.
            if (value < 0) {
                return
            }
            mStarPadding = value

            for (partialView in mPartialViews) {
                partialView.setPadding(
                    mStarPadding,
                    mStarPadding, mStarPadding, mStarPadding
                )
            }        }

    override fun setRate(rate: Int) {
        setRate(rate, false)
    }

    override fun getRate(): Int {
        return mRate
    }

    override fun setEmptyDrawable(drawable: Drawable) {
        // Also stored so that a rebuild from the starCount setter uses the new drawable.
        mDarkStarDrawable = drawable
        for (rateView in mPartialViews) {
            rateView.setEmptyDrawable(drawable)
        }
    }

    override fun setFilledDrawable(drawable: Drawable) {
        mLightStarDrawable = drawable
        for (rateView in mPartialViews) {
            rateView.setFilledDrawable(drawable)
        }
    }


    override fun isClickable(): Boolean {
        return mIsClickable
    }

    override fun setClickable(clickable: Boolean) {
        // The flag is read only in onTouchEvent, at finger-up.
        mIsClickable = clickable
    }


    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        // Always intercepting keeps touches from reaching the stars, so every gesture arrives at
        // onTouchEvent below.
        return true
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val x = event.x
        val y = event.y

        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                mStartX = x
                mStartY = y
                mPreviousRate = mRate
            }

            // Stops an enclosing container from taking over the gesture while the finger moves.
            MotionEvent.ACTION_MOVE -> parent.requestDisallowInterceptTouchEvent(true)

            MotionEvent.ACTION_UP -> {
                // When not clickable, finger-up is refused and the rate stays unchanged.
                if(!isClickable()) return false
                handleClickEvent(x)
            }
        }
        // Returning true for the down event keeps the following move and up events coming to this
        // view.
        return true
    }

    /**
     * set a listener to detect the rate change
     * @param onRateChangeListener OnRateChangeListener
     */
    fun setOnRateChangeListener(onRateChangeListener: OnRateChangeListener) {
        mOnRateChangeListener = onRateChangeListener
    }

    /**
     * The rating may be clamped to the star count, and fromUser is true only for a tap handled by
     * handleClickEvent.
     */
    interface OnRateChangeListener {
        /**
         * method to notify the user that the rate has changed.
         * @param rateView StarRateView
         * @param rating Int [0 - value N]
         * @param fromUser Boolean
         */
        fun onRateChange(rateView: StarRateView, rating: Int, fromUser: Boolean)
    }
}
