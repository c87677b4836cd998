/*
 * Shows one exam's score breakdown for a class: a pair of grids comparing the class with its
 * grade, a per-subject comparison list and a bar chart of how many students fall into each of five
 * bands from E to A. The fragment reads exam, class, subject and subject list from its arguments
 * and builds the views, then asks the presenter for the detail. The presenter answers through
 * onResponseAchievementDetail, which hands each section of the model to its own update method. The
 * subject-name map filled from the arguments must be ready before the chart data arrives, because
 * the chart labels are looked up in it.
 */
package com.obvetec.school.module.work_study.fragment

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obvetec.school.R
import com.obvetec.school.module.work_study.adapter.AchievementDetailAnalysisAdapter
import com.obvetec.school.module.work_study.adapter.AchievementDetailCompareAdapter
import com.obvetec.school.module.work_study.contract.AchievementDetailContract
import com.obvetec.school.module.work_study.entity.AchievementDetailAnalysisModel
import com.obvetec.school.module.work_study.entity.AchievementDetailCompareModel
import com.obvetec.school.module.work_study.entity.model.AchievementDetailModel
import com.obvetec.school.module.work_study.entity.model.BaseSituation
import com.obvetec.school.module.work_study.entity.model.ExamSubjectModel
import com.obvetec.school.module.work_study.entity.model.SubjectClassificationModel
import com.obvetec.school.module.work_study.entity.model.SubjectComparisonModel
import com.obvetec.school.module.work_study.presenter.AchievementDetailPresenter
import com.obvetec.school.module.work_study.widget.GridItemDecoration
import com.obvetec.sdk.base.fragment.BaseTitleBarFragment
import com.obvetec.sdk.base.widget.charts.BarChartEntity
import com.obvetec.sdk.base.widget.charts.BarChartView

/**
 * Acts as the view half of AchievementDetailContract, with AchievementDetailPresenter doing the
 * request.
 */
class AchievementAllDetailFragment : BaseTitleBarFragment<AchievementDetailPresenter>(), AchievementDetailContract.MvpView {

    //图表
    private val mBarChartView: BarChartView by lazy { mCacheView.findViewById<BarChartView>(R.id.barchart_achievement) }
    private val rvAchievementAnalysis: RecyclerView by lazy { mCacheView.findViewById<RecyclerView>(R.id.rv_achievement_analysis) }
    private val rvAchievementCompare: RecyclerView by lazy { mCacheView.findViewById<RecyclerView>(R.id.rv_achievement_compare) }
    private val tvAchievementReport: TextView by lazy { mCacheView.findViewById<TextView>(R.id.tv_achievement_report) }
    private val layoutCompare: View by lazy { mCacheView.findViewById<View>(R.id.layout_compare) }
    //====基本情况==我的班级成绩/同年级成绩==========================================
    private var mAchievementDetailAnalysisAdapter: AchievementDetailAnalysisAdapter? = null
    private var mAchievementDetailCompareAdapter: AchievementDetailCompareAdapter? = null

    /**
     * The three ids default to 0 when the argument is absent and are passed unchanged to both the
     * detail request and the report screen.
     */
    private var mExamId: Int = 0
    private var mClassId: Int = 0
    private var mSubjectId: Int = 0
    /**
     * Stays true until the first onStop, so the detail is requested only on loads before the
     * fragment has first been stopped.
     */
    private var mIsFirstLoad = true

    /**
     * Collects one entry per subject for the chart and is appended to on each response.
     */
    val barEntryValueList: MutableList<BarChartEntity> = ArrayList()

    override fun getContentViewId(): Int {
        return R.layout.fragment_achievement_all_detail_to
    }

    /**
     * After the fragment has been stopped once, later calls skip the request and leave the data
     * already shown in place.
     */
    override fun onLoadData() {
        if (mIsFirstLoad)
            presenter?.doRequestAchievementDetail(mExamId, mClassId, mSubjectId)
    }

