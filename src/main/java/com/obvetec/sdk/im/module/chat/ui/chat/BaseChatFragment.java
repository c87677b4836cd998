/*
 * Runs one chat conversation screen: it reads the chat identity from the fragment arguments,
 * builds the message list, input bar, emoji panel and more-menu, and connects them to a
 * ChatMessageListPresenter that loads, syncs and sends messages. The presenter updates the list
 * through an anonymous IChatMessageView. The list, bottom bar and emotion panel report user
 * actions back through this fragment and its ViewCallBackDelegate, which forward to protected
 * hooks that subclasses can override. Media from the gallery, camera or system file chooser comes
 * back through onActivityResult and becomes SendMessageDTO objects for ChatMessageManager.
 * initViews fixes the setup order, and shared state such as the pending quote, the select-mode
 * flag and the measured empty height under the last message links the parts.
 */
package com.obvetec.sdk.im.module.chat.ui.chat;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.effective.android.panel.PanelSwitchHelper;
import com.effective.android.panel.interfaces.ContentScrollMeasurer;
import com.effective.android.panel.interfaces.PanelHeightMeasurer;
import com.effective.android.panel.interfaces.listener.OnPanelChangeListener;
import com.effective.android.panel.view.panel.IPanelView;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.obvetec.sdk.base.fragment.BaseTitleBarFragment;
import com.obvetec.sdk.base.rx.CombineDispose;
import com.obvetec.sdk.base.utils.Dimens;
import com.obvetec.sdk.base.widget.ButtonTextView;
import com.obvetec.sdk.base.widget.OnIntervalClickListener;
import com.obvetec.sdk.base.widget.utils.TipHelper;
import com.obvetec.sdk.im.IMSdkManager;
import com.obvetec.sdk.im.R;
import com.obvetec.sdk.im.common.configuration.UIConfig;
import com.obvetec.sdk.im.common.im.broadcast.AppBroadcastManager;
import com.obvetec.sdk.im.common.utils.PermissionUtils;
import com.obvetec.sdk.im.core.code.ChatMessageType;
import com.obvetec.sdk.im.core.code.ChatType;
import com.obvetec.sdk.im.core.entity.msg.MentionMessageExtra;
import com.obvetec.sdk.im.core.utils.EmptySingleObserver;
import com.obvetec.sdk.im.core.utils.UriUtils;
import com.obvetec.sdk.im.database.po.ChatMessageV2PO;
import com.obvetec.sdk.im.database.po.FilePO;
import com.obvetec.sdk.im.module.chat.mediapicker.GlideEngine;
import com.obvetec.sdk.im.module.chat.message.ChatMessageManager;
import com.obvetec.sdk.im.module.chat.message.MessageHelper;
import com.obvetec.sdk.im.module.chat.message.resource.LocalFileManager;
import com.obvetec.sdk.im.module.chat.message.send.SendMessageDTO;
import com.obvetec.sdk.im.module.chat.message.sound.SoundMessageManager;
import com.obvetec.sdk.im.module.chat.ui.camera.Camera2Activity;
import com.obvetec.sdk.im.module.chat.ui.camera.PictureResult;
import com.obvetec.sdk.im.module.chat.ui.camera.VideoResult;
import com.obvetec.sdk.im.module.chat.ui.chat.emoji.EmojiEntity;
import com.obvetec.sdk.im.module.chat.ui.chat.emoji.EmojiManager;
import com.obvetec.sdk.im.module.chat.ui.chat.inter.IChatMessageView;
import com.obvetec.sdk.im.module.chat.ui.chat.inter.IVoiceRecordStateListener;
import com.obvetec.sdk.im.module.chat.ui.chat.presenter.ChatMessageListPresenter;
import com.obvetec.sdk.im.module.chat.ui.chat.presenter.PlayMessageSoundPresenter;
import com.obvetec.sdk.im.module.chat.ui.chat.presenter.RecordSoundPresenter;
import com.obvetec.sdk.im.module.chat.ui.chat.sound.SoundRecordHandler;
import com.obvetec.sdk.im.module.chat.ui.chat.view.ChatBottomBar;
import com.obvetec.sdk.im.module.chat.ui.chat.view.ChatBottomMenuLayout;
import com.obvetec.sdk.im.module.chat.ui.chat.view.ChatMessageListView;
import com.obvetec.sdk.im.module.chat.ui.chat.view.ChatMoreMenu;
import com.obvetec.sdk.im.module.chat.ui.chat.view.InputPresenter;
import com.obvetec.sdk.im.module.chat.ui.chat.view.emotion.EmotionPanelView;
import com.obvetec.sdk.im.module.chat.ui.chat.view.message.BaseMessageView;
import com.obvetec.sdk.im.module.chat.ui.chat.view.message.ImageMessageView;
import com.obvetec.sdk.im.module.chat.ui.chat.view.message.SoundMessageView;
import com.obvetec.sdk.im.module.chat.ui.chat.view.message.TextMessageView;
import com.obvetec.sdk.im.module.chat.ui.chat.view.message.VideoMessageView;
import com.obvetec.sdk.im.module.chat.ui.chat.view.template.ContactCardMessageViewTemplate;
import com.obvetec.sdk.im.module.chat.ui.chat.view.template.FileMessageViewTemplate;
import com.obvetec.sdk.im.module.chat.ui.chat.view.template.ImageMessageViewTemplate;
import com.obvetec.sdk.im.module.chat.ui.chat.view.template.LocalMessageViewTemplate;
import com.obvetec.sdk.im.module.chat.ui.chat.view.template.MessageViewTemplateProvider;
import com.obvetec.sdk.im.module.chat.ui.chat.view.template.RecallMessageViewTemplate;
import com.obvetec.sdk.im.module.chat.ui.chat.view.template.SoundMessageViewTemplate;
import com.obvetec.sdk.im.module.chat.ui.chat.view.template.StickerMessageViewTemplate;
import com.obvetec.sdk.im.module.chat.ui.chat.view.template.TextMessageViewTemplate;
import com.obvetec.sdk.im.module.chat.ui.chat.view.template.UnknownMessageViewTemplate;
import com.obvetec.sdk.im.module.chat.ui.chat.view.template.VideoMessageViewTemplate;
import com.obvetec.sdk.im.module.chat.ui.media.MediaPreviewActivity;
import com.obvetec.sdk.im.module.chat.ui.reader.OpenMessageFileActivity;
import com.obvetec.sdk.im.module.chat.widget.text.SelectableLinkSpan;
import com.obvetec.sdk.im.module.contact.OtherProfileActivity;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.MaterialHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.Disposable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Base chat screen and the list's OnChatMessageListener. Subclasses change behaviour by overriding
 * the protected hooks (before-click, keyboard, focus, sticker, new-message display, menu setup)
 * rather than the wiring set up in initViews.
 */
