/*
 * Draws a horizontally scrollable bar chart whose bars are either single or stacked vertical bars,
 * or side-by-side pairs. Tapping a bar shows a popup with that item's values. setData computes the
 * largest value, the rounded top of the y scale and the space the rotated x labels need.
 * onSizeChanged then fixes the pixel height of the full scale. Each onDraw recomputes the plot
 * area, clamps the scroll offset, and draws the axes, unit titles and legend before clipping and
 * drawing the bars, x labels and popup. The bar edges recorded while drawing are reused by the tap
 * hit test. Drag and fling input feeds mLeftMoving, and each tap starts a TimeCount whose
 * completion hides the popup.
 */
package com.obvetec.sdk.base.widget.charts;

import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import com.obvetec.sdk.base.utils.BitmapUtils;
import com.obvetec.sdk.base.utils.Dimens;
import com.obvetec.sdk.base.utils.TimeCount;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the TimeCount listener itself, so the popup countdown calls back into complete() on this
 * view.
 */
public class BarChartView extends View implements TimeCount.OnTimeListener {
    /**
     * Paddings are cached in onSizeChanged and read while drawing, so they reflect the padding at
     * the last size change.
     */
    private int mPaddingRight;
    private int mPaddingBottom;
    private int mPaddingTop;
    /**
     * 柱状条宽度
     */
    private int mBarWidth;

    /**
     * 柱状条宽度之间的间距
     */
    private int mBarSpace;

    /**
     * Y轴文字超出画布之后 向右移动的偏移距离
     */
    private float mXOffset;

    /**
     * Y轴文字超出画布之后 向下移动的偏移距离
     */
    private float mYOffset;

    /**
     * mRightMargin is overwritten by every setData call, from the width of the x unit title.
     */
    private int mBottomMargin;
    private int mTopMargin;
    private int mLeftMargin;
    private int mRightMargin;
    /**
     * Entry animation progress from 0 to 1 that scales every bar height; it starts at 1, so bars
     * draw at full height when startAnimation is never called.
     */
    private float percent = 1;

    /**
     * Drawing branches on this: TYPE_VERTICAL draws single or stacked bars, and the other type
     * draws side-by-side pairs in drawBar only when exactly two colors are configured.
     */
    private int mBarType;
    private List<BarChartEntity> mData = new ArrayList<>();

    /**
     * Left edge of the plot in pixels: the widest y tick text or the y title width, plus 10dp (set
     * in getRange).
     */
    private float mStartX;
    /**
     * Pixel y of the x axis baseline, recomputed in getArea on every draw.
     */
    private int mStartY;

    /**
     * y轴上 最大值
     */
    private float mMaxYValue;
    /**
     * y轴上 绘制等分线最大值
     */
    private float mMaxYDivisionValue;

    /**
     * Suffix appended to nonzero y tick labels, bar value texts and popup values.
     */
    private String mUnitNameY;

    /**
     * 绘制坐标系不需要画的位置距离左端距离
     */
    private float mLeftMoving;
    /**
     * 移动max距离
     */
    private int mMaxRight;

    /**
     * 默认 最小距离
     */
    private int mMinRight;

    private Paint mAxisPaint;
    private Paint mTextPaint;
    private Paint mBarPaint;
    private String[] mBarTypeLabel;
    private RectF mBarRect;
    private Rect mRect;
    private RectF mDrawArea;

    /**
     * Scroll delta applied in the latest move or fling step; positive values move content to the
     * left.
     */
    private float mMovingThisTime = 0f;
    /**
     * Screen x of each bar's left edge from the last drawBar pass; index i corresponds to data
     * item i only when every item recorded a bar in that pass.
     */
    private final List<Integer> mBarLeftXPoints = new ArrayList<>();
    /**
     * Screen x of each bar's right edge, or of the right bar's right edge for a pair.
     */
    private final List<Integer> mBarRightXPoints = new ArrayList<>();
    /**
     * Screen y of each bar's top, which the hit test uses as the upper bound of a tappable column.
     */
    private final List<Integer> mBarTopYPoints = new ArrayList<>();

    private int mMaxVelocity;//最大滑动速度
    private float mLastPointX;
    private Scroller mScroller;//移动的控制器
    private int mTotalWidth;//View的总宽度
    private int mTotalHeight;//View的总高度
    /**
     * Pixel height that corresponds to mMaxYDivisionValue; bar heights are value /
     * mMaxYDivisionValue times this.
     */
    private int mMaxHeight;
    private String mUnitTiltleX;
    private String mUnitTitleY;
    /**
     * 是否突出显示点击的柱状条
     */
    private boolean isDrawBorder;
    private RectF mBarRectClick;
    private Paint mBorderPaint;
    /**
     * Index into mData of the last tapped bar, read by drawDialog and by the paired-bar alpha
     * choice.
     */
    private int mClickPosition;
    private boolean isHideAxisX;
    private boolean isHideAxisY;
    /**
     * 对话框显示计时器
     */
    private TimeCount mTimeCount;
    private boolean mIsCountDown;
    /**
     * 是否显示 Dialog
     */
    private boolean mIsShowDialog = false;
    /**
     * Tap coordinates that anchor the popup's top-left corner before it is flipped to stay inside
     * the chart.
     */
    private float mClickX = 0;
    private float mClickY = 0;
    private Context mContext;
    /**
     * Color j paints stack segment j in stacked mode; the legend and the popup use the same
     * indexes.
     */
    private int[] mBarColors;
    /**
     * Gradient end color for each entry of mBarColors, indexed in parallel with it.
     */
    private int[] mBarEndColors;
    public static final int TYPE_VERTICAL = 0;
    public static final int TYPE_HORIZONTAL = 1;
    public static final int INVALID_POSITION = -1;

    //X轴标签的绘制路径
    private final Path mTextPath = new Path();

    /**
     * Angle in degrees between each x label and the vertical; sin gives the label's horizontal
     * extent and cos its vertical extent.
     */
    private float mTextAngle = 35f;
    private GestureDetector mGestureDetector;

