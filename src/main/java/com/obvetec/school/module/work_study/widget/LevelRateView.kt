/*
 * Provides a five-option rating picker that inflates its own layout and maps taps on five rows to
 * levels 0 to 4. A tap goes through one shared click listener, which stores the new level in
 * curLevel, redraws the icons with refreshView and then notifies the registered
 * LevelChangeListener. curLevel stays -1 until the first tap, and only a tap can change it.
 * Callers read it to learn the current choice.
 */
package com.obvetec.school.module.work_study.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import com.obvetec.school.R

class LevelRateView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) :
    ConstraintLayout(context, attrs, defStyle) {
    companion object {
        private const val TAG = "LevelRateView"
    }

    private lateinit var llLevelA: LinearLayout
    private lateinit var llLevelB: LinearLayout
    private lateinit var llLevelC: LinearLayout
    private lateinit var llLevelD: LinearLayout
    private lateinit var llLevelE: LinearLayout

    private lateinit var ivLevelA: ImageView
    private lateinit var ivLevelB: ImageView
    private lateinit var ivLevelC: ImageView
    private lateinit var ivLevelD: ImageView
    private lateinit var ivLevelE: ImageView

    /**
     * The value -1 means nothing has been chosen yet. The private setter means only the click
     * listener can change it, so there is no way to preselect a level from outside.
     */
    var curLevel: Int = -1
        private set
    private var levelChangeListener: LevelChangeListener? = null

    // Must be initialized before init runs initListener()
    private val onLevelClickListener = object : OnClickListener{
        override fun onClick(v: View) {
            // Row ids map to levels in order, so ll_level_c gives 2. An id that is not one of the
            // five rows would give -1, which clears the selection.
            val level = when(v.id){
                R.id.ll_level_a -> 0
                R.id.ll_level_b -> 1
                R.id.ll_level_c -> 2
                R.id.ll_level_d -> 3
                R.id.ll_level_e -> 4
                else -> -1
            }
            // Tapping the already selected row returns here, so the icons are not redrawn and the
            // listener is not called again for the same level.
            if (curLevel == level) {
                return
            }
            curLevel = level
            // The icons are updated before the listener runs, so a listener that reads the view
            // sees the new selection already drawn.
            refreshView()
            levelChangeListener?.onRateChange(v, curLevel)
        }
    }

    init {
        initView(context)
    }

    private fun initView(context: Context) {
        // With attachToRoot set to true, the layout is added to this view and the returned root is
        // this view itself, so the lookups below search its children.
        val inflaterRoot = LayoutInflater.from(context).inflate(R.layout.layout_level_rate, this, true)

        llLevelA = inflaterRoot.findViewById(R.id.ll_level_a)
        llLevelB = inflaterRoot.findViewById(R.id.ll_level_b)
        llLevelC = inflaterRoot.findViewById(R.id.ll_level_c)
        llLevelD = inflaterRoot.findViewById(R.id.ll_level_d)
        llLevelE = inflaterRoot.findViewById(R.id.ll_level_e)

        ivLevelA = inflaterRoot.findViewById(R.id.iv_level_a)
        ivLevelB = inflaterRoot.findViewById(R.id.iv_level_b)
        ivLevelC = inflaterRoot.findViewById(R.id.iv_level_c)
        ivLevelD = inflaterRoot.findViewById(R.id.iv_level_d)
        ivLevelE = inflaterRoot.findViewById(R.id.iv_level_e)
        // This call must come after all the lateinit lookups above, because it reads the ll fields
        // and would throw if any were still unset.
        initListener()
    }
    private fun initListener() {
        llLevelA.setOnClickListener(onLevelClickListener)
        llLevelB.setOnClickListener(onLevelClickListener)
        llLevelC.setOnClickListener(onLevelClickListener)
        llLevelD.setOnClickListener(onLevelClickListener)
        llLevelE.setOnClickListener(onLevelClickListener)
    }

    /**
     * Every icon is reset to its normal image first, then at most one is switched to its selected
     * image. With curLevel -1 or any other value outside 0 to 4, all icons stay normal.
     */
    private fun refreshView() {
        ivLevelA.setBackgroundResource(R.mipmap.ic_level_a_nor)
        ivLevelB.setBackgroundResource(R.mipmap.ic_level_b_nor)
        ivLevelC.setBackgroundResource(R.mipmap.ic_level_c_nor)
        ivLevelD.setBackgroundResource(R.mipmap.ic_level_d_nor)
        ivLevelE.setBackgroundResource(R.mipmap.ic_level_e_nor)

        when(curLevel){
            0 -> ivLevelA.setBackgroundResource(R.mipmap.ic_level_a_sel)
            1 -> ivLevelB.setBackgroundResource(R.mipmap.ic_level_b_sel)
            2 -> ivLevelC.setBackgroundResource(R.mipmap.ic_level_c_sel)
            3 -> ivLevelD.setBackgroundResource(R.mipmap.ic_level_d_sel)
            4 -> ivLevelE.setBackgroundResource(R.mipmap.ic_level_e_sel)
        }
    }

    /**
     * Only one listener is held, and a new call replaces the previous one.
     */
    fun setLevelChangeListener(listener: LevelChangeListener) {
        levelChangeListener = listener
    }

    interface LevelChangeListener{
        fun onRateChange(view: View, level: Int)
    }
}
