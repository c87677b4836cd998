/*
 * Shows one subject's exam results for a class in three parts: a four-cell grid of class and grade
 * figures, a ring chart with a list of score bands, and a bar chart comparing excellent and pass
 * rates. initViews reads the arguments set by getInstance or redirectTo, builds the adapters and
 * draws an empty bar chart. onLoadData then asks the presenter for the detail, and the presenter
 * answers through onResponseAchievementDetail. That callback hands each part of the model to its
 * own update method, which appends to a shared list the adapter or chart already holds and then
 * refreshes it. In unit-test mode the screen shows its own title bar and hides the comparison
 * section.
 */
package com.obvetec.school.module.work_study.fragment

import android.annotation.SuppressLint
import android.app.Activity
import android.graphics.Color
import android.os.Bundle
import android.text.Html
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.github.mikephil.charting.animation.Easing
import com.github.mikephil.charting.charts.PieChart
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.data.PieData
import com.github.mikephil.charting.data.PieDataSet
import com.github.mikephil.charting.data.PieEntry
import com.github.mikephil.charting.formatter.PercentFormatter
import com.obvetec.school.BaseApp
import com.obvetec.school.MyLocalUserRepository
import com.obvetec.school.R
import com.obvetec.school.base.model.PieDataModel
import com.obvetec.school.module.work_study.adapter.AchievementDetailAnalysisAdapter
import com.obvetec.school.module.work_study.adapter.AchievementPercentAdapter
import com.obvetec.school.module.work_study.contract.AchievementDetailContract
import com.obvetec.school.module.work_study.entity.AchievementDetailAnalysisModel
import com.obvetec.school.module.work_study.entity.AchievementPercentInfo
import com.obvetec.school.module.work_study.entity.model.AchievementDetailModel
import com.obvetec.school.module.work_study.entity.model.BaseSituation
import com.obvetec.school.module.work_study.entity.model.ClassScoreSection
import com.obvetec.school.module.work_study.entity.model.ExcellentPassModel
import com.obvetec.school.module.work_study.presenter.AchievementDetailPresenter
import com.obvetec.school.module.work_study.widget.GridItemDecoration
import com.obvetec.sdk.base.fragment.BaseTitleBarFragment
import com.obvetec.sdk.base.mvp.CommonFragmentActivity
import com.obvetec.sdk.base.utils.Dimens
import com.obvetec.sdk.base.widget.charts.BarChartEntity
import com.obvetec.sdk.base.widget.charts.BarChartView

/**
 * presenter, mCacheView, titleBar, hideLoading, showEmpty and showError are inherited rather than
 * declared here, and the hooks initViews and onLoadData are overrides called by the base type.
 */
