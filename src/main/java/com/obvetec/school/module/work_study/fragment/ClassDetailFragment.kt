/*
 * Shows one class's details, its teacher and student member lists, and a bottom-sheet menu of
 * management actions (edit, transfer head-teacher rights, dissolve, exit). redirectTo packs the
 * class id and a school-built flag into arguments, initViews reads them, sets which views show,
 * builds both adapters and registers a chat broadcast listener, and onLoadData asks the presenter
 * for the class detail. onResponseClassDetail fills the header, the member sections, the menu
 * items and the member counts; menu clicks then read that shared state (isHeadmaster, counts,
 * mClassId) to pick a confirmation dialog whose buttons call the presenter's exit or dissolve
 * requests. initArgument must run before updateUi, and updateUi before any detail response
 * arrives, because later steps read the flag and the lateinit adapter.
 */
package com.obvetec.school.module.work_study.fragment

import android.app.Activity
import android.graphics.Color
import android.os.Bundle
import android.text.Html
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.entity.node.BaseNode
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.obvetec.school.R
import com.obvetec.school.common.Constants
import com.obvetec.school.module.work_study.adapter.ClassMemberSectionAdapter
import com.obvetec.school.module.work_study.adapter.GradeInfoAdapter
import com.obvetec.school.module.work_study.contract.ClassDetailContract
import com.obvetec.school.module.work_study.entity.ClassMemberGroupInfo
import com.obvetec.school.module.work_study.entity.PermissionTransferMemberEntity
import com.obvetec.school.module.work_study.entity.model.ClassDetailModel
import com.obvetec.school.module.work_study.entity.model.GradeListModel
import com.obvetec.school.module.work_study.entity.model.SelfClassEventModel
import com.obvetec.school.module.work_study.presenter.ClassDetailPresenter
import com.obvetec.sdk.base.fragment.BaseTitleBarFragment
import com.obvetec.sdk.base.mvp.CommonFragmentActivity
import com.obvetec.sdk.base.utils.BitmapUtils
import com.obvetec.sdk.base.utils.ClipboardUtils
import com.obvetec.sdk.base.utils.ConvertGson
import com.obvetec.sdk.base.utils.Dimens
import com.obvetec.sdk.base.widget.CommonMenuView
import com.obvetec.sdk.base.widget.EmptyLayout
import com.obvetec.sdk.base.widget.OnIntervalClickListener
import com.obvetec.sdk.base.widget.adaptor.OnAdapterItemClickListener
import com.obvetec.sdk.base.widget.dialog.CustomerDialog
import com.obvetec.sdk.base.widget.utils.TipHelper
import com.obvetec.sdk.im.core.entity.model.BroadcastCustomContent
import com.obvetec.sdk.im.core.entity.model.BroadcastCustomerType
import com.obvetec.sdk.im.module.chat.message.ChatMessageManager
import java.util.ArrayList

class ClassDetailFragment : BaseTitleBarFragment<ClassDetailPresenter>(), ClassDetailContract.MvpView {
    companion object {
        @JvmStatic
        fun redirectTo(activity: Activity, classId: Int, isSchoolBuild: Boolean) {
            Bundle().run {
                this.putInt(EXTRA_CLASSID, classId)
                this.putBoolean(EXTRA_IS_SCHOOL_BUILD, isSchoolBuild)
                CommonFragmentActivity.startFragment(activity, ClassDetailFragment::class.java, this, false)
            }
        }

        /**
         * These keys are shared by redirectTo and initArgument, so a rename must change both sides
         * together.
         */
        private const val EXTRA_CLASSID = "classId"
        private const val EXTRA_IS_SCHOOL_BUILD = "isSchoolBuild"
    }

