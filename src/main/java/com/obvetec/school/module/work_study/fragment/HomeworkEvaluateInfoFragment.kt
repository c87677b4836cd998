/*
 * Shows one student's homework submission together with its grade, or a button to grade it.
 * redirectTo packs the submit type, the student record and the homework title into a Bundle and
 * opens the fragment in a CommonFragmentActivity. initViews reads those arguments back, binds the
 * views, and then calls refreshEvaluateInfo, which fills the name, the time and the grade section.
 * It also chooses how the submitted content is shown. The rate button hands off to the presenter,
 * which opens a rating dialog on the host activity's fragment manager.
 */
package com.obvetec.school.module.work_study.fragment

import android.app.Activity
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.obvetec.school.R
import com.obvetec.school.module.work_study.contract.HomeworkEvaluateInfoContract
import com.obvetec.school.module.work_study.entity.EvaluateModel
import com.obvetec.school.module.work_study.entity.TaskStudentStatusModel
import com.obvetec.school.module.work_study.presenter.HomeworkEvaluateInfoPresenter
import com.obvetec.school.module.work_study.widget.rate.StarRateView
import com.obvetec.sdk.base.fragment.BaseTitleBarFragment
import com.obvetec.sdk.base.mvp.CommonFragmentActivity
import com.obvetec.sdk.base.utils.DateUtil
import com.obvetec.sdk.base.widget.OnIntervalClickListener
import com.obvetec.sdk.base.widget.ThemeStrokeButton
import com.obvetec.sdk.im.common.widget.zzbox.ZzResourceBox

class HomeworkEvaluateInfoFragment : BaseTitleBarFragment<HomeworkEvaluateInfoPresenter>(), HomeworkEvaluateInfoContract.MvpView {
    private lateinit var tvSurname: TextView
    private lateinit var tvName: TextView
    private lateinit var tvStatus: TextView
    private lateinit var tvCompleteTime: TextView
    private lateinit var llEvaluateLevel: LinearLayout
    private lateinit var srvEvaluate: StarRateView
    private lateinit var tvEvaluateLevel: TextView
    private lateinit var tvEvaluateContent: TextView

    private lateinit var tvHomeworkSubmitContent: TextView
    private lateinit var zrbHomeworkSubmitMedia: ZzResourceBox

    private lateinit var llRate: LinearLayout
    private lateinit var tsbDoRate: ThemeStrokeButton

    /**
     * Defaults to 0 when the argument is missing. A value of 4 shows the submission as plain text,
     * and 1, 2 and 3 show it as icon, voice or video items in the media box.
     */
    private var submitType: Int = 0
    /**
     * Stays null if no arguments were passed; refreshEvaluateInfo then fills nothing, and getJobId
     * reports -1.
     */
    private var model: TaskStudentStatusModel? = null
    private var homeworkTitle: String? = null

    companion object {
        private const val TAG = "HomeworkEvaluateInfoFragment"

        private const val EXTRA_SUBMIT_TYPE = "EXTRA_SUBMIT_TYPE"
        private const val EXTRA_HOMEWORK_STUDENT_INFO = "EXTRA_HOMEWORK_STUDENT_INFO"
        private const val EXTRA_HOMEWORK_TITLE = "EXTRA_HOMEWORK_TITLE"

        /**
         * Used both as the full star count and as the exclusive upper bound of a gradable level,
         * so only levels 0 to 4 count as graded.
         */
        private const val MAX_START_COUNT = 5
        const val MEX_LEVEL_NUM = 4

        /**
         * The model must be Serializable, since it travels through the Bundle and is read back in
         * initArgument.
         */
        fun redirectTo(activity: Activity, submitType: Int, model: TaskStudentStatusModel, title: String) {
            val bundle = Bundle()
            bundle.putInt(EXTRA_SUBMIT_TYPE, submitType)
            bundle.putSerializable(EXTRA_HOMEWORK_STUDENT_INFO, model)
            bundle.putString(EXTRA_HOMEWORK_TITLE, title)
            CommonFragmentActivity.startFragment(activity, HomeworkEvaluateInfoFragment::class.java, bundle, false)
        }
    }

