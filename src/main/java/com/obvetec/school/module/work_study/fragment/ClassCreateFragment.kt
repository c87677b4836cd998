/*
 * Drives a class-creation form. The presenter loads grade options into mGradeInfoList, a
 * bottom-sheet dialog lists them through GradeInfoAdapter, and picking one stores its grade_id in
 * mGradeId and shows its name. The confirm button checks that a grade label and a title are
 * present before asking the presenter to create the class. A successful response opens
 * ClassCreateSuccessFragment with the returned command and finishes this activity.
 */
package com.obvetec.school.module.work_study.fragment

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.bottomsheet.BottomSheetDialog
import com.obvetec.school.R
import com.obvetec.school.module.work_study.adapter.GradeInfoAdapter
import com.obvetec.school.module.work_study.contract.ClassCreateContract
import com.obvetec.school.module.work_study.entity.model.ClassCreateCommandModel
import com.obvetec.school.module.work_study.entity.model.GradeListModel
import com.obvetec.school.module.work_study.presenter.ClassCreatePresenter
import com.obvetec.sdk.base.fragment.BaseTitleBarFragment
import com.obvetec.sdk.base.mvp.CommonFragmentActivity
import com.obvetec.sdk.base.utils.ViewUtils
import com.obvetec.sdk.base.widget.adaptor.OnAdapterItemClickListener
import com.obvetec.sdk.base.widget.utils.TipHelper
import com.obvetec.sdk.base.widget.OnIntervalClickListener

class ClassCreateFragment : BaseTitleBarFragment<ClassCreatePresenter>(), ClassCreateContract.MvpView {
    companion object {
        @JvmStatic
        fun redirectTo(activity: Activity) = CommonFragmentActivity.startFragment(activity, ClassCreateFragment::class.java,Bundle(), false)
    }

    private val tvChooseGrade by lazy { mCacheView.findViewById<TextView>(R.id.tv_choose_grade)}
    private val etClassTitle by lazy { mCacheView.findViewById<EditText>(R.id.et_class_title)}
    private val btnSure by lazy { mCacheView.findViewById<Button>(R.id.btn_class_create)}
    /**
     * Backs the adapter and is also indexed by position in the item click handler.
     * onResponseGradeList refills it in place so both keep reading the same list.
     */
    internal val mGradeInfoList= arrayListOf<GradeListModel>()
    private var mGradeInfoAdapter: GradeInfoAdapter? = null
    /**
     * Stays 0 until a grade is picked in the dialog, and is sent as-is to doRequestClassCreate.
     */
    internal var mGradeId:Int=0
    private var mClassTitle=""


    /**
     * initAdapter runs before initEvent so the adapter exists by the time the grade picker
     * dereferences it with !!.
     */
    override fun afterViewCreated(view: View, savedInstanceState: Bundle?) {
        initAdapter()
        updateEditTextView()
        initEvent()
    }
    private fun updateEditTextView(){
        ViewUtils.setInputType(etClassTitle, 0, 16)
    }
    override fun onLoadData() {
        presenter.let {
            it.doRequestGradeList()
        }
    }

    private fun initAdapter() {
        mGradeInfoAdapter = GradeInfoAdapter(mGradeInfoList)
    }

    private fun initEvent(){
        // A fresh bottom sheet is built on every tap. The item listener is set again each time so
        // that it dismisses the dialog instance currently shown.
        tvChooseGrade.setOnClickListener(object : OnIntervalClickListener(){
            override fun doClick(v: View?) {
                val dialog = BottomSheetDialog(requireActivity())
                dialog.setContentView(R.layout.dialog_class_create)
                dialog.findViewById<View>(R.id.design_bottom_sheet)!!.setBackgroundColor(resources.getColor(android.R.color.transparent))

                val recyclerView = dialog.findViewById<RecyclerView>(R.id.rv_grade_info)!!
                recyclerView.layoutManager = LinearLayoutManager(requireActivity())
                recyclerView.adapter=mGradeInfoAdapter
                mGradeInfoAdapter!!.setOnItemClickListener(object : OnAdapterItemClickListener{
                    override fun onItemClick(view: View?, position: Int, id: Long) {
                        // position indexes mGradeInfoList, which holds what the adapter was last
                        // refreshed with. For example, tapping row 1 takes the grade_id and
                        // grade_name of the second element.
                        mGradeId=mGradeInfoList.get(position).grade_id
                        tvChooseGrade.text=mGradeInfoList.get(position).grade_name
                        dialog.dismiss()
                    }

                    override fun onItemLongClick(view: View?, position: Int, id: Long): Boolean {
                        return false
                    }
                })

                dialog.findViewById<View>(R.id.tv_cancel_choose)!!.setOnClickListener(object :com.obvetec.sdk.base.widget.OnIntervalClickListener(){
                    override fun doClick(v: View) {
                        dialog.dismiss()
                    }
                })
                dialog.show()
            }
        })

        btnSure.setOnClickListener(object : OnIntervalClickListener(){
            override fun doClick(v: View?) {
                val chooseTxt=tvChooseGrade.text
                // An empty grade label is taken to mean no grade was chosen. Each failed check
                // shows a toast and returns without sending a request.
                if(chooseTxt.isEmpty()){
                    TipHelper.showToast("请选择学段")
                    return
                }
                val etTxt=etClassTitle.text
                if(etTxt.isEmpty()){
                    TipHelper.showToast("请输入班级昵称")
                    return
                }
                mClassTitle=etClassTitle.text.toString()
                presenter.let {
                    it.doRequestClassCreate(mGradeId,mClassTitle)
                }
            }
        })
    }

    override fun onResponseClassCreate(classCreateCommand: ClassCreateCommandModel?, isSuccess: Boolean){
        // On failure or a null model the form stays open unchanged. On success the host activity
        // is finished, so going back does not return to the filled form.
        if(isSuccess && classCreateCommand != null){
            val command=classCreateCommand.command
            ClassCreateSuccessFragment.redirectTo(requireActivity(),command)
            requireActivity().finish()
        }

    }
    override fun onResponseGradeList(gradeInfoList: List<GradeListModel>?, isSuccess: Boolean) {
        // A null list is ignored and the previous entries are kept, and isSuccess is not
        // consulted. The list is cleared and refilled rather than replaced, so the adapter and the
        // click handler keep sharing it.
        gradeInfoList?.let {
            mGradeInfoList.clear()
            mGradeInfoList.addAll(it)
            mGradeInfoAdapter?.refresh(it)
        }
    }

    override fun getSkinType(): Int = 1

    override fun getContentViewId(): Int = R.layout.fragment_create_class

    override fun isShowTitleBar(): Boolean = true

    override fun isStatusBarTranslucent(): Boolean = true

    override fun getTitleBarText(): String = "创建班级"


}
