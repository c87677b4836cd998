/*
 * Shows the detail screen of one group chat: member grid, title with member count, menu rows, pin
 * and mute switches, and a leave or dismiss button. loadGroupInfo is the hub. It fetches a
 * GroupInfoVO for mGroupId and refills every view from it. It runs on the first data load, after
 * an OK edit result, and whenever a group info, member or administrator broadcast names this
 * group. Switch toggles write settings through the session and group services. Leave, dismiss and
 * clear-history actions each go through a non-cancelable confirmation dialog, then an async task
 * that shows a progress dialog while it runs.
 */
package com.obvetec.sdk.im.module.group.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvetec.sdk.base.fragment.BaseTitleBarFragment;
import com.obvetec.sdk.base.mvp.BasePresenter;
import com.obvetec.sdk.base.mvp.CommonFragmentActivity;
import com.obvetec.sdk.base.rx.OnBaseTaskListener;
import com.obvetec.sdk.base.rx.task.ControllerTaskBuilder;
import com.obvetec.sdk.base.rx.task.ControllerTaskFactory;
import com.obvetec.sdk.base.utils.Dimens;
import com.obvetec.sdk.base.widget.CommonMenuView;
import com.obvetec.sdk.base.widget.OnIntervalClickListener;
import com.obvetec.sdk.base.widget.dialog.CustomerDialog;
import com.obvetec.sdk.base.widget.utils.TipHelper;
import com.obvetec.sdk.im.Constants;
import com.obvetec.sdk.im.IMSdkManager;
import com.obvetec.sdk.im.R;
import com.obvetec.sdk.im.common.im.broadcast.AppBroadcastManager;
import com.obvetec.sdk.im.core.code.ChatType;
import com.obvetec.sdk.im.database.po.GroupInfoPo;
import com.obvetec.sdk.im.database.po.GroupMemberJoinResult;
import com.obvetec.sdk.im.module.contact.OtherProfileActivity;
import com.obvetec.sdk.im.module.group.entity.GroupInfoVO;
import com.obvetec.sdk.im.module.group.service.GroupChatService;
import com.obvetec.sdk.im.module.select.SelectorLauncher;
import com.obvetec.sdk.im.service.BaseServiceFactory;

import java.util.List;
import java.util.Locale;

/**
 * 功能：群聊详情信息
 */
public class GroupInfoChatFragment extends BaseTitleBarFragment<BasePresenter> {
    /**
     * Passed to getGroupInfoVO and compared with the group's member count in updateUIViewTitle.
     * With 45 members the all-members button shows; with 44 or fewer it stays hidden.
     */
    protected static final int PAGE_SIZE = 44;

    SimpleGridLayout memberLayout;

    TextView allGroupTvBtn;

    TextView leaveButton;
    /**
     * Captured from the layout in initViews before any setText. updateUILeaveButton can then
     * restore the original text for a non-creator after an earlier load set the dismiss label.
     */
    private CharSequence mLayoutLeaveLabel;

    CommonMenuView groupNameMenuView;
    CommonMenuView cmvChatGroupNotice;
    CommonMenuView chatGroupQrcodepMenu;
    CommonMenuView cmvChatGroupManager;
    CommonMenuView cmvMuteNotifications;
    CommonMenuView stickyOnTopMenu;
    CommonMenuView nameInGroupMenu;

    protected GroupChatService mGroupService;
    protected String mGroupId;
    /**
     * Null until loadGroupInfo succeeds; the setting handlers check for null, and the update
     * methods run only after it is assigned.
     */
    protected GroupInfoPo mGroupInfoPo;

    /**
     * Replaced on each successful load and drawn by updateUIGroupList.
     */
    protected List<GroupMemberJoinResult> mGroupMemberPOList;
    /**
     * The caller's own membership row, read for creator and manager checks in the dialogs and UI
     * updates; null before the first successful load.
     */
    protected GroupMemberJoinResult mMyGroupMemberPo;

    /**
     * Stores the id under "groupId", the same key initViews reads back.
     */
    public static void redirectTo(Activity ctx, String groupId) {
        Bundle bundle = new Bundle();
        bundle.putString("groupId", groupId);
        CommonFragmentActivity.startFragment(ctx, GroupInfoChatFragment.class, bundle, true);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.im_sdk_fragment_chat_group_info;
    }

    @Override
    protected void onClickNavigateAction() {
        super.onClickNavigateAction();
        getActivity().finish();
    }