    override fun initViews() {
        super.initViews()
        // Must run before refreshEvaluateInfo at the end of this method, because that call reads
        // submitType, model and homeworkTitle.
        initArgument()
        tvSurname = findViewById(R.id.tv_homework_evaluate_surname) as TextView
        tvName = findViewById(R.id.tv_homework_evaluate_name) as TextView
        tvStatus = findViewById(R.id.tv_homework_evaluate_status) as TextView
        tvCompleteTime = findViewById(R.id.tv_homework_complete_time) as TextView
        llEvaluateLevel = findViewById(R.id.ll_homework_evaluate_level) as LinearLayout
        srvEvaluate = findViewById(R.id.srv_homework_evaluate) as StarRateView
        tvEvaluateLevel = findViewById(R.id.tv_homework_evaluate_level) as TextView
        tvEvaluateContent = findViewById(R.id.tv_homework_evaluate_content) as TextView
        tvHomeworkSubmitContent = findViewById(R.id.tv_homework_submit_content) as TextView
        zrbHomeworkSubmitMedia = findViewById(R.id.zrb_homework_submit_media) as ZzResourceBox
        llRate = findViewById(R.id.ll_homework_evaluate_rate) as LinearLayout
        tsbDoRate = findViewById(R.id.tsb_homework_evaluate_to_rate) as ThemeStrokeButton

        // Set before refreshEvaluateInfo inserts any attachments into the box.
        zrbHomeworkSubmitMedia.setDeletable(false, true)
        zrbHomeworkSubmitMedia.setPadding(10)

        refreshEvaluateInfo()
    }

    override fun afterViewCreated(view: View?, savedInstanceState: Bundle?) {
    }

    override fun getContentViewId(): Int {
        return R.layout.fragment_homework_evaluate_info
    }

    override fun getSkinType(): Int {
        return 1
    }

    override fun isShowTitleBar(): Boolean {
        return true
    }

    override fun isStatusBarTranslucent(): Boolean {
        return true
    }

    override fun getJobId(): Int {
        // Falls back to -1 when no student record was passed in.
        return model?.jobId ?: -1
    }

    override fun backPage() {
        // The fragment is the only content of its host activity, so going back closes the whole
        // activity.
        requireActivity().finish()
    }

    private fun initArgument() {
        // With no arguments, every field keeps its default: type 0, a null model and no title.
        arguments?.let {
            submitType = it.getInt(EXTRA_SUBMIT_TYPE)
            model = it.getSerializable(EXTRA_HOMEWORK_STUDENT_INFO) as TaskStudentStatusModel?
            homeworkTitle = it.getString(EXTRA_HOMEWORK_TITLE)
        }
    }

    private fun refreshEvaluateInfo() {
        // Without a title, the title bar keeps whatever text it already had.
        if (homeworkTitle != null) {
            titleBar.setTitleText(homeworkTitle!!)
        }
        model?.let {
            val name = it.name
            // An empty name gives a blank initial.
            val first = name.take(1)
            tvSurname.text = first
            tvName.text = it.name
            tvCompleteTime.text = DateUtil.parseTimeToWorkStr(it.updateTime)

            // Guards against showDoEvaluateInfo running twice. An evaluation with an out-of-range
            // level already shows the rate button, and then the flag still skips the second call.
            var showEvaluate = false
            it.evaluate?.let { evaluateModel ->
                if (evaluateModel.evaluateLevel in 0 until MAX_START_COUNT) {
                    showEvaluateInfo(evaluateModel)
                } else {
                    showDoEvaluateInfo()
                }
                showEvaluate = true
            }
            if (!showEvaluate) {
                showDoEvaluateInfo()
            }

            // The same submitContent string feeds both views. It is shown as text only for type 4,
            // and split on commas as attachments only for types 1 to 3, so at most one of the two
            // views becomes visible.
            showHomeworkContent(it.submitContent)
            showHomeworkMediaContent(submitType, it.submitContent)
        }
    }