class AchievementSingleDetailFragment : BaseTitleBarFragment<AchievementDetailPresenter>(),
    AchievementDetailContract.MvpView {

    /**
     * Both adapters stay null until initBasicAdapter runs. The update methods call them through
     * ?., so a refresh before then does nothing.
     */
    private var mAchievementDetailAnalysisAdapter: AchievementDetailAnalysisAdapter? = null
    private var mAchievementPercentAdapter: AchievementPercentAdapter? = null
    private var mClassId = 0
    private var mExamId = 0
    /**
     * Cached once in initArguments. isUnitTest reads the bundle directly instead, so the title-bar
     * hooks get the right value even if they run before initViews.
     */
    private var mIsUnit = false
    private var mSubjectId = 0
    private val TAG = "AchievementSingleDetail"
    private var mSubjectName: String = ""
    /**
     * Cleared in onStop. Once the fragment has been stopped, later onLoadData calls send no
     * request.
     */
    private var mIsFirstLoad:Boolean = true
    /**
     * The same list instance is given to the grid adapter, so rows appended here show up after
     * refresh without rebuilding the adapter.
     */
    private val basicSituationList: MutableList<AchievementDetailAnalysisModel> = ArrayList()
    /**
     * Holds one row per score band. Both the real and the placeholder ring paths append to it
     * before refreshing the percent adapter.
     */
    private val achievementPercentList: MutableList<AchievementPercentInfo> = ArrayList()
    /**
     * Filled by updateExcellentAndPassCompareView and handed whole to the bar chart each time.
     * Entries are appended, and nothing in this class clears the list.
     */
    val barEntryValueList = mutableListOf<BarChartEntity>()

    /**
     * These bundle keys are shared by both entry points and by initArguments, so a renamed key
     * must change in all three places.
     */
    companion object {
        @JvmStatic
        private val EXTRA_EXAMID = "examId"
        @JvmStatic
        private val EXTRA_CLASSID = "classId"
        @JvmStatic
        private val EXTRA_SUBJECTID = "subjectId"
        @JvmStatic
        private val EXTRA_SUBJECTNAME = "subjectName"
        // Only redirectTo writes this key. Fragments built by getInstance read the default false
        // and so behave as the non-unit-test view.
        @JvmStatic
        private val EXTRA_ISUNITTEST = "isUnitTest"

        // Builds the fragment for embedding in another screen. No unit-test flag is stored, so the
        // title bar is hidden and the comparison chart is filled.
        @JvmStatic
        fun getInstance(
            examId: Int,
            classId: Int,
            subjectId: Int,
            subjectName: String
        ): AchievementSingleDetailFragment {
            val fragment = AchievementSingleDetailFragment()
            val bundle = Bundle()
            bundle.putInt(EXTRA_EXAMID, examId)
            bundle.putInt(EXTRA_CLASSID, classId)
            bundle.putInt(EXTRA_SUBJECTID, subjectId)
            bundle.putString(EXTRA_SUBJECTNAME, subjectName)
            fragment.arguments = bundle
            return fragment
        }

        // Opens the fragment as a standalone screen through CommonFragmentActivity, passing all
        // five arguments including the unit-test flag.
        @JvmStatic
        fun redirectTo(
            activity: Activity?, examId: Int, classId: Int, subjectId: Int,
            subjectName: String, isUnitTest: Boolean
        ) {
            val bundle = Bundle()
            bundle.putInt(EXTRA_EXAMID, examId)
            bundle.putInt(EXTRA_CLASSID, classId)
            bundle.putInt(EXTRA_SUBJECTID, subjectId)
            bundle.putString(EXTRA_SUBJECTNAME, subjectName)
            bundle.putBoolean(EXTRA_ISUNITTEST, isUnitTest)
            CommonFragmentActivity.startFragment(
                activity, AchievementSingleDetailFragment::class.java, bundle,
                false
            )
        }
    }

    /**
     * Standalone unit-test launches get a title bar and a translucent status bar, and embedded
     * ones get neither.
     */
    override fun isShowTitleBar(): Boolean {
        return isUnitTest()
    }

    override fun isStatusBarTranslucent(): Boolean {
        return isUnitTest()
    }

    override fun getTitleBarText(): String? {
        return getTitleStr()
    }

    /**
     * The presenter null check guards calls made before it is attached. The first-load flag limits
     * the request to the period before the first onStop.
     */
    override fun onLoadData() {
        if (mIsFirstLoad && presenter != null) {
            presenter.doRequestAchievementDetail(mExamId, mClassId, mSubjectId)
        }
    }

    /**
     * Each lazy view is looked up in mCacheView on first access and then kept. It must not be
     * touched before the content view exists; initViews is the earliest caller.
     */
    private val pieChart: PieChart by lazy {
        mCacheView.findViewById(R.id.achievement_pieChartView)
    }

    private val rvAchievementAnalysis: RecyclerView by lazy {
        mCacheView.findViewById(R.id.rv_achievement_analysis)
    }

    private val mBarChartView: BarChartView by lazy {
        mCacheView.findViewById(R.id.barchart_achievement)
    }


    private val tvAnalysisTitle: TextView by lazy {
        mCacheView.findViewById(R.id.tv_cylinder_title)
    }

    private val tvAchievementReport: TextView by lazy {
        mCacheView.findViewById(R.id.tv_achievement_report)
    }

    private val rvPercent: RecyclerView by lazy {
        mCacheView.findViewById(R.id.rv_percent)
    }

    private val constraintCylinderTop: View by lazy {
        mCacheView.findViewById(R.id.constraint_cylinder)
    }


    /**
     * initArguments must run first, because initBasicAdapter passes mIsUnit to the grid adapter
     * and the title below looks up mClassId.
     */
    @SuppressLint("SetTextI18n")
    override fun initViews() {
        initArguments()
        initBasicAdapter()
        showBarChartView()
        initEvent()
        // If the class name for mClassId is non-empty, the title becomes the HTML string with the
        // name in small blue text. Otherwise it keeps the value from getTitleBarText.
        val currentUser = MyLocalUserRepository.getInstance().userInfo
        val className = currentUser.getClassNameById(mClassId)
        if (!TextUtils.isEmpty(className)) {
            var cTitle = "成绩报告<font color='#3D7EFF'><small>(%s)</small></font>"
            cTitle = String.format(cTitle, className)
            titleBar.setTitleText(Html.fromHtml(cTitle))
        }
    }

    private fun initBasicAdapter() {
        // The grid has four columns, and updateBaseInformation adds four rows per call, so one
        // response fills exactly one line of the grid.
        rvAchievementAnalysis.setLayoutManager(
            GridLayoutManager(
                requireActivity(),
                4,
                GridLayoutManager.VERTICAL,
                false
            )
        )
        rvAchievementAnalysis.addItemDecoration(GridItemDecoration(10, -1))
        mAchievementDetailAnalysisAdapter =
            AchievementDetailAnalysisAdapter(basicSituationList, mIsUnit)
        rvAchievementAnalysis.adapter = mAchievementDetailAnalysisAdapter
        rvPercent.layoutManager = LinearLayoutManager(requireActivity())
        mAchievementPercentAdapter = AchievementPercentAdapter(achievementPercentList)
        rvPercent.adapter = mAchievementPercentAdapter
    }

    private fun initArguments() {
        mExamId = requireArguments().getInt(EXTRA_EXAMID, 0)
        mClassId = requireArguments().getInt(EXTRA_CLASSID, 0)
        mSubjectId = requireArguments().getInt(EXTRA_SUBJECTID, 0)
        // With a default value, getString returns "" when the key is missing, so mSubjectName is
        // never null.
        mSubjectName = requireArguments().getString(EXTRA_SUBJECTNAME, "")
        mIsUnit = requireArguments().getBoolean(EXTRA_ISUNITTEST, false);
    }

    @SuppressLint("SetTextI18n")
    private fun getTitleStr(): String? {
        if (isUnitTest()) {
            return "成绩报告"
        }
        return ""
    }

    private fun isUnitTest(): Boolean {
        return requireArguments().getBoolean(EXTRA_ISUNITTEST, false)
    }


    private fun initEvent() {
        tvAchievementReport.setOnClickListener { v: View? ->
            AchievementReportFragment.redirectTo(
                activity, mClassId, mExamId, mSubjectId, mSubjectName
            )
        }
        mBarChartView.setOnItemBarClickListener { index -> }
    }

    override fun onResponseAchievementDetail(
        bean: AchievementDetailModel?, isSuccess: Boolean
    ) {
        // Runs before any branch, so the loading indicator is cleared on success, on an empty
        // result and on an error alike.
        hideLoading()
        if (isSuccess) {
            if (bean != null) {
                // 初始化基本分析数据，如果没有获取到数据，展示“-”占位数据
                val basicSituationModel = bean.basic_situation
                // A missing basic section is replaced by eight "-" values, so the grid still shows
                // its four labelled rows.
                if (basicSituationModel == null) {
                    updateBaseInformation(BaseSituation("-", "-", "-", "-", "-", "-", "-", "-"))
                } else {
                    updateBaseInformation(basicSituationModel)
                }
                val classScoreSectionModel = bean.class_score_section
                if (classScoreSectionModel != null) {
                    updateRingAchievement(classScoreSectionModel)
                } else {
                    // With no score section, five placeholder bands ("-", 0, "-") and five
                    // zero-rate slices are drawn, and the centre count is 0.
                    val pieDataModelList: MutableList<PieDataModel> = ArrayList()
                    for (i in 0..4) {
                        achievementPercentList.add(AchievementPercentInfo("-", 0, "-"))
                        val pieDataModel = PieDataModel()
                        pieDataModel.rate = 0.0f
                        pieDataModelList.add(pieDataModel)
                    }
                    mAchievementPercentAdapter?.refresh(achievementPercentList)
                    showPieChartView(pieDataModelList, 0)
                }
                // For unit tests the comparison block is hidden and the bar chart keeps the empty
                // data set in showBarChartView.
                if (mIsUnit) {
                    constraintCylinderTop.visibility = View.GONE
                } else {
                    updateExcellentAndPassCompareView(bean.excellent_pass_list)
                }
            } else {
                showEmpty()
            }
        } else {
            showError()
        }
    }

    /**
     * 更新基础数据数据
     *
     * @param basicSituationModel
     */
    private fun updateBaseInformation(basicSituationModel: BaseSituation) {
        // 填充基本分析数据,且固定顺序
        val averageScore = resources.getString(R.string.score_avg)
        // Each row is a label from resources, then the class figure, then the grade figure. The
        // grid shows the rows in the order they are added: average, max, min, pass.
        basicSituationList.add(
            AchievementDetailAnalysisModel(averageScore,basicSituationModel.class_avg_score,basicSituationModel.grade_avg_score
            )
        )
        val highScore = resources.getString(R.string.score_max)
        basicSituationList.add(
            AchievementDetailAnalysisModel(highScore,basicSituationModel.class_max_score,basicSituationModel.grade_max_score)
        )
        val lowScore = resources.getString(R.string.score_min)
        basicSituationList.add(
            AchievementDetailAnalysisModel(lowScore,basicSituationModel.class_min_score,basicSituationModel.grade_min_score)
        )
        val passScore = resources.getString(R.string.score_pass)
        basicSituationList.add(
            AchievementDetailAnalysisModel(passScore,basicSituationModel.class_pass_num,basicSituationModel.grade_pass_num)
        )
        // The adapter already holds basicSituationList, so passing it again just triggers a redraw
        // with the appended rows.
        mAchievementDetailAnalysisAdapter?.refresh(basicSituationList)
    }

    private fun updateRingAchievement(classScoreSectionModel: ClassScoreSection) {
        // The centre count comes from total_num as sent, not from adding up the num of each band.
        val pieDataModelSize = classScoreSectionModel.total_num
        val pieDataModelList: MutableList<PieDataModel> = mutableListOf()
        if (classScoreSectionModel.classification_list.isNotEmpty()) {
            for (vo in classScoreSectionModel.classification_list) {
                achievementPercentList.add(
                    AchievementPercentInfo(vo.level, vo.num, vo.percent)
                )
                val pieDataModel = PieDataModel()
                // percent is parsed with String.toFloat. "35.5" gives 35.5f, while a value that is
                // not a plain number, such as "-" or "35%", throws NumberFormatException.
                pieDataModel.rate = vo.percent.toFloat()
                pieDataModelList.add(pieDataModel)
            }
        } else {
            // An empty band list gets the same five placeholders as a missing section, but the
            // centre still shows total_num.
            for (i in 0..4) {
                achievementPercentList.add(AchievementPercentInfo("-", 0, "-"))
                val pieDataModel = PieDataModel()
                pieDataModel.rate = 0.0f
                pieDataModelList.add(pieDataModel)
            }
        }
        mAchievementPercentAdapter?.refresh(achievementPercentList)
        showPieChartView(pieDataModelList, pieDataModelSize)
    }

    private fun updateExcellentAndPassCompareView(excellentPassModelList: List<ExcellentPassModel>?) {
        if (!excellentPassModelList.isNullOrEmpty()) {
            val size = excellentPassModelList.size
            for (i in 0 until size) {
                // Index 0 is this class and gets a fixed label, and later entries are labelled by
                // getTotalClassName(false). Each entry holds the excellent rate first and the pass
                // rate second, matching the colour and label order in showBarChartView.
                if (i == 0) {
                    barEntryValueList.add(
                        BarChartEntity(
                            "本班",
                            arrayOf<Float>(
                                (excellentPassModelList[i].excellent_rate.toFloat()),
                                (excellentPassModelList[i].pass_rate.toFloat())
                            )
                        )
                    )

                } else {
                    val title = excellentPassModelList[i].getTotalClassName(false)
                    barEntryValueList.add(
                        BarChartEntity(
                            title,
                            arrayOf<Float>(
                                (excellentPassModelList[i].excellent_rate.toFloat()),
                                (excellentPassModelList[i].pass_rate.toFloat())
                            )
                        )
                    )
                }

            }
        }
        // setData runs even for a null or empty input, redrawing with whatever barEntryValueList
        // currently holds.
        mBarChartView.setData(
            barEntryValueList, 100, 100
        )
        mBarChartView.startAnimation()
    }


    private fun showPieChartView(list: List<PieDataModel>, totalNum: Int) {
        // With percent values on, MPAndroidChart sizes slices by each rate's share of the total.
        // Rates of 20 and 60 give slices of 25% and 75%, whether or not the rates add up to 100.
        pieChart.setUsePercentValues(true)
        pieChart.getDescription().setEnabled(false)
        pieChart.setDragDecelerationFrictionCoef(0.95f)
        pieChart.setDrawHoleEnabled(true)
        pieChart.setHoleColor(Color.WHITE)
        pieChart.setTransparentCircleColor(Color.WHITE)
        pieChart.setHoleRadius(60f)
        pieChart.setTransparentCircleRadius(60f)
        pieChart.setDrawCenterText(true)
        pieChart.setRotationAngle(0f)
        pieChart.setRotationEnabled(true)
        pieChart.setTouchEnabled(false)
        pieChart.setHighlightPerTapEnabled(true)
        pieChart.animateY(1400, Easing.EaseInOutQuad)
        val l = pieChart.getLegend()
        l.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP)
        l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.RIGHT)
        l.setOrientation(Legend.LegendOrientation.VERTICAL)
        l.setDrawInside(false)
        l.setEnabled(false)
        // The caller's list is copied, so setPieChartData works on a list this method owns.
        val pieDataModelList: MutableList<PieDataModel> = ArrayList<PieDataModel>()
        pieDataModelList.addAll(list)
        val centerStr = BaseApp.getInstance().getString(R.string.pie_chart_center)
        // totalNum is inserted as text into the centre-label resource through %s. For example, 45
        // becomes "45".
        val resultString = String.format(centerStr, totalNum.toString())
        val spString = SpannableString(resultString)
        // The colour and size spans cover indices 0 and 1 whatever characters land there. They
        // line up with the count only when the resource starts with it and the count has two
        // digits; for 123, only "12" is enlarged.
        spString.setSpan(
            ForegroundColorSpan(Color.parseColor("#3D7EFF")),
            0, 2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE
        )
        spString.setSpan(
            AbsoluteSizeSpan(Dimens.dpToPx(25f)),
            0, 2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE
        )
        // This span starts at length minus 3, so it styles the last three characters and needs a
        // formatted string at least three characters long.
        spString.setSpan(
            AbsoluteSizeSpan(Dimens.dpToPx(10f)),
            resultString.length - 3, resultString.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE
        )

        spString.setSpan(
            ForegroundColorSpan(Color.parseColor("#999999")),
            resultString.length - 3, resultString.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE
        )
        setPieChartData(pieDataModelList, spString)
    }

    /**
     * Called once from initViews, so the chart has its two series colours, labels and % axis unit,
     * plus empty data, before any response arrives.
     */
    private fun showBarChartView() {
        tvAnalysisTitle.text = "优秀率与及格率对比"
        mBarChartView.initChart(
            intArrayOf(
                Color.parseColor("#F4A359"), Color.parseColor("#3AD7A0")
            ),
            arrayOf<String>("优秀率", "及格率"),
            null,
            null
        )
        mBarChartView.setUnitNameY(false, "%")
        mBarChartView.setBarType(1)
        mBarChartView.setData(
            ArrayList<BarChartEntity>(),
            100,
            100
        )
        mBarChartView.startAnimation()
    }

    /**
     * Draws only for a non-empty list. An empty list leaves the chart with whatever data it had
     * before.
     */
    fun setPieChartData(dataModels: List<PieDataModel>, centerStr: SpannableString) {

        // MPAndroidChart picks slice colours by index modulo the list size, so a sixth band would
        // reuse the first colour.
        val colours = mutableListOf(
            rgb("#3AD7A0"),
            rgb("#9DDA53"),
            rgb("#F4CD59"),
            rgb("#F4A359"),
            rgb("#F0836C")
        )


        if (dataModels.isNotEmpty()) {
            val entries = ArrayList<PieEntry>()
            for (t in dataModels) {
                entries.add(PieEntry(t.rate, t.desc))
            }
            // The data set label is empty, and the legend it would appear in is disabled in
            // showPieChartView.
            val dataSet = PieDataSet(entries, "")

            dataSet.colors = colours
            dataSet.setDrawValues(false)
            dataSet.sliceSpace = 0f
            dataSet.valueLinePart1OffsetPercentage = 80f // 突出线到饼状图的距离；
            dataSet.valueLinePart1Length = 0.2f // 突出线第一段的长度；
            dataSet.valueLinePart2Length = 0.4f// 突出线其余线的长度；
            dataSet.yValuePosition = PieDataSet.ValuePosition.OUTSIDE_SLICE //数据显示的位置
            dataSet.valueFormatter = PercentFormatter() //显示百分比
            dataSet.isHighlightEnabled = false
            val data = PieData(dataSet)
            pieChart.setData(data)
            pieChart.centerText = centerStr
            // undo all highlights
            pieChart.highlightValues(null)
            // Forces a redraw, so the new data, centre text and cleared highlights appear at once.
            pieChart.invalidate()
        }
    }


    /**
     * Strips '#' and splits the hex into channels, so "#102030" gives red 16, green 32, blue 48.
     * For eight-digit input, toInt keeps the low 32 bits and the top byte is dropped, so the
     * result is always opaque.
     */
    fun rgb(hex: String): Int = hex.replace("#", "").toLong(16).toInt().let {
        Color.rgb(it shr 16 and 0xFF, it shr 8 and 0xFF, it and 0xFF)
    }


    override fun onStop() {
        super.onStop()
        // This is the only place the flag is cleared. A fragment that is stopped and resumed keeps
        // the data from its first load.
        mIsFirstLoad = false
    }

    /**
     * The lazily resolved views above are looked up in this layout through mCacheView.
     */
    override fun getContentViewId(): Int = R.layout.fragment_achievement_single_detail_to

    override fun getSkinType(): Int = 1

    override fun getTopBgResId(): Int = R.color.white


}