    //入场动画插补器
    private final TimeInterpolator pointInterpolator = new DecelerateInterpolator();
    /**
     * Number of y-axis divisions used when the scale is large enough or below 1.
     */
    private int mSection = 5;//等分
    //是否显示柱形条上面的值，默认不显示
    private boolean isShowBarValue;
    /**
     * When true, popup values use the number's toString; otherwise they are truncated with
     * longValue.
     */
    private boolean isFloatType;

    private OnItemBarClickListener mOnItemBarClickListener;

    public void setOnItemBarClickListener(OnItemBarClickListener onItemBarClickListener) {
        mOnItemBarClickListener = onItemBarClickListener;
    }

    /**
     * All three constructors share init, so defaults are identical however the view is inflated or
     * created.
     */
    public BarChartView(Context context) {
        super(context);
        init(context);
    }

    public BarChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BarChartView(Context context,
                        AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Per-tick callbacks are ignored; only completion of the countdown matters to this view.
     */
    @Override
    public void tick(long millisUntilFinished) {

    }

    /**
     * Drops the finished timer so the next tap creates a new one, hides the popup and redraws
     * without it.
     */
    @Override
    public void complete() {
        if (mTimeCount != null) {
            mTimeCount.cancel();
            mTimeCount = null;
        }
        mIsShowDialog = false;
        invalidate();
    }

    /**
     * Sets pixel defaults through Dimens, the scroller, the fling velocity limit, the gesture
     * detector and the paints. It then calls setData on the empty list so that the scale fields
     * have values before any real data arrives.
     */
    private void init(Context context) {

        mContext = context;
        mBarWidth = Dimens.dpToPx(20);
        mBarSpace = Dimens.dpToPx(20);
        mTopMargin = Dimens.dpToPx(20);
        mBottomMargin = Dimens.dpToPx(10);
        mRightMargin = 0;
        mLeftMargin = 0;
        mBarType = TYPE_VERTICAL;
        mUnitNameY = "";
        mMaxYValue = 100;
        mScroller = new Scroller(context);// 创建Scroller对象
        mMaxVelocity = ViewConfiguration.get(context).getScaledMaximumFlingVelocity();// 设置最大的速度是默认的速度
        mGestureDetector = new GestureDetector(context, new RangeBarOnGestureListener());
        //坐标轴-paint
        mAxisPaint = new Paint();
        mAxisPaint.setColor(Color.parseColor("#999999"));
        mAxisPaint.setStrokeWidth(Dimens.dpToPx(.5f));
        //坐标轴文本-Paint
        mTextPaint = new Paint();
        mTextPaint.setStrokeWidth(1);
        mTextPaint.setAntiAlias(true);
        mTextPaint.setTextSize(Dimens.dpToPx(10));

        mBarPaint = new Paint();
        mBarPaint.setAntiAlias(true);

        // mBarColors is still null while the constructor runs, so the fallback color is the one
        // used here.
        mBarPaint.setColor((mBarColors != null && mBarColors.length > 0) ? mBarColors[0] : Color.parseColor("#6FC5F4"));
        mBorderPaint = new Paint();
        mBorderPaint.setAntiAlias(true);
        mBorderPaint.setStyle(Paint.Style.FILL);
        mBorderPaint.setColor(Color.rgb(0, 0, 0));
        mBorderPaint.setAlpha(120);
        mBarRect = new RectF(0, 0, 0, 0);
        mBarRectClick = new RectF(0, 0, 0, 0);
        mDrawArea = new RectF(0, 0, 0, 0);
        mRect = new Rect(0, 0, 0, 0);
        // With an empty list, mMaxYValue keeps its default of 100, and the cap of 100 leaves it
        // unchanged, so getRange starts from 100.
        setData(mData, 100, 0);
    }

    /**
     * Derives each gradient end color by keeping the RGB bits and forcing alpha to 0x66. For
     * example, 0xFF6FC5F4 becomes 0x666FC5F4, so every bar fades toward a translucent copy of its
     * own color. Both arrays must be set before data with items is drawn, because drawBar indexes
     * them for each item.
     */
    public void initChart(int[] barColors, String[] barTypeLabel, String unitTiltleX, String unitTitleY) {
        mBarColors = barColors;
        mBarTypeLabel = barTypeLabel;
        mUnitTiltleX = unitTiltleX;
        mUnitTitleY = unitTitleY;

        mBarEndColors = new int[barColors.length];
        for (int i = 0; i < mBarColors.length; i++) {
            mBarEndColors[i] = mBarColors[i] & 0xFFFFFF;
            mBarEndColors[i] |= 0x66000000;
        }
    }

    /**
     * Same as the other initChart, but the caller supplies the gradient end colors; drawBar reads
     * them at the same indexes as barColors.
     */
    public void initChart(int[] barColors, int[] barEndColors, String[] barTypeLabel, String unitTiltleX, String unitTitleY) {
        mBarColors = barColors;
        mBarEndColors = barEndColors;
        mBarTypeLabel = barTypeLabel;
        mUnitTiltleX = unitTiltleX;
        mUnitTitleY = unitTitleY;
    }


    public void setBarWidth(int width) {
        mBarWidth = width;
    }

    public void setHideAxisY(boolean hideAxisY) {
        isHideAxisY = hideAxisY;
    }

    public void setBarSpace(int barSpace) {
        mBarSpace = barSpace;
    }

    /**
     * 是否显示柱形条上面的值，默认不显示
     */
    public void setShowBarValue(boolean isShow) {
        isShowBarValue = isShow;
    }

    /**
     * 设置单位，默认空
     */
    public void setUnitNameY(boolean isFloat, String unit) {
        isFloatType = isFloat;
        mUnitNameY = unit;
    }

    public void setBarType(int barType) {
        mBarType = barType;
    }

    /**
     * Stores the caller's list as given and derives the scale from it. A positive max caps
     * mMaxYValue, and a positive min raises it. For example, sums 37 and 82 with max 100 and min 0
     * give 82. An empty or null list keeps the previous mMaxYValue. Nothing here invalidates, and
     * mMaxHeight is not recomputed, so label offsets computed now affect plot height only after
     * the next size change.
     */
    public void setData(List<BarChartEntity> data, int max, int min) {
        mData = data;
        if (data != null && data.size() > 0) {
            mMaxYValue = calculateMaxValueY(data);
        }
        if (max > 0 && mMaxYValue > max) {
            mMaxYValue = max;
        }

        if (min > 0 && mMaxYValue < min) {
            mMaxYValue = min;
        }
        getRange(mMaxYValue);
        calculateOffsetY();
        // The width is measured at 10dp, because calculateOffsetY has just set that text size.
        if (!TextUtils.isEmpty(mUnitTiltleX))
            mRightMargin = (int) (mTextPaint.measureText(mUnitTiltleX) + Dimens.dpToPx(5f));
        else
            mRightMargin = Dimens.dpToPx(5f);
    }

    /**
     * 获取y轴值的最大值
     */
    private float calculateMaxValueY(List<BarChartEntity> data) {
        // Takes the largest getSum over all items; the caller must pass a non-empty list, because
        // item 0 seeds the maximum.
        float maxValueY = data.get(0).getSum();
        for (BarChartEntity entity : data) {
            if (entity.getSum() > maxValueY) {
                maxValueY = entity.getSum();
            }
        }
        return maxValueY;
    }

    /**
     * 计算y轴绘制最大值
     */
    private void getRange(float maxValue) {
        //取倍数
        float scale = (float) Math.pow(10, CalculateUtil.getScale(maxValue));
        // The value is divided by a power of ten chosen by CalculateUtil.getScale, passed to
        // getRangeTop, then multiplied back, so the top division is computed at a
        // single-digit-or-so magnitude.
        mMaxYDivisionValue = CalculateUtil.getRangeTop(maxValue / scale) * scale;

        //取1位小数点
        mMaxYDivisionValue = new BigDecimal(mMaxYDivisionValue).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
        // Raised so the top gridline never sits below the largest value.
        if (mMaxYDivisionValue < maxValue) {
            mMaxYDivisionValue = maxValue;
        }

        //获取等分线刻度文本的最大宽度
        mStartX = CalculateUtil.getDivisionTextMaxWidth(mMaxYDivisionValue, mUnitNameY);

        //取Y轴标题与刻度中最大值
        if (!TextUtils.isEmpty(mUnitTitleY) && mStartX < mTextPaint.measureText(mUnitTitleY)) {
            mStartX = mTextPaint.measureText(mUnitTitleY) + Dimens.dpToPx(10);
        } else {
            mStartX += Dimens.dpToPx(10);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Reserves space for paddings, both margins and the rotated label height mYOffset, then keeps
     * 80%. For example, h 600, no padding, margins of 30 and 60 px and mYOffset 40 leave 470 px,
     * which becomes 376. Both branches apply the same factor.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.mTotalWidth = w;
        this.mTotalHeight = h;
        mMaxHeight = h - getPaddingTop() - getPaddingBottom() - mBottomMargin - mTopMargin - (int) mYOffset;
        if (mBarTypeLabel != null) {
            mMaxHeight = (int) (mMaxHeight * 0.8);
        } else {
            mMaxHeight = (int) (mMaxHeight * 0.8);
        }
        mPaddingBottom = getPaddingBottom();
        mPaddingTop = getPaddingTop();
        getPaddingLeft();
        mPaddingRight = getPaddingRight();
    }

    /**
     * Computes the content's right extent and the visible right edge; their difference is the
     * scroll range that checkTheLeftMoving enforces. For example, mStartX 50, space 20, width 20
     * and 10 items give mMaxRight 50 + 400 + 20 = 470. In two-color paired mode, each item
     * reserves one extra bar width.
     */
    private void getArea() {

        if (mBarType == TYPE_VERTICAL) {
            mMaxRight = (int) (mStartX + (mBarSpace + mBarWidth) * mData.size()) + mBarSpace;
        } else {
            if (mBarColors.length == 2) {
                //若是多标签、柱状条间留出的空间大一些
                mMaxRight = (int) (mStartX + (mBarSpace + mBarWidth + mBarWidth) * mData.size()) + mBarSpace;
            } else {
                mMaxRight = (int) (mStartX + (mBarSpace + mBarWidth) * mData.size()) + mBarSpace;
            }
        }
        mMinRight = mTotalWidth - mLeftMargin - mRightMargin;
        mStartY = mTotalHeight - mBottomMargin - mPaddingBottom - (int) mYOffset;
        // The clip rectangle starts at mStartX, so bars scrolled left of the y axis are hidden.
        mDrawArea = new RectF(mStartX, mPaddingTop, mTotalWidth - mPaddingRight - mRightMargin, mTotalHeight - mPaddingBottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mData == null) {
            return;
        }
        getArea();
        checkTheLeftMoving();
        drawYAxisAndText(canvas);
        drawUnit(canvas);
        drawBarTypeLabel(canvas);
        // The clip extends below the plot by its own height so rotated x labels under the baseline
        // remain visible; the clip stays in force for the bars, labels and popup.
        canvas.clipRect(mDrawArea.left, mDrawArea.top, mDrawArea.right, mDrawArea.bottom + mDrawArea.height());
        drawBar(canvas);
        drawXAxisAndText(canvas);
        if (mIsShowDialog) {
            drawDialog(canvas);
        }

    }

    /**
     * 绘制悬浮按钮对话框，显示项部分内容
     *
     * @param canvas Canvas
     */
    private void drawDialog(Canvas canvas) {
        if (mBarTypeLabel == null) {
            return;
        }
        // The clicked item's yValue array and mBarColors must have at least as many entries as
        // there are labels, because both are indexed by label position.
        if (mData.size() != 0 && mClickPosition < mData.size()) {
            String time = mData.get(mClickPosition).getxLabel();
            //计算项宽高
            mTextPaint.setAntiAlias(true);      //抗锯齿
            mTextPaint.setColor(Color.parseColor("#999999"));
            mTextPaint.setTypeface(Typeface.DEFAULT);
            mTextPaint.setTextSize(Dimens.dpToPx(12));
            mTextPaint.getTextBounds(time, 0, time.length(), mRect);
            int timeRectHeight = mRect.height();
            String unit = TextUtils.isEmpty(mUnitNameY) ? "" : mUnitNameY;
            float labelMaxWidth = 0;
            float yValueMax = 0;
            if (mBarTypeLabel.length != 0) {
                // Measures every label and every formatted value so the two columns line up at
                // their widest entries.
                for (int i = mBarTypeLabel.length - 1; i >= 0; i--) {
                    mTextPaint.getTextBounds(mBarTypeLabel[i], 0, mBarTypeLabel[i].length(), mRect);
                    if (mTextPaint.measureText(mBarTypeLabel[i]) > labelMaxWidth) {
                        labelMaxWidth = mTextPaint.measureText(mBarTypeLabel[i]);
                    }
                    String temp = isFloatType ? mData.get(mClickPosition).getyValue()[i].toString() :
                            (String.valueOf(mData.get(mClickPosition).getyValue()[i].longValue()));
                    temp += unit;
                    if (mTextPaint.measureText(temp) > yValueMax) {
                        yValueMax = mTextPaint.measureText(temp);
                    }

                }
            }
            int colorRadius = Dimens.dpToPx(5);
            int labelMargin = Dimens.dpToPx(8);
            int padding = Dimens.dpToPx(getContext(), 10);
            int columnsSpace = Dimens.dpToPx(getContext(), 20);
            int rowSpace = Dimens.dpToPx(getContext(), 10);
            int labelSize = mBarTypeLabel.length;
            int dialogWidth = (int) (padding + colorRadius * 2 + labelMargin + labelMaxWidth + columnsSpace + yValueMax + padding);
            int dialogHeight = (int) (padding + timeRectHeight + timeRectHeight * labelSize + rowSpace * labelSize + padding);
            float startX = mClickX;
            float startY = mClickY;
            //确定项大小和位置
            if (mClickX + dialogWidth > mTotalWidth - mBarWidth) {
                startX = mClickX - dialogWidth;
            }
            if (mClickY + dialogHeight > mStartY) {
                startY = mStartY - dialogHeight;
            }
            RectF rect = new RectF();
            rect.left = startX;
            rect.top = startY;
            rect.right = rect.left + dialogWidth;
            rect.bottom = rect.top + dialogHeight;
            int round = Dimens.dpToPx(4);
            // BlurMaskFilter is not supported by hardware rendering on older platform versions, so
            // the view switches to a software layer; it stays in that mode afterwards.
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            // 设置阴影
            mTextPaint.setMaskFilter(new BlurMaskFilter(30, BlurMaskFilter.Blur.OUTER));
            mTextPaint.setColor(Color.parseColor("#333333"));
            canvas.drawRoundRect(rect, round, round, mTextPaint);
            mTextPaint.setMaskFilter(null);
            mTextPaint.setColor(Color.parseColor("#FFFFFF"));
            canvas.drawRoundRect(rect, round, round, mTextPaint);
            float baseX = rect.left + padding;
            float baseY = rect.top + timeRectHeight;
            mTextPaint.setColor(Color.parseColor("#666666"));
            canvas.drawText(time, baseX, baseY + padding, mTextPaint);
            //绘制项内容
            baseX = rect.left + padding;
            baseY = baseY + timeRectHeight + rowSpace;
            mTextPaint.setTypeface(Typeface.DEFAULT);
            mTextPaint.setTextSize(Dimens.dpToPx(12));

            if (mBarTypeLabel.length != 0) {
                // Rows run in reverse series order, so the last series, which is stacked highest
                // in vertical mode, is listed first with its own color and value.
                for (int i = 0; i < mBarTypeLabel.length; i++) {
                    //画颜色块
                    mTextPaint.setColor(mBarColors[mBarTypeLabel.length - i - 1]);
                    canvas.drawCircle(baseX + colorRadius, baseY + timeRectHeight / 2 + rowSpace * i + timeRectHeight * i,
                            colorRadius, mTextPaint);
                    //画label
                    mTextPaint.setColor(Color.parseColor("#666666"));
                    String label = mBarTypeLabel[mBarTypeLabel.length - i - 1];
                    canvas.drawText(label, baseX + colorRadius * 2 + labelMargin, baseY + timeRectHeight * (i + 1) + rowSpace * i, mTextPaint);
                    //画值
                    String value = isFloatType ? mData.get(mClickPosition).getyValue()[mBarTypeLabel.length - i - 1].toString() :
                            (String.valueOf(mData.get(mClickPosition).getyValue()[mBarTypeLabel.length - i - 1].longValue()));
                    canvas.drawText(value + unit, rect.right - yValueMax - padding
                            , baseY + timeRectHeight * (i + 1) + rowSpace * i, mTextPaint);
                }
            }
        }
    }

    /**
     * Lays the legend out right to left from the plot's right edge. Each label is drawn first,
     * then its dot 1.2 radii to its left. The next entry starts 20dp beyond that dot, so entry 0
     * ends up rightmost.
     */
    private void drawBarTypeLabel(Canvas canvas) {

        if (mBarTypeLabel == null) {
            return;
        }

        mTextPaint.setAntiAlias(true);      //抗锯齿
        mTextPaint.setTypeface(Typeface.DEFAULT);
        mTextPaint.setTextSize(Dimens.dpToPx(10));

        //绘制实心原点的半径
        int cycleRadius = Dimens.dpToPx(4f);
        //最右边label文本的 startX
        float labelStartX = mDrawArea.right;

        for (int i = 0; i < mBarTypeLabel.length; i++) {
            mTextPaint.setColor(Color.parseColor("#333333"));
            //计算label
            float labelWidth = mTextPaint.measureText(mBarTypeLabel[i]);
            //绘制label
            canvas.drawText(mBarTypeLabel[i], labelStartX - labelWidth, mTopMargin + mPaddingTop, mTextPaint);
            //label实心原点
            float circleStartX = (float) (labelStartX - labelWidth - cycleRadius * 1.2);
            mTextPaint.setColor(mBarColors[i]);
            canvas.drawCircle(circleStartX, mTopMargin + mPaddingTop - cycleRadius, cycleRadius, mTextPaint);
            labelStartX = circleStartX - Dimens.dpToPx(20f);

        }
    }

    /**
     * The y title sits 8dp from the left edge, 15dp above the top of the scale. The x title sits
     * just right of the visible right edge and is vertically centered on the baseline using its
     * text bounds height.
     */
    private void drawUnit(Canvas canvas) {
        mTextPaint.setAntiAlias(true);      //抗锯齿
        mTextPaint.setColor(Color.parseColor("#999999"));
        mTextPaint.setTypeface(Typeface.DEFAULT);
        mTextPaint.setTextSize(Dimens.dpToPx(8));
        if (!TextUtils.isEmpty(mUnitTitleY)) {
            canvas.drawText(mUnitTitleY, Dimens.dpToPx(8), mStartY - mMaxHeight - Dimens.dpToPx(15), mTextPaint);
        }
        if (!TextUtils.isEmpty(mUnitTiltleX)) {
            mTextPaint.getTextBounds(mUnitTiltleX, 0, mUnitTiltleX.length(), mRect);
            canvas.drawText(mUnitTiltleX, mMinRight + 5, mStartY + (mRect.bottom - mRect.top) / 2, mTextPaint);
        }
    }

    /**
     * The upper bound is applied first and the lower bound second. When content is narrower than
     * the view, the range is negative and the offset ends at 0. For example, mMaxRight 470 and
     * mMinRight 1000 give -530, then 0.
     */
    private void checkTheLeftMoving() {
        if (mLeftMoving > (mMaxRight - mMinRight)) {
            mLeftMoving = mMaxRight - mMinRight;
        }

        if (mLeftMoving < 0) {
            mLeftMoving = 0;
        }
    }

    /**
     * The widest x label at 10dp determines the space its tilted text needs. For example, width
     * 100 at 35 degrees needs cos 0.819, about 82 px below the baseline, and sin 0.574, about 57
     * px to the side. With a bar space of 40, bars shift right by 17 px. With a bar space of 60 or
     * more, no shift is set here.
     */
    private void calculateOffsetY() {
        mTextPaint.setTypeface(Typeface.DEFAULT);
        mTextPaint.setTextSize(Dimens.dpToPx(10));
        // The text size is set before this early return, so setData measures the x title at 10dp
        // even for empty data.
        if (mData == null || mData.isEmpty()) return;

        float maxTextWidth = mTextPaint.measureText(mData.get(0).getxLabel());
        for (int i = 1; i < mData.size(); i++) {
            float currTextWidth = mTextPaint.measureText(mData.get(i).getxLabel());
            if (currTextWidth > maxTextWidth) {
                maxTextWidth = currTextWidth;
            }
        }
        mYOffset = (float) (maxTextWidth * Math.cos(((mTextAngle * Math.PI) / 180)));
        //计算右边最大文字 右移的距离
        float currMaxFontRightMoveX = (float) (maxTextWidth * Math.sin(((mTextAngle * Math.PI) / 180)));
        if (currMaxFontRightMoveX > mBarSpace) {
            mXOffset = currMaxFontRightMoveX - mBarSpace;
        }
    }

    /**
     * Each label is drawn along a short path ending at the bar's center and starting down and to
     * the left by the label's sin and cos extents, so the text rises toward the bar. Only bars
     * recorded in the last drawBar pass get labels.
     */
    private void drawXAxisAndText(Canvas canvas) {
        mTextPaint.setAntiAlias(true);
        mTextPaint.setColor(Color.parseColor("#999999"));
        mTextPaint.setTypeface(Typeface.DEFAULT);
        mTextPaint.setTextSize(Dimens.dpToPx(8));
        for (int i = 0; i < mBarLeftXPoints.size(); i++) {
            mTextPath.reset();
            String xLabel = mData.get(i).getxLabel();
            double textWidth = mTextPaint.measureText(xLabel);
            float labelDx = (float) (textWidth * Math.sin(((mTextAngle * Math.PI) / 180)));
            float labelDy = (float) (textWidth * Math.cos(((mTextAngle * Math.PI) / 180)));
            // In two-color paired mode, the label anchors 1.5 bar widths from the pair's left
            // edge, which is the middle of its second bar.
            if (TYPE_HORIZONTAL == mBarType && mBarColors.length == 2) {
                mTextPath.moveTo((float) (mBarLeftXPoints.get(i) + mBarWidth * 1.5 - labelDx), mTotalHeight - mBottomMargin / 2 - mYOffset + labelDy);
                mTextPath.lineTo((float) (mBarLeftXPoints.get(i) + mBarWidth * 1.5), mTotalHeight - mBottomMargin / 2 - mYOffset);
            } else {
                mTextPath.moveTo(mBarLeftXPoints.get(i) + mBarWidth / 2 - labelDx, mTotalHeight - mBottomMargin / 2 - mYOffset + labelDy);
                mTextPath.lineTo(mBarLeftXPoints.get(i) + mBarWidth / 2, mTotalHeight - mBottomMargin / 2 - mYOffset);
            }
            canvas.drawTextOnPath(xLabel, mTextPath, 0, 0, mTextPaint);
        }

    }

    /**
     * Animates percent from 0 to 1 over 600 ms with deceleration, redrawing on each step; percent
     * remains 1 afterwards.
     */
    public void startAnimation() {
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 1);
        valueAnimator.setDuration(600);
        valueAnimator.setInterpolator(pointInterpolator);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                percent = (float) valueAnimator.getAnimatedValue();
                invalidate();
            }
        });
        valueAnimator.start();
    }


    /**
     * The position lists are rebuilt on every draw from the current scroll offset, so the hit test
     * always sees on-screen coordinates.
     */
    private void drawBar(Canvas canvas) {
        mBarLeftXPoints.clear();
        mBarRightXPoints.clear();
        mBarTopYPoints.clear();

        // Single and paired bars keep this baseline as their bottom; stacked segments overwrite it
        // for each segment.
        mBarRect.bottom = mStartY;

        int round = Dimens.dpToPx(4f);

        mTextPaint.setTextSize(Dimens.dpToPx(8));

        for (int i = 0; i < mData.size(); i++) {
            BarChartEntity item = mData.get(i);
            if (mBarType == TYPE_VERTICAL) {
                if (mBarColors.length != 1) {
                    // 柱状分多种颜色时逐段堆叠绘制
                    int stackedHeight = 0;
                    // Left edge of item i is mStartX + width*i + space*(i+1) - scroll + label
                    // shift. For example, i 2, mStartX 50, width and space 20, and no scroll or
                    // shift give 50 + 40 + 60 = 150, with the right edge at 170.
                    mBarRect.left = (int) (mStartX + (mBarWidth) * i + mBarSpace * (i + 1) - mLeftMoving) + (int) mXOffset;
                    mBarRect.right = mBarRect.left + mBarWidth;
                    for (int j = 0; j < mBarColors.length; j++) {
                        mBarPaint.setColor(mBarColors[j]);
                        // Each segment's bottom rises by the unscaled heights of the segments
                        // below it, times percent. For example, with mMaxHeight 376 and top 100,
                        // values 30 and 20 give a first segment of 112.8 px. At percent 0.5, the
                        // second segment then starts 56 px up and reaches 37.6 px higher. Segment
                        // j reads yValue[j], so items need a value for each color.
                        mBarRect.bottom = (int) (mStartY - stackedHeight * percent);//底部

                        mBarRect.top = (int) (mBarRect.bottom - mMaxHeight * ((float) item.getyValue()[j] / mMaxYDivisionValue)
                                * percent);//顶部

                        canvas.drawRect(mBarRect, mBarPaint);
                        stackedHeight += (int) (mMaxHeight * ((float) item.getyValue()[j] / mMaxYDivisionValue));
                    }
                } else {
                    mBarRect.left = (int) (mStartX + (mBarWidth) * i + mBarSpace * (i + 1) - mLeftMoving) + (int) mXOffset;
                    mBarRect.top = mStartY - (int) (mMaxHeight * ((float) item.getyValue()[0] / mMaxYDivisionValue) * percent);
                    mBarRect.right = mBarRect.left + mBarWidth;
                    //item.getyValue()[0] == item的Y轴的值
                    if (item.getSelectColor() != 0) {
                        LinearGradient linearGradient = new LinearGradient(
                                mBarRect.left,              //渐变开始点的x坐标
                                mBarRect.top,              //渐变开始点的y坐标
                                mBarRect.left,              //渐变结束点的x坐标
                                mBarRect.bottom,            //渐变结束点的y坐标
                                item.getSelectColor(),    //开始颜色
                                calculateAlphaColor(item.getSelectColor()),    //结束颜色
                                Shader.TileMode.MIRROR);          //平铺方式

                        mBarPaint.setShader(linearGradient);
                        canvas.drawRoundRect(mBarRect, mBarWidth >> 1, mBarWidth >> 1, mBarPaint);
                    } else {
                        LinearGradient linearGradient = new LinearGradient(mBarRect.left,              //渐变开始点的x坐标
                                mBarRect.top,                                       //渐变开始点的y坐标
                                mBarRect.left,                                      //渐变结束点的x坐标
                                mBarRect.bottom,                                    //渐变结束点的y坐标
                                mBarColors[0],                                      //开始颜色
                                mBarEndColors[0],                                   //结束颜色
                                Shader.TileMode.MIRROR);          //平铺方式

                        mBarPaint.setShader(linearGradient);
                        canvas.drawRoundRect(mBarRect, mBarWidth >> 1, mBarWidth >> 1, mBarPaint);
                    }
                    //在柱图上方显示文字
                    if (isShowBarValue && percent == 1) {
                        String value = String.format("%d%s", item.getyValue()[0].intValue(), mUnitNameY);
                        float textWidth = mTextPaint.measureText(value);
                        float startX = mBarRect.left;
                        float startY = mBarRect.top;
                        if (item.getImgResId() > 0) {
                            Bitmap bitmap = BitmapUtils.createBitmap((int) (mBarWidth * 1.2), (int) (mBarWidth * 1.5),
                                    item.getImgResId());
                            canvas.drawBitmap(bitmap, startX + mBarWidth / 2 - 5, startY - bitmap.getHeight(), mTextPaint);
                            startY -= bitmap.getHeight();
                        }
                        canvas.drawText(value, startX + (mBarWidth - textWidth) / 2, startY - 5, mTextPaint);
                    }
                }

                mBarLeftXPoints.add((int) mBarRect.left);
                mBarRightXPoints.add((int) mBarRect.right);
                mBarTopYPoints.add((int) mBarRect.top);

            } else {
                // The paint alpha is set before the gradient shaders, so unselected pairs draw at
                // alpha 200 and the clicked pair at 255 once setClicked has run.
                if (isDrawBorder && mClickPosition == i) {
                    mBarPaint.setAlpha(255);
                } else {
                    mBarPaint.setAlpha(200);
                }
                //TYPE_HORIZONTAL
                if (mBarColors.length == 2) {
                    //记录左边坐标轴距离
                    mBarRect.left = (int) (mStartX + mBarWidth * i * 2 + mBarSpace * (i + 1) - mLeftMoving);
                    mBarRect.top = mStartY - (int) (mMaxHeight * ((float) item.getyValue()[0] / mMaxYDivisionValue)) * percent;
                    mBarRect.right = mBarRect.left + mBarWidth;
                    //记录左端坐标轴
                    mBarLeftXPoints.add((int) mBarRect.left);
                    //绘制左边的柱状条
                    LinearGradient linearGradient = new LinearGradient(mBarRect.left,              //渐变开始点的x坐标
                            mBarRect.top,                                      //渐变开始点的y坐标
                            mBarRect.left,                                     //渐变结束点的x坐标
                            mBarRect.bottom,                                   //渐变结束点的y坐标
                            mBarColors[1],                                     //开始颜色
                            mBarEndColors[1],                                  //结束颜色
                            Shader.TileMode.MIRROR);          //平铺方式
                    mBarPaint.setShader(linearGradient);
                    canvas.drawRoundRect(mBarRect, round, round, mBarPaint);
                    //绘制右边的柱状条
                    mBarRect.top = mBarRect.bottom - ((int) (mBarRect.bottom - mBarRect.top) >> 1);

                    mBarRect.left = mBarRect.right;
                    mBarRect.top = mStartY - (int) (mMaxHeight * ((float) item.getyValue()[1] / mMaxYDivisionValue)) * percent;
                    mBarRect.right = mBarRect.left + mBarWidth;
                    LinearGradient rightBarGradient = new LinearGradient(mBarRect.left,              //渐变开始点的x坐标
                            mBarRect.top,                                      //渐变开始点的y坐标
                            mBarRect.left,                                     //渐变结束点的x坐标
                            mBarRect.bottom,                                   //渐变结束点的y坐标
                            mBarColors[0],                                     //开始颜色
                            mBarEndColors[0],                                  //结束颜色
                            Shader.TileMode.MIRROR);          //平铺方式

                    mBarPaint.setShader(rightBarGradient);
                    canvas.drawRoundRect(mBarRect, round, round, mBarPaint);
                    //记录右边坐标
                    mBarRightXPoints.add((int) mBarRect.right);
                    mBarTopYPoints.add((int) mBarRect.top);
                }
            }

        }
    }

    private void drawBorder(Canvas canvas, int i) {
        mBarRectClick.left = (int) (mStartX + (mBarWidth) * i + mBarSpace * (i + 1) - mLeftMoving);
        mBarRectClick.right = mBarRectClick.left + mBarWidth;

        mBarRectClick.bottom = mStartY;
        mBarRectClick.top = mStartY - (int) (mMaxHeight * (mData.get(i).getSum() / mMaxYDivisionValue));
        canvas.drawRect(mBarRectClick, mBorderPaint);
    }

    /**
     * The y scale has three cases by mMaxYValue. At 1 or more, it uses up to mSection truncated
     * integer ticks. Between 0 and 1, it uses fractional ticks. Otherwise, it shows fixed labels 0
     * to 50. Tick labels are right-aligned left of mStartX and vertically centered by half the
     * width of "0".
     */
    private void drawYAxisAndText(Canvas canvas) {

        mTextPaint.setAntiAlias(true);
        mTextPaint.setColor(Color.parseColor("#999999"));
        mTextPaint.setTypeface(Typeface.DEFAULT);
        mTextPaint.setTextSize(Dimens.dpToPx(8));

        if (mMaxYValue >= 1) {

            // A top of 5 or less gets a single division. Spacing uses integer division, so 376 px
            // over 5 divisions steps by 75. Tick values are the top times i/count truncated to
            // whole numbers; for example, top 100 gives 0, 20, 40, 60, 80, 100 with the unit, and
            // zero shows as plain "0".
            int verticalScaleMarkCount = mMaxYDivisionValue <= mSection ? 1 : mSection;
            float showCoordinate = 1f / verticalScaleMarkCount;
            float marginY = mMaxHeight / verticalScaleMarkCount;

            BigDecimal bigDecimal = new BigDecimal(mMaxYDivisionValue);
            float startY = 0;
            for (int i = 0; i <= verticalScaleMarkCount; i++) {
                startY = mStartY - marginY * i;
                BigDecimal currBigDecimalValueY = new BigDecimal(((float) i) * showCoordinate);
                String yValue;
                if (bigDecimal.multiply(currBigDecimalValueY).longValue() == 0) {
                    yValue = "0";
                } else {
                    yValue = bigDecimal.multiply(currBigDecimalValueY).longValue() + mUnitNameY;
                }

                if (!isHideAxisY) {
                    canvas.drawText(yValue, mStartX - mTextPaint.measureText(yValue) - 10, startY + mTextPaint.measureText("0") / 2, mTextPaint);
                }
                if (i == 0) {
                    //X轴

                    if (!isHideAxisX) {
                        // The x axis spans to the right edge before the right margin, and the y
                        // axis rises 10 px past the top division.
                        canvas.drawLine(mStartX, startY, mTotalWidth - mPaddingRight - mRightMargin, startY, mAxisPaint);
                    }
                    //Y轴
                    if (!isHideAxisY) {
                        canvas.drawLine(mStartX, startY, mStartX, startY - mMaxHeight - 10, mAxisPaint);
                    }
                }
            }
        } else if (mMaxYValue > 0 && mMaxYValue < 1) {
            float marginY = mMaxHeight / mSection;
            float currCoordinate;
            String yAxis;
            for (int i = 0; i <= mSection; i++) {
                currCoordinate = mStartY - i * marginY;
                if (i == 0) {
                    yAxis = "0";
                } else {
                    // The 0.2 step matches the five divisions of mSection's initial value;
                    // CalculateUtil.numMathMul forms each fractional label.
                    yAxis = String.valueOf(CalculateUtil.numMathMul(mMaxYDivisionValue, (float) ((i) * 0.2)));

                }
                if (!isHideAxisY) {
                    canvas.drawText(yAxis, mStartX - mTextPaint.measureText(yAxis) - 5, mTextPaint.measureText("0") / 2 + currCoordinate, mTextPaint);
                }
                if (i == 0) {
                    if (!isHideAxisY) {
                        canvas.drawLine(mStartX, currCoordinate, mStartX, currCoordinate - mMaxHeight - 10, mAxisPaint);
                    }
                    if (!isHideAxisX) {
                        canvas.drawLine(mStartX, currCoordinate, mTotalWidth - mPaddingRight - mRightMargin, currCoordinate, mAxisPaint);
                    }
                }
            }
        } else {
            float currCoordinate;
            String yAxis;
            // Labels are fixed at 0, 10, ... 50. The x axis line is drawn only when y labels are
            // visible, and no y axis line is drawn here.
            float marginY = mMaxHeight / mSection;
            for (int i = 0; i <= mSection; i++) {
                currCoordinate = mStartY - i * marginY;
                yAxis = String.valueOf(i * 10);
                if (!isHideAxisY) {
                    canvas.drawText(yAxis, mStartX - mTextPaint.measureText(yAxis) - 5, mTextPaint.measureText("0") / 2 + currCoordinate, mTextPaint);
                    if (i == 0 && !isHideAxisX) {
                        canvas.drawLine(mStartX, currCoordinate, mTotalWidth - mPaddingRight - mRightMargin, currCoordinate, mAxisPaint);
                    }
                }
            }
        }
    }

    /**
     * Reuses the tracker within a gesture sequence: it is cleared on each down and released only
     * on cancel.
     */
    private void initOrResetVelocityTracker() {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();// 获得VelocityTracker类实例
        } else {
            mVelocityTracker.clear();
        }
    }

    private VelocityTracker mVelocityTracker;

    private void recycleVelocityTracker() {
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();// 回收内存
            mVelocityTracker = null;
        }
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {// 判断Scroller是否执行完毕
            mMovingThisTime = mScroller.getCurrX() - mLastPointX;
            mLeftMoving += mMovingThisTime;
            mLastPointX = mScroller.getCurrX();
            postInvalidate();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mLastPointX = event.getX();
                mScroller.abortAnimation();// 停止滚动
                initOrResetVelocityTracker();
                mVelocityTracker.addMovement(event);// 将事件加入到VelocityTracker类实例中
                break;

            case MotionEvent.ACTION_MOVE:
                float currPointX = event.getX();
                mMovingThisTime = mLastPointX - currPointX;
                mLeftMoving += mMovingThisTime;
                mLastPointX = currPointX;
                invalidate();
                mVelocityTracker.addMovement(event);// 将事件加入到VelocityTracker类实例中
                break;

            case MotionEvent.ACTION_UP:
                mVelocityTracker.addMovement(event);
                mVelocityTracker.computeCurrentVelocity(1000, mMaxVelocity);// 初始化速率的单位
                int initialVelocity = (int) mVelocityTracker.getXVelocity();// 当前的速率
                mVelocityTracker.clear();
                // The velocity is negated and halved so a leftward swipe at -2000 px/s flings
                // currX forward at 1000, continuing to increase mLeftMoving in the drag's
                // direction; bounds are unlimited because onDraw clamps the offset.
                mScroller.fling((int) event.getX(), (int) event.getY(), -initialVelocity / 2, 0, Integer.MIN_VALUE,
                        Integer.MAX_VALUE, 0, 0);
                invalidate();
                mLastPointX = event.getX();
                break;
            case MotionEvent.ACTION_CANCEL:
                recycleVelocityTracker();// 一系列操作后，需要对mvVelocityTracker对象进行清理，避免内存问题
                break;
            default:
                return super.onTouchEvent(event);
        }
        if (mGestureDetector != null)
            mGestureDetector.onTouchEvent(event);
        return true;
    }


    /**
     * 手势监听
     */
    private class RangeBarOnGestureListener implements GestureDetector.OnGestureListener {


        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public void onShowPress(MotionEvent e) {

        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // Taps below the baseline, on the x labels, are rejected even when they fall within a
            // bar's horizontal range.
            int position = identifyWhichItemClick(e.getX(), e.getY());
            if (e.getY() > mStartY) {
                position = INVALID_POSITION;
            }

            if (position != INVALID_POSITION) {
                if (mOnItemBarClickListener != null) {
                    mOnItemBarClickListener.onClick(position);
                }
                // The listener is notified before the popup state changes. Any previous countdown
                // is cancelled and dropped before a new one starts, so only the latest tap's timer
                // is referenced.
                setClicked(position);
                mClickX = e.getX();
                mClickY = e.getY();
                mIsShowDialog = true;
                if (mTimeCount != null) {
                    mTimeCount.cancel();
                    mTimeCount = null;
                }
                startCountDown();
                invalidate();
            }

            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {

        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return false;
        }
    }


    /**
     * Last touch coordinates seen by dispatchTouchEvent, used to compute per-event movement.
     */
    private int mLastXIntercept;
    private int mLastYIntercept;

    /**
     * 启动悬浮按钮对话框的计数器
     */
    private void startCountDown() {
        // Passes this view as the listener, so complete() hides the popup when the countdown ends.
        mTimeCount = new TimeCount(this, 1500, 1000);
        mTimeCount.start();
    }

    /**
     * 设置点击的项的触发
     */
    public void setClicked(int position) {
        isDrawBorder = true;
        mClickPosition = position;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();

        switch (event.getAction() & MotionEvent.ACTION_MASK) {

            //当手指触摸图表，禁止父控件拦截事件
            case MotionEvent.ACTION_DOWN:
                getParent().requestDisallowInterceptTouchEvent(true);
                break;

            case MotionEvent.ACTION_MOVE:
                int speedX = x - mLastXIntercept;
                int speedY = y - mLastYIntercept;
                //纵向滑动或已滑动到边界时，允许父View拦截事件
                if (Math.abs(speedX) < Math.abs(speedY)
                        || speedY > 0 && mLeftMoving == mMaxRight - mMinRight
                        || speedY < 0 && mLeftMoving == 0) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                break;
            default:
                break;
        }
        // The coordinates are stored after every event so the next move compares against the
        // previous one.
        mLastXIntercept = x;
        mLastYIntercept = y;
        return super.dispatchTouchEvent(event);

    }

    /**
     * 点击触发
     *
     * @return 点击的柱状条位置，未命中返回 INVALID_POSITION
     */
    private int identifyWhichItemClick(float x, float y) {
        if (mData != null) {
            for (int i = 0; i < mData.size(); i++) {
                float left = mBarLeftXPoints.get(i);
                float right = mBarRightXPoints.get(i);

                if (y < mBarTopYPoints.get(i) || x < left) {
                    continue;
                } else if (x >= left && x <= right) {
                    return i;
                }
            }
        }
        return INVALID_POSITION;
    }

    /**
     * 设置  X 标签的 旋转角度
     */
    public void setTextAngle(float textAngle) {
        mTextAngle = textAngle;
    }

    /**
     * 设置图形 底部的 间距
     */
    public void setBottomMargin(int mBottomMargin) {
        this.mBottomMargin = mBottomMargin;
    }

    /**
     * 设置图行 顶部的间距
     */
    public void setTopMargin(int mTopMargin) {
        this.mTopMargin = mTopMargin;
    }

    /**
     * 设置图行 右边的间距
     */
    public void setRightMargin(int mRightMargin) {
        this.mRightMargin = mRightMargin;
    }

    /**
     * 设置图行 左边的间距
     */
    public void setLeftMargin(int mLeftMargin) {
        this.mLeftMargin = mLeftMargin;
    }

    /**
     * Keeps the RGB bits and forces alpha to 0x66. For example, 0xFF336699 becomes 0x66336699, the
     * translucent end of a bar's gradient.
     */
    private int calculateAlphaColor(int startColor) {
        startColor = startColor & 0x00FFFFFF;
        startColor = startColor | 0x66000000;
        return startColor;
    }

    /**
     * Receives the tapped item's index in the data list, before the popup for it is shown.
     */
    public interface OnItemBarClickListener {
        void onClick(int position);
    }


}