    private fun showDoEvaluateInfo() {
        // The grade row, comment and status are hidden, so only the rate row remains for an
        // ungraded submission.
        llEvaluateLevel.visibility = View.GONE
        tvEvaluateContent.visibility = View.GONE
        tvStatus.visibility = View.GONE
        llRate.visibility = View.VISIBLE
        // The listener is set each time this method runs, replacing any earlier one.
        tsbDoRate.setOnClickListener(object : OnIntervalClickListener() {
            override fun doClick(v: View?) {
                presenter.showHomeworkRateDialog(requireActivity().supportFragmentManager)
            }
        })
    }

    private fun showEvaluateInfo(model: EvaluateModel) {
        llEvaluateLevel.visibility = View.VISIBLE
        tvStatus.visibility = View.VISIBLE
        llRate.visibility = View.GONE

        // Level 0 is the best grade, so the star count runs down from the maximum
        val evaluateLevel = if (model.evaluateLevel in 0 until MAX_START_COUNT) {
            model.evaluateLevel
        } else {
            MAX_START_COUNT
        }
        // Level 0 gives 5 - 0 = 5 stars, and level 3 gives 5 - 3 = 2 stars.
        val rateLevel = MAX_START_COUNT - evaluateLevel
        srvEvaluate.setRate(rateLevel)
        // The label uses the raw level, not the clamped one, so it always matches the value stored
        // in the model.
        tvEvaluateLevel.text = when (model.evaluateLevel) {
            0 -> "${getString(R.string.level)}A"
            1 -> "${getString(R.string.level)}B"
            2 -> "${getString(R.string.level)}C"
            3 -> "${getString(R.string.level)}D"
            4 -> "${getString(R.string.level)}E"
            5 -> "${getString(R.string.level)}F"
            else -> "未知${getString(R.string.level)}"
        }
        // An empty or null comment hides the text view rather than showing a blank line.
        if (TextUtils.isEmpty(model.evaluateContent)) {
            tvEvaluateContent.visibility = View.GONE
        } else {
            tvEvaluateContent.visibility = View.VISIBLE
            tvEvaluateContent.text = model.evaluateContent
        }
    }

    private fun showHomeworkContent(content: String?) {
        val isEmpty = TextUtils.isEmpty(content)
        // Text appears only for type 4. For any other type the view stays hidden even when content
        // exists.
        if (!isEmpty && submitType == 4) {
            tvHomeworkSubmitContent.visibility = View.VISIBLE
            tvHomeworkSubmitContent.text = content
        } else {
            tvHomeworkSubmitContent.visibility = View.GONE
        }
    }

    private fun showHomeworkMediaContent(attachmentType: Int, attachment: String?) {
        val isEmpty = TextUtils.isEmpty(attachment)
        if (isEmpty) {
            zrbHomeworkSubmitMedia.visibility = View.GONE
        } else {
            zrbHomeworkSubmitMedia.visibility = View.VISIBLE
            // Type 4, whose content is shown as text, and any unknown type land in the else
            // branch. There the box is hidden again after being made visible above.
            when (attachmentType) {
                1 -> {
                    zrbHomeworkSubmitMedia.insertData(attachment, ",", ZzResourceBox.ZzResourceBoxType.ICON_TYPE)
                }
                2 -> {
                    zrbHomeworkSubmitMedia.insertData(attachment, ",", ZzResourceBox.ZzResourceBoxType.VOICE_TYPE)
                }
                3 -> {
                    zrbHomeworkSubmitMedia.insertData(attachment, ",", ZzResourceBox.ZzResourceBoxType.VIDEO_TYPE)
                }
                else -> zrbHomeworkSubmitMedia.visibility = View.GONE
            }
        }
    }
}
