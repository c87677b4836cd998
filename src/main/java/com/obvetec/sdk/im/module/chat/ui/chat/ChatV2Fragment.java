/*
 * Runs a one-to-one or group chat screen on top of BaseChatFragment. It sends list touches,
 * scrolls, bottom-bar touches, keyboard and focus changes to a MenuAndPanelController, and answers
 * the long-press menu callbacks from MessageContextMenu. It also keeps a multi-select set of at
 * most nine messages, which is shared with the message list view. For group chats, the title text
 * and the "更多" title menu follow group info that refreshGroupInfo loads on resume and on group
 * broadcasts; other chats load the contact to set the title. Gallery picks return through
 * onActivityResult and are turned into file infos by sendPicture before sendFile.
 */
package com.obvetec.sdk.im.module.chat.ui.chat;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.obvetec.sdk.base.rx.OnBaseTaskListener;
import com.obvetec.sdk.base.rx.task.ControllerTaskBuilder;
import com.obvetec.sdk.base.utils.ClipboardUtils;
import com.obvetec.sdk.base.utils.CollectionUtils;
import com.obvetec.sdk.base.utils.Dimens;
import com.obvetec.sdk.base.widget.OnIntervalClickListener;
import com.obvetec.sdk.base.widget.dialog.CustomerDialog;
import com.obvetec.sdk.base.widget.titlebar.TitleMenu;
import com.obvetec.sdk.base.widget.utils.TipHelper;
import com.obvetec.sdk.im.R;
import com.obvetec.sdk.im.common.im.broadcast.AppBroadcastManager;
import com.obvetec.sdk.im.core.code.ChatMessageType;
import com.obvetec.sdk.im.core.code.ChatType;
import com.obvetec.sdk.im.core.entity.msg.ContactCardExtra;
import com.obvetec.sdk.im.database.po.ChatMessageV2PO;
import com.obvetec.sdk.im.database.po.ContactPO;
import com.obvetec.sdk.im.database.po.GroupInfoPo;
import com.obvetec.sdk.im.database.po.MessageStatus;
import com.obvetec.sdk.im.module.chat.mediapicker.GlideEngine;
import com.obvetec.sdk.im.module.chat.message.ChatMessageManager;
import com.obvetec.sdk.im.module.chat.message.resource.LocalFileManager;
import com.obvetec.sdk.im.module.chat.ui.chat.helper.ChatDialogFactory;
import com.obvetec.sdk.im.module.chat.ui.chat.inter.IOnMenuClickListener;
import com.obvetec.sdk.im.module.chat.ui.chat.presenter.UserInfoPresenter;
import com.obvetec.sdk.im.module.chat.ui.chat.view.ChatMoreMenu;
import com.obvetec.sdk.im.module.chat.ui.chat.view.InputPresenter;
import com.obvetec.sdk.im.module.chat.ui.chat.view.message.BaseMessageView;
import com.obvetec.sdk.im.module.chat.ui.chat.view.message.ContactCardMessageView;
import com.obvetec.sdk.im.module.chat.ui.chat.view.message.MessageViewPlugins;
import com.obvetec.sdk.im.module.chat.ui.chat.view.message.RecallMessageView;
import com.obvetec.sdk.im.module.chat.ui.chat.view.message.TextMessageView;
import com.obvetec.sdk.im.module.chat.ui.chat.view.message.UpdateUserInfoNotify;
import com.obvetec.sdk.im.module.chat.ui.chat.view.template.ContactCardMessageViewTemplate;
import com.obvetec.sdk.im.module.chat.ui.chat.view.template.MessageViewTemplateProvider;
import com.obvetec.sdk.im.module.chat.ui.chat.view.template.RecallMessageViewTemplate;
import com.obvetec.sdk.im.module.chat.ui.chat.view.template.SDKMessageViewTemplate;
import com.obvetec.sdk.im.module.chat.widget.selectable.SelectableTextDelegate;
import com.obvetec.sdk.im.module.chat.widget.text.SelectableLinkSpan;
import com.obvetec.sdk.im.module.contact.OtherProfileActivity;
import com.obvetec.sdk.im.module.group.ui.GroupInfoChatFragment;
import com.obvetec.sdk.im.module.session.service.NicknameHelper;
import com.obvetec.sdk.im.service.BaseServiceFactory;
import com.scwang.smart.refresh.layout.api.RefreshFooter;
import com.scwang.smart.refresh.layout.api.RefreshHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.scwang.smart.refresh.layout.listener.OnMultiListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the IOnMenuClickListener for its own MessageContextMenu, so each long-press menu
 * action lands in one of the on...MenuClick methods below.
 */