    /**
     * initArguments must run first so the ids and subject map exist before any request; the
     * loading state set here is cleared in onResponseAchievementDetail.
     */
    override fun initViews() {
        initArguments()

        initBasicAdapter()

        initBarChartView()

        initEvent()

        showLoading()
    }

    private fun initBarChartView() {
        // The five colours pair with the labels E to A in the same order, so index 0 of each bar's
        // value array is drawn as band E and index 4 as band A.
        mBarChartView.initChart(intArrayOf(Color.parseColor("#F0836C"), Color.parseColor("#F4A359"),
                Color.parseColor("#F6D35A"), Color.parseColor("#9DDA53"), Color.parseColor("#3AD7A0"))
                , arrayOf("E", "D", "C", "B", "A"), null
                , "人数")

        // Draws an empty chart so the view has a valid state before the response arrives.
        mBarChartView.setData(ArrayList(), 0, 1)
        mBarChartView.startAnimation()
    }

    //====基本情况==我的班级成绩/同年级成绩==========================================
    private val basicSituationList: MutableList<AchievementDetailAnalysisModel> = ArrayList()
    private fun initBasicAdapter() {
        // Uses three columns, so each analysis row of label, class value and grade value fills one
        // line.
        rvAchievementAnalysis.layoutManager = GridLayoutManager(requireActivity(), 3, RecyclerView.VERTICAL, false)
        rvAchievementAnalysis.addItemDecoration(GridItemDecoration(10, -1))
        mAchievementDetailAnalysisAdapter = AchievementDetailAnalysisAdapter(basicSituationList, false)
        rvAchievementAnalysis.adapter = mAchievementDetailAnalysisAdapter
    }

    private fun initEvent() {

        tvAchievementReport.setOnClickListener {
            AchievementReportFragment.redirectTo(activity, mClassId, mExamId, mSubjectId, "")
        }

        mBarChartView.setOnItemBarClickListener { index -> }
    }

    private fun initArguments() {
        mExamId = requireArguments().getInt(EXTRA_EXAMID, 0)
        mClassId = requireArguments().getInt(EXTRA_CLASSID, 0)
        mSubjectId = requireArguments().getInt(EXTRA_SUBJECTID, 0)
        // The cast makes this throw if the subject list argument is missing; getInstance always
        // supplies it.
        mSubjectList = requireArguments().getParcelableArrayList<ExamSubjectModel>(EXTRA_SUBJECTLIST) as ArrayList<ExamSubjectModel>
        // A subject id that appears twice keeps the name of its last entry.
        for (model: ExamSubjectModel in mSubjectList) {
            subjectInfoMap[model.subject_id] = model.subject_name
        }
    }

    private var mSubjectList: ArrayList<ExamSubjectModel> = ArrayList()
    var subjectInfoMap: MutableMap<Int, String> = LinkedHashMap<Int, String>()
    /**
     * A success with a model fills every section, a success with a null model shows the empty
     * state, and a failure shows the error state.
     */
    override fun onResponseAchievementDetail(bean: AchievementDetailModel?, isSuccess: Boolean) {
        hideLoading()
        if (isSuccess) {
            if (bean != null) {
                val basicSituationModel: BaseSituation? = bean.basic_situation
                basicSituationModel?.run {
                    updateBaseInformation(basicSituationModel)
                } ?: run {
                    // With no basic situation in the response, the grid still shows its three
                    // rows, holding eight "-" placeholders.
                    updateBaseInformation(BaseSituation("-", "-", "-", "-", "-", "-", "-", "-"))

                }

                updateSubjectComparisonList(bean.subject_comparison_list)

                updateChartView(bean.subject_classification_list)
            } else {
                showEmpty()
            }
        } else showError()
    }