    /**
     * Each view is looked up lazily from mCacheView on first access and then cached, so the first
     * access has to happen after mCacheView holds the inflated layout.
     */
    private val rvMember by lazy { mCacheView.findViewById<RecyclerView>(R.id.rv_member) }
    private val constraintTopContent by lazy {
        mCacheView.findViewById<ConstraintLayout>(R.id.constraint_top_view)
    }
    private val tvClassTitle by lazy { mCacheView.findViewById<TextView>(R.id.tv_class_info) }
    private val tvClassCommand by lazy { mCacheView.findViewById<TextView>(R.id.tv_command) }
    private val tvClassManage by lazy { mCacheView.findViewById<TextView>(R.id.tv_manage_name) }
    private val llClassQr by lazy { mCacheView.findViewById<LinearLayout>(R.id.ll_class_qr) }
    private val llVerify by lazy { mCacheView.findViewById<CommonMenuView>(R.id.rl_verify) }
    private val ivQr by lazy { mCacheView.findViewById<ImageView>(R.id.iv_qr) }
    private val ivCopyCommand by lazy { mCacheView.findViewById<ImageView>(R.id.iv_copy_command) }
    private val tvClassBuildType by lazy { mCacheView.findViewById<TextView>(R.id.tv_class_build_type) }
    private val tvTeacherCount by lazy { mCacheView.findViewById<TextView>(R.id.tv_teacher_count) }
    private val tvStudentCount by lazy { mCacheView.findViewById<TextView>(R.id.tv_student_count) }

    /**
     * Assigned in initRvAdapter and read by resetClassMemberData, so a detail response handled
     * before initViews would throw.
     */
    private lateinit var mClassMemberSectionAdapter: ClassMemberSectionAdapter
    /**
     * Built in initRvAdapter around mGradeInfoList itself; setRightBtnDialogData refreshes that
     * same list and the bottom-sheet click handler indexes it, so adapter positions and list
     * indexes line up.
     */
    private var mGradeInfoAdapter: GradeInfoAdapter? = null
    private val mGradeInfoList: MutableList<GradeListModel> = arrayListOf()
    var mClassId = 0
    var mIsSchoolBuild = false
    /**
     * Non-null while a tip dialog is open; showTipDialog returns early in that case, so at most
     * one opens at a time until a button handler sets this back to null.
     */
    private var customerDialog: CustomerDialog? = null
    /**
     * Stays true until the first detail response, which sets it from is_headmaster == 1.
     */
    var isHeadmaster = true
    /**
     * Replaced on every detail response and handed to PermissionTransferListFragment when rights
     * are transferred.
     */
    val mPermissionTransferMemberList = arrayListOf<PermissionTransferMemberEntity>()
    /**
     * teacher_total_num + student_total_num, e.g. 1 teacher and 0 students gives 1, which makes a
     * headmaster's exit end in the dissolve dialog (state 6).
     */
    var mMemberNumClass = 0
    /**
     * Taken from teacher_list.size, not teacher_total_num; the transfer and exit checks compare it
     * against 1.
     */
    var mTeacherMemberCount = 0
    var mClassName = ""
    /**
     * Stays empty until a self-built class response arrives, and is read when copying the command
     * and when opening the QR screen.
     */
    var mCommand = ""
    /**
     * The right menu icon opens the action sheet; for school-built classes initArgument hides this
     * button.
     */
    override fun onClickRightMenuAction() {
        showBottomDialog()
    }

    override fun initViews() {
        super.initViews()
        // The order matters: showHideView inside updateUi branches on mIsSchoolBuild, which
        // initArgument sets.
        initArgument()
        updateUi()
        // The QR row uses the shared interval listener, whose clicks end in doClickAction.
        llClassQr.setOnClickListener(mOnIntervalClickListener)
        addMessageListener()
    }

    private fun addMessageListener() {
        // Removing before adding means a second initViews call does not leave this listener
        // registered twice.
        ChatMessageManager.getInstance().removeOnMessageListener(onMessageListener)
        ChatMessageManager.getInstance().addOnMessageListener(onMessageListener)
    }