public class ChatV2Fragment extends BaseChatFragment implements IOnMenuClickListener {
    /**
     * 最多可以连续选择9条消息
     */
    public final static int MAX_SELECT_MESSAGE_COUNT = 9;
    /**
     * onActivityResult has its own branch only for REQUEST_SELF_PICTURE_GALLERY and
     * REQUEST_FORWARD; every other request code goes to the base class.
     */
    private static final int REQUEST_SELF_PICTURE_GALLERY = 103; // 输入框输入更多点击
    private static final int REQUEST_EDIT_PICTURE = 102; // 拍摄,编辑完成
    private static final int REQUEST_LOCATION = 101; // 选择位置
    private static final int REQUEST_FORWARD = 104;
    private static final int REQUEST_SELECT_MENTION = 105;
    /**
     * Set by refreshGroupInfo and cleared to null when that lookup fails; updateGroupTitleBar
     * reads it to decide the title text and whether the menu shows.
     */
    protected GroupInfoPo mGroupInfoPo;
    /**
     * Filled only by loadLocalUserInfo, which runs on resume for chats that are not groups.
     */
    protected ContactPO mContactPO; // 个人
    /**
     * The message list view is given the same instance, so a selection shows up in both places. It
     * is emptied whenever select mode is left, and onMessageListener drops deleted or recalled
     * messages from it.
     */
    private final DefaultSelectMessageManager selectMessageManager = new DefaultSelectMessageManager(); // 消息多选
    private final MessageContextMenu messageContextMenu = new MessageContextMenu(this); // 长按消息菜单
    /**
     * Most touch, scroll, keyboard, focus and lifecycle events end up here; it also holds the
     * context menu so it can coordinate the menu with the panels.
     */
    private final MenuAndPanelController menuAndPanelController = new MenuAndPanelController(this, messageContextMenu);
    /**
     * Applied to every message view by the list, so avatar and nickname always come from
     * userInfoPresenter rather than only from the stored message fields.
     */
    protected MessageViewPlugins.ViewPlugin mViewPluginListener = new MessageViewPlugins.ViewPlugin() {
        @Override
        public void initBaseMessageView(BaseMessageView baseMessageView) {
        }

        @Override
        public void updateChatMessageProfile(ChatMessageV2PO chatMessage, BaseMessageView view) {
            // 头像,标题昵称显示处理.
            view.setAllowShowNickname(chatMessage.getChatType() == ChatType.GROUP && !chatMessage.isSelf()); // 群聊,并且不是自己的消息显示群昵称.
            // userInfoPresenter is created in onAttach, so this relies on the fragment being
            // attached before any message view is bound.
            view.loadAvatar(userInfoPresenter.getAvatar(chatMessage.getSenderId(), chatMessage.getSenderAvatar()));
            view.setNicknameText(userInfoPresenter.getChatNickname(chatMessage.getSenderId(), chatMessage.getSenderNickname()));
        }
    };
    /**
     * Built in onAttach with the chat id and type; its update() callback refreshes user info in
     * the whole message list.
     */
    private UserInfoPresenter userInfoPresenter;
    /**
     * Registered on the ChatMessageManager singleton in initChatView and removed in onDestroyView.
     * A message that turns deleted or recalled leaves the selection, and the controller is told it
     * is now invalid.
     */
    private final ChatMessageManager.OnMessageListener onMessageListener = new ChatMessageManager.OnMessageListener() {
        @Override
        public void onMessageChanged(final ChatMessageV2PO chatMessage) {
            MessageStatus status = chatMessage.getStatus();
            if (status.isDelete() || status.isRecall()) { // 取消多选
                selectMessageManager.remove(chatMessage.getMsgId());
                menuAndPanelController.onInvalidateMessage(chatMessage);
            }
        }
    };
    private CustomerDialog mDialog;
    /**
     * Created in initTitle. Because updateGroupTitleBar and setSelectModel both use it, they must
     * not run before initChatView.
     */
    private TitleMenu mTitleMenu;
    /**
     * Gives selectable text its vertical limits in window coordinates. The top is the bottom of
     * the title bar and the bottom is the top of the chat bottom bar; for example, a title bar at
     * y=72 with height 144 gives a top edge of 216.
     */
    private final SelectableTextDelegate.CursorEdge cursorEdge = new SelectableTextDelegate.CursorEdge() {
        // Reused for each lookup to hold the x and y from getLocationInWindow; only index 1, the y
        // value, is read.
        private final int[] coors = new int[2];

        @Override
        public int getTopEdge() {
            getTitleBar().getLocationInWindow(coors);
            return coors[1] + getTitleBar().getMeasuredHeight();
        }

        @Override
        public int getBottomEdge() {
            chatBottomBar.getLocationInWindow(coors);
            return coors[1];
        }
    };

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        // chatId and chatType must already be set when onAttach runs, because the presenter keeps
        // the values it sees here.
        userInfoPresenter = new UserInfoPresenter(chatId, chatType) {
            @Override
            public void update() {
                mMessageListView.refreshUserInfo();
            }
        };
    }

    @Override
    protected void afterViewCreated(final View view, final Bundle savedInstanceState) {
        // Group broadcast receivers are registered after the view exists, and only for group
        // chats.
        initBroadListener(); // 群信息监听
    }

    @Override
    protected void initChatView() {
        // The base setup runs first, then the title, list listeners, input listener, message
        // listener and bottom-bar touch hook are added.
        super.initChatView();

        initTitle();

        // One object acts as both the gesture listener for the list and the multi-listener of the
        // refresh layout.
        final MessageListTouchListener listener = new MessageListTouchListener();
        mMessageListView.setViewPlugin(mViewPluginListener);
        mMessageListView.setSelectMessageManager(selectMessageManager);

        mMessageListView.setTouchListener(listener);
        mMessageListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(final RecyclerView recyclerView, final int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                menuAndPanelController.onMessageListScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(final RecyclerView recyclerView, final int dx, final int dy) {
                super.onScrolled(recyclerView, dx, dy);
                menuAndPanelController.onMessageListScrolled(recyclerView, dx, dy);
            }
        });

        getInputPresenter().addInputListener(new InputPresenter.OnInputListener() {
            @Override
            public void onFindMention() {
            }

            @Override
            public void onInsertMentionUser() {
                // Inserting a mentioned user turns off voice selection on the bottom bar.
                chatBottomBar.setVoiceSelected(false);
            }
        });

        ChatMessageManager.getInstance().addOnMessageListener(onMessageListener);

        // Returning false leaves the touch to the bottom bar itself; the controller is only told
        // that a touch happened.
        chatBottomBar.setOnTouchListener((v, event) -> {
            menuAndPanelController.onTouchChatBottomBar();
            return false;
        });

        mRefreshLayout.setOnMultiListener(listener);
    }

    /**
     * Builds a 15sp, dark gray "更多" text view with 10dp padding on each side, as tall as the title
     * bar, and adds it as a title menu.
     */
    private void initTitle() {
        final TextView view = new TextView(getContext());
        view.setTextSize(15F);
        view.setTextColor(0xff333333);
        view.setText("更多");
        view.setGravity(Gravity.CENTER);
        view.setPadding(Dimens.dpToPx(10f), 0, Dimens.dpToPx(requireContext(), 10f), 0);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mTitleMenu = getTitleBar().createMenu().setView(view);
        getTitleBar().addMenu(mTitleMenu);

        // 群聊的菜单在群信息加载后再显示
        if (chatType != ChatType.GROUP) {
            // For chats that are not groups, the menu shows at once and opens
            // BaseChatInfoFragment. A group's menu stays hidden until updateGroupTitleBar has
            // valid group info.
            mTitleMenu.getView().setVisibility(View.VISIBLE);
            mTitleMenu.setOnClickListener(new OnIntervalClickListener() {
                @Override
                public void doClick(final View v) {
                    BaseChatInfoFragment.startFragment(getActivity(), chatId);
                }
            });
        } else {
            mTitleMenu.getView().setVisibility(View.GONE);
        }
    }


    /**
     * Left empty, so this class adds nothing to the multi-choice menu layout.
     */
    @Override
    protected void initMultipleChoiceMenuLayout() {
    }

    /**
     * Adds three "more" panel entries with indexes 0, 1 and 2. The album entry opens the picker
     * directly. Camera and file only request runtime permissions, with request codes 0x02 and 0x03
     * to tell the results apart.
     */
    @Override
    protected void initBottomMenu() {
        // 图片
        chatBottomMenuLayout.addMenu(new ChatMoreMenu(R.drawable.im_sdk_ic_picture, getString(R.string.im_sdk_menu_album), 0) {
            @Override
            public void onClick(final View v) {
                openPictureGalley();
            }
        });

        // 拍摄
        chatBottomMenuLayout.addMenu(new ChatMoreMenu(R.drawable.im_sdk_ic_menu_camera, getString(R.string.im_sdk_menu_camera), 1) {
            @Override
            public void onClick(View v) {
                requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO}, 0x02);
            }
        });

        // 文件
        chatBottomMenuLayout.addMenu(new ChatMoreMenu(R.drawable.im_sdk_ic_menu_file, getString(R.string.im_sdk_menu_file), 2) {
            @Override
            public void onClick(View v) {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 0x03);
            }
        });
    }

    /**
     * Each receiver is registered with this fragment as owner and is set up only when the chat is
     * a group.
     */
    private void initBroadListener() {
        if (chatType == ChatType.GROUP) {
            AppBroadcastManager.registerBroadcast(this, "action_leave_group", new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    //过滤是否是当前群
                    String groupId = intent.getStringExtra("groupId");
                    // A leave notice for another group, or one with no group id while chatId is
                    // set, does not close the screen.
                    if (chatType == ChatType.GROUP && TextUtils.equals(groupId, chatId)) {
                        requireActivity().finish();
                    }
                }
            });
            // 群资料变更通知
            AppBroadcastManager.registerBroadcast(this, "ACTION_GROUP_INFO_CHANGED", new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    //过滤是否是当前群
                    String groupId = intent.getStringExtra("groupId");
                    // A missing group id counts as a match, so a broadcast with no id refreshes
                    // every open group chat.
                    if (groupId == null || TextUtils.equals(groupId, chatId)) {
                        refreshGroupInfo();
                    }
                }
            });
            //群成员变更通知
            AppBroadcastManager.registerBroadcast(this, "ACTION_GROUP_MEMBER_CHANGED", new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    //过滤是否是当前群
                    String groupId = intent.getStringExtra("groupId");
                    if (groupId == null || TextUtils.equals(groupId, chatId)) {
                        refreshGroupInfo();
                        // Member changes can change nicknames and avatars, so the list's user info
                        // is refreshed as well as the title.
                        mMessageListView.refreshUserInfo();
                    }
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The same readSession call runs again in onStop, so the session is marked both when the
        // screen appears and when it goes away.
        BaseServiceFactory.getInstance().getSessionService().readSession(chatType, chatId);
        userInfoPresenter.refresh();
        // Chats that are not groups reload the contact for the title; groups reload group info and
        // refresh sender info in the list.
        if (chatType != ChatType.GROUP) {
            loadLocalUserInfo();
        } else {
            refreshGroupInfo();
            mMessageListView.refreshUserInfo();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        menuAndPanelController.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        BaseServiceFactory.getInstance().getSessionService().readSession(chatType, chatId);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in initChatView; without it the singleton manager would keep
        // calling into this fragment after its view is gone.
        menuAndPanelController.onDestroyView();
        ChatMessageManager.getInstance().removeOnMessageListener(onMessageListener);
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        switch (requestCode) {
            case REQUEST_SELF_PICTURE_GALLERY: // 图片选择完成
                // Reads the picker result from the returned intent; an empty or missing selection
                // returns without sending and without calling the base class.
                List<LocalMedia> pictureResultList = PictureSelector.obtainMultipleResult(data);
                if (CollectionUtils.isEmpty(pictureResultList)) {
                    return;
                }
                sendPicture(pictureResultList);
                break;

            case REQUEST_FORWARD: // 转发成功后返回
                // After a forward completes, the selection is cleared and select mode is left.
                resetSelectModel();
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }


    @Override
    protected void initMessageTemplate() {
        super.initMessageTemplate();
        MessageViewTemplateProvider templateProvider = mMessageListView.getTemplateProvider();
        // Registered after the base templates. Recall notices use SelfRecallMessageView, and
        // contact cards open the card owner's profile on click.
        templateProvider.registerTemplate(new RecallMessageViewTemplate() {
            @Override
            public RecallMessageView createTemplateView(final Context context, final ViewGroup parent) {
                return new SelfRecallMessageView(context);
            }

        });
        templateProvider.registerTemplate(new ContactCardMessageViewTemplate() {
            @Override
            public ContactCardMessageView createTemplateView(Context context, ViewGroup parent) {
                ContactCardMessageView messageView = super.createTemplateView(context, parent);
                messageView.setOnContentClickListener(new OnIntervalClickListener() {
                    @Override
                    public void doClick(final View v) {
                        // The cast assumes a contact card message always carries a
                        // ContactCardExtra; its imId picks the profile to open.
                        ContactCardExtra extra = (ContactCardExtra) messageView.getChatMessageInfo().getExtra();
                        OtherProfileActivity.redirectTo(context, extra.getImId());
                    }
                });
                return messageView;
            }
        });
        // Text messages get a selectable view tied to this fragment's cursor limits and context
        // menu.
        templateProvider.registerTemplate(new TextMessageTemplate());
    }

    @Override
    public void onAvatarLongClick(ChatMessageV2PO message) {
        int chatType = message.getChatType();
        if (message.isSelf()) {
            return;
        }
    }


    @Override
    public void onTouchMessageListView() {
        menuAndPanelController.onTouchMessageListView();
    }

    @Override
    public void onAvatarClick(ChatMessageV2PO message) {
        // Nothing happens for a null message or one with no chat id. Both branches open the
        // sender's profile by sender id.
        if (message != null && message.getChatId() != null) {
            if (chatType == ChatType.C2C || message.isSelf()) { // 如果是个人头像,或者自己
                OtherProfileActivity.redirectTo(requireActivity(), message.getSenderId());
            } else if (chatType == ChatType.GROUP) { // 别人在群
                OtherProfileActivity.redirectTo(requireActivity(), message.getSenderId());
            }
        }
    }

    @Override
    protected void openPictureGalley() {
        // Opens the gallery for all media types, with gif, editing and the original-image switch
        // enabled and no camera entry. Up to MAX_SELECT_MESSAGE_COUNT (9) items can be picked, and
        // results return under REQUEST_SELF_PICTURE_GALLERY.
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofAll())
                .isGif(true) // 是否显示gif
                .enableEdit(true)
                .isOriginalImageControl(true)
                .theme(R.style.picture_WeChat_style)
                .maxSelectNum(MAX_SELECT_MESSAGE_COUNT)
                .imageFormat(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? "image/jpeg" : ".jpeg")
                .isAndroidQTransform(true)
                .isCamera(false)
                .imageEngine(GlideEngine.createGlideEngine())
                .forResult(REQUEST_SELF_PICTURE_GALLERY);
    }

    /**
     * Loads this group asynchronously with the fragment as owner. Success stores the group and
     * failure clears it; either way the title bar is redrawn, so a failed lookup hides the menu
     * and falls back to chatName.
     */
    protected void refreshGroupInfo() {
        ControllerTaskBuilder.newBuilder(this)
                .source(BaseServiceFactory.getInstance().getGroupServiceV2().getGroup(chatId))
                .execute(new OnBaseTaskListener<GroupInfoPo, Throwable>() {
                    @Override
                    public void onNext(GroupInfoPo value) {
                        mGroupInfoPo = value;
                        updateGroupTitleBar();
                    }

                    @Override
                    public void onError(Throwable exception) {
                        mGroupInfoPo = null;
                        updateGroupTitleBar();
                    }
                });
    }

    protected void updateGroupTitleBar() {
        // A group with deleteStatus 1 is treated like missing info: the menu is hidden, its click
        // is removed and the plain chat name is shown.
        if (mGroupInfoPo != null && mGroupInfoPo.getDeleteStatus() != 1) {
            mTitleMenu.getView().setVisibility(View.VISIBLE);
            mTitleMenu.setOnClickListener(new OnIntervalClickListener() {
                @Override
                public void doClick(final View v) {
                    if (chatType == ChatType.GROUP) {
                        // The status is checked again at click time because mGroupInfoPo can be
                        // replaced by a later refresh after the listener was set.
                        if (mGroupInfoPo != null) {
                            if (mGroupInfoPo.getDeleteStatus() == 1) {
                                TipHelper.showToast("你已不在群里");
                            } else {
                                GroupInfoChatFragment.redirectTo(getActivity(), chatId);
                            }
                        }
                    } else {
                        BaseChatInfoFragment.startFragment(getActivity(), chatId);
                    }
                }
            });
            // Adds the member count to the title; for example, a group named Team with 5 members
            // shows "Team (5)".
            setTitleText(mGroupInfoPo.getName() + " " + "(" + mGroupInfoPo.getMemberCount() + ")");
        } else {
            mTitleMenu.getView().setVisibility(View.GONE);
            mTitleMenu.setOnClickListener(null);
            setTitleText(chatName);
        }
    }

    private void loadLocalUserInfo() {
        // Asynchronously loads the contact for chatId; on success the title becomes its show name
        // and the list refreshes sender info. On error the title stays as it was.
        ControllerTaskBuilder.newBuilder(this)
                .source(BaseServiceFactory.getInstance().getContactService().getContact(chatId))
                .execute(new OnBaseTaskListener<ContactPO, Throwable>() {
                    @Override
                    public void onNext(ContactPO value) {
                        mContactPO = value;
                        setTitleText(mContactPO.getShowName());
                        mMessageListView.refreshUserInfo();
                    }

                    @Override
                    public void onError(Throwable exception) {
                        super.onError(exception);
                    }
                });
    }

    private void resetSelectModel() {
        // Clears the selection before leaving select mode; setSelectModel(false) also clears it.
        selectMessageManager.clear();
        setSelectModel(false);
    }

    @Override
    public void onAddStickerMenuClick(ChatMessageV2PO message) {
    }

    @Override
    public void onFavoriteMenuClick(final ChatMessageV2PO message, String text) {
    }

    @Override
    public void onEditClick(ChatMessageV2PO message) {
    }

    @Override
    public void onLongContentMessageClick(ChatMessageV2PO message, View v, int x, int y) {
        // Passes the long-pressed message, its view and the touch coordinates to the controller,
        // which places the context menu.
        menuAndPanelController.onLongContentMessageClick(message, v, x, y);
    }

    @Override
    public void onRecallMenuClick(final ChatMessageV2PO message) {
        // Recall goes through the message presenter using only the message id.
        getMessagePresenter().onClickRecallChatMessageAction(message.getMsgId());
    }

    @Override
    public void onCopyMenuClick(ChatMessageV2PO message, String content) {
        // Copies the text passed in by the menu, which may be a selected part rather than the
        // whole message.
        ClipboardUtils.clipData(content);
        // 将该文字信息复制到系统剪贴板
        TipHelper.showToast("复制成功");
    }

    @Override
    public void onDeleteMenuClick(final ChatMessageV2PO message) {
        // The delete dialog takes a list of ids, so a single message is wrapped in a list of one.
        ArrayList<String> ids = new ArrayList<>();
        ids.add(message.getMsgId());
        ChatDialogFactory.getInstance().createMsgDeleteDialog((AppCompatActivity) getActivity(), ids, null);
    }

    @Override
    public void onForwardMenuClick(final ChatMessageV2PO message, final String content) {

    }

    @Override
    public void onQuoteMenuClick(final ChatMessageV2PO message) {
        // The quote label uses the nickname NicknameHelper picks for this chat and sender.
        setQuoteMessage(NicknameHelper.getShowQuoteNickname(chatType, chatId, message.getSenderId(), message.getSenderNickname()), message); // 设置引用信息
    }

    @Override
    public void onMultipleChoiceMenuClick(final ChatMessageV2PO message) {
        // Select mode is entered even when the long-pressed message itself cannot be selected; it
        // is just not added.
        if (ChatMessageManager.isAllowSelect(message)) { // 只有消息不是发送失败， 不是撤回消息
            selectMessageManager.selectMessage(message);
        }

        setSelectModel(true);
    }

    @Override
    protected void onStickerLongItemClick(final int groupIndex, final int childIndex) {
    }

    /**
     * Turns picker results into file infos. Videos become type 2 and images type 1; items with no
     * MIME type or any other type are skipped.
     */
    private void sendPicture(List<LocalMedia> selectList) {
        List<LocalFileManager.FileInfo> localFiles = new ArrayList<>();
        for (LocalMedia localMedia : selectList) {
            String mimeType = localMedia.getMimeType();
            if (mimeType == null) {
                continue;
            }
            LocalFileManager.FileInfo info = new LocalFileManager.FileInfo();
            if (mimeType.startsWith("video")) {
                info.setUri(Uri.fromFile(new File(localMedia.getRealPath())));
                info.setFileType(2);
                // The picker's duration is in milliseconds and is stored in whole seconds; for
                // example, 15300 becomes 15.
                info.setDuration((int) (localMedia.getDuration() / 1000));
                localFiles.add(info);
            } else if (mimeType.startsWith("image")) {
                // An edited image sends the edited file instead of the original path.
                if (localMedia.isEdit()) {
                    info.setUri(Uri.fromFile(new File(localMedia.getEditPath())));
                } else {
                    info.setUri(Uri.fromFile(new File(localMedia.getRealPath())));
                }
                info.setFileType(1);
                info.setOriginal(localMedia.isOriginal());
                localFiles.add(info);
                // The info is already in the list, but it is the same object, so gifs are still
                // forced to send as original.
                if (mimeType.contains("gif")) {
                    info.setOriginal(true);
                }
            }
        }
        sendFile(localFiles);
    }


    @Override
    public void setSelectModel(boolean selectModel) {
        // Leaving select mode always drops the selection. The title menu is hidden while selecting
        // and afterwards restored; a group chat's menu follows its group info.
        if (!selectModel) {
            selectMessageManager.clear();
        }
        super.setSelectModel(selectModel);
        // Entering select mode in a group also takes the else branch, which hides the menu.
        if (!selectModel && chatType == ChatType.GROUP) {
            updateGroupTitleBar();
        } else {
            mTitleMenu.getView().setVisibility(selectModel ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void onLinkMessageClick(ChatMessageV2PO message, SelectableLinkSpan linkSpan) {
        // Link taps are ignored in select mode, so taps there only toggle selection.
        if (isSelectModel()) {
            return;
        }
        ChatDialogFactory.showTextMatchMenu(linkSpan);
    }

    @Override
    public void onTouchMessageOnSelectMode(BaseMessageView messageView) {
        super.onTouchMessageOnSelectMode(messageView);
        ChatMessageV2PO chatMessageInfo = messageView.getChatMessageInfo();
        if (ChatMessageManager.isAllowSelect(chatMessageInfo)) {
            if (selectMessageManager.remove(chatMessageInfo.getMsgId())) {
                messageView.setSelectMessage(false);
            } else if (selectMessageManager.size() == MAX_SELECT_MESSAGE_COUNT) {
                TipHelper.showToast(String.format("最多选择%d条消息", MAX_SELECT_MESSAGE_COUNT));
            } else {
                selectMessageManager.selectMessage(chatMessageInfo);
                messageView.setSelectMessage(true);
            }
        }
    }

    @Override
    protected void onViewClickBefore() {
        super.onViewClickBefore();
        menuAndPanelController.onViewClickBefore();
    }

    @Override
    protected void onInputFocusChanged(final boolean isFocus) {
        super.onInputFocusChanged(isFocus);
        menuAndPanelController.onInputFocusChanged(isFocus);
    }

    @Override
    protected void onKeyboardStateChanged(final boolean isVisible, final int height) {
        super.onKeyboardStateChanged(isVisible, height);
        menuAndPanelController.onKeyboardStateChanged(isVisible, height);
    }

    @Override
    protected boolean isImmediatelyShowNewMessage() {
        // Whether new messages show at once depends on the controller, which tracks the panel and
        // scroll state.
        return menuAndPanelController.isImmediatelyShowNewMessage();
    }

    /**
     * Recall notice for a message: "你撤回一条消息" for the user's own messages, otherwise the sender's
     * nickname from userInfoPresenter followed by "撤回一条消息".
     */
    private class SelfRecallMessageView extends RecallMessageView implements UpdateUserInfoNotify {
        public SelfRecallMessageView(Context context) {
            super(context);
        }

        @Override
        public void updateChatMessage(ChatMessageV2PO chatMessage) {
            super.updateChatMessage(chatMessage);
        }

        @Override
        public void updateChatMessageProfile(ChatMessageV2PO chatMessage) {
            if (chatMessage.isSelf()) {
                setContent("你撤回一条消息");
            } else {
                setContent(String.format("%s %s", userInfoPresenter.getChatNickname(chatMessage.getSenderId(),
                        chatMessage.getSenderNickname()), "撤回一条消息"));
            }
        }
    }

    /**
     * Only single tap, double tap and footer movement reach the controller. Every gesture callback
     * returns false, so the events are not consumed and other handlers still get them.
     */
    private class MessageListTouchListener implements GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener, OnMultiListener {

        @Override
        public boolean onSingleTapConfirmed(final MotionEvent e) {
            menuAndPanelController.onMessageListSingleTapConfirmed(e);
            return false;
        }

        @Override
        public boolean onDoubleTap(final MotionEvent e) {
            menuAndPanelController.onMessageListDoubleTap(e);
            return false;
        }

        @Override
        public boolean onDoubleTapEvent(final MotionEvent e) {
            return false;
        }

        @Override
        public boolean onDown(final MotionEvent e) {
            return false;
        }

        @Override
        public void onShowPress(final MotionEvent e) {

        }

        @Override
        public boolean onSingleTapUp(final MotionEvent e) {
            return false;
        }

        @Override
        public boolean onScroll(final MotionEvent e1, final MotionEvent e2, final float distanceX, final float distanceY) {
            return false;
        }

        @Override
        public void onLongPress(final MotionEvent e) {

        }

        @Override
        public boolean onFling(final MotionEvent e1, final MotionEvent e2, final float velocityX, final float velocityY) {
            return false;
        }


        @Override
        public void onHeaderMoving(final RefreshHeader header, final boolean isDragging, final float percent, final int offset, final int headerHeight, final int maxDragHeight) {

        }

        @Override
        public void onHeaderReleased(final RefreshHeader header, final int headerHeight, final int maxDragHeight) {

        }

        @Override
        public void onHeaderStartAnimator(final RefreshHeader header, final int headerHeight, final int maxDragHeight) {

        }

        @Override
        public void onHeaderFinish(final RefreshHeader header, final boolean success) {

        }

        @Override
        public void onFooterMoving(final RefreshFooter footer, final boolean isDragging, final float percent, final int offset, final int footerHeight, final int maxDragHeight) {
            // Footer drag offset goes to the controller during load-more pulls.
            menuAndPanelController.onMessageFooterRefreshMoving(offset);
        }

        @Override
        public void onFooterReleased(final RefreshFooter footer, final int footerHeight, final int maxDragHeight) {

        }

        @Override
        public void onFooterStartAnimator(final RefreshFooter footer, final int footerHeight, final int maxDragHeight) {

        }

        @Override
        public void onFooterFinish(final RefreshFooter footer, final boolean success) {

        }

        @Override
        public void onLoadMore(final RefreshLayout refreshLayout) {

        }

        @Override
        public void onStateChanged(final RefreshLayout refreshLayout, final RefreshState oldState, final RefreshState newState) {

        }

        @Override
        public void onRefresh(final RefreshLayout refreshLayout) {

        }
    }

    /**
     * Same selectable text view as TextMessageTemplate, but reported under the MENTION view type.
     */
    private class MentionMessageTemplate extends TextMessageTemplate{
        private MentionMessageTemplate() {
            super();
        }

        @Override
        public int getViewType() {
            return ChatMessageType.MENTION;
        }
    }

    /**
     * Builds SelectionTextMessageView with an empty content-click handler, the fragment's cursor
     * limits and the shared context menu, so text selection stays between the title bar and the
     * bottom bar.
     */
    private class TextMessageTemplate extends SDKMessageViewTemplate<TextMessageView> {

        @Override
        public TextMessageView createTemplateView(final Context context, final ViewGroup parent) {
            SelectionTextMessageView selectionTextMessageView = new SelectionTextMessageView(context);
            selectionTextMessageView.setOnContentClickListener(new OnIntervalClickListener() {
                @Override
                public void doClick(final View v) {

                }
            });
            selectionTextMessageView.setCursorEdge(cursorEdge);
            selectionTextMessageView.setMessageContextMenu(messageContextMenu);
            return selectionTextMessageView;
        }

        @Override
        public int getViewType() {
            return ChatMessageType.TEXT;
        }
    }
}
