/*
 * Shows a class's QR code and name on a titled screen, with save and share buttons. Callers go
 * through redirectTo, which packs a command and class name into the fragment arguments. initViews
 * reads them back, prefixes the command with Constants.EXTRA_STRING_CLASS_COMMAND and displays the
 * encoded result. Saving re-encodes that same text, writes the bitmap locally and passes the file
 * to FileSaver, while sharing only shows a toast.
 */
package com.obvetec.school.module.work_study.fragment

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.obvetec.school.R
import com.obvetec.school.common.Constants
import com.obvetec.sdk.base.fragment.BaseTitleBarFragment
import com.obvetec.sdk.base.mvp.BasePresenter
import com.obvetec.sdk.base.mvp.CommonFragmentActivity
import com.obvetec.sdk.base.mvp.IMvpView
import com.obvetec.sdk.base.utils.BitmapUtils
import com.obvetec.sdk.base.widget.ThemeButton
import com.obvetec.sdk.base.widget.ThemeNegativeButton
import com.obvetec.sdk.base.widget.utils.TipHelper
import com.obvetec.sdk.im.module.chat.FileSaver

class ClassQRFragment : BaseTitleBarFragment<BasePresenter<*>>(), IMvpView {

    private val ivQr by lazy { mCacheView.findViewById<ImageView>(R.id.iv_qr) }
    private val tvClassName by lazy { mCacheView.findViewById<TextView>(R.id.tv_class_name) }
    private val tvSave by lazy { mCacheView.findViewById<ThemeNegativeButton>(R.id.tv_save) }
    private val tvShare by lazy { mCacheView.findViewById<ThemeButton>(R.id.tv_share) }

    private var mCommand: String = ""
    private var mClassName: String = ""
    /**
     * Text encoded in the QR code, set in initViews and reused by the save branch, so saving
     * relies on initViews having run.
     */
    private var mLabel: String = ""

    override fun initViews() {
        super.initViews()
        // Arguments must be read before mLabel is built, or the command would still be its empty
        // default.
        initArugment()
        initEvent()
        // For a command "abc" the encoded text is the constant followed directly by "abc", with no
        // separator.
        mLabel = Constants.EXTRA_STRING_CLASS_COMMAND + mCommand
        val bitmap = BitmapUtils.createQRCode(mLabel, null)
        ivQr.setImageBitmap(bitmap)
        tvClassName.text = mClassName
    }

    private fun initEvent() {
        tvSave.setOnClickListener(mOnIntervalClickListener)
        tvShare.setOnClickListener(mOnIntervalClickListener)
    }

    private fun initArugment() {
        // Missing keys fall back to "", giving a QR of the prefix alone and a blank class name.
        mCommand = requireArguments().getString(EXTRA_COMMAND, "")
        mClassName = requireArguments().getString(EXTRA_CLASSNAME, "")
    }

    override fun doClickAction(v: View?) {
        super.doClickAction(v)
        when (v?.id) {
            R.id.tv_save -> {
                // A fresh bitmap is encoded from mLabel rather than read back from ivQr.
                val bitmap = BitmapUtils.createQRCode(mLabel, null)
                val localFile = BitmapUtils.saveBitmapToLocal(bitmap)
                FileSaver._savePictureToPhone(localFile, localFile.name)
                TipHelper.showToast(getString(R.string.save_success))
            }
            R.id.tv_share -> {
                TipHelper.showToast(getString(R.string.this_function_is_not_open_yet))
            }
        }
    }

    override fun getContentViewId(): Int {
        return R.layout.fragment_class_qr
    }

    override fun afterViewCreated(view: View?, savedInstanceState: Bundle?) {
    }

    override fun getSkinType(): Int {
        return 1
    }

    override fun isStatusBarTranslucent(): Boolean {
        return true
    }

    override fun isShowTitleBar(): Boolean {
        return true
    }

    override fun getTitleBarText(): String {
        return "班级二维码"
    }

    override fun getTitleBarBgResId(): Int {
        return R.color.white
    }

    companion object {
        private val EXTRA_COMMAND = "command"
        private val EXTRA_CLASSNAME = "className"

        @JvmStatic
        fun redirectTo(activity: Activity?, command: String, className: String) {
            val bundle = Bundle()
            bundle.putString(EXTRA_COMMAND, command)
            bundle.putString(EXTRA_CLASSNAME, className)
            CommonFragmentActivity.startFragment(activity, ClassQRFragment::class.java, bundle, false)
        }
    }
}