    private val onMessageListener: ChatMessageManager.OnMessageListener = object : ChatMessageManager.OnMessageListener() {
        override fun onReceiveCustomerBroadcastMessage(message: BroadcastCustomContent) {
            super.onReceiveCustomerBroadcastMessage(message)
            // Only the join/reject/agree and disband subtypes are handled; every other broadcast
            // is ignored.
            when (message.subType) {
                //班级信息变动，重新请求班级详情
                BroadcastCustomerType.CLASS_MANAGE_APPLY_JOIN, BroadcastCustomerType.CLASS_MANAGE_APPLY_REJECT, BroadcastCustomerType.CLASS_MANAGE_APPLY_AGREE -> {
                    // A broadcast without data is dropped; otherwise the parsed class_id must
                    // equal mClassId, so changes to other classes do not reload this screen.
                    if (message.data != null) {
                        val model = ConvertGson.fromJson(message.data, SelfClassEventModel::class.java)
                        val class_id = model!!.class_id
                        if (class_id == mClassId)
                            mPresenter.doRequestClassDetail(class_id)
                    }
                }
                //班级解散
                BroadcastCustomerType.CLASS_MANAGE_DISBAND -> {
                    // A disband with missing or unparsable data gives a null model and is treated
                    // as this class; a match reuses onResponseDissolveClass(true) to close the
                    // screen.
                    val model = if (message.data != null) ConvertGson.fromJson(message.data, SelfClassEventModel::class.java) else null
                    if (model == null || model.class_id == mClassId)
                        onResponseDissolveClass(true)
                }
            }
        }
    }

    override fun doClickAction(v: View?) {
        super.doClickAction(v)
        // Only the QR row is handled here; the super call runs first for every click.
        if (v?.id == R.id.ll_class_qr) {
            ClassQRFragment.redirectTo(activity, mCommand, mClassName)
        }
    }

    private fun initArgument() {
        // requireArguments throws if the fragment was started without a Bundle; a missing key
        // reads as 0 or false.
        mClassId = requireArguments().getInt(EXTRA_CLASSID)
        mIsSchoolBuild = requireArguments().getBoolean(EXTRA_IS_SCHOOL_BUILD)
        if (mIsSchoolBuild) {
            // School-built classes get no action menu at all; self-built ones keep the icon with
            // 10dp padding on every side.
            rightMenuBtn.getView().visibility = View.GONE
        } else {
            rightMenuBtn.getView().setPadding(Dimens.dpToPx(10f), Dimens.dpToPx(10f), Dimens.dpToPx(10f), Dimens.dpToPx(10f))
        }
    }

    private fun updateUi() {
        showHideView()
        initRvAdapter()
    }

    private fun initRvAdapter() {
        rvMember.layoutManager = LinearLayoutManager(requireActivity())
        mClassMemberSectionAdapter = ClassMemberSectionAdapter()
        rvMember.adapter = mClassMemberSectionAdapter
        rvMember.scheduleLayoutAnimation()
        // Starts over an empty list; menu items arrive only with the first detail response.
        mGradeInfoAdapter = GradeInfoAdapter(mGradeInfoList)
    }

    private fun showHideView() {
        // School-built classes hide the command, QR, copy and approval views and show the bind
        // counters; the self-built branch leaves visibility to the layout and only attaches click
        // listeners.
        if (mIsSchoolBuild) {//学校建班
            llVerify.visibility = View.GONE//无申请入班审核权限
            tvClassCommand.visibility = View.GONE//无班级口令
            llClassQr.visibility = View.GONE//班级二维码
            ivCopyCommand.visibility = View.GONE//复制班级口令
            tvTeacherCount.visibility = View.VISIBLE//显示老师数量
            tvStudentCount.visibility = View.VISIBLE//显示学生数量
        } else {//自主建班
            ivCopyCommand.setOnClickListener(object : OnIntervalClickListener() {
                override fun doClick(v: View) {
                    // mCommand is read at click time, so this copies the latest command, or an
                    // empty string before the response arrives.
                    ClipboardUtils.clipData(mCommand)
                    TipHelper.showToast(getString(R.string.tip_copy_success))
                }
            })
            llVerify.setOnClickListener(object : OnIntervalClickListener() {
                override fun doClick(v: View) {
                    ApplyJoinListFragment.redirectTo(requireActivity(), mClassId)
                }
            })
        }
    }