public class BaseChatFragment extends BaseTitleBarFragment
        implements ChatMessageListView.OnChatMessageListener {

    /**
     * Argument keys read once in onAttach. A missing int key yields 0 and a missing string key
     * yields an empty string, so chatId, chatName and mPositionMsgId are never null after attach.
     */
    public static final String EXTRA_CHAT_ID = "EXTRA_CHAT_ID";
    public static final String EXTRA_CHAT_TYPE = "EXTRA_CHAT_TYPE";
    public static final String EXTRA_CHAT_NAME = "EXTRA_CHAT_NAME";
    public static final String EXTRA_POSITION_MSG_iD = "EXTRA_POSITION_MSG_iD";
    public static final String EXTRA_OPEN_TYPE = "EXTRA_OPEN_TYPE";

    /**
     * chatType and chatId identify the conversation for every send, broadcast filter and preview
     * launch; nothing here changes them after onAttach.
     */
    protected int chatType;
    protected String chatId;
    protected String chatName;
    protected String mPositionMsgId;
    /**
     * Only compared against 1, when choosing the mode passed to media previews.
     */
    protected int mOpenType;
    protected SmartRefreshLayout mRefreshLayout;
    public ChatMessageListView mMessageListView;

    /**
     * Pending quote: set by setQuoteMessage, attached to the next text or mention send and then
     * cleared. It is also cleared when the quoted message is recalled or deleted while still
     * pending.
     */
    protected String quoteNickname;
    protected ChatMessageV2PO quoteMessage;

    /**
     * Floating new-message tip; hidden at start and shown by addChatMessage when an incoming
     * message is not displayed at once.
     */
    protected ButtonTextView mFloatTipTvBtn;

    protected ChatBottomBar chatBottomBar;
    private View bottomTopDivider;
    private View bottomBottomDivider;
    protected ChatBottomMenuLayout chatBottomMenuLayout;
    protected EmotionPanelView emotionPanelView;
    /**
     * Shown in place of chatBottomBar while select mode is on; the two are always toggled together
     * in setSelectModel.
     */
    protected MultipleChoiceMenuLayout multipleChoiceMenuLayout;

    //用于弹出消息列表底部缺少的内容高度
    private int unfilledHeight;
    /**
     * Created lazily on the first sound-message tap and stopped in onDestroyView if it was ever
     * created.
     */
    private PlayMessageSoundPresenter playMessageSoundPresenter;

    /**
     * Holds the subscriptions made by sendFile so onDestroyView can dispose them together.
     */
    private final CombineDispose combineDispose = new CombineDispose();

    /**
     * Mirrors the list's select mode; changed only through setSelectModel.
     */
    private boolean isSelectModel = false;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // getArguments() is dereferenced without a check, so the fragment must be created with an
        // argument bundle.
        Bundle args = getArguments();
        chatType = args.getInt(EXTRA_CHAT_TYPE);
        chatId = args.getString(EXTRA_CHAT_ID, "");
        chatName = args.getString(EXTRA_CHAT_NAME, "");
        mOpenType = args.getInt(EXTRA_OPEN_TYPE);
        mPositionMsgId = args.getString(EXTRA_POSITION_MSG_iD, "");
        // The navigation bar colour is set on the host activity's window, so it affects the whole
        // activity, not only this fragment.
        Window window = getActivity().getWindow();
        window.setNavigationBarColor(Color.WHITE);
    }

    @Override
    protected int getContentViewId() {
        // The layout must contain every id looked up in injectView and the ids returned to the
        // panel helper (messageListView, emojiButton).
        return R.layout.im_sdk_layout_chat_v2;
    }

    @Override
    protected void initViews() {
        super.initViews();
        // Order matters: the views are looked up first because every later step uses those fields.
        injectView(mCacheView);
        initTitle();
        initRefreshLayout();
        initMessageListView(mCacheView);
        UIConfig.initChatView(mCacheView);
        UIConfig.initChatBar(chatBottomBar, emotionPanelView, chatBottomMenuLayout, bottomTopDivider, bottomBottomDivider);
        // The panel helper and presenter are created before any step below calls
        // getPanelSwitchHelper or getMessagePresenter, both of which throw on null.
        mPanelSwitchHelper = createPanelSwitchHelper();
        mMessagePresenter = createMessagePresenter();
        // The delegate registers itself on the bottom bar in its constructor, so the bar's
        // listener reference is the only one kept.
        new RecordSoundDelegate(chatBottomBar);
        ViewCallBackDelegate viewCallBackDelegate = new ViewCallBackDelegate();
        emotionPanelView.setOnEventListener(viewCallBackDelegate);
        chatBottomBar.setChatBottomBarListener(viewCallBackDelegate);
        mMessageListView.setOnChatMessageListener(this);
        // Templates and menus are registered before the first load so the first messages shown
        // find their view templates.
        initChatView();
        // Starts the first load, positioned at the message id from the arguments when one was
        // given.
        getMessagePresenter().initChatMessage(mPositionMsgId);
        // Receivers are registered last, after the presenter that the connection-status receiver
        // calls exists.
        initBroadcastListener();
    }

    /**
     * Switches between normal input and multi-selection. resetState first closes the keyboard and
     * any panel so neither stays open behind the multi-choice menu.
     */
    public void setSelectModel(boolean isSelectModel) {
        this.isSelectModel = isSelectModel;
        mMessageListView.setSelectMode(isSelectModel);
        getPanelSwitchHelper().resetState();
        if (isSelectModel) {
            chatBottomBar.setVisibility(View.GONE);
            multipleChoiceMenuLayout.setVisibility(View.VISIBLE);
        } else {
            chatBottomBar.setVisibility(View.VISIBLE);
            multipleChoiceMenuLayout.setVisibility(View.GONE);
        }
    }

    public boolean isSelectModel() {
        return isSelectModel;
    }

    /**
     * Emoji codes in the title are converted into emoji spans sized against the title view before
     * display.
     */
    public void setTitleText(CharSequence title) {
        getTitleBar().setTitleText(EmojiManager.handleEmojiCharSequence(getTitleBar().getTitleTextView(), title));
    }

    /**
     * A null message clears both quote fields and hides the quote bar; a non-null one shows the
     * quote text built from the nickname and message.
     */
    public void setQuoteMessage(final String quoteNickname, final ChatMessageV2PO chatMessagePO) {
        this.quoteMessage = chatMessagePO;
        this.quoteNickname = quoteNickname;
        if (chatMessagePO == null) {
            chatBottomBar.setQuoteMessageText(null);
            chatBottomBar.showQuoteLayout(false);
        } else {
            // Voice mode is turned off so the text input the quote belongs to is visible.
            chatBottomBar.setVoiceSelected(false);
            chatBottomBar.setQuoteMessageText(MessageHelper.getQuoteText(quoteNickname, chatMessagePO));
            chatBottomBar.showQuoteLayout(true);
        }
    }

    /**
     * Only the message id and chat identity are passed on; the opened activity locates the file
     * from those.
     */
    private void openFile(String msgId, FilePO filePO, String filePath) {
        OpenMessageFileActivity.redirectToMsg(getContext(), msgId, chatType, chatId);
    }

    /**
     * Opens the multi-select media picker: up to 9 items of any media type, GIFs included, with
     * the original-size toggle and no in-picker camera. The selection returns to onActivityResult
     * under REQUEST_CODE_ALBUM.
     */
    protected void openPictureGalley() {
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofAll())
                .isGif(true)
                .isOriginalImageControl(true)
                .theme(R.style.picture_WeChat_style)
                .maxSelectNum(9)
                .imageFormat(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? "image/jpeg" : ".jpeg")
                .isAndroidQTransform(true)
                .isCamera(false)
                .imageEngine(GlideEngine.createGlideEngine())
                .forResult(REQUEST_CODE_ALBUM);
    }

    /**
     * A revoked-cancel open passes mode 10; otherwise mode 1 when mOpenType is 1 and 0 for any
     * other value, e.g. mOpenType 2 gives 0. The tap handlers in this class pass false.
     */
    protected void openVideo(String msgId, FilePO filePO, boolean isRevokedCancel) {
        if (isRevokedCancel) {
            MediaPreviewActivity.redirectTo(getActivity(), msgId, chatType, chatId, 10);
        } else {
            MediaPreviewActivity.redirectTo(getActivity(), msgId, chatType, chatId,
                    mOpenType == 1 ? 1 : 0);
        }
    }

    /**
     * Same mode choice as openVideo, but nothing opens when the message has no file record.
     */
    protected void openPicture(String msgId, FilePO filePO, boolean isRevokedCancel) {
        if (filePO == null) {
            return;
        }
        if (isRevokedCancel) {
            MediaPreviewActivity.redirectTo(getActivity(), msgId, chatType, chatId, 10);
        } else {
            MediaPreviewActivity.redirectTo(getActivity(), msgId, chatType, chatId,
                    mOpenType == 1 ? 1 : 0);
        }
    }

    /**
     * Builds and sends a PICTURE message. Gallery images reach it through sendFile and camera
     * photos directly from onActivityResult, so overriding it changes both paths.
     */
    protected void sendPicture(SendMessageDTO.FileExtra fileExtra, int chatType, String chatId) {
        ChatMessageManager.getInstance().sendMessage(
                SendMessageDTO.newBuilder()
                        .setChatType(chatType)
                        .setChatId(chatId)
                        .setMsgType(ChatMessageType.PICTURE)
                        .setFileExtra(fileExtra)
                        .build()
        );
    }

    /**
     * Prepares file metadata on LocalFileManager's scheduler, then sends each prepared file as its
     * own message on the main thread. Null or empty input returns before any dialog appears.
     */
    protected final void sendFile(List<LocalFileManager.FileInfo> fileUriList) {
        if (fileUriList == null || fileUriList.isEmpty()) {
            return;
        }
        LocalFileManager.getInstance(requireContext())
                .ensureFileExtras(fileUriList)
                .subscribeOn(LocalFileManager.getInstance(requireContext()).ensureFileScheduler())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new EmptySingleObserver<List<SendMessageDTO.FileExtra>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // The subscription is tracked so onDestroyView can dispose it; the
                        // progress dialog stays up until success or error dismisses it.
                        combineDispose.addDispose(d);
                        TipHelper.showProgressDialog(requireContext(), getString(R.string.im_sdk_tip_handle), false);
                    }

                    @Override
                    public void onSuccess(List<SendMessageDTO.FileExtra> fileExtras) {
                        boolean existOverSizeFile = false;
                        // Files are handled one by one, so an oversized file is skipped without
                        // stopping the rest.
                        for (SendMessageDTO.FileExtra fileExtra : fileExtras) {
                            // Limit is 100 MiB: 1024 * 1024 * 100 = 104,857,600 bytes. A file of
                            // exactly that size is sent; one byte more is skipped.
                            if (fileExtra.getSize() > 1024 * 1024 * 100) {
                                existOverSizeFile = true;
                                continue;
                            }
                            // Type 2 is sent as video and 1 as picture, the same codes
                            // onActivityResult assigns; any other type is sent as a generic file.
                            switch (fileExtra.getFileType()) {
                                case 2:
                                    ChatMessageManager.getInstance().sendMessage(
                                            SendMessageDTO.newBuilder()
                                                    .setChatType(chatType)
                                                    .setChatId(chatId)
                                                    .setFileExtra(fileExtra)
                                                    .setMsgType(ChatMessageType.VIDEO)
                                                    .build()
                                    );
                                    break;
                                case 1:
                                    sendPicture(fileExtra, chatType, chatId);
                                    break;
                                default:
                                    ChatMessageManager.getInstance().sendMessage(
                                            SendMessageDTO.newBuilder()
                                                    .setChatType(chatType)
                                                    .setChatId(chatId)
                                                    .setFileExtra(fileExtra)
                                                    .setMsgType(ChatMessageType.FILE)
                                                    .build()
                                    );
                                    break;
                            }
                        }
                        // One toast covers all skipped files, e.g. three files with two too large
                        // send one message and show one toast.
                        if (existOverSizeFile && fileExtras.size() >= 1) {
                            TipHelper.showToast(getString(R.string.im_sdk_toast_select_file_over_size));
                        }
                        TipHelper.dismissProgressDialog();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure nothing is sent and no message is shown; only the dialog is
                        // closed.
                        TipHelper.dismissProgressDialog();
                    }
                });
    }

    /**
     * Looks up the views from the inflated root. Later code dereferences these fields without null
     * checks, so every id must exist in the layout.
     */
    private void injectView(View rootView) {
        mMessageListView = rootView.findViewById(R.id.messageListView);
        chatBottomBar = rootView.findViewById(R.id.bottomBar);
        mRefreshLayout = rootView.findViewById(R.id.refreshLayout);
        bottomTopDivider = rootView.findViewById(R.id.bottomTopDivider);
        bottomBottomDivider = rootView.findViewById(R.id.bottomBottomDivider);
        emotionPanelView = rootView.findViewById(R.id.emotionPanelView);
        chatBottomMenuLayout = rootView.findViewById(R.id.chatBottomMenuLayout);
        mFloatTipTvBtn = rootView.findViewById(R.id.btvFloatTip);
        multipleChoiceMenuLayout = rootView.findViewById(R.id.multipleChoiceMenuLayout);
    }

    private void initTitle() {
        // Global title-bar configuration is applied before the chat name is set so the name uses
        // the configured style.
        UIConfig.initTitleBar(getTitleBar());
        setTitleText(chatName);
        // The back button finishes the whole host activity.
        getTitleBar().setNavigateClickListener(v -> requireActivity().finish());
    }

    /**
     * Pull-down loads older local history and pull-up loads newer messages, through
     * onPullDownRefresh and onPullUpRefresh, which subclasses may override.
     */
    private void initRefreshLayout() {
        Context context = requireContext();
        MaterialHeader materialHeader = new MaterialHeader(context);
        // The header spinner colour comes from the SDK's chat bar configuration.
        materialHeader.setColorSchemeColors(IMSdkManager.getUiConfig().getChatBarConfig().refreshBarBg);
        mRefreshLayout.setRefreshHeader(materialHeader);
        ClassicsFooter classicsFooter = new ClassicsFooter(context);
        classicsFooter.setFinishDuration(100);
        mRefreshLayout.setRefreshFooter(classicsFooter);
        mRefreshLayout.setDragRate(1f);
        //头部回弹动画时长
        mRefreshLayout.setReboundDuration(300);
        mRefreshLayout.setHeaderHeight(50);
        mRefreshLayout.setOnRefreshListener(refreshLayout -> onPullDownRefresh());
        mRefreshLayout.setOnLoadMoreListener(refreshLayout -> onPullUpRefresh());
    }

    private void initMessageListView(View rootView) {
        // The tip starts hidden; addChatMessage shows it when a message arrives that is not
        // displayed at once.
        mFloatTipTvBtn.setVisibility(View.GONE);
        mFloatTipTvBtn.setOnClickListener(new OnIntervalClickListener() {
            @Override
            public void doClick(View v) {
                // Tapping the tip reloads the list, broadcasts a hide request tagged with this
                // chat's id and type, then hides this tip.
                getMessagePresenter().updateChatMessageList();
                AppBroadcastManager.sendBroadcast(getContext(),
                        new Intent("ACTION_HIDE_NEW_MESSAGE_TIPS")
                                .putExtra("chatId", chatId)
                                .putExtra("chatType", chatType));
                mFloatTipTvBtn.setVisibility(View.GONE);
            }
        });
        mMessageListView.setSyncTipsTv(rootView.findViewById(R.id.syncTipsTextView));
        mMessageListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // Time of the last status refresh; -1 makes the first scroll event always refresh.
            long lastTime = -1;

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                long currentTimeMillis = System.currentTimeMillis();
                List<ChatMessageV2PO> visibleMessageList = mMessageListView.getVisibleMessageList();
                // Status refreshes are throttled to one per 200 ms: scroll events at 0, 150 and
                // 250 ms refresh at 0 and 250 only. Marking visible messages as read on the next
                // line is not throttled.
                if (currentTimeMillis - lastTime > 200) {
                    lastTime = currentTimeMillis;
                    getMessagePresenter().getMessageStatusManager().updateStatusList(visibleMessageList);
                }
                getMessagePresenter().markVisibleUnreadMessage(visibleMessageList);
                if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
                    // Measures the gap between the bottom of the last attached child and the
                    // bottom of the content area. Example: height 1000, bottom padding 20, last
                    // child bottom 700 gives 280. A full list gives zero or a negative value. The
                    // value is only updated while scrolling and stays 0 before the first scroll.
                    final int lastChildIndex = recyclerView.getChildCount() - 1;
                    if (lastChildIndex >= 0) {
                        final View view = recyclerView.getChildAt(lastChildIndex);
                        final int bottom = view.getBottom();
                        final int contentBottom = recyclerView.getHeight() - recyclerView.getPaddingBottom();
                        unfilledHeight = contentBottom - bottom;
                    }
                }
            }
        });
    }

    private void initBroadcastListener() {
        // Hides this screen's tip only when both chat type and chat id match; a missing type extra
        // reads as -1.
        AppBroadcastManager.registerBroadcast(this, "ACTION_HIDE_NEW_MESSAGE_TIPS", new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                int chatType = intent.getIntExtra("chatType", -1);
                if (BaseChatFragment.this.chatType == chatType &&
                        TextUtils.equals(intent.getStringExtra("chatId"), chatId)) {
                    mFloatTipTvBtn.setVisibility(View.GONE);
                }
            }
        });
        // A history clear for this chat empties the list in place; other chats are ignored.
        AppBroadcastManager.registerBroadcast(this, "ACTION_CHAT_HISTORY_CLEAR", new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String chatId = intent.getStringExtra("chatId");
                int chatType = intent.getIntExtra("chatType", -1);
                if (BaseChatFragment.this.chatType == chatType &&
                        BaseChatFragment.this.chatId.equals(chatId))
                    mMessageListView.resetChatMessageList(new ArrayList<>(), false);
            }
        });
        // On a connection failure the presenter is told to stop any ongoing sync with an error;
        // other status values are ignored.
        AppBroadcastManager.registerBroadcast(this, "ACTION_SDK_CONNECT_STATUS_CHANGE", new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                int status = intent.getIntExtra("ACTION_SDK_CONNECT_STATUS_EXTRA", 0);
                if (status == AppBroadcastManager.CONNECT_STATUS_FAIL) {
                    getMessagePresenter().stopErrorIfSync();
                }
            }
        });
        // Observes the view lifecycle. An observer added after the view is created is still
        // brought up to the current state, so ON_CREATE registers the listener at once, and
        // ON_DESTROY removes it when the view goes.
        getViewLifecycleOwner().getLifecycle().addObserver(new LifecycleEventObserver() {

            private final ChatMessageManager.OnMessageListener onMessageListener = new ChatMessageManager.OnMessageListener() {
                @Override
                public void onMessageChanged(final ChatMessageV2PO chatMessage) {
                    // Drops the pending quote when the quoted message is recalled or deleted, so a
                    // later send does not carry its id.
                    if (quoteMessage != null &&
                            (chatMessage.getStatus().isRecall() || chatMessage.getStatus().isDelete()) &&
                            TextUtils.equals(chatMessage.getMsgId(), quoteMessage.getMsgId())) {
                        setQuoteMessage(null, null);
                    }
                }
            };

            @Override
            public void onStateChanged(@NonNull final LifecycleOwner source, @NonNull final Lifecycle.Event event) {
                switch (event) {
                    case ON_CREATE:
                        ChatMessageManager.getInstance().addOnMessageListener(onMessageListener);
                        break;
                    case ON_DESTROY:
                        ChatMessageManager.getInstance().removeOnMessageListener(onMessageListener);
                        break;
                }
            }

        });
    }

    /**
     * Switches between the soft keyboard, the emoji panel and the more-menu; null until initViews.
     */
    private PanelSwitchHelper mPanelSwitchHelper;

    /**
     * Throws NullPointerException if called before initViews has created the helper.
     */
    private PanelSwitchHelper getPanelSwitchHelper() {
        return Objects.requireNonNull(mPanelSwitchHelper);
    }

    private PanelSwitchHelper createPanelSwitchHelper() {
        // Built over the activity window and the fragment's root view. Keyboard and input-focus
        // changes are forwarded to the overridable hooks onKeyboardStateChanged and
        // onInputFocusChanged.
        return new PanelSwitchHelper.Builder(getActivity().getWindow(), mCacheView)
                .addKeyboardStateListener(this::onKeyboardStateChanged)
                .addEditTextFocusChangeListener((view, hasFocus) -> onInputFocusChanged(hasFocus))
                .addPanelChangeListener(new OnPanelChangeListener() {
                    @Override
                    public void onKeyboard() {
                        // Whenever the keyboard or a panel opens, a pending quote bar is shown
                        // again.
                        if (quoteMessage != null) {
                            chatBottomBar.showQuoteLayout(true);
                        }
                        chatBottomBar.setEmojiSelected(false);
                    }

                    @Override
                    public void onNone() {
                        chatBottomBar.setEmojiSelected(false);
                    }

                    @Override
                    public void onPanel(IPanelView panel) {
                        if (quoteMessage != null) {
                            chatBottomBar.showQuoteLayout(true);
                        }
                        // The emoji button stays selected only while the emotion panel is the open
                        // panel.
                        chatBottomBar.setEmojiSelected(panel instanceof EmotionPanelView);
                    }

                    @Override
                    public void onPanelSizeChange(IPanelView panelView, boolean portrait, int oldWidth, int oldHeight, int width, int height) {

                    }
                })
                .addContentScrollMeasurer(new ContentScrollMeasurer() {
                    @Override
                    public int getScrollDistance(int totalHeight) {
                        // Sets how far the message list is pushed up when the keyboard or a panel
                        // opens: total height minus the empty space under the last message, plus
                        // 15 dp. Example: 800 px total with 300 px unfilled gives 500 px plus 15
                        // dp, so a short list is not pushed off screen. With unfilledHeight 0 the
                        // full height is used.
                        return totalHeight - unfilledHeight + Dimens.dpToPx(15);
                    }

                    @Override
                    public int getScrollViewId() {
                        return R.id.messageListView;
                    }
                })
                .addPanelHeightMeasurer(new PanelHeightMeasurer() {
                    @Override
                    public int getTargetPanelDefaultHeight() {
                        // The emoji panel opens at the height set on its layout params, and the
                        // emoji button is its trigger.
                        return emotionPanelView.getLayoutParams().height;
                    }

                    @Override
                    public int getPanelTriggerId() {
                        return R.id.emojiButton;
                    }

                    @Override
                    public boolean synchronizeKeyboardHeight() {
                        // False asks the helper not to resize the panel to the keyboard's height,
                        // so the layout height above applies.
                        return false;
                    }
                })
                .addViewClickListener(v -> {
                    // Runs for clicks the helper handles: the subclass hook fires first, then any
                    // quote bar is shown and voice mode is turned off.
                    onViewClickBefore();
                    if (quoteMessage != null) {
                        chatBottomBar.showQuoteLayout(true);
                    }
                    chatBottomBar.setVoiceSelected(false);
                })
                .build();
    }

    /**
     * Created in initViews; null before that.
     */
    private ChatMessageListPresenter mMessagePresenter;

    /**
     * Throws NullPointerException if called before initViews.
     */
    public ChatMessageListPresenter getMessagePresenter() {
        return Objects.requireNonNull(mMessagePresenter);
    }

    private ChatMessageListPresenter createMessagePresenter() {
        // The presenter gets this fragment, the chat identity and the callbacks from
        // createIChatMessageView, through which it pushes list changes back.
        ChatMessageListPresenter messageListPresenter = new ChatMessageListPresenter(requireContext(), this, chatType, chatId, createIChatMessageView());
        // Registered on the view's lifecycle, so the presenter receives the view's lifecycle
        // events rather than the fragment's.
        getViewLifecycleOwner().getLifecycle().addObserver(messageListPresenter);
        return messageListPresenter;
    }

    /**
     * Lazily creates one sound player for this screen and reuses it for every sound-message tap.
     */
    private PlayMessageSoundPresenter getPlayMessageSoundPresenter() {
        if (playMessageSoundPresenter == null) {
            PlayMessageSoundPresenter messageSoundPresenter = new PlayMessageSoundPresenter();
            messageSoundPresenter.setOnPlayMessageListener(new PlayMessageSoundPresenter.OnPlayMessageListener() {
                @Override
                public void onStart(String msgId) {
                    // Each playback state change rebinds only the affected row so its playing
                    // indicator updates.
                    mMessageListView.justUpdateChatMessage(msgId);
                }

                @Override
                public void onStop(String msgId) {
                    mMessageListView.justUpdateChatMessage(msgId);
                }

                @Override
                public void onComplete(boolean isFullPlay, String msgId) {
                    mMessageListView.justUpdateChatMessage(msgId);
                    // After a message plays to the end, the next playable message found by the
                    // list starts. Consecutive voice messages therefore play in a chain until none
                    // is found or playback is stopped early.
                    if (isFullPlay) {
                        ChatMessageV2PO messagePO = mMessageListView.findNextPlayMessage(msgId);
                        if (messagePO != null) {
                            messageSoundPresenter.play(messagePO);
                        }
                    }
                }

                @Override
                public void onError(String msgId) {
                    // The error toast is shown before the row is rebound so the indicator resets.
                    TipHelper.showToast(getString(R.string.im_sdk_toast_play_error));
                    mMessageListView.justUpdateChatMessage(msgId);
                }
            });
            playMessageSoundPresenter = messageSoundPresenter;
        }
        return playMessageSoundPresenter;
    }

    /**
     * Callbacks the presenter uses to drive the list, the refresh layout and the new-message tip.
     * Most forward straight to mMessageListView; only some check it for null.
     */
    private IChatMessageView createIChatMessageView() {
        return new IChatMessageView() {
            @Override
            public void showSyncingTips() {
                if (mMessageListView != null) mMessageListView.showSyncingTips();
            }

            @Override
            public void showSyncErrorTips() {
                if (mMessageListView != null) mMessageListView.showSyncErrorTips();
                // Ends the pull-down animation as failed, then reports the first visible message
                // and the current count to the presenter.
                mRefreshLayout.finishRefresh(false);
                getMessagePresenter().updateCurrentSyncList(mMessageListView.getFirstVisibleChatMsg(), mMessageListView.getMessageCount());
            }

            @Override
            public void showSyncComplete() {
                if (mMessageListView != null) mMessageListView.showSyncComplete();
                // Same as the error case, but the refresh ends as successful and the list's first
                // message is reported instead of the first visible one.
                mRefreshLayout.finishRefresh(true);
                getMessagePresenter().updateCurrentSyncList(mMessageListView.getListFirstMessage(), mMessageListView.getMessageCount());
            }

            @Override
            public void hideSyncTip() {
                if (mMessageListView != null) {
                    mMessageListView.hideSyncTip();
                }
            }

            @Override
            public void initChatMessageList(List<ChatMessageV2PO> chatMsgList, boolean isFirst) {
                if (mMessageListView != null) {
                    mMessageListView.setRefreshEnable(true);
                    mMessageListView.resetChatMessageList(chatMsgList, false);
                    // Scrolls to the bottom unless this is the first load and a target message id
                    // was given. For example, a first load with an id from the arguments skips the
                    // scroll.
                    if (!isFirst || TextUtils.isEmpty(mPositionMsgId)) {
                        mMessageListView.fastScrollToBottom();
                    }
                    // A fresh list includes everything, so any pending new-message tip is hidden.
                    mFloatTipTvBtn.setVisibility(View.GONE);
                }
            }

            @Override
            public void resetSyncChatMessageList(List<ChatMessageV2PO> chatMsgList, boolean isScrollLast) {
                if (mMessageListView != null) {
                    mMessageListView.setRefreshEnable(true);
                    int count = mMessageListView.getMessageCount();
                    // An empty list is replaced with the flag false and always scrolled to the
                    // bottom; a non-empty one is replaced with true and scrolled only when
                    // isScrollLast is set.
                    if (count == 0) {
                        mMessageListView.resetChatMessageList(chatMsgList, false);
                        mMessageListView.fastScrollToBottom();
                    } else {
                        mMessageListView.resetChatMessageList(chatMsgList, true);
                        if (isScrollLast) {
                            mMessageListView.fastScrollToBottom();
                        }
                    }
                }
            }

            @Override
            public void updateSyncChatMessageList(List<ChatMessageV2PO> chatMsgList) {
                if (mMessageListView != null) {
                    int count = mMessageListView.getMessageCount();
                    // Sync updates are ignored while the list is empty, since there are no rows to
                    // update.
                    if (count == 0) {
                        return;
                    }
                    mMessageListView.updateSyncList(chatMsgList);
                }
            }

            @Override
            public void insertChatMessageListFromStart(List<ChatMessageV2PO> newList) {
                // Older messages go to the top. The pull-down animation is finished even when
                // newList is null.
                if (newList != null) {
                    mMessageListView.addMoreList(newList, true);
                }
                mRefreshLayout.finishRefresh();
            }

            @Override
            public void insertChatMessageListFromEnd(List<ChatMessageV2PO> newList, boolean notify) {
                // Newer messages go to the end and the pull-up animation is finished.
                mMessageListView.addMoreList(newList, false);
                mRefreshLayout.finishLoadMore();
            }

            @Override
            public void addChatMessage(ChatMessageV2PO chatMsg, boolean last) {
                // When last is false, the message is always inserted and scrolled to, and the
                // presenter gets the message that was last before it. When last is true, the code
                // below decides between showing it and showing the tip.
                if (!last) {
                    // Captured before insertion so the presenter receives the previous last
                    // message, not the new one.
                    ChatMessageV2PO lastMessage = mMessageListView.getListLastMessage();
                    mMessageListView.insertToLast(chatMsg, true);
                    mMessageListView.fastScrollToBottom();
                    getMessagePresenter().isLastChatMessage(lastMessage);
                } else {
                    // If the end of the list is not visible, the message is not inserted at all;
                    // only the tip appears, and tapping it reloads the list.
                    if (mMessageListView.isLastChatMessageVisible()) {
                        boolean immediatelyShowNewMessage = isImmediatelyShowNewMessage();
                        // With immediate display off, the message is inserted with false and the
                        // tip is shown instead of scrolling.
                        mMessageListView.insertToLast(chatMsg, immediatelyShowNewMessage);
                        if (immediatelyShowNewMessage) {
                            mMessageListView.fastScrollToBottom();
                            // Read marking is skipped while not resumed; onResume later marks the
                            // messages that are then visible.
                            if (isResumed()) {
                                List<ChatMessageV2PO> messageV2POList = new ArrayList<>();
                                messageV2POList.add(chatMsg);
                                getMessagePresenter().markVisibleUnreadMessage(messageV2POList);
                            }
                        } else {
                            mFloatTipTvBtn.setVisibility(View.VISIBLE);
                        }
                    } else {
                        mFloatTipTvBtn.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void updateChatMessage(ChatMessageV2PO messagePO) {
                mMessageListView.updateChatMessage(messagePO);
            }

            @Override
            public void justUpdateChatMessage(String msgId) {
                mMessageListView.justUpdateChatMessage(msgId);
            }

            @Override
            public void recallChatMessage(String msgId) {
                mMessageListView.recallChatMessage(msgId);
            }

            @Override
            public void deleteChatMessage(String msgId) {
                mMessageListView.deleteChatMessage(msgId);
            }

            @Override
            public void markRead(List<String> readList) {
                mMessageListView.markRead(readList);
            }

            @Override
            public int getMessageCount() {
                return mMessageListView.getMessageCount();
            }

            @Override
            public List<ChatMessageV2PO> getVisibleMessageList() {
                return mMessageListView.getVisibleMessageList();
            }

            @Override
            public boolean isLastMessage(ChatMessageV2PO message) {
                return mMessageListView.isLastMessage(message);
            }

            @Override
            public void scrollToBottom() {
                mMessageListView.scrollToBottom();
            }
        };
    }

    /**
     * The bottom bar owns the input presenter; this fragment uses it to insert mentions.
     */
    public InputPresenter getInputPresenter() {
        return chatBottomBar.getInputPresenter();
    }

    /**
     * Closes the keyboard and any open panel.
     */
    public void hidePanel() {
        getPanelSwitchHelper().resetState();
    }

    @Override
    protected void afterViewCreated(View rootView, Bundle bundle) {

    }

    /**
     * Called once from initViews; subclasses can override each part on its own.
     */
    protected void initChatView() {
        initMessageTemplate();
        initBottomMenu();
        initMultipleChoiceMenuLayout();
    }

    /**
     * Empty by default; subclasses set up the menu shown in select mode.
     */
    protected void initMultipleChoiceMenuLayout() {

    }

    @Override
    public void onResume() {
        super.onResume();

        // Messages on screen are marked read each time the fragment resumes, covering ones that
        // arrived while it was paused.
        getMessagePresenter().markVisibleUnreadMessage(mMessageListView.getVisibleMessageList());
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Disposes pending file preparation and stops any playing sound so neither continues after
        // the view is gone.
        combineDispose.disposeAll();
        if (playMessageSoundPresenter != null) {
            playMessageSoundPresenter.stop();
        }
    }

    /**
     * Adds three more-menu entries. Album opens the picker directly; camera and file first request
     * permissions and continue in onRequestPermissionsResult under REQUEST_CODE_TAKE and
     * REQUEST_CODE_FILE.
     */
    protected void initBottomMenu() {
        chatBottomMenuLayout.addMenu(
                new ChatMoreMenu(R.drawable.im_sdk_ic_picture, getString(R.string.im_sdk_menu_album), 0) {
                    @Override
                    public void onClick(View v) {
                        openPictureGalley();
                    }
                }
        );
        chatBottomMenuLayout.addMenu(
                new ChatMoreMenu(R.drawable.im_sdk_ic_menu_camera, getString(R.string.im_sdk_menu_camera), 1) {
                    @Override
                    public void onClick(View v) {
                        // Camera and microphone are both requested because Camera2Activity can
                        // return either a photo or a video, as onActivityResult handles.
                        requestPermissions(new String[]{android.Manifest.permission.CAMERA,
                                Manifest.permission.RECORD_AUDIO}, REQUEST_CODE_TAKE);
                    }
                }
        );
        chatBottomMenuLayout.addMenu(
                new ChatMoreMenu(R.drawable.im_sdk_ic_menu_file, getString(R.string.im_sdk_menu_file), 2) {
                    @Override
                    public void onClick(View v) {
                        requestPermissions(new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                android.Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_CODE_FILE);
                    }
                }
        );
    }

    /**
     * Registers one view template per message type with the list's provider. The video, image and
     * sound templates wrap the created view to attach tap handlers.
     */
    protected void initMessageTemplate() {
        final MessageViewTemplateProvider messageViewTemplateProvider = mMessageListView.getTemplateProvider();
        // The override only calls super, so this behaves like the plain text template.
        messageViewTemplateProvider.registerTemplate(new TextMessageViewTemplate() {
            @Override
            public TextMessageView createTemplateView(@NonNull final Context context, @NonNull final ViewGroup root) {
                return super.createTemplateView(context, root);
            }
        });
        // Reuses the text template for mention messages by reporting the MENTION view type.
        messageViewTemplateProvider.registerTemplate(new TextMessageViewTemplate() {


            @Override
            public int getViewType() {
                return ChatMessageType.MENTION;
            }
        });
        messageViewTemplateProvider.registerTemplate(new ContactCardMessageViewTemplate());
        messageViewTemplateProvider.registerTemplate(new VideoMessageViewTemplate() {
            @Override
            public VideoMessageView createTemplateView(@NonNull Context context, @NonNull ViewGroup root) {
                final VideoMessageView videoChatMessageView = super.createTemplateView(context, root);
                // Each tap reads the message bound to the view at that moment, so recycled views
                // open their current message; a view with no bound message ignores taps.
                videoChatMessageView.setOnContentClickListener(new OnIntervalClickListener() {
                    @Override
                    public void doClick(View view) {
                        final ChatMessageV2PO chatMessagePO = videoChatMessageView.getChatMessageInfo();
                        if (chatMessagePO != null) {
                            openVideo(chatMessagePO.getMsgId(), chatMessagePO.getFilePO(), false);
                        }
                    }
                });
                return videoChatMessageView;
            }
        });
        messageViewTemplateProvider.registerTemplate(new RecallMessageViewTemplate());
        messageViewTemplateProvider.registerTemplate(new ImageMessageViewTemplate() {
            @Override
            public ImageMessageView createTemplateView(@NonNull Context context, @NonNull ViewGroup root) {
                final ImageMessageView imageMessageView = super.createTemplateView(context, root);
                // Same tap pattern as the video template, opening the picture preview.
                imageMessageView.setOnContentClickListener(new OnIntervalClickListener() {
                    @Override
                    public void doClick(View view) {
                        ChatMessageV2PO chatMessagePO = imageMessageView.getChatMessageInfo();
                        if (chatMessagePO != null) {
                            openPicture(chatMessagePO.getMsgId(), chatMessagePO.getFilePO(), false);
                        }
                    }
                });
                return imageMessageView;
            }
        });
        messageViewTemplateProvider.registerTemplate(new SoundMessageViewTemplate() {
            @Override
            public SoundMessageView createTemplateView(@NonNull final Context context, @NonNull final ViewGroup root) {
                SoundMessageView soundMessageView = super.createTemplateView(context, root);
                // Taps play the message through the shared player, which may then chain to
                // following voice messages.
                soundMessageView.setOnContentClickListener(new OnIntervalClickListener() {
                    @Override
                    public void doClick(View v) {
                        ChatMessageV2PO chatMessagePO = soundMessageView.getChatMessageInfo();
                        if (chatMessagePO != null) {
                            getPlayMessageSoundPresenter().play(chatMessagePO);
                        }
                    }
                });
                return soundMessageView;
            }
        });
        messageViewTemplateProvider.registerTemplate(new FileMessageViewTemplate());
        messageViewTemplateProvider.registerTemplate(new LocalMessageViewTemplate());
        messageViewTemplateProvider.registerTemplate(new UnknownMessageViewTemplate());
        messageViewTemplateProvider.registerTemplate(new StickerMessageViewTemplate());
    }

    @Override
    public void onQuoteClick(final ChatMessageV2PO chatMessagePO) {

    }

    @Override
    public void onTouchMessageListView() {
        // Touching the list closes the keyboard and any panel.
        getPanelSwitchHelper().resetState();
    }

    @Override
    public void onLoadData() {
    }

    @Override
    public void onAvatarClick(final ChatMessageV2PO chatMessagePO) {
        // Ignored for null messages or ones without a chat id. Opens the sender's profile in
        // one-to-one chats, for own messages, and in group chats; other chat types do nothing.
        if (chatMessagePO == null || chatMessagePO.getChatId() == null) return;
        if (chatType == ChatType.C2C || chatMessagePO.isSelf()) {
            OtherProfileActivity.redirectTo(requireActivity(), chatMessagePO.getSenderId());
        } else if (chatType == ChatType.GROUP) {
            OtherProfileActivity.redirectTo(requireActivity(), chatMessagePO.getSenderId());
        }
    }

    @Override
    public void onAvatarLongClick(final ChatMessageV2PO chatMessagePO) {
        // Long-pressing another member's avatar in a group chat inserts a mention of that member
        // into the input.
        if (chatMessagePO.getChatType() == ChatType.GROUP && !chatMessagePO.isSelf()) {
            getInputPresenter().insertMentionUser(chatMessagePO.getSenderId(), chatMessagePO.getSenderNickname());
        }
    }

    @Override
    public void onFailTipsClick(final ChatMessageV2PO chatMessagePO) {
        // Only the message id is passed; the presenter handles the resend.
        getMessagePresenter().onClickResendMessageAction(chatMessagePO.getMsgId());
    }

    @Override
    public void onLinkMessageClick(final ChatMessageV2PO chatMessagePO, final SelectableLinkSpan selectableLinkSpan) {
    }

    @Override
    public void onLongContentMessageClick(ChatMessageV2PO messagePO, View view, int dx, int dy) {

    }

    @Override
    public void onTouchMessageOnSelectMode(final BaseMessageView baseMessageView) {

    }

    /**
     * Called by the panel helper when the text input gains or loses focus; empty by default.
     */
    protected void onInputFocusChanged(boolean hasFocus) {

    }

    /**
     * Called first on bottom-bar actions and helper-managed clicks; empty by default.
     */
    protected void onViewClickBefore() {

    }

    /**
     * Receives keyboard visibility and height from the panel helper; empty by default.
     */
    protected void onKeyboardStateChanged(boolean show, int height) {

    }

    /**
     * Whether a newly received message is shown (and scrolled to) at once when the list is at its
     * end; false holds it back and shows the new-message tip instead.
     */
    protected boolean isImmediatelyShowNewMessage() {
        return true;
    }

    /**
     * Sticker hooks, empty here; the positions are the group and item indices reported by the
     * emotion panel.
     */
    protected void onStickerItemClick(final int groupPosition, final int childPosition) {

    }

    protected void onStickerLongItemClick(final int groupPosition, final int childPosition) {

    }

    protected void onStickerAddClick() {

    }

    /**
     * Inserts the emoji text at the input's selection start, so it lands at the cursor.
     */
    protected void onEmojiItemClick(final EmojiEntity emoji) {
        this.chatBottomBar.getInputView().getText()
                .insert(this.chatBottomBar.getInputView().getSelectionStart(), emoji.getEmoji());
    }

    /**
     * Sends a delete key down and up to the input so it applies its normal delete handling,
     * instead of this code editing the text.
     */
    protected void onEmojiDeleteButtonClick() {
        EditText inputView = this.chatBottomBar.getInputView();
        KeyEvent keyDownEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
        KeyEvent keyUpEvent = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL);
        inputView.onKeyDown(KeyEvent.KEYCODE_DEL, keyDownEvent);
        inputView.onKeyUp(KeyEvent.KEYCODE_DEL, keyUpEvent);
    }

    protected void onSendButtonClick(String text, List<InputPresenter.Mention> mentions) {
        // With mentions, the send becomes a mention message carrying the mentioned user ids, e.g.
        // mentions of u1 and u2 give the id list [u1, u2]. Both paths pass the quote nickname and
        // the quoted message id, which is null when there is no quote.
        if (mentions != null && !mentions.isEmpty()) {
            MentionMessageExtra mentionMessageExtra = new MentionMessageExtra();
            List<String> idList = new ArrayList<>();
            for (InputPresenter.Mention mention : mentions) {
                idList.add(mention.userId);
            }
            mentionMessageExtra.setUserIds(idList);
            getMessagePresenter().sendMentionAction(text, mentionMessageExtra, this.quoteNickname, quoteMessage == null ? null : quoteMessage.getMsgId());
        } else {
            getMessagePresenter().sendTextMsgAction(text, this.quoteNickname, quoteMessage == null ? null : quoteMessage.getMsgId());
        }
        // The quote is cleared after every send so it applies to one message only.
        setQuoteMessage(null, null);
    }

    protected void onQuoteDeleteClick() {
        // Only the quoted message is dropped here; setQuoteMessage clears both quote fields.
        this.quoteMessage = null;
    }

    protected void onVoiceButtonClick(boolean isSelected) {
        // Selecting voice mode closes the keyboard and panels; deselecting opens the keyboard
        // again.
        if (isSelected) {
            getPanelSwitchHelper().resetState();
        } else {
            getPanelSwitchHelper().toKeyboardState(true);
        }
    }

    protected void onSelectImageButtonClick() {
        openPictureGalley();
    }

    /**
     * Request code for the recording permission; it differs from the REQUEST_CODE values so
     * onRequestPermissionsResult can tell them apart.
     */
    public static final int PERMISSION_CHAT_SEND_AUDIO = 3002;

    /**
     * Passes hold-to-record gestures from the bottom bar to a RecordSoundPresenter, which is
     * created only on a start with recording permission granted.
     */
    private class RecordSoundDelegate implements IVoiceRecordStateListener {
        public final String[] RecordPermissions = new String[]{
                Manifest.permission.RECORD_AUDIO
        };

        private RecordSoundPresenter mRecordSoundPresenter;

        public RecordSoundDelegate(ChatBottomBar chatBottomBar) {
            chatBottomBar.setIVoiceRecordStateListener(this);
        }

        @Override
        public void onStartRecordAction() {
            // Without permission, a request is made and recording does not start. The result for
            // this code is not acted on, so the user starts again after granting.
            if (EasyPermissions.hasPermissions(requireContext(), RecordPermissions)) {
                getRecordSoundPresenter().onStartRecordAction();
            } else {
                EasyPermissions.requestPermissions(
                        BaseChatFragment.this,
                        getString(R.string.im_sdk_dialog_request_record_voice_permission),
                        PERMISSION_CHAT_SEND_AUDIO,
                        RecordPermissions);
            }
        }

        @Override
        public void onMoveAction() {
            // Move, cancel-allowed, complete and cancel events are ignored until a presenter
            // exists, that is, before the first permitted start.
            if (mRecordSoundPresenter != null) {
                mRecordSoundPresenter.onMoveAction();
            }
        }

        @Override
        public void onAllowCancelRecord() {
            if (mRecordSoundPresenter != null) {
                mRecordSoundPresenter.onAllowCancelRecord();
            }
        }

        @Override
        public void onCompleteRecordAction() {
            if (mRecordSoundPresenter != null) {
                mRecordSoundPresenter.onCompleteRecordAction();
            }
        }

        @Override
        public void onCancelRecordAction() {
            if (mRecordSoundPresenter != null) {
                mRecordSoundPresenter.onCancelRecordAction();
            }
        }

        /**
         * Creates the presenter once and reuses it; its listener refers back to the field, which
         * is set by the time callbacks arrive.
         */
        private RecordSoundPresenter getRecordSoundPresenter() {
            if (mRecordSoundPresenter == null) {
                mRecordSoundPresenter = new RecordSoundPresenter(getActivity(), getFragmentManager(), new SoundRecordHandler.OnRecordListener() {
                    @Override
                    public void onStartRecord() {
                        // Any playing voice message is stopped before the recording UI appears.
                        SoundMessageManager.getInstance().stopSound();
                        mRecordSoundPresenter.showStartRecord();
                    }

                    @Override
                    public void onRecordComplete(File file, long time) {
                        // Each outcome stops recording first; only a completed recording is sent,
                        // with its file and duration.
                        mRecordSoundPresenter.stopRecord();
                        getMessagePresenter().sendSoundMsg(file, time);
                    }

                    @Override
                    public void onRecordTooShort() {
                        mRecordSoundPresenter.stopRecord();
                        TipHelper.showToast(getString(R.string.im_sdk_toast_record_voice_too_short));
                    }

                    @Override
                    public void onRecordFail(int code) {
                        mRecordSoundPresenter.stopRecord();
                        // Code 1 gets a microphone-specific toast; any other code gets the generic
                        // one.
                        if (code == 1) {
                            TipHelper.showToast(getString(R.string.im_sdk_toast_record_error_by_mic));
                        } else {
                            TipHelper.showToast(getString(R.string.im_sdk_toast_record_error));
                        }
                    }
                });
            }
            return mRecordSoundPresenter;
        }
    }

    /**
     * TAKE and FILE are used both for permission requests and for activity results; ALBUM only for
     * the picker result; SOUND only in onRequestPermissionsResult.
     */
    protected static final int REQUEST_CODE_TAKE = 2;
    protected static final int REQUEST_CODE_FILE = 3;
    private static final int REQUEST_CODE_ALBUM = 1;
    private static final int REQUEST_CODE_SOUND = 4;

    protected void onPullDownRefresh() {
        // Loads local history older than the list's first message.
        getMessagePresenter().onLoadLocalHistoryAction(mMessageListView.getListFirstMessage(), true);
    }

    protected void onPullUpRefresh() {
        // Loads messages newer than the list's last message, sends the hide-tip broadcast and
        // hides this screen's tip.
        getMessagePresenter().onLoadLocalNewAction(mMessageListView.getListLastMessage());
        AppBroadcastManager.sendBroadcast(getContext(),
                new Intent("ACTION_HIDE_NEW_MESSAGE_TIPS"));
        mFloatTipTvBtn.setVisibility(View.GONE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Handles the codes this fragment requests and passes others to super. A denial for sound,
        // file or camera shows the same not-allowed toast.
        switch (requestCode) {
            case PERMISSION_CHAT_SEND_AUDIO:
                break;
            case REQUEST_CODE_SOUND:
                if (!PermissionUtils.isGranted(grantResults)) {
                    TipHelper.showToast(getString(R.string.im_sdk_toast_permission_not_allow));
                }
                break;
            case REQUEST_CODE_FILE:
                if (PermissionUtils.isGranted(grantResults)) {
                    // Opens the system chooser for any openable file; the picked Uri comes back
                    // under REQUEST_CODE_FILE.
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                    intent.setType("*/*");
                    try {
                        // Without an app that handles GET_CONTENT this throws
                        // ActivityNotFoundException, which is reported by a toast.
                        startActivityForResult(Intent.createChooser(intent, getString(R.string.im_sdk_title_select_file)), REQUEST_CODE_FILE);
                    } catch (ActivityNotFoundException e) {
                        TipHelper.showToast(getString(R.string.im_sdk_toast_open_file_selector_error));
                    }
                } else {
                    TipHelper.showToast(getString(R.string.im_sdk_toast_permission_not_allow));
                }
                break;
            case REQUEST_CODE_TAKE:
                if (PermissionUtils.isGranted(grantResults)) {
                    // The camera screen's result comes back under the same REQUEST_CODE_TAKE.
                    startActivityForResult(new Intent(requireActivity(), Camera2Activity.class), REQUEST_CODE_TAKE);
                } else {
                    TipHelper.showToast(getString(R.string.im_sdk_toast_permission_not_allow));
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Picker, camera and file results are told apart by request code; others go to super.
        switch (requestCode) {
            case REQUEST_CODE_FILE:
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null) {
                        // Only the single Uri from getData is taken, and no file type is set here,
                        // so sendFile sends whatever type the preparation step assigns.
                        List<LocalFileManager.FileInfo> pathList = new ArrayList<>();
                        LocalFileManager.FileInfo fileInfo = new LocalFileManager.FileInfo();
                        fileInfo.setUri(data.getData());
                        pathList.add(fileInfo);
                        sendFile(pathList);
                    }
                }
                break;
            case REQUEST_CODE_TAKE:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    // Camera2Activity returns either a PictureResult or a VideoResult under the
                    // "result" key; anything else is ignored.
                    Parcelable parcelableExtra = data.getParcelableExtra("result");
                    if (parcelableExtra instanceof PictureResult) {
                        // Camera photos skip sendFile and its size check. They are sent directly
                        // as original pictures, and only when the file exists.
                        File picFile = UriUtils.uriToFile(((PictureResult) parcelableExtra).getPictureUri());
                        if (picFile != null && picFile.exists()) {
                            SendMessageDTO.FileExtra fileExtra = new SendMessageDTO.FileExtra();
                            fileExtra.setPath(picFile.getAbsolutePath());
                            fileExtra.setFileType(1);
                            fileExtra.setSize(picFile.length());
                            fileExtra.setOriginal(true);
                            fileExtra.setFileName(picFile.getName());
                            sendPicture(fileExtra, chatType, chatId);
                        }
                    } else if (parcelableExtra instanceof VideoResult) {
                        VideoResult videoResult = (VideoResult) parcelableExtra;
                        File videoFileTemp = UriUtils.uriToFile(videoResult.getVideoUri());
                        if (videoFileTemp != null && videoFileTemp.exists()) {
                            SendMessageDTO.FileExtra fileExtra = new SendMessageDTO.FileExtra();
                            fileExtra.setPath(videoFileTemp.getAbsolutePath());
                            // Camera videos are also sent directly, with the duration divided by
                            // 1000 and the thumbnail path from the camera result.
                            fileExtra.setFileType(2);
                            fileExtra.setSize(videoFileTemp.length());
                            fileExtra.setFileName(videoFileTemp.getName());
                            fileExtra.setDuration(videoResult.getTotalVideoTime() / 1000);
                            fileExtra.setThumbPath(videoResult.getThumbPath());
                            ChatMessageManager.getInstance().sendMessage(
                                    SendMessageDTO.newBuilder()
                                            .setChatType(chatType)
                                            .setChatId(chatId)
                                            .setMsgType(ChatMessageType.VIDEO)
                                            .setFileExtra(fileExtra)
                                            .build()
                            );
                        }
                    }
                }
                break;
            case REQUEST_CODE_ALBUM:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                    // An empty selection returns without sending anything.
                    if (selectList.size() == 0) return;
                    List<LocalFileManager.FileInfo> fileUriList = new ArrayList<>();
                    for (LocalMedia media : selectList) {
                        String mimeType = media.getMimeType();
                        // Items without a mime type, and items that are neither video nor image,
                        // are skipped.
                        if (mimeType == null) continue;
                        LocalFileManager.FileInfo fileInfo = new LocalFileManager.FileInfo();
                        if (mimeType.startsWith("video")) {
                            fileInfo.setUri(Uri.fromFile(new File(media.getRealPath())));
                            fileInfo.setFileType(2);
                            // Picker durations are in milliseconds; integer division truncates,
                            // e.g. 12500 ms becomes 12 s.
                            int durationSeconds = (int) (media.getDuration() / 1000);
                            fileInfo.setDuration(durationSeconds);
                            fileUriList.add(fileInfo);
                        } else if (mimeType.startsWith("image")) {
                            fileInfo.setUri(Uri.fromFile(new File(media.getRealPath())));
                            fileInfo.setFileType(1);
                            fileInfo.setOriginal(media.isOriginal());
                            // The entry is added before the GIF check; the later change still
                            // applies because it modifies the same object.
                            fileUriList.add(fileInfo);
                            if (mimeType.contains("gif")) {
                                // GIFs are always sent as original
                                fileInfo.setOriginal(true);
                            }
                        }
                    }
                    // Every selected item goes through sendFile, which applies the 100 MiB limit
                    // and prepares the metadata.
                    sendFile(fileUriList);
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * One listener object for the emotion panel and the bottom bar that forwards each event to the
     * fragment's overridable hook. Bottom-bar actions and the delete key run onViewClickBefore
     * first; sticker and emoji taps do not.
     */
    private class ViewCallBackDelegate implements EmotionPanelView.OnEventListener,
            ChatBottomBar.ChatBottomBarListener {

        @Override
        public void onStickerAddClick() {
            BaseChatFragment.this.onStickerAddClick();
        }

        @Override
        public void onStickerItemClick(final int groupPosition, final int childPosition) {
            BaseChatFragment.this.onStickerItemClick(groupPosition, childPosition);
        }

        @Override
        public void onStickerLongItemClick(final int groupPosition, final int childPosition) {
            BaseChatFragment.this.onStickerLongItemClick(groupPosition, childPosition);
        }

        @Override
        public void onEmojiItemClick(final EmojiEntity emoji) {
            BaseChatFragment.this.onEmojiItemClick(emoji);
        }

        @Override
        public void onDeleteClick() {
            onViewClickBefore();
            BaseChatFragment.this.onEmojiDeleteButtonClick();
        }

        @Override
        public void onClickSendButton(final String text, final List<InputPresenter.Mention> mentions) {
            onViewClickBefore();
            BaseChatFragment.this.onSendButtonClick(text, mentions);
        }

        @Override
        public void onClickQuoteDelete() {
            onViewClickBefore();
            BaseChatFragment.this.onQuoteDeleteClick();
        }

        @Override
        public void onClickVoiceButton(final boolean isSelected) {
            onViewClickBefore();
            BaseChatFragment.this.onVoiceButtonClick(isSelected);
        }

        @Override
        public void onClickImageSelectButton() {
            onViewClickBefore();
            BaseChatFragment.this.onSelectImageButtonClick();
        }

        @Override
        public void onClickCloseButton() {
            // Close and burn only run the before-click hook; nothing else happens here.
            onViewClickBefore();
        }

        @Override
        public void onBurnClick() {
            onViewClickBefore();
        }
    }

}