    @Override
    protected void initViews() {
        super.initViews();
        // Without arguments mGroupId stays null. TextUtils.equals(null, null) is true, so the
        // broadcast filter would then match intents that carry no groupId extra.
        mGroupId = (getArguments() != null) ?
                getArguments().getString("groupId") : null;
        memberLayout = findViewById(R.id.memberLayout);
        leaveButton = findViewById(R.id.leaveButton);
        mLayoutLeaveLabel = leaveButton.getText();
        allGroupTvBtn = findViewById(R.id.tvAllGroupBtn);
        groupNameMenuView = findViewById(R.id.myMenuChatGroupName);

        cmvChatGroupNotice = findViewById(R.id.cmvChatGroupNotice);

        cmvMuteNotifications = findViewById(R.id.cmvMuteNotifications);
        stickyOnTopMenu = findViewById(R.id.cmvStickyOnTop);
        nameInGroupMenu = findViewById(R.id.cmvNameInGroup);
        chatGroupQrcodepMenu = findViewById(R.id.myMenuChatGroupQrcode);
        cmvChatGroupManager = findViewById(R.id.cmvChatGroupManager);

        mGroupService = BaseServiceFactory.getInstance().getGroupServiceV2();
        // Members are laid out five per row, with 10dp between rows and 20dp between columns.
        memberLayout.setColumnCount(5);
        memberLayout.setRowInterval(Dimens.dpToPx(10));
        memberLayout.setColumnInterval(Dimens.dpToPx(20));

        // Hidden until updateUILeaveButton decides from the loaded group whether leaving is
        // allowed.
        leaveButton.setVisibility(View.GONE);
        // Assumes the QR row's right image sits in a LinearLayout; otherwise this cast throws. The
        // image is resized to a 25dp square.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) chatGroupQrcodepMenu
                .getRightImg().getLayoutParams();
        layoutParams.width = Dimens.dpToPx(25);
        layoutParams.height = Dimens.dpToPx(25);
        chatGroupQrcodepMenu.getRightImg().setLayoutParams(layoutParams);

        // 绑定群聊信息更新的广播
        AppBroadcastManager.newBinder()
                .addAction("ACTION_GROUP_INFO_CHANGED",
                        "ACTION_GROUP_MEMBER_CHANGED",
                        "ACTION_GROUP_ADMINISTRATOR_CHANGED")
                .bind(this, new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        String gid = intent.getStringExtra("groupId");
                        // Broadcasts about other groups are ignored; only a matching id triggers a
                        // full reload.
                        if (TextUtils.equals(mGroupId, gid)) {
                            loadGroupInfo();
                        }
                    }
                });

        stickyOnTopMenu.setSwitchButtonListener((button, isChecked) -> doUpdateGroupSettingTopTime(isChecked));
        // A checked switch requests remind type 1 and an unchecked one requests 0.
        // doSetMuteNotification skips the request when that value is already stored.
        cmvMuteNotifications.setSwitchButtonListener((button, isChecked) -> doSetMuteNotification(isChecked ? 1 : 0));
        findViewById(R.id.cmvClearChat).setOnClickListener(new OnIntervalClickListener() {
            @Override
            public void doClick(View v) {
                onClearChatClick();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only OK results are handled, and only the group-info edit request code causes a reload.
        if (Activity.RESULT_OK == resultCode) {
            switch (requestCode) {
                case Constants.REQUEST_CODE_GROUP_INFO_EDIT:
                    loadGroupInfo();
                    break;
            }
        }
    }

    @Override
    public void onLoadData() {
        loadGroupInfo();
    }

    void onClearChatClick() {
        clearGroupChatDialog();
    }

    void onLeaveClick() {
        leaveGroupDialog();
    }

    /**
     * Leave/dismiss dialog. The field is reset to null by both buttons, and leaveGroupDialog also
     * checks isShowing before opening another.
     */
    CustomerDialog mCustomerDialog;
    /**
     * Clear-history dialog. Its guard checks only for non-null, so it relies on the buttons
     * resetting the field. setCancelable(false) keeps back-press from dismissing it while the
     * field stays set, which would block every later open.
     */
    CustomerDialog mClearCustomerDialog;

    private void clearGroupChatDialog() {
        if (mClearCustomerDialog != null) {
            return;
        }
        mClearCustomerDialog = new CustomerDialog(getActivity());
        mClearCustomerDialog.setCancelable(false);

        String clearMsg = "将清空所有个人和群的聊天记录";
        mClearCustomerDialog.setMessage(clearMsg);
        mClearCustomerDialog.setPositiveButton("确定", new OnIntervalClickListener() {
            @Override
            public void doClick(View v) {
                mClearCustomerDialog = null;
                doClearChatHistory();
            }
        });
        mClearCustomerDialog.setNegativeButton("取消", new OnIntervalClickListener() {
            @Override
            public void doClick(View v) {
                mClearCustomerDialog = null;
            }
        });
        mClearCustomerDialog.show();
    }

    private void leaveGroupDialog() {
        if (mCustomerDialog != null && mCustomerDialog.isShowing()) {
            return;
        }
        mCustomerDialog = new CustomerDialog(getActivity());
        mCustomerDialog.setCancelable(false);
        // Reads mMyGroupMemberPo, which is set once a load succeeds. The leave button gets its
        // click listener only in updateUILeaveButton after that load.
        String exitGroupMsg = mMyGroupMemberPo.isCreator() ? "您确定要退出并解散群聊吗？" : "您确定退出群聊并删除消息吗？";
        mCustomerDialog.setMessage(exitGroupMsg);
        mCustomerDialog.setPositiveButton("确定", new OnIntervalClickListener() {
            @Override
            public void doClick(View v) {
                mCustomerDialog = null;
                // Creator status is checked again at confirm time from the current field, which a
                // reload may have replaced since the dialog opened.
                if (mMyGroupMemberPo.isCreator()) {
                    doDismissGroup();
                } else {
                    doLeaveGroup();
                }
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

    /**
     * Clears this group's stored messages through the session service. On success it broadcasts
     * ACTION_CHAT_HISTORY_CLEAR with the chat id and GROUP type, then toasts. On success or error
     * the progress dialog is dismissed.
     */
    protected void doClearChatHistory() {
        ControllerTaskBuilder.newBuilder(this)
                .source(BaseServiceFactory.getInstance().getSessionService()
                        .clearHistoryMessage(ChatType.GROUP, mGroupId))
                .execute(new OnBaseTaskListener<String, Throwable>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        TipHelper.showProgressDialog(getActivity(), R.string.im_sdk_tip_loading, false);
                    }

                    @Override
                    public void onNext(String value) {
                        AppBroadcastManager.sendBroadcast(getActivity().getApplicationContext(),
                                new Intent("ACTION_CHAT_HISTORY_CLEAR")
                                        .putExtra("chatId", mGroupId)
                                        .putExtra("chatType", ChatType.GROUP));
                        TipHelper.showToast("清除成功！");
                        TipHelper.dismissProgressDialog();
                    }

                    @Override
                    public void onError(Throwable exception) {
                        super.onError(exception);
                        TipHelper.dismissProgressDialog();
                    }
                });
    }

    /**
     * Used when the caller is the creator. After the group service dismisses the group, the host
     * activity closes; on error only the progress dialog is dismissed and the screen stays.
     */
    protected void doDismissGroup() {
        ControllerTaskFactory.single(this, BaseServiceFactory.getInstance()
                .getGroupServiceV2().dismissGroup(mGroupId))
                .execute(new OnBaseTaskListener<Object, Throwable>() {

                    @Override
                    public void onStart() {
                        super.onStart();
                        TipHelper.showProgressDialog(requireActivity(), R.string.im_sdk_tip_loading, false);
                    }

                    @Override
                    public void onNext(Object value) {
                        TipHelper.dismissProgressDialog();
                        requireActivity().finish();
                    }

                    @Override
                    public void onError(Throwable exception) {
                        super.onError(exception);
                        TipHelper.dismissProgressDialog();
                    }
                });
    }

    /**
     * Used for non-creators. On success it broadcasts action_leave_group with the group id through
     * the application context, then closes the host activity.
     */
    protected void doLeaveGroup() {
        ControllerTaskFactory.single(this, BaseServiceFactory.getInstance()
                .getGroupServiceV2().leaveGroup(mGroupId))
                .execute(new OnBaseTaskListener<String, Throwable>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        TipHelper.showProgressDialog(getActivity(), R.string.im_sdk_tip_loading, false);
                    }

                    @Override
                    public void onNext(String value) {
                        AppBroadcastManager.sendBroadcast(IMSdkManager.getApp(),
                                new Intent("action_leave_group").putExtra("groupId", mGroupId));
                        TipHelper.dismissProgressDialog();
                        getActivity().finish();
                    }

                    @Override
                    public void onError(Throwable exception) {
                        super.onError(exception);
                        TipHelper.dismissProgressDialog();
                    }
                });
    }

    void onSearchChatClick() {
    }

    /**
     * Fetches the group, the caller's membership and the member list, passing PAGE_SIZE. Any load
     * error closes the whole screen rather than showing partial data.
     */
    private void loadGroupInfo() {
        ControllerTaskBuilder.newBuilder(this)
                .source(BaseServiceFactory.getInstance().getGroupServiceV2()
                        .getGroupInfoVO(mGroupId, PAGE_SIZE))
                .execute(new OnBaseTaskListener<GroupInfoVO, Throwable>() {
                    @Override
                    public void onNext(GroupInfoVO value) {
                        // The three fields are assigned before the update methods run, because
                        // each of those methods reads them.
                        mMyGroupMemberPo = value.getMine();
                        mGroupInfoPo = value.getGroupInfo();
                        mGroupMemberPOList = value.getMemberList();

                        updateUILeaveButton();
                        updateUIViewTitle();
                        updateUIGroupList(); //刷新头像列表
                        // Falls back to the logged-in user's nickname when no group-specific
                        // nickname is set.
                        nameInGroupMenu.setRightText(
                                TextUtils.isEmpty(mGroupInfoPo.getNicknameInGroup()) ? IMSdkManager.getInstance().getLoginInfo().getNickname() :
                                        mGroupInfoPo.getNicknameInGroup());
                        // Any option above 0 shows the mute switch as on, matching the 1 sent by
                        // the switch listener.
                        cmvMuteNotifications.checkSwitchButtonNoAnim(mGroupInfoPo.getReceiveMessageOption() > 0);
                        // The manager row appears only for the creator or a manager. When it
                        // shows, the notice row keeps its divider and the manager row drops its
                        // own; otherwise the notice row's divider is removed.
                        if (mMyGroupMemberPo.isCreatorOrManager()) {
                            cmvChatGroupManager.setVisibility(View.VISIBLE);
                            cmvChatGroupManager.setShowDivider(false);
                            cmvChatGroupNotice.setShowDivider(true);
                        } else {
                            cmvChatGroupManager.setVisibility(View.GONE);
                            cmvChatGroupNotice.setShowDivider(false);
                        }

                        stickyOnTopMenu.checkSwitchButtonNoAnim(value.isTop());
                        // The content view is revealed only after a successful load.
                        showContentView();
                    }

                    @Override
                    public void onError(Throwable exception) {
                        super.onError(exception);
                        getActivity().finish();
                    }
                });
    }

    private void updateUILeaveButton() {
        // A group with limited management never shows the leave button, whatever the caller's
        // role.
        if (mGroupInfoPo.isLimitManagement()) {
            leaveButton.setVisibility(View.GONE);
        } else {
            leaveButton.setVisibility(View.VISIBLE);
            // The listener is set again on each reload, replacing the previous one.
            leaveButton.setOnClickListener(new OnIntervalClickListener() {
                @Override
                public void doClick(View v) {
                    onLeaveClick();
                }
            });
            // The creator gets the dismiss label; other members get the label from the layout.
            if (mMyGroupMemberPo.isCreator()) {
                leaveButton.setText(getString(R.string.button_quit_and_dismiss_group));
            } else {
                leaveButton.setText(mLayoutLeaveLabel);
            }
        }
    }

    protected void updateUIViewTitle() {
        // Formats the title as the chat-info string followed by the count in parentheses, e.g.
        // "(12)" for 12 members.
        getTitleBar().setTitleText(String.format(Locale.getDefault(), "%s(%d)",
                getString(R.string.title_chat_info), mGroupInfoPo.getMemberCount()));

        if (mGroupInfoPo.getMemberCount() > PAGE_SIZE) {
            allGroupTvBtn.setVisibility(View.VISIBLE);
        } else {
            allGroupTvBtn.setVisibility(View.GONE);
        }

        groupNameMenuView.setRightText(mGroupInfoPo.getName());
        cmvChatGroupNotice.setRightText(mGroupInfoPo.getNotice());
    }

    protected void updateUIGroupList() {

        // The grid is rebuilt from scratch on each reload; without this, members would be appended
        // twice.
        memberLayout.removeAllViews();
        for (GroupMemberJoinResult gfPo : mGroupMemberPOList) {
            ChatUserItem chatUserItem = new ChatUserItem(memberLayout);
            chatUserItem.updateViewByGroupMemberJoinResult(gfPo);
            // The member is stored as the tag so the single shared onMemberClickListener can
            // recover it from the clicked view.
            chatUserItem.getContentView().setTag(gfPo);
            chatUserItem.getContentView().setOnClickListener(onMemberClickListener);
            memberLayout.addView(chatUserItem.getContentView());
        }

        // Invite and remove tiles are added after the members, and only when management is not
        // limited and the caller is creator or manager. They have no tag, so member clicks never
        // reach them.
        if (!mGroupInfoPo.isLimitManagement()) {
            if (mMyGroupMemberPo.isCreatorOrManager()) {
                // 加添加成员 view
                inviteChatUserItem = new ChatUserItem(memberLayout);
                inviteChatUserItem.getAvatarImageView().setImageResource(R.mipmap.ic_invite_friends);
                inviteChatUserItem.getContentView().setOnClickListener(new OnIntervalClickListener() {
                    @Override
                    public void doClick(View v) {
                        onInviteFriendsAction();
                    }
                });
                memberLayout.addView(inviteChatUserItem.getContentView());
                // 加删除成员 view
                ChatUserItem chatUserItem = new ChatUserItem(memberLayout);
                chatUserItem.getAvatarImageView().setImageResource(R.mipmap.ic_kick_friends);
                chatUserItem.getContentView().setOnClickListener(new OnIntervalClickListener() {
                    @Override
                    public void doClick(View v) {
                        onTickFriendsAction();
                    }
                });
                memberLayout.addView(chatUserItem.getContentView());
            }
        }
    }

    public void onClickMoreGroupMember() {
    }

    private void onInviteFriendsAction() {
        SelectorLauncher.invite(requireActivity(), mGroupId);
    }

    private void onTickFriendsAction() {
        SelectorLauncher.removeGroupMember(requireActivity(), mGroupId);
    }

    /**
     * Holds the invite tile from the most recent rebuild; a reload that omits the tile does not
     * clear it.
     */
    protected ChatUserItem inviteChatUserItem;

    private final View.OnClickListener onMemberClickListener = new OnIntervalClickListener() {
        @Override
        public void doClick(View v) {
            onMemberItemClick(v.getTag());
        }
    };

    private void onMemberItemClick(Object data) {
        // Views whose tag is not a member, such as the invite and remove tiles, are ignored.
        if (data instanceof GroupMemberJoinResult) {
            GroupMemberJoinResult item = (GroupMemberJoinResult) data;
            // Opens the profile in the context of this group, using the loaded group's id rather
            // than mGroupId.
            OtherProfileActivity.redirectToGroupChat(getActivity(), item.getImId(), mGroupInfoPo.getGroupId());
        }
    }

    public void onClickNickNameInGroup() {
    }


    public void onClickGroupName() {
    }

    public void onClickGroupRemark() {
    }

    public void onClickGroupQrcode() {

    }

    public void onClickGroupNotice() {
    }

    public void onClickGroupManager() {

    }

    protected void doUpdateGroupSettingTopTime(boolean checkState) {
        // Toggles before the first successful load are dropped without effect.
        if (mGroupInfoPo == null) {
            return;
        }
        BaseServiceFactory.getInstance().getSessionService().setTopSession(1, mGroupInfoPo.getGroupId(), checkState);
    }

    protected void doSetMuteNotification(final int remindType) {
        if (mGroupInfoPo == null) {
            return;
        }
        // Returns early when the stored option already equals the request. With option 1 stored,
        // checking the switch requests 1 and nothing is sent; with option 2 stored, the same check
        // sends a request for 1.
        if (mGroupInfoPo.getReceiveMessageOption() == remindType) {
            return;
        }
        ControllerTaskBuilder.newBuilder(this)
                .source(BaseServiceFactory.getInstance().getGroupServiceV2().setRemindTypeLocal(mGroupInfoPo.getGroupId(),
                        remindType))
                .execute(new OnBaseTaskListener<Integer, Throwable>() {
                    @Override
                    public void onStart() {
                        TipHelper.showProgressDialog(getActivity(), R.string.im_sdk_tip_loading, false);
                    }

                    @Override
                    public void onNext(Integer value) {
                        // Stores the value returned by the service, not the requested one, then
                        // redraws the switch from it.
                        mGroupInfoPo.setReceiveMessageOption(value);
                        TipHelper.dismissProgressDialog();
                        TipHelper.showToast("设置成功");
                        cmvMuteNotifications.checkSwitchButtonNoAnim(mGroupInfoPo.getReceiveMessageOption() > 0);
                    }

                    @Override
                    public void onError(Throwable exception) {
                        TipHelper.dismissProgressDialog();
                        // On failure the switch is redrawn from the stored option, undoing the
                        // user's toggle.
                        cmvMuteNotifications.checkSwitchButtonNoAnim(mGroupInfoPo.getReceiveMessageOption() > 0);
                    }
                });
    }
}