    override fun onLoadData() {
        // The result comes back through onResponseClassDetail.
        mPresenter.doRequestClassDetail(mClassId)
    }

    override fun onResponseClassDetail(classInfo: ClassDetailModel?, isSuccess: Boolean) {
        // A success with a null body changes nothing; a failure switches to the error layout with
        // the service error message.
        if (isSuccess) {
            classInfo?.let {
                updateDifferentTypeBuildView(mIsSchoolBuild, it)
                resetClassMemberData(it)
                setRightBtnDialogData(it.is_headmaster)
                // The total is stored after the menu is rebuilt; only the later click handlers
                // read it.
                mMemberNumClass = it.teacher_total_num + it.student_total_num
            }
        } else {
            showError()
            (mEmptyLayout as EmptyLayout).setErrorMessage(getString(R.string.service_error_msg))
        }
    }

    /**
     * 构建ClassMemberGroupInfo,添加到ClassMemberSectionAdapter
     */
    private fun resetClassMemberData(classInfo: ClassDetailModel) {
        // Cleared first so repeated responses replace the list instead of appending duplicates.
        mPermissionTransferMemberList.clear()
        mPermissionTransferMemberList.addAll(classInfo.permissionTransferMemberList)
        val classMemberGroupInfoList = arrayListOf<ClassMemberGroupInfo>()
        // The section's children come from teacherMemberList, while its header count uses
        // teacher_list.size, a different field.
        val teacherEntity = arrayListOf<BaseNode>().apply {
            addAll(classInfo.teacherMemberList)
        }
        mTeacherMemberCount = classInfo.teacher_list.size
        classMemberGroupInfoList.add(ClassMemberGroupInfo(teacherEntity,
                getString(R.string.tip_teacher), classInfo.teacher_list.size))

        val studentEntity = arrayListOf<BaseNode>().apply {
            addAll(classInfo.studentMemberList)
        }
        classMemberGroupInfoList.add(ClassMemberGroupInfo(studentEntity,
                getString(R.string.tip_student), classInfo.student_list.size))

        // setList replaces all sections; teachers always come first and students second, and both
        // sections are added even when empty.
        mClassMemberSectionAdapter.setList(classMemberGroupInfoList)
    }

