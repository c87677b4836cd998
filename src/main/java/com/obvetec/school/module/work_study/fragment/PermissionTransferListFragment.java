/*
 * Shows a fixed list of teachers, passed in as arguments, to whom a class's head-teacher rights
 * can be transferred. Nothing is fetched here: refresh and load-more are turned off, and
 * onLoadData hands the stored teacherList to onLoadFinish. Tapping agree on a row opens a
 * confirmation dialog. Confirming asks the presenter to change the leader for mClassId, and a
 * successful reply closes the activity.
 */
package com.obvetec.school.module.work_study.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.obvetec.school.R;
import com.obvetec.school.module.work_study.adapter.PermissionTransferAdapter;
import com.obvetec.school.module.work_study.contract.OnPermissionTransferAdapterListener;
import com.obvetec.school.module.work_study.contract.PermissionTransferContract;
import com.obvetec.school.module.work_study.entity.PermissionTransferMemberEntity;
import com.obvetec.school.module.work_study.presenter.PermissionTransferPresenter;
import com.obvetec.sdk.base.fragment.BaseListTitleBarFragment;
import com.obvetec.sdk.base.mvp.CommonFragmentActivity;
import com.obvetec.sdk.base.widget.OnIntervalClickListener;
import com.obvetec.sdk.base.widget.ThemeButton;
import com.obvetec.sdk.base.widget.adaptor.BaseRecyclerAdapter;
import com.obvetec.sdk.base.widget.dialog.CustomerDialog;
import com.obvetec.sdk.base.widget.utils.TipHelper;

import java.util.ArrayList;

public class PermissionTransferListFragment extends BaseListTitleBarFragment<PermissionTransferMemberEntity, PermissionTransferPresenter> implements PermissionTransferContract.MvpView {

    private static String EXTRA_CLASSID = "EXTRA_CLASSID";
    private static String EXTRA_TEACHER_LIST = "EXTRA_TEACHER_LIST";

    private int mClassId;
    /**
     * Starts empty so the empty check and onLoadData work when no arguments exist; initViews
     * appends the passed list to it.
     */
    private ArrayList<PermissionTransferMemberEntity> teacherList = new ArrayList<>();

    public static void redirectTo(Activity activity, int classId, ArrayList<PermissionTransferMemberEntity> teacherList) {
        Bundle bundle = new Bundle();
        bundle.putInt(EXTRA_CLASSID, classId);
        // The list is sent as a Serializable, so its entries must be serializable, and initViews
        // casts it back to an ArrayList.
        bundle.putSerializable(EXTRA_TEACHER_LIST, teacherList);
        CommonFragmentActivity.startFragment(activity, PermissionTransferListFragment.class, bundle, false);
    }

    @Override
    protected void initViews() {
        super.initViews();
        if (null != getArguments()) {
            mClassId = getArguments().getInt(EXTRA_CLASSID);
            teacherList.addAll((ArrayList<PermissionTransferMemberEntity>) getArguments().getSerializable(EXTRA_TEACHER_LIST));
        }
        ThemeButton mBtnInvite = (ThemeButton) findViewById(R.id.btn_invite);

        mRefreshLayout.setEnableRefresh(false);
        mRefreshLayout.setEnableLoadMore(false);
        // The empty view is chosen once from the passed list, because refresh and load-more cannot
        // change the data afterwards.
        if (teacherList.isEmpty()) {
            mEmptyLayout.setVisibility(View.VISIBLE);
        } else {
            mEmptyLayout.setVisibility(View.GONE);
        }
        ((PermissionTransferAdapter) mRecyclerAdapter).setPermissionTransferClassAdapterListener(new OnPermissionTransferAdapterListener() {
            @Override
            public void onClickAgree(int userId) {
                isTransferDialog(userId);
            }
        });
        mBtnInvite.setOnClickListener(new OnIntervalClickListener() {
            @Override
            public void doClick(View v) {
                TipHelper.showToast("该功能未实现");
            }
        });
    }

    @Override
    protected int getTitleBarBgResId() {
        return R.color.white;
    }

    @Override
    protected String getTitleBarText() {
        return "权限转移";
    }


    @Override
    public int getContentViewId() {
        return R.layout.fragment_self_class_permission_transfer;
    }

    @Override
    protected void afterViewCreated(View view, Bundle savedInstanceState) {

    }

    @Override
    protected BaseRecyclerAdapter getRecyclerAdapter() {
        // The adapter starts with no rows; they arrive through onLoadFinish. initViews casts this
        // adapter to PermissionTransferAdapter to attach the agree listener.
        return new PermissionTransferAdapter(new ArrayList<>());
    }

    @Override
    public void onLoadData() {
        // Delivers the whole stored list at once instead of requesting a page.
        onLoadFinish(true, teacherList);
    }

    @Override
    public void doResponseChangeLeader(boolean isSuccess) {
        if (isSuccess) {
            getActivity().finish();
        }
    }


    /**
     * Non-null while a confirmation dialog is open; isTransferDialog checks it so repeated taps do
     * not stack dialogs.
     */
    CustomerDialog mCustomerDialog;

    private void isTransferDialog(int userId) {
        // Ignores taps while a dialog is pending, so each dialog can start at most one transfer
        // request.
        if (null != mCustomerDialog) return;
        mCustomerDialog = new CustomerDialog(getContext());
        // Not cancelable, so the dialog closes only through one of its two buttons, and each
        // button clears mCustomerDialog. Otherwise the guard above would block every later dialog.
        mCustomerDialog.setCancelable(false);
        mCustomerDialog.setTitle("提示");
        mCustomerDialog.setMessage("您确定将班主任权限转移吗?");
        mCustomerDialog.setPositiveButton("确定", new OnIntervalClickListener() {
            @Override
            public void doClick(View v) {
                // userId is the member id captured from the row's onClickAgree callback.
                mPresenter.doRequestChangeLeader(mClassId, userId);
                mCustomerDialog = null;
            }
        });

        mCustomerDialog.setNegativeButton("取消", new OnIntervalClickListener() {
            @Override
            public void doClick(View v) {
                mCustomerDialog = null;
            }
        });
        mCustomerDialog.show();
    }

}
