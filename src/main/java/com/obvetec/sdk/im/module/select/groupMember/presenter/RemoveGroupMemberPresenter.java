/*
 * Drives the group-member picker in a remove mode: it sets the shared fragment up as a
 * multi-select list with a red confirm button and loads the removable members of the group named
 * by the SelectArgument. It reloads that list when a broadcast reports an administrator or member
 * change for the same group. Each selection change updates the confirm button's enabled state and
 * count. Confirming opens a non-cancelable dialog whose positive button sends the selected IM ids
 * to kickMember; on success a group-info-changed broadcast is sent and the view exits.
 */
package com.obvetec.sdk.im.module.select.groupMember.presenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.obvetec.sdk.base.rx.OnBaseTaskListener;
import com.obvetec.sdk.base.rx.task.ControllerTaskBuilder;
import com.obvetec.sdk.base.rx.task.ControllerTaskFactory;
import com.obvetec.sdk.base.widget.OnIntervalClickListener;
import com.obvetec.sdk.base.widget.dialog.CustomerDialog;
import com.obvetec.sdk.base.widget.utils.TipHelper;
import com.obvetec.sdk.im.R;
import com.obvetec.sdk.im.common.im.broadcast.AppBroadcastManager;
import com.obvetec.sdk.im.common.utils.pingyin.Strings;
import com.obvetec.sdk.im.database.po.GroupMemberJoinResult;
import com.obvetec.sdk.im.module.select.SelectArgument;
import com.obvetec.sdk.im.module.select.SelectMemberPresenter;
import com.obvetec.sdk.im.module.select.groupMember.SelectGroupMemberFragment;
import com.obvetec.sdk.im.service.BaseServiceFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class RemoveGroupMemberPresenter implements SelectMemberPresenter<GroupMemberJoinResult> {
    /**
     * Upper bound on selections, given to the view as its list limit and put into the toast shown
     * when a selection is refused with reason 0.
     */
    private static final int MAX_COUNT = 10;

    private final SelectGroupMemberFragment mView;
    private final SelectArgument selectArgument;
    /**
     * One-shot guard for loadData: once true it is never cleared, so later loadData calls do
     * nothing and refreshes go through doSearch or reload.
     */
    private boolean isNotInit = false;
    /**
     * Non-null only while the remove-confirmation dialog is showing; both dialog buttons reset it,
     * and doConfirm and showEnquireDialog return early while it is set, so a second dialog cannot
     * stack up.
     */
    private CustomerDialog mCustomerDialog;

    public RemoveGroupMemberPresenter(SelectGroupMemberFragment view, SelectArgument selectArgument) {
        this.mView = view;
        this.selectArgument = selectArgument;
        mView.setOpenSelectMode(true);
        mView.setTitleText(mView.getString(R.string.title_group_members));
        mView.setShowConfirmButton(true);
        mView.setConfirmButtonText(mView.getString(R.string.button_remove_group_member));
        mView.setConfirmBackground(R.drawable.im_sdk_sl_btn_radius_red);

        // Both receivers compare the broadcast's groupId extra with this screen's group using
        // TextUtils.equals, which treats two nulls as equal, and ignore broadcasts for other
        // groups.
        AppBroadcastManager.registerBroadcast(view, "ACTION_GROUP_ADMINISTRATOR_CHANGED", new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (TextUtils.equals(selectArgument.getGroupId(), intent.getStringExtra("groupId"))) {
                    reload();
                }
            }
        });

        AppBroadcastManager.registerBroadcast(view, "ACTION_GROUP_MEMBER_CHANGED", new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (TextUtils.equals(selectArgument.getGroupId(), intent.getStringExtra("groupId"))) {
                    reload();
                }
            }
        });
        mView.setListLimit(MAX_COUNT);
    }

    @Override
    public void doSearch(final String keyword) {
        ControllerTaskBuilder.newBuilder(mView)
                .source(BaseServiceFactory.getInstance().getSearchService().getRemovableGroupMemberList(selectArgument.getGroupId(), Strings.emptyToNull(keyword)))
                .setTaskName("search")
                .execute(new OnBaseTaskListener<List<GroupMemberJoinResult>, Throwable>() {
                    @Override
                    public void onNext(List<GroupMemberJoinResult> groupMemberJoinResultList) {
                        // The keyword goes back to the view with the results, while loadData and
                        // reload pass an empty string.
                        mView.updateData(groupMemberJoinResultList, keyword);
                    }
                });
    }

    @Override
    public void doItemClick(GroupMemberJoinResult groupMemberJoinResult, int realPosition, Boolean isSelect) {
        // The button is enabled only while at least one member is selected; the clicked item,
        // position and flag are not used.
        mView.setConfirmEnable(mView.getSelectCount() > 0);
        updateConfirmButton();
    }

    @Override
    public void doSelectError(int reason) {
        // Only reason 0 gives feedback; any other reason is dropped without a message.
        if (reason == 0) {
            TipHelper.showToast(mView.getString(R.string.message_max_select_person, MAX_COUNT));
        }
    }

    @Override
    public void doConfirm() {
        if (mCustomerDialog != null) {
            return;
        }
        // Only the IM ids of the selected members go into the kick request, while the dialog text
        // uses the selection size, e.g. three selected members give a message formatted with 3.
        List<GroupMemberJoinResult> list = mView.getSelectList();
        List<String> ids = new ArrayList<>();
        for (GroupMemberJoinResult item : list) {
            ids.add(item.getImId());
        }
        showEnquireDialog(mView.getString(R.string.dialog_remove_group_member, list.size()), ids);
    }

    @Override
    public void loadData() {
        if (isNotInit) {
            return;
        }
        isNotInit = true;
        ControllerTaskBuilder.newBuilder(mView)
                .source(BaseServiceFactory.getInstance().getSearchService().getRemovableGroupMemberList(selectArgument.getGroupId(), null))
                .setTaskName("search")
                .execute(new OnBaseTaskListener<List<GroupMemberJoinResult>, Throwable>() {
                    @Override
                    public void onNext(List<GroupMemberJoinResult> groupMemberJoinResultList) {
                        mView.updateData(groupMemberJoinResultList, "");
                    }
                });
    }

    /**
     * Re-runs the removable-member query with the text now in the view's search box, so a refresh
     * caused by a broadcast keeps the active filter.
     */
    private void reload() {
        ControllerTaskBuilder.newBuilder(mView)
                .source(BaseServiceFactory.getInstance().getSearchService().getRemovableGroupMemberList(selectArgument.getGroupId(), Strings.emptyToNull(mView.getSearchContent())))
                .setTaskName("search")
                .execute(new OnBaseTaskListener<List<GroupMemberJoinResult>, Throwable>() {
                    @Override
                    public void onNext(List<GroupMemberJoinResult> groupMemberJoinResultList) {
                        mView.updateData(groupMemberJoinResultList, "");
                    }
                });
    }

    private void updateConfirmButton() {
        int count = mView.getSelectCount();

        String title = mView.getString(R.string.button_remove_group_member);
        // With no selection the button shows the bare title; otherwise the count is appended, e.g.
        // 3 selected gives the title followed by "(3)".
        if (count == 0) {
            mView.setConfirmButtonText(title);
        } else {
            mView.setConfirmButtonText(String.format(Locale.getDefault(), "%s(%d)", title, count));
        }

    }

    private void showEnquireDialog(String msg, final List<String> ids) {
        if (mCustomerDialog != null) {
            return;
        }
        mCustomerDialog = new CustomerDialog(mView.requireContext());
        // Not cancelable, so the dialog closes only through its two buttons, which are the places
        // that clear mCustomerDialog.
        mCustomerDialog.setCancelable(false);
        mCustomerDialog.setMessage(msg);
        mCustomerDialog.setPositiveButton(mView.getString(R.string.im_sdk_btn_confirm), new OnIntervalClickListener() {
            @Override
            public void doClick(View v) {
                // Cleared before the request starts, so after a failed removal doConfirm can open
                // the dialog again.
                mCustomerDialog = null;
                doKickGroupMember(ids);
            }
        });
        mCustomerDialog.setNegativeButton(mView.getString(R.string.im_sdk_menu_cancel), new OnIntervalClickListener() {
            @Override
            public void doClick(View v) {
                mCustomerDialog = null;
            }
        });
        mCustomerDialog.show();
    }

    private void doKickGroupMember(List<String> ids) {
        ControllerTaskFactory.single(mView, BaseServiceFactory
                .getInstance()
                .getGroupServiceV2()
                .kickMember(selectArgument.getGroupId(), ids))
                .execute(new OnBaseTaskListener<String, Throwable>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        TipHelper.showProgressDialog(mView.requireContext(), R.string.im_sdk_tip_loading, false);
                    }


                    @Override
                    public void onNext(String s) {
                        TipHelper.showToast(mView.requireContext(), mView.getString(R.string.toast_remove_group_member_success));
                        // Announces the change for this groupId before the progress dialog is
                        // dismissed and the view exits.
                        AppBroadcastManager.sendBroadcast(mView.requireContext(),
                                new Intent("ACTION_GROUP_INFO_CHANGED").putExtra("groupId", selectArgument.getGroupId()));
                        TipHelper.dismissProgressDialog();
                        mView.exit();
                    }


                    @Override
                    public void onError(Throwable e) {
                        // After the base error handling the progress dialog is dismissed; the
                        // selection and screen stay as they were, so the user can confirm again.
                        super.onError(e);
                        TipHelper.dismissProgressDialog();
                    }
                });
    }
}