    /**
     * 更新UI信息，是否学校建班/自主建班以便于根据所需修改相应信息
     */
    private fun updateDifferentTypeBuildView(isSchoolBuild: Boolean, classInfo: ClassDetailModel) {
        // Set here, before setRightBtnDialogData runs, so the headmaster check and the menu items
        // follow the same response.
        isHeadmaster = classInfo.is_headmaster == 1
        if (isSchoolBuild) {
            tvClassBuildType.text = getString(R.string.class_school_build)
            tvClassBuildType.setBackgroundResource(R.drawable.bg_radius_5_blue)
            tvClassBuildType.setTextColor(Color.parseColor("#3D7EFF"))
            constraintTopContent.setBackgroundResource(R.drawable.shape_gradient_ecf2ff)
            mClassName = classInfo.getTotalClassName()
            tvClassTitle.text = mClassName
            tvClassManage.text = getString(R.string.tip_leader) + "：" + classInfo.headmaster_name
            var typeStr = getString(R.string.tip_teacher)
            // With bindNum 3 and totalNum 10 the counter shows the teacher label in grey, a large
            // bold 3, then "/10" in grey.
            getBindNum(tvTeacherCount, typeStr, classInfo.teacher_bind_num, classInfo.teacher_total_num)
            typeStr = getString(R.string.tip_student)
            getBindNum(tvStudentCount, typeStr, classInfo.student_bind_num, classInfo.student_total_num)
        } else {
            tvClassBuildType.text = getString(R.string.class_self_build)
            tvClassBuildType.setBackgroundResource(R.drawable.bg_radius_5_yellow)
            tvClassBuildType.setTextColor(Color.parseColor("#FFFF9A26"))
            constraintTopContent.setBackgroundResource(R.drawable.shape_gradient_fff7ed)
            // Kept for the copy button and the QR screen; the QR image encodes
            // Constants.EXTRA_STRING_CLASS_COMMAND followed by the same command.
            mCommand = classInfo.command
            tvClassCommand.text = getString(R.string.class_command) + "：" + classInfo.command
            tvClassTitle.text = classInfo.class_name
            mClassName = classInfo.class_name
            tvClassManage.text = getString(R.string.tip_leader) + "：" + classInfo.headmaster_name
            val bitMap = BitmapUtils.createQRCode(Constants.EXTRA_STRING_CLASS_COMMAND + classInfo.command, null)
            ivQr.setImageBitmap(bitMap)
            // A headmaster sees pending applications in red, e.g. apply_num 2 shows the approval
            // text followed by "(2)"; zero clears the text; any other user gets no approval row.
            if (isHeadmaster) {
                if (classInfo.apply_num > 0) {
                    llVerify.getRightText().setTextColor(Color.parseColor("#FF4545"))
                    llVerify.getRightText().text =
                            getString(R.string.message_to_be_approved) + "(" + classInfo.apply_num + ")"
                    llVerify.getRightText().textSize = 12f
                } else {
                    llVerify.getRightText().text = ""
                }
            } else {
                llVerify.visibility = View.GONE
            }
        }
    }

    private fun setRightBtnDialogData(isHeadmaster: Int) {
        // The list is replaced in place, then the adapter that wraps it is refreshed; a null
        // adapter skips the refresh.
        mGradeInfoList.clear()
        mGradeInfoList.addAll(getDialogMsg(isHeadmaster))
        mGradeInfoAdapter?.refresh(mGradeInfoList)
    }

    override fun onResponseDissolveClass(isSuccess: Boolean) {
        // Also reached from the disband broadcast; a failed request leaves the screen open with no
        // message.
        if (isSuccess)
            requireActivity().finish()
    }

    override fun onResponseExitClass(isSuccess: Boolean) {
        if (isSuccess) {
            TipHelper.showToast(getString(R.string.exit_class_success))
            requireActivity().finish()
        }
    }

