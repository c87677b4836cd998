/*
 * Shows the class command returned after a class is created. redirectTo passes the command in the
 * fragment arguments, initArugment reads it into mCommand and shows it with a label, and initViews
 * renders it as a QR code. The copy icon puts the command on the clipboard, and the finish button
 * closes the host activity.
 */
package com.obvetec.school.module.work_study.fragment

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import com.obvetec.school.R
import com.obvetec.school.common.Constants
import com.obvetec.sdk.base.fragment.BaseTitleBarFragment
import com.obvetec.sdk.base.mvp.BasePresenter
import com.obvetec.sdk.base.mvp.CommonFragmentActivity
import com.obvetec.sdk.base.mvp.IMvpView
import com.obvetec.sdk.base.utils.BitmapUtils
import com.obvetec.sdk.base.utils.ClipboardUtils
import com.obvetec.sdk.base.widget.utils.TipHelper
import com.obvetec.sdk.base.widget.OnIntervalClickListener

class ClassCreateSuccessFragment : BaseTitleBarFragment<BasePresenter<*>>(), IMvpView {
    companion object{
        private val EXTRA_COMMAND = "command"

        @JvmStatic
        fun redirectTo(activity: Activity, command:String)=Bundle().let {
            it.putString(EXTRA_COMMAND,command)
            CommonFragmentActivity.startFragment(activity,ClassCreateSuccessFragment::class.java,it, false)
        }
    }

    /**
     * Stays empty until initArugment fills it from the arguments.
     */
    private var mCommand=""

    private val tvCommand by lazy { mCacheView.findViewById<TextView>(R.id.tv_command)}
    private val ivCopyCommand by lazy { mCacheView.findViewById<ImageView>(R.id.iv_copy_command)}
    private val ivSaveQr by lazy { mCacheView.findViewById<ImageView>(R.id.iv_save_qr)}
    private val btnFinish by lazy { mCacheView.findViewById<Button>(R.id.btn_class_create_finish)}
    private val ivQr by lazy { mCacheView.findViewById<ImageView>(R.id.iv_qr)}

    override fun initViews() {
        super.initViews()
        initArugment()
        initEvent()
        // initArugment must run first so mCommand is filled. The QR holds the command behind the
        // class-command prefix, unlike the plain command copied by ivCopyCommand.
        val qrBitmap = BitmapUtils.createQRCode(Constants.EXTRA_STRING_CLASS_COMMAND+mCommand, null)
        ivQr.setImageBitmap(qrBitmap)
    }
    private fun initEvent(){
        ivCopyCommand.setOnClickListener(object : OnIntervalClickListener(){
            override fun doClick(v: View?) {
                // Copies mCommand without the label text shown in tvCommand.
                ClipboardUtils.clipData(mCommand)
                TipHelper.showToast(getString(R.string.tip_copy_success))
            }

        })
        ivSaveQr.setOnClickListener(object : OnIntervalClickListener(){
            override fun doClick(v: View?) {

            }

        })
        btnFinish.setOnClickListener(object : OnIntervalClickListener(){
            override fun doClick(v: View?) {
                // Finishing the host activity leaves this screen. The create form's activity was
                // already finished when this screen opened, so the user does not go back to it.
                requireActivity().finish()
            }

        })

    }

    private fun initArugment(){
        // A missing argument yields an empty command, so the label and the QR code still render,
        // only with an empty command part.
        mCommand=requireArguments().getString(EXTRA_COMMAND,"")
        tvCommand.text="班级口令："+mCommand
    }
    override fun getTitleBarBgResId(): Int = R.color.white

    override fun getSkinType(): Int = 1

    override fun getContentViewId(): Int = R.layout.fragment_class_create_success

    override fun isShowTitleBar(): Boolean = true

    override fun isStatusBarTranslucent(): Boolean = true

    override fun getTitleBarText(): String = "创建班级"

    override fun afterViewCreated(view: View, savedInstanceState: Bundle?) {

    }
}