    private fun updateBaseInformation(basicSituationModel: BaseSituation) {
        // Builds the average, maximum and minimum rows in that order, each pairing the class
        // figure with the grade figure.
        basicSituationList.add(AchievementDetailAnalysisModel(resources.getString(R.string.score_avg), basicSituationModel.class_avg_score, basicSituationModel.grade_avg_score))
        basicSituationList.add(AchievementDetailAnalysisModel(resources.getString(R.string.score_max), basicSituationModel.class_max_score, basicSituationModel.grade_max_score))
        basicSituationList.add(AchievementDetailAnalysisModel(resources.getString(R.string.score_min), basicSituationModel.class_min_score, basicSituationModel.grade_min_score))
        mAchievementDetailAnalysisAdapter?.refresh(basicSituationList)
    }

    // Lays the subject comparison out horizontally, one column per subject
    private fun updateSubjectComparisonList(subjectComparisonList: List<SubjectComparisonModel>) {
        if (subjectComparisonList.isNotEmpty()) {
            val list: MutableList<AchievementDetailCompareModel> = ArrayList()
            for (subjectComparison in subjectComparisonList) {
                list.add(AchievementDetailCompareModel(subjectComparison.subject_name, subjectComparison.actual_num, subjectComparison.score, subjectComparison.max_score, subjectComparison.min_score, subjectComparison.avg_score))
            }
            // The span count must be at least 1, which the isNotEmpty check guarantees; one span
            // per subject puts each subject in its own row.
            rvAchievementCompare.layoutManager = GridLayoutManager(requireActivity(), list.size, RecyclerView.HORIZONTAL, false)
            mAchievementDetailCompareAdapter = AchievementDetailCompareAdapter(list)
            rvAchievementCompare.adapter = mAchievementDetailCompareAdapter
        } else {
            // With no subjects to compare, the whole comparison block is hidden instead of showing
            // an empty grid.
            layoutCompare.visibility = View.GONE
        }
    }

    private fun updateChartView(subjectClassificationModelList: List<SubjectClassificationModel>) {
        if (subjectClassificationModelList.isNotEmpty()) {

            for (subjectClassificationModel in subjectClassificationModelList) {
                val subjectId: Int = subjectClassificationModel.subject_id
                // A subject id that is missing from the argument map leaves the bar with an empty
                // label.
                var subjectName: String = ""
                for ((key, value) in subjectInfoMap) {
                    if (key == subjectId)
                        subjectName = value
                }
                // Fills at most five bands and pads with zeros. For example, a classification list
                // with counts 4, 7 and 2 gives [4, 7, 2, 0, 0], and a list of six keeps only the
                // first five.
                val floatArray: Array<Float> = arrayOf(0f, 0f, 0f, 0f, 0f)
                for (index in 0..4) {
                    if (index < subjectClassificationModel.classification_list.size)
                        floatArray[index] = subjectClassificationModel.classification_list[index].num.toFloat()
                }
                barEntryValueList.add(BarChartEntity(subjectName, floatArray))
            }
        }

        // Runs even when the list is empty, so the chart is redrawn either way.
        mBarChartView.setData(barEntryValueList, 0, 1)
        mBarChartView.startAnimation()

    }

    override fun isShowTitleBar(): Boolean {
        return false
    }

    override fun isStatusBarTranslucent(): Boolean = false


    override fun onStop() {
        super.onStop()
        // Marks that the fragment has been stopped at least once, so returning to it does not
        // repeat the detail request.
        mIsFirstLoad = false
    }

    companion object {

        private val EXTRA_EXAMID = "examId"
        private val EXTRA_CLASSID = "classId"
        private val EXTRA_SUBJECTID = "subjectId"
        private val EXTRA_SUBJECTLIST = "subjectList"

        @JvmStatic
        fun getInstance(examId: Int, classId: Int, subjectId: Int, subjectList: ArrayList<ExamSubjectModel>): AchievementAllDetailFragment {
            val fragment = AchievementAllDetailFragment()

            val bundle = Bundle()
            bundle.putInt(EXTRA_EXAMID, examId)
            bundle.putInt(EXTRA_CLASSID, classId)
            bundle.putInt(EXTRA_SUBJECTID, subjectId)
            bundle.putParcelableArrayList(EXTRA_SUBJECTLIST, subjectList)
            fragment.arguments = bundle
            return fragment
        }


    }

}