    /**
     * 展示底部弹出框
     */
    fun showBottomDialog() {
        // A new sheet is built on each tap, and the item click listener on the shared adapter is
        // replaced each time.
        val bottomSheetDialog = BottomSheetDialog(requireActivity())
        bottomSheetDialog.setContentView(R.layout.dialog_class_create)
        // The Material sheet container is made transparent so the layout's own background shows.
        val view = bottomSheetDialog.delegate.findViewById<View>(R.id.design_bottom_sheet)
        view!!.setBackgroundColor(resources.getColor(android.R.color.transparent))
        val rvGradeInfo = bottomSheetDialog.delegate.findViewById<View>(R.id.rv_grade_info) as RecyclerView
        rvGradeInfo.layoutManager = LinearLayoutManager(requireActivity())
        rvGradeInfo.adapter = mGradeInfoAdapter
        mGradeInfoAdapter!!.setOnItemClickListener(object : OnAdapterItemClickListener {
            override fun onItemClick(view: View, position: Int, id: Long) {
                // Items are matched by their displayed text against the same string resources
                // getDialogMsg used, so both sides always resolve to the same strings.
                val grade_name = mGradeInfoList[position].grade_name
                if (grade_name == getString(R.string.exit_class)) { //退出班级
                    // Headmaster exit: more than one member plus another teacher gives state 5
                    // (transfer); more than one member but a lone teacher gives state 0 (invite),
                    // e.g. 1 teacher and 3 students; a lone member gives state 6 (dissolve).
                    if (isHeadmaster) {
                        if (mMemberNumClass > 1) {
                            if (mTeacherMemberCount > 1) {
                                //执行转让用户名单界面
                                showTipDialog(getString(R.string.tip_be_sure_exit_class_again), 5)
                            } else {
                                //显示邀请功能界面
                                showTipDialog(getString(R.string.tip_exit_class), 0)
                            }
                        } else {//单独一个用户时提示点击后解散班级
                            showTipDialog(getString(R.string.tip_be_sure_exit_class), 6)
                        }
                    } else {//普通老师
                        showTipDialog(getString(R.string.tip_be_sure_exit_class), 4)
                    }
                } else if (grade_name == getString(R.string.edit_class_info)) { //编辑班级信息
                    ModifyClassNameFragment.redirectTo(requireActivity(), mClassId, mClassName)
                } else if (grade_name == getString(R.string.transfer_authority_head_teacher)) { //转让班主任权限用户管理界面
                    // Rights can only go to another teacher; with one teacher the invite dialog
                    // (state 1) shows instead.
                    if (mTeacherMemberCount > 1) {
                        //执行转让用户名单界面
                        PermissionTransferListFragment.redirectTo(requireActivity(), mClassId, mPermissionTransferMemberList)
                    } else {
                        //显示邀请功能界面
                        showTipDialog(getString(R.string.tip_transfer_authority_head_teacher), 1)
                    }
                } else if (grade_name == getString(R.string.dissolve_class)) { //解散班级
                    // With other members the user may transfer first or disband anyway (state 2);
                    // a lone member goes straight to the dissolve confirmation (state 3).
                    if (mMemberNumClass > 1) {//需要转让权限
                        showTipDialog(getString(R.string.tip_dissolve_class), 2)
                    } else {//直接解散
                        showTipDialog(getString(R.string.tip_dissolve_class_again), 3)
                    }
                }
                // The sheet closes after any item, including ones no branch matched.
                bottomSheetDialog.dismiss()
            }

            override fun onItemLongClick(view: View, position: Int, id: Long): Boolean {
                //不做处理
                return false
            }
        })
        val cancel = bottomSheetDialog.delegate.findViewById<TextView>(R.id.tv_cancel_choose)
        cancel!!.setOnClickListener(object : OnIntervalClickListener() {
            override fun doClick(v: View) {
                bottomSheetDialog.dismiss()
            }
        })
        bottomSheetDialog.show()
    }

