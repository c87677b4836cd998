/*
 * A full-height bottom dialog listing publish options for one class, whose id the caller sets with
 * setClassId before showing it. The study task and exam notice options first check publishing
 * rights through isToSendTask, then open their send screen with the class id and dismiss. The
 * other options only show a "not yet open" toast. When rights are missing and no class is chosen,
 * a bind-school dialog appears; confirming it saves the checkbox state and opens job-number
 * binding. Tapping the root area dismisses the menu.
 */
package com.obvetec.school.module.main.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.obvetec.school.AppConfig;
import com.obvetec.school.MyLocalUserRepository;
import com.obvetec.school.R;
import com.obvetec.school.base.utils.ActivityUtils;
import com.obvetec.school.http.repository.model.MyUserModel;
import com.obvetec.school.module.main.dialog.BindSchoolDialog;
import com.obvetec.school.module.my.activity.BindJobNumberActivity;
import com.obvetec.school.module.work_study.fragment.ExamSendFragment;
import com.obvetec.school.module.work_study.fragment.HomeWorkSendFragment;
import com.obvetec.school.module.work_study.widget.CommonPublishTaskView;
import com.obvetec.sdk.base.common.MMKVUtils;
import com.obvetec.sdk.base.utils.device.QMUIDeviceHelper;
import com.obvetec.sdk.base.utils.device.QMUIStatusBarHelper;
import com.obvetec.sdk.base.widget.OnIntervalClickListener;
import com.obvetec.sdk.base.widget.utils.TipHelper;

public class TaskMenuListFragment extends DialogFragment {

    /**
     * A value of 0 or below counts as no class chosen, and isToSendTask then shows the bind-school
     * dialog instead of a toast.
     */
    private int classId;
    public void setClassId(int classId) {
        this.classId=classId;
    }
    public int getClassId (){
        return classId;
    }
    /**
     * The height is the screen height minus the status bar, e.g. 2340 - 80 = 2260 px; with bottom
     * gravity, the dialog fills the screen below the status bar.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_home_work_post, null, false);
        dialog.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        Window window = dialog.getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.width = ViewGroup.LayoutParams.MATCH_PARENT;
        int height = QMUIDeviceHelper.getScreenHeight(getContext());
        int statusbarHeight = QMUIStatusBarHelper.getStatusbarHeight(getContext());
        attributes.height = height - statusbarHeight;
        window.setAttributes(attributes);
        window.setGravity(Gravity.BOTTOM);
        return dialog;
    }

    /**
     * initView runs here because it finds views through getDialog(), which by now holds the
     * content view added in onCreateDialog.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
    }

    /**
     * Returns true on the first class in the user's list whose id matches classId and which has
     * type 3 with the user bound (isBind 1), or has selfBuildStatus 1. Example: classId 7 with an
     * entry of type 3, isBind 0 and selfBuildStatus 0 matches neither case, so because 7 > 0 the
     * unbound toast is shown and false is returned.
     */
    private boolean isToSendTask() {
        MyUserModel userInfo = MyLocalUserRepository.getInstance().getUserInfo();
        // 当前班级类型为3 且已绑定学校, 或者自建班级有发布权限
        for (MyUserModel.PositionModel classListBean : userInfo.getClassList()) {
            if (classId == classListBean.getClassId()) {
                if (classListBean.getType() == 3 && userInfo.getIsBind() == 1) {
                    return true;
                }
                if (classListBean.getSelfBuildStatus() == 1) {
                    return true;
                }
            }
        }

        // 无发布权限: 有班级时提示, 否则弹出绑定学校对话框
        if (0 < classId) {
            // The toast text depends on whether the user is bound to a school.
            if (userInfo.getIsBind() == 1) {
                TipHelper.showToast("您已绑定学校,但暂无发布作业权限,请先添加任职科目!");
            } else {
                TipHelper.showToast("您暂无发布作业权限,请先新建自建班级或等待申请中的班级通过!");
            }
            return false;
        } else {
            bindSchoolDialog();
            return false;
        }

    }

    private void initView() {
        getDialog().findViewById(R.id.cl_root).setOnClickListener(new OnIntervalClickListener() {
            @Override
            public void doClick(View v) {
                dismiss();
            }
        });

        CommonPublishTaskView tv_study_task=getDialog().findViewById(R.id.tv_study_task);
        tv_study_task.setOnClickListener(new OnIntervalClickListener() {
            @Override
            public void doClick(View v) {
                if (!isToSendTask()) {
                    return;
                }
                // The menu is dismissed only after a send screen opens, so it stays open when
                // rights are denied; 0 and 1 are passed as they stand.
                HomeWorkSendFragment.redirectTo(requireActivity(),0, 1,getClassId());
                dismiss();
            }
        });
        CommonPublishTaskView tv_read_task=getDialog().findViewById(R.id.tv_read_task);
        tv_read_task.setOnClickListener(new OnIntervalClickListener() {
            @Override
            public void doClick(View v) {
                TipHelper.showToast("该功能暂未开放!");
            }
        });
        CommonPublishTaskView tv_exam_notify_task=getDialog().findViewById(R.id.tv_exam_notify_task);
        tv_exam_notify_task.setOnClickListener(new OnIntervalClickListener() {
            @Override
            public void doClick(View v) {
                if (!isToSendTask()) {
                    return;
                }
                ExamSendFragment.redirectTo(requireActivity(),0, 1,getClassId());
                dismiss();
            }
        });
        CommonPublishTaskView tv_notify_task=getDialog().findViewById(R.id.tv_notify_task);
        tv_notify_task.setOnClickListener(new OnIntervalClickListener() {
            @Override
            public void doClick(View v) {
                TipHelper.showToast("该功能暂未开放!");
            }
        });
        CommonPublishTaskView tv_change_class_notify_task=getDialog().findViewById(R.id.tv_change_class_notify_task);
        tv_change_class_notify_task.setOnClickListener(new OnIntervalClickListener() {
            @Override
            public void doClick(View v) {
                TipHelper.showToast("该功能暂未开放!");
            }
        });
        CommonPublishTaskView tv_score_notice_task=getDialog().findViewById(R.id.tv_score_notice_task);
        tv_score_notice_task.setOnClickListener(new OnIntervalClickListener() {
            @Override
            public void doClick(View v) {
                TipHelper.showToast("该功能暂未开放!");
            }
        });
        CommonPublishTaskView tv_emotion_task=getDialog().findViewById(R.id.tv_emotion_task);
        tv_emotion_task.setOnClickListener(new OnIntervalClickListener() {
            @Override
            public void doClick(View v) {
                TipHelper.showToast("该功能暂未开放!");
            }
        });

    }

    private void bindSchoolDialog() {
        BindSchoolDialog dialog = new BindSchoolDialog(requireActivity(), R.style.MyDialog);
        // Only the cancel or sure buttons close it, not touches outside.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelOnclickListener(() -> {
            dialog.dismiss();
        });
        dialog.setSureOnclickListener((checked) -> {
            // The checkbox state is saved under AppConfig.IS_REMINDER before the dialog is
            // dismissed and BindJobNumberActivity is opened.
            MMKVUtils.instance().putBooleanValue(AppConfig.IS_REMINDER, checked);
            dialog.dismiss();
            ActivityUtils.goToNextPage(getActivity(), BindJobNumberActivity.class);
        });
        dialog.show();
    }
}
