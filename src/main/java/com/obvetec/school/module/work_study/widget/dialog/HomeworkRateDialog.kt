/*
 * Shows a bottom dialog in which the user picks a level from a LevelRateView and writes a comment.
 * onStart fixes the window to the bottom at full width and blocks dismissal by tapping outside.
 * onCreateView builds the binding and hands it a click proxy whose methods the layout calls. On
 * confirm, the proxy checks that a level and a comment are both present before passing them to the
 * HomeworkRateListener.
 */
package com.obvetec.school.module.work_study.widget.dialog

import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.core.content.ContextCompat
import com.obvetec.school.R
import com.obvetec.school.databinding.DialogHomeworkRateBinding
import com.obvetec.school.module.work_study.viewmodel.HomeworkRateViewModel
import com.obvetec.sdk.base.widget.utils.TipHelper

class HomeworkRateDialog : BaseDialog() {
    companion object {
        private const val TAG = "HomeworkRateDialog"
    }

    private lateinit var mDataBinding: DialogHomeworkRateBinding
    private lateinit var mViewModel: HomeworkRateViewModel
    private var homeworkRateListener : HomeworkRateListener? = null
    /**
     * The window is set up in onStart rather than in onCreateView. The dialog's window is checked
     * for null first, since both the dialog and its window may be absent.
     */
    override fun onStart() {
        super.onStart()
        val dialog = dialog
        if (dialog != null) {
            dialog.setCanceledOnTouchOutside(false)

            val window = dialog.window
            if (window != null) {
                window.setWindowAnimations(R.style.popup_window_anim)
                window.setGravity(Gravity.BOTTOM)
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // requestWindowFeature has to be called before the dialog's content is set, and
        // onCreateView runs before that happens.
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        mViewModel = HomeworkRateViewModel()
        mDataBinding = DialogHomeworkRateBinding.inflate(inflater, container, false)
        mDataBinding.vm = mViewModel
        mDataBinding.lifecycleOwner = this
        // The layout calls onCancel, onDoRate and onQuickCommentsSel through this binding
        // variable.
        mDataBinding.click = HomeworkRateProxyClick()
        initView()
        return mDataBinding.root
    }

    inner class HomeworkRateProxyClick{
        fun onCancel() {
            dismiss()
        }
        /**
         * The level is checked first, then the comment, and a toast is shown for the first missing
         * one. For example, if no level is chosen and the text is empty, only the level tip
         * appears.
         */
        fun onDoRate() {
            val rateLevel = mDataBinding.lrvLevelRate.curLevel
            if (rateLevel == -1) {
                TipHelper.showToast(getString(R.string.homework_rate_tip_please_choose_level))
                return
            }
            val rateContent = mDataBinding.lieRateContent.getContentView().text.toString()
            if (TextUtils.isEmpty(rateContent)) {
                TipHelper.showToast(getString(R.string.homework_rate_hint_please_enter_comment))
                return
            }
            // The dialog does not dismiss itself after a valid rating, so closing it is up to the
            // listener.
            homeworkRateListener?.doRate(rateLevel, rateContent)
        }
        /**
         * A quick comment is appended to the existing text, so picking two phrases in turn keeps
         * both.
         */
        fun onQuickCommentsSel(quickComments: String){
            commentsChange(quickComments, true)
        }
    }

    private fun initView() {
        val editContentView = mDataBinding.lieRateContent.getContentView()
        editContentView.setTextSize(12f)
        editContentView.setTextColor(ContextCompat.getColor(requireContext(), R.color.color_333333))
        editContentView.setHintTextColor(ContextCompat.getColor(requireContext(), R.color.color_999999))
        editContentView.setHint(getString(R.string.homework_rate_hint_please_enter_comment))
    }


    /**
     * When append is false, the text is cleared first and so replaced. For example, with "Good"
     * already entered, append=true gives "GoodNeat" for "Neat", while false gives "Neat".
     */
    private fun commentsChange(comments : String, append: Boolean = false){
        if (!append) {
            mDataBinding.lieRateContent.getContentView().setText("")
        }
        mDataBinding.lieRateContent.getContentView().append(comments)
    }

    fun setHomeworkRateListener(rateListener: HomeworkRateListener) {
        homeworkRateListener = rateListener
    }

    /**
     *作业评定的点击确认事件监听
     */
    interface HomeworkRateListener{
        fun doRate(level: Int, rateContent : String)
    }
}