    /**
     * 根据传来的类型显示弹框，0--邀请/取消；1--邀请/取消；2--转让班级/极其无情地解散；3--取消/确定解散；4--确定退出班级/取消；5--去转让/取消；6--取消/确定退出班级
     */
    private fun showTipDialog(tip: String, state: Int) {
        var leftText = ""
        var rightText = ""
        // The left and right labels depend on the state; an unlisted state leaves both labels
        // empty.
        when (state) {
            0 -> {
                leftText = getString(R.string.to_invite)
                rightText = getString(R.string.cancel)
            }
            1 -> {
                leftText = getString(R.string.to_invite)
                rightText = getString(R.string.cancel)
            }
            2 -> {
                leftText = getString(R.string.transfer_class)
                rightText = getString(R.string.ruthless_disbandment)
            }
            3 -> {
                leftText = getString(R.string.cancel)
                rightText = getString(R.string.confirm_dissolution)
            }
            4 -> {
                leftText = getString(R.string.confirm_exit_class)
                rightText = getString(R.string.cancel)
            }
            5 -> {
                leftText = getString(R.string.to_transfer)
                rightText = getString(R.string.cancel)
            }
            6 -> {
                leftText = getString(R.string.cancel)
                rightText = getString(R.string.confirm_exit_class)
            }
        }
        // Labels are built first, but nothing opens while another tip dialog is still tracked.
        if (customerDialog != null) {
            return
        }
        customerDialog = CustomerDialog(context).apply res@{
            this.setCancelable(false)
            //仅提供为提醒标题
            this.setTitle("温馨提示")
            this.setMessage(tip)
            // The positive button carries the left label; in states 3 and 6 that label is cancel,
            // so it only clears the guard.
            this.setPositiveButton(leftText, object : OnIntervalClickListener() {
                override fun doClick(v: View) {
                    when (state) {
                        0 -> {
                            // States 0 and 1 (invite) only show a "not open yet" toast.
                            TipHelper.showToast(getString(R.string.this_function_is_not_open_yet))
                        }
                        1 -> {
                            TipHelper.showToast(getString(R.string.this_function_is_not_open_yet))
                        }
                        2 -> { //转让用户名单界面
                            PermissionTransferListFragment.redirectTo(requireActivity(), mClassId, mPermissionTransferMemberList)
                        }
                        // State 4 asks the presenter to exit; success ends in onResponseExitClass,
                        // which shows a toast and finishes.
                        4 -> mPresenter.doRequestExitClass(mClassId)
                        5 -> PermissionTransferListFragment.redirectTo(requireActivity(), mClassId, mPermissionTransferMemberList)
                    }
                    // Clearing the guard lets the next showTipDialog call open a dialog.
                    customerDialog = null
                }
            })
            this.setNegativeButton(rightText, object : OnIntervalClickListener() {
                override fun doClick(v: View) {
                    when (state) {
                        2 -> {
                            // The guard is cleared before the nested call so the state 3
                            // confirmation is not blocked by this still-tracked dialog.
                            customerDialog = null
                            showTipDialog(getString(R.string.tip_dissolve_class_again), 3)
                        }
                        // The final dissolve confirmation; a successful request finishes the
                        // activity through onResponseDissolveClass.
                        3, 6 -> mPresenter.doRequestDissolveClass(mClassId)
                    }
                    customerDialog = null
                }
            })
            this.show()
        }
    }

    private fun getBindNum(tvBindView: TextView, role: String, bindNum: Int, totalNum: Int) {
        // Html.fromHtml renders this template: role in grey, three non-breaking spaces, the bind
        // count large and bold, then "/total" in grey.
        val dataHtml =
                "<font color='#999999'>%s&#160&#160&#160</font><font color='#333333'><big><strong>%s</strong></big></font><font color='#999999'>/%s</font>"
        tvBindView.text = Html.fromHtml(String.format(dataHtml, role, bindNum, totalNum))
    }

    /**
     * 0 为普通老师
     */
    private fun getDialogMsg(isHeadmaster: Int): List<GradeListModel> {
        val beans: MutableList<GradeListModel> = ArrayList()
        // 0 gives only the exit item; any other value gives four items in order: edit, transfer,
        // dissolve, exit.
        if (isHeadmaster == 0) { //普通老师仅显示退出班级选项
            beans.add(GradeListModel(0, getString(R.string.exit_class)))
        } else {
            beans.add(GradeListModel(0, getString(R.string.edit_class_info)))
            beans.add(GradeListModel(0, getString(R.string.transfer_authority_head_teacher)))
            beans.add(GradeListModel(0, getString(R.string.dissolve_class)))
            beans.add(GradeListModel(0, getString(R.string.exit_class)))
        }
        return beans
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Paired with addMessageListener in initViews, so broadcasts stop reaching this fragment
        // once its views are gone.
        ChatMessageManager.getInstance().removeOnMessageListener(onMessageListener)
    }

    override fun getSkinType(): Int {
        return 1
    }

    override fun getContentViewId(): Int {
        return R.layout.fragment_detail_class
    }

    override fun isStatusBarTranslucent(): Boolean {
        return true
    }

    override fun getTitleBarText(): String {
        return "班级管理"
    }

    override fun isShowTitleBar(): Boolean {
        return true
    }

    override fun getRightMenuImgResId(): Int {
        return R.mipmap.ic_more
    }
}
