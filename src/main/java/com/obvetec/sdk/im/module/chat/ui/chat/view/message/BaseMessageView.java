/*
 * Renders one chat message row as a custom ViewGroup: a centred timestamp, an optional selection
 * check, a 42dp avatar, an optional nickname and a ContentView that holds the body built by the
 * subclass plus at most one status indicator. updateChatMessage drives a row: it stores the
 * message, picks send or receive direction from isSelf, hands the profile to the view plugin,
 * picks a status indicator, then calls the content hook. onMeasure stacks the time row above the
 * taller of the avatar and the nickname-plus-content column. onLayout mirrors that column
 * horizontally by direction. Touch helpers convert parent coordinates so a caller can tell whether
 * a press landed on the message body.
 */
package com.obvetec.sdk.im.module.chat.ui.chat.view.message;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.swiperefreshlayout.widget.CircularProgressDrawable;

import com.obvetec.sdk.base.utils.DateUtil;
import com.obvetec.sdk.base.utils.Dimens;
import com.obvetec.sdk.base.utils.GlideUtils;
import com.obvetec.sdk.base.widget.OnIntervalClickListener;
import com.obvetec.sdk.im.IMSdkManager;
import com.obvetec.sdk.im.R;
import com.obvetec.sdk.im.core.code.ChatType;
import com.obvetec.sdk.im.database.po.ChatMessageV2PO;
import com.obvetec.sdk.im.database.po.MessageStatus;
import com.obvetec.sdk.im.module.chat.ui.chat.emoji.EmojiManager;

/**
 * 消息View的基类
 */
public abstract class BaseMessageView extends ViewGroup implements SDKMessageView, UpdateUserInfoNotify {
    /**
     * 消息方向 接收
     */
    protected static final int DIRECTION_RECEIVE = 1;
    /**
     * 消息方向 发送
     */
    protected static final int DIRECTION_SEND = 0;
    /**
     * <br/>
     * 当前消息View的消息方向
     * <br/>
     * {@link #DIRECTION_RECEIVE} 接收消息
     * <br/>
     * {@link #DIRECTION_SEND} 发送消息
     */
    protected int direction = -1;

    /**
     * <br/>
     * 内容View
     */
    protected ContentView mContentView;

    /**
     * Read by the avatar click handler set up in the constructor, so replacing it takes effect
     * without registering again; null makes a tap do nothing.
     */
    private OnAvatarClickListener mOnAvatarClickListener;

    /**
     * When this is null the long-press handler returns false, so the event is not consumed and can
     * reach other handlers.
     */
    private OnAvatarLongClickListener mOnAvatarLongClickListener;

    private ImageView avatarImageView;
    private TextView nicknameTextView;
    private TextView timeTextView;
    private ChatMessageV2PO chatMessage;
    /**
     * Starts true; while false, updateMessageStatus always clears the status slot, whatever the
     * message status.
     */
    private boolean isAllowShowMessageStatus = true;
    private ImageView selectButton;
    private int avatarMarginLeft;
    private int contentLeftMargin;
    private int contentMarginTop;
    /**
     * Starts false, so the nickname stays hidden until setAllowShowNickname(true) is called and a
     * non-empty text is set.
     */
    private boolean isAllowShowNickname;
    /**
     * Filled only by the setPadding override; paddingLeft and paddingRight feed measure and
     * layout, while vertical offsets there come from getPaddingTop() and getPaddingBottom().
     */
    int paddingLeft;
    int paddingTop;
    int paddingRight;
    int paddingBottom;
    /**
     * Stays null until initViewPlugin is called or getViewPlugin first needs it.
     */
    private MessageViewPlugins.ViewPlugin viewPlugin;

    /**
     * createContentView is called from inside this super constructor, so the subclass's instance
     * fields are not yet initialised when it runs; its result becomes the message body inside
     * mContentView.
     */
    public BaseMessageView(Context context) {
        super(context);
        setClickable(true);
        // Gap between the selection check and the avatar; measure counts it only while the check
        // is visible.
        avatarMarginLeft = Dimens.dpToPx(getContext(), 8);
        timeTextView = new TextView(getContext());
        timeTextView.setTextColor(Color.BLACK);
        timeTextView.setTextSize(12);
        addView(timeTextView);

        avatarImageView = new ImageView(context);
        avatarImageView.setImageResource(R.mipmap.ic_avatar_default);
        avatarImageView.setVisibility(View.VISIBLE);
        // Fixed 42dp square; measureChild resolves these exact sizes, and the layout centres the
        // selection check on this height.
        avatarImageView.setLayoutParams(new ViewGroup.LayoutParams(Dimens.dpToPx(context, 42), Dimens.dpToPx(context, 42)));
        avatarImageView.setOnClickListener(new OnIntervalClickListener() {
            @Override
            public void doClick(View v) {
                if (mOnAvatarClickListener != null) {
                    mOnAvatarClickListener.onAvatarClick();
                }
            }
        });
        // The press is consumed only when a listener is set.
        avatarImageView.setOnLongClickListener(view -> {
            if (mOnAvatarLongClickListener != null) {
                mOnAvatarLongClickListener.onAvatarLongClick();
                return true;
            }
            return false;
        });
        nicknameTextView = new TextView(getContext());
        nicknameTextView.setTextColor(Color.BLACK);
        // Caps the nickname width at 14 ems and ends over-long names with an ellipsis, so it
        // cannot push into the row's other children.
        nicknameTextView.setMaxEms(14);
        nicknameTextView.setEllipsize(TextUtils.TruncateAt.END);
        nicknameTextView.setTextSize(12);
        addView(nicknameTextView);

        selectButton = new ImageView(getContext());
        selectButton.setLayoutParams(new ViewGroup.LayoutParams(Dimens.dpToPx(context, 20), Dimens.dpToPx(context, 20)));
        selectButton.setImageResource(R.drawable.im_sdk_ic_message_check);
        // GONE by default, so shouldLayout skips it and it takes no width away from the content.
        selectButton.setVisibility(View.GONE);
        addView(selectButton);

        // MATCH_PARENT becomes an AT_MOST spec for the space beside the avatar in onMeasure;
        // ContentView then narrows itself to its body plus the status slot.
        mContentView = new ContentView(getContext());
        mContentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mContentView.setContentView(createContentView());
        // Horizontal gap between the avatar and the nickname/content column, on either side of the
        // avatar depending on direction.
        contentLeftMargin = Dimens.dpToPx(getContext(), 10);
        // Vertical gap between the nickname and the content, added only when the nickname is
        // shown.
        contentMarginTop = Dimens.dpToPx(getContext(), 10);
        addView(avatarImageView);
        addView(mContentView);
    }

    /**
     * Lets the plugin configure this view right away; with null, getViewPlugin creates the default
     * plugin on first use.
     */
    public void initViewPlugin(MessageViewPlugins.ViewPlugin viewPlugin) {
        this.viewPlugin = viewPlugin;
        if (viewPlugin != null) {
            viewPlugin.initBaseMessageView(this);
        }
    }


    /**
     * A disabled ImageView fires no clicks, and ContentView passes the state on to the body; the
     * failure icon also checks isEnabled before calling its listener.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        avatarImageView.setEnabled(enabled);
        mContentView.setEnabled(enabled);
    }

    /**
     * ContentView keeps the colour, so a status TextView created later still gets it.
     */
    public void setStatusTextColor(@ColorInt final int color) {
        mContentView.setStatusTextColor(color);
    }


    public void setOnAvatarClickListener(OnAvatarClickListener onAvatarClickListener) {
        this.mOnAvatarClickListener = onAvatarClickListener;
    }

    public void setOnSelectClickListener(OnClickListener onClickListener) {
        this.selectButton.setOnClickListener(onClickListener);
    }

    public void setOnAvatarLongClickListener(OnAvatarLongClickListener onAvatarLongClickListener) {
        this.mOnAvatarLongClickListener = onAvatarLongClickListener;
    }

    /**
     * The listener is only stored; onContentClick is what calls it, passing the body view.
     */
    public void setOnContentClickListener(OnClickListener onClickListener) {
        mContentView.setContentClickListener(onClickListener);
    }


    public void setNicknameTextColor(@ColorInt int color) {
        nicknameTextView.setTextColor(color);
    }

    public void setTimeTextColor(@ColorInt int color) {
        timeTextView.setTextColor(color);
    }


    public void setOnFailTipsClickListener(OnFailTipsClickListener onFailTipsClickListener) {
        this.mContentView.setOnFailTipsClickListener(onFailTipsClickListener);
    }


    /**
     * GONE also drops the check and its 8dp gap from the width given to the content in onMeasure.
     */
    public void setSelectVisibility(int visibility) {
        selectButton.setVisibility(visibility);
    }

    /**
     * Only toggles the ImageView's selected state; how that looks depends on the drawable.
     */
    public void setSelectMessage(boolean isSelect) {
        selectButton.setSelected(isSelect);
    }

    @Override
    public ChatMessageV2PO getChatMessageInfo() {
        return this.chatMessage;
    }

    /**
     * This asks only for a new layout; the status indicator itself changes on the next
     * updateMessageStatus call.
     */
    public void setAllowShowMessageStatus(boolean allow) {
        this.isAllowShowMessageStatus = allow;
        requestLayout();
    }


    /**
     * Lazily creates a DefaultViewPlugin, so updateChatMessageProfile always has a plugin.
     */
    private MessageViewPlugins.ViewPlugin getViewPlugin() {
        if (viewPlugin == null) {
            viewPlugin = new MessageViewPlugins.DefaultViewPlugin();
        }
        return viewPlugin;
    }

    /**
     * 设置消息方向
     *
     * @param direction 消息方向
     */
    public void setDirection(int direction) {
        // A reused row keeping the same direction skips the extra layout pass.
        if (this.direction == direction) {
            return;
        }
        // ContentView needs the same direction to place its body and status slot and to answer the
        // touch helpers below.
        this.mContentView.direction = direction;
        this.direction = direction;
        requestLayout();
    }


    @Override
    public void showTime(long time) {
        // A time of zero or less hides the row, and onMeasure then drops both its height and the
        // 10dp gap below it.
        if (time > 0) {
            timeTextView.setVisibility(View.VISIBLE);
            timeTextView.setText(DateUtil.convertChatTime(time));
        } else {
            timeTextView.setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing unless both the body view and the stored content listener exist.
     */
    @Override
    public void onContentClick() {
        View childView = getContentView();
        if (childView != null && mContentView.mOnContentClickListener != null) {
            mContentView.mOnContentClickListener.onClick(childView);
        }
    }

    @Override
    public View getContentView() {
        return mContentView.mContentView;
    }

    /**
     * Takes coordinates in the parent's space and returns 1 when they hit the body, 0 otherwise;
     * for example, a press at y=230 on a row whose top is 200 is tested at local y=30.
     */
    @Override
    public int findChildViewType(float currentX, float currentY) {
        float tempDownX = currentX - getLeft();
        float tempDownY = currentY - getTop();
        if (shouldContentView(tempDownX, tempDownY)) {
            return 1;
        }
        return 0;
    }

    /**
     * For sending rows the body sits right-aligned after the status slot, so its left offset
     * inside ContentView is subtracted too. Receiving bodies start at x=0 in ContentView. Example:
     * row left 0, ContentView left 100, body left 40, press at 170 gives 30 for a sent message.
     */
    @Override
    public float getContentDownX(float downX) {
        float x;
        if (mContentView.direction == DIRECTION_SEND) {
            x = downX - getLeft() - mContentView.getLeft() - mContentView.mContentView.getLeft();
        } else {
            x = downX - getLeft() - mContentView.getLeft();
        }

        return x;
    }

    @Override
    public float getContentDownY(float downY) {
        // The body starts at the top of ContentView in both directions, so no body offset is
        // needed vertically.
        return downY - getTop() - mContentView.getTop();
    }

    /**
     * First tests the ContentView bounds with its translation, then narrows the hit to the body
     * side so a press on the status slot does not count: sending bodies are right of the slot, so
     * x must reach the body's left edge; receiving bodies are left of it, so x must not pass the
     * body's right edge.
     */
    private boolean shouldContentView(float downX, float downY) {
        View view = mContentView;
        float translationX = view.getTranslationX();
        float translationY = view.getTranslationY();
        if (downX >= view.getLeft() + translationX
                && downX <= view.getRight() + translationX
                && downY >= view.getTop() + translationY
                && downY <= view.getBottom() + translationY) {
            if (mContentView.direction == DIRECTION_SEND) {
                return downX >= mContentView.getLeft() + mContentView.mContentView.getLeft();
            } else {
                return downX <= mContentView.getLeft() + mContentView.mContentView.getRight();
            }
        }

        return false;
    }


    /**
     * Holds the message body and at most one status view, chosen from a loading spinner, a status
     * text, a failure icon or a play tip. Each status view is created on first use and kept for
     * reuse, and setCurrentStatusView swaps which one is attached. onMeasure always reserves a
     * slot for the status view beside the body.
     */
    public static class ContentView extends ViewGroup {

        /**
         * Copied from the outer row by setDirection; while it is -1, onLayout places nothing.
         */
        private int direction = -1;
        private View mContentView;
        private TextView messageStatusTextView;
        private ImageView failTipsImageView;
        private CircularProgressDrawable circularProgressDrawable;
        private ImageView loadingImageView;
        private ImageView playTipImageView;
        private View.OnClickListener mOnContentClickListener;
        private View mStatusView;
        private OnFailTipsClickListener mOnFailTipsClickListener;
        private int statusTextColor = Color.BLACK;
        /**
         * 10dp gap between the body and the status view; it is also part of the reserved slot
         * width.
         */
        private final int marginToStatusViewSize;

        public ContentView(Context context) {
            super(context);
            marginToStatusViewSize = Dimens.dpToPx(context, 10);
        }

        public int getDirection() {
            return direction;
        }

        public void setStatusTextColor(@ColorInt final int color) {
            this.statusTextColor = color;
            if (messageStatusTextView != null) {
                messageStatusTextView.setTextColor(color);
            }
        }

        public void setOnFailTipsClickListener(OnFailTipsClickListener onFailTipsClickListener) {
            this.mOnFailTipsClickListener = onFailTipsClickListener;
        }

        @Override
        public void setEnabled(boolean enabled) {
            super.setEnabled(enabled);
            if (mContentView != null) {
                mContentView.setEnabled(enabled);
            }
        }

        /**
         * A body without layout params gets WRAP_CONTENT in both dimensions before it is added.
         */
        public void setContentView(View contentView) {
            mContentView = contentView;
            if (contentView.getLayoutParams() == null) {
                contentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            addView(contentView);
        }

        public void setContentClickListener(OnClickListener onClickListener) {
            mOnContentClickListener = onClickListener;
        }

        /**
         * The spinner drawable and its ImageView are built on the first call and reused; its size
         * is min(30dp, 30dp), so 30dp.
         */
        public void showSendingStatus() {
            if (loadingImageView == null) {
                Context context = getContext();
                circularProgressDrawable = new CircularProgressDrawable(context);
                circularProgressDrawable.setStartEndTrim(0, 300);
                circularProgressDrawable.setStyle(CircularProgressDrawable.DEFAULT);
                circularProgressDrawable.setStrokeWidth(5);
                circularProgressDrawable.setStrokeCap(Paint.Cap.ROUND);
                circularProgressDrawable.setColorSchemeColors(IMSdkManager.getUiConfig().getChatBarConfig().sendContentBgRes);
                loadingImageView = new ImageView(context);
                loadingImageView.setImageDrawable(circularProgressDrawable);
                int size = getStatusViewSize(Dimens.dpToPx(context, 30));
                loadingImageView.setLayoutParams(new ViewGroup.LayoutParams(size, size));
            }
            // The drawable is restarted only if it is not already running, for example after a
            // switch to another status view stopped it.
            if (!circularProgressDrawable.isRunning()) {
                circularProgressDrawable.start();
            }
            setCurrentStatusView(loadingImageView);
        }

        /**
         * The spinner restarts only if it is still the current status view, pairing with the stop
         * in onDetachedFromWindow, so it animates only while attached and shown.
         */
        @Override
        protected void onAttachedToWindow() {
            super.onAttachedToWindow();
            if (loadingImageView != null) {
                if (loadingImageView == mStatusView) {
                    circularProgressDrawable.start();
                }
            }
        }

        @Override
        protected void onDetachedFromWindow() {
            super.onDetachedFromWindow();
            if (loadingImageView != null) {
                if (loadingImageView == mStatusView) {
                    circularProgressDrawable.stop();
                }
            }
        }

        /**
         * Created once with the current statusTextColor; maxWidth 30dp keeps longer text inside
         * the reserved slot, wrapping it onto more lines.
         */
        public void showMessageStatusText(String statusText) {
            if (messageStatusTextView == null) {
                messageStatusTextView = new TextView(getContext());
                messageStatusTextView.setTextColor(statusTextColor);
                messageStatusTextView.setTextSize(12);
                messageStatusTextView.setMaxWidth(getMaxStatusViewWidth());
            }
            messageStatusTextView.setText(statusText);
            setCurrentStatusView(messageStatusTextView);
        }

        /**
         * The icon is min(30dp, 22dp), so 22dp. Its click is ignored while this ContentView is
         * disabled.
         */
        public void showSendErrorStatus() {
            if (failTipsImageView == null) {
                Context context = getContext();
                failTipsImageView = new ImageView(context);
                failTipsImageView.setImageResource(R.drawable.im_sdk_ic_message_send_fail);
                int size = getStatusViewSize(Dimens.dpToPx(context, 22));
                failTipsImageView.setLayoutParams(new ViewGroup.LayoutParams(size, size));
                failTipsImageView.setOnClickListener(v -> {
                    if (!isEnabled()) {
                        return;
                    }
                    if (mOnFailTipsClickListener != null) {
                        mOnFailTipsClickListener.onFailTipsClick();
                    }
                });
            }
            setCurrentStatusView(failTipsImageView);
        }

        public void showEmptyStatus() {
            setCurrentStatusView(null);
        }

        /**
         * Keeps the single-status-view rule: the same view is a no-op, any old view is removed,
         * the spinner is stopped when switching away from it, and the new view, if any, is added.
         */
        private void setCurrentStatusView(View view) {
            if (view == mStatusView) {
                return;
            }
            if (mStatusView != null) {
                removeView(mStatusView);
            }
            mStatusView = view;
            if (loadingImageView != null && view != loadingImageView) {
                circularProgressDrawable.stop();
            }
            if (mStatusView != null) {
                addView(mStatusView);
            }
        }

        /**
         * The play tip shares the one status slot, so showing it replaces a spinner or failure
         * icon. Passing false clears whatever status view is present, not only the tip. It has no
         * layout params, so addView gives it the ViewGroup default of wrap_content.
         */
        public void showPlayTip(boolean isShow) {
            if (isShow) {
                if (playTipImageView == null) {
                    playTipImageView = new ImageView(getContext());
                    playTipImageView.setImageResource(R.drawable.im_sdk_sound_played_tip);
                }
                setCurrentStatusView(playTipImageView);
            } else {
                setCurrentStatusView(null);
            }
        }

        /**
         * A single 30dp cap used for the reserved slot width, the status text maxWidth and the
         * icon sizes.
         */
        private int getMaxStatusViewWidth() {
            return Dimens.dpToPx(getContext(), 30);
        }

        private int getStatusViewSize(int size) {
            return Math.min(getMaxStatusViewWidth(), size);
        }

        private boolean shouldLayout(View view) {
            return view != null && view.getParent() == this;
        }

        /**
         * The slot width (10dp + 30dp) is always reserved, even with no status view. Example at
         * density 2: available 300px, body measures 290 → 80 + 290 = 370 > 300, so the body is
         * measured again AT_MOST 220 and this view takes 300.
         */
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int mWidth = MeasureSpec.getSize(widthMeasureSpec);

            int height = 0;

            int sendStatusWidth = marginToStatusViewSize + getMaxStatusViewWidth();
            if (mStatusView != null) {
                // Measured against the full parent spec; the 30dp caps on the status views keep
                // them inside the slot.
                measureChild(mStatusView, widthMeasureSpec, heightMeasureSpec);
                height = Math.max(height, mStatusView.getMeasuredHeight());
            }
            measureChild(mContentView, widthMeasureSpec, heightMeasureSpec);
            int contentWidth = sendStatusWidth + mContentView.getMeasuredWidth();
            int maxContentW = contentWidth;
            if (contentWidth > mWidth) {
                maxContentW = mWidth;
                mContentView.measure(
                        getChildMeasureSpec(MeasureSpec.makeMeasureSpec(mWidth - sendStatusWidth, MeasureSpec.AT_MOST), 0, mContentView.getLayoutParams().width),
                        getChildMeasureSpec(heightMeasureSpec, 0, mContentView.getLayoutParams().height));
            }
            // Height is the taller of the status view and the body; the status view is centred on
            // the body in onLayout.
            height = Math.max(height, mContentView.getMeasuredHeight());
            // When everything fits, the width is the body plus the reserved slot, even if no
            // status view is shown.
            setMeasuredDimension(maxContentW, height);
        }

        /**
         * Position all children within this layout.
         *
         * @param changed This is a new size or position for this layout
         * @param l       Left position, relative to parent
         * @param t       Top position, relative to parent
         * @param r       Right position, relative to parent
         * @param b       Bottom position, relative to parent
         */
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            // Sending: the body sits flush right and the status view's right edge sits 10dp left
            // of it, vertically centred on the body. Example at density 2: width 200 and body 120
            // give contentLeft 80, so the status view ends at x=60.
            if (direction == DIRECTION_SEND) {
                int contentLeft = getMeasuredWidth() - mContentView.getMeasuredWidth();
                mContentView.layout(contentLeft,
                        0,
                        getMeasuredWidth(),
                        getMeasuredHeight());
                int sendStatusLeft = contentLeft - marginToStatusViewSize;
                if (mStatusView != null) {

                    mStatusView.layout(sendStatusLeft - mStatusView.getMeasuredWidth(),
                            mContentView.getMeasuredHeight() / 2 - mStatusView.getMeasuredHeight() / 2,
                            sendStatusLeft,
                            mContentView.getMeasuredHeight() / 2 + mStatusView.getMeasuredHeight() / 2);
                }
            } else if (direction == DIRECTION_RECEIVE) {
                // Receiving: the body starts at x=0 and the status view starts 10dp past its right
                // edge, inside the reserved slot.
                int contentLeft = 0;
                mContentView.layout(contentLeft,
                        0,
                        contentLeft + mContentView.getMeasuredWidth(),
                        getMeasuredHeight());
                int sendStatusLeft = contentLeft + mContentView.getMeasuredWidth() + marginToStatusViewSize;

                if (mStatusView != null) {
                    mStatusView.layout(sendStatusLeft,
                            mContentView.getMeasuredHeight() / 2 - mStatusView.getMeasuredHeight() / 2,
                            sendStatusLeft + mStatusView.getMeasuredWidth(),
                            mContentView.getMeasuredHeight() / 2 + mStatusView.getMeasuredHeight() / 2);
                }
            }
        }
    }

    /**
     * Called by the failure icon's click handler, and only while its ContentView is enabled.
     */
    public interface OnFailTipsClickListener {
        /**
         * 失败提示点击回调
         */
        void onFailTipsClick();
    }

    public interface OnAvatarLongClickListener {
        void onAvatarLongClick();
    }

    public interface OnAvatarClickListener {
        void onAvatarClick();
    }

    /**
     * Clears the nickname text, which hides it whatever the flag says; a later setNicknameText
     * call with real text is needed to show it.
     */
    public void setAllowShowNickname(boolean allowShowNickname) {
        isAllowShowNickname = allowShowNickname;
        setNicknameText("");
    }

    public void setNicknameText(String text) {
        // TextUtils.isEmpty treats null as empty, so null and "" both hide the nickname and remove
        // it from measure and layout.
        if (!isAllowShowNickname || TextUtils.isEmpty(text)) {
            nicknameTextView.setVisibility(View.GONE);
        } else {
            nicknameTextView.setVisibility(VISIBLE);
            // The text goes through EmojiManager before display, with the TextView passed along.
            nicknameTextView.setText(EmojiManager.handleEmojiCharSequence(nicknameTextView, text));
        }
    }

    public void loadAvatar(String avatarUrl) {
        GlideUtils.loadAvatarImg(avatarImageView, avatarUrl);
    }

    /**
     * Uses mContentView as the parent only to resolve the XML layout params; attachToRoot is
     * false, so the view is returned unattached for createContentView to return and setContentView
     * to add. mContentView is already set when createContentView runs in the constructor.
     */
    protected View inflateContent(int layout) {
        return LayoutInflater.from(getContext()).inflate(layout, mContentView, false);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * Values go only into the fields, and super is not called, so the View's own padding,
     * getPaddingTop() and getPaddingBottom() stay unchanged and no layout is requested here.
     */
    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        paddingLeft = left;
        paddingTop = top;
        paddingRight = right;
        paddingBottom = bottom;
    }

    /**
     * Called once, from the constructor; the view it returns becomes the body, with WRAP_CONTENT
     * params if it has none.
     */
    public abstract View createContentView();

    /**
     * The message must be non-null, since isSelf is read before any null check. Direction is set
     * first so the status and content steps run against the correct side.
     */
    @Override
    public void updateChatMessage(ChatMessageV2PO chatMessage) {
        this.chatMessage = chatMessage;
        setDirection(chatMessage.isSelf() ? DIRECTION_SEND : DIRECTION_RECEIVE);
        updateChatMessageProfile(chatMessage);
        updateMessageStatus(chatMessage);
        updateMessageContent(chatMessage);
    }


    @Override
    public void updateChatMessageProfile(ChatMessageV2PO chatMessage) {
        if (chatMessage == null) {
            return;
        }
        getViewPlugin().updateChatMessageProfile(chatMessage, this);
    }


    /**
     * Empty by default; subclasses bind the message to their body here, after direction, profile
     * and status have been applied.
     */
    public void updateMessageContent(ChatMessageV2PO chatMessage) {

    }


    /**
     * Sending shows the spinner and failure shows the icon. A status for which isSelf() holds
     * shows the text from getMessageStatusText, which may be "" and still occupies the slot; any
     * other status clears the slot.
     */
    public void updateMessageStatus(ChatMessageV2PO chatMessage) {
        if (isAllowShowMessageStatus) {
            MessageStatus status = chatMessage.getStatus();
            if (status.isSending()) {
                mContentView.showSendingStatus();
            } else if (status.isFail()) {
                mContentView.showSendErrorStatus();
            } else if (status.isSelf()) {
                mContentView.showMessageStatusText(getMessageStatusText(chatMessage));
            } else {
                mContentView.showEmptyStatus();
            }
        } else {
            mContentView.showEmptyStatus();
        }
    }

    /**
     * Unlike ContentView's check, this also skips GONE children, so hidden time, check or nickname
     * take no space.
     */
    private boolean shouldLayout(View view) {
        if (view == null) {
            return false;
        }
        if (view.getParent() != this) {
            return false;
        }
        return view.getVisibility() != GONE;
    }

    /**
     * Height is the time row plus 10dp (when shown), plus the larger of the avatar and the
     * nickname-plus-gap-plus-content column, plus vertical padding. Width is always the spec size.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int tempMeasuredHeight = 0;
        int tempMeasuredWidth = 0;
        if (shouldLayout(timeTextView)) {
            measureChild(timeTextView, widthMeasureSpec, heightMeasureSpec);
            tempMeasuredHeight = tempMeasuredHeight + timeTextView.getMeasuredHeight() + Dimens.dpToPx(getContext(), 10);
        }

        if (shouldLayout(selectButton)) {
            measureChild(selectButton, widthMeasureSpec, heightMeasureSpec);
        }

        measureChild(avatarImageView, widthMeasureSpec, heightMeasureSpec);

        // height of the nickname plus the content beside the avatar
        int bodyHeight = 0;
        boolean shouldLayout = shouldLayout(nicknameTextView);
        if (shouldLayout) {
            measureChild(nicknameTextView, widthMeasureSpec, heightMeasureSpec);
            bodyHeight = nicknameTextView.getMeasuredHeight();
        }
        if (shouldLayout(mContentView)) {
            int viewWidth = MeasureSpec.getSize(widthMeasureSpec);
            // Content width = row width − avatar − (check + 8dp when shown) − 10dp − horizontal
            // padding, as an upper bound. Example at density 2: 720 − 84 − 0 − 20 − 0 = AT_MOST
            // 616.
            int contentWidthSpec = MeasureSpec.makeMeasureSpec(viewWidth
                    - avatarImageView.getMeasuredWidth()
                    - (shouldLayout(selectButton) ? selectButton.getMeasuredWidth() + avatarMarginLeft : 0)
                    - contentLeftMargin
                    - paddingLeft
                    - paddingRight, MeasureSpec.AT_MOST);
            mContentView.measure(
                    getChildMeasureSpec(contentWidthSpec, 0, mContentView.getLayoutParams().width),
                    getChildMeasureSpec(heightMeasureSpec, 0, mContentView.getLayoutParams().height));
            // The 10dp gap above the content counts only when the nickname is shown, matching the
            // layout passes.
            bodyHeight += shouldLayout ? contentMarginTop + mContentView.getMeasuredHeight() : mContentView.getMeasuredHeight();
        }

        tempMeasuredWidth = MeasureSpec.getSize(widthMeasureSpec);

        tempMeasuredHeight += Math.max(avatarImageView.getMeasuredHeight(), bodyHeight) + getPaddingTop() + getPaddingBottom();

        setMeasuredDimension(tempMeasuredWidth, tempMeasuredHeight);
    }

    /**
     * Until setDirection runs, direction is -1 and neither branch places any child.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (direction == DIRECTION_RECEIVE) {
            onReceiveLayout();
        } else if (direction == DIRECTION_SEND) {
            onSendLayout();
        }
    }

    /**
     * Left to right: optional check (centred on the avatar's height) and 8dp, then avatar, 10dp,
     * then the nickname with the content below it; the time is centred across the full width.
     */
    private void onReceiveLayout() {
        int tempTop = getPaddingTop();
        if (shouldLayout(timeTextView)) {
            timeTextView.layout(getMeasuredWidth() / 2 - timeTextView.getMeasuredWidth() / 2,
                    tempTop,
                    getMeasuredWidth() / 2 + timeTextView.getMeasuredWidth() / 2,
                    tempTop + timeTextView.getMeasuredHeight());
            tempTop = tempTop + timeTextView.getMeasuredHeight() + Dimens.dpToPx(getContext(), 10);
        }

        int tempLeft = paddingLeft;
        if (shouldLayout(selectButton)) {
            selectButton.layout(tempLeft,
                    tempTop + avatarImageView.getMeasuredHeight() / 2 - selectButton.getMeasuredHeight() / 2,
                    tempLeft + selectButton.getMeasuredWidth(),
                    tempTop + avatarImageView.getMeasuredHeight() / 2 + selectButton.getMeasuredHeight() / 2);
            tempLeft += selectButton.getMeasuredWidth() + avatarMarginLeft;
        }

        avatarImageView.layout(tempLeft,
                tempTop,
                tempLeft + avatarImageView.getMeasuredWidth(),
                tempTop + avatarImageView.getMeasuredHeight());
        tempLeft += avatarImageView.getMeasuredWidth() + contentLeftMargin;
        if (shouldLayout(nicknameTextView)) {
            nicknameTextView.layout(tempLeft,
                    tempTop,
                    tempLeft + nicknameTextView.getMeasuredWidth(),
                    tempTop + nicknameTextView.getMeasuredHeight());
            tempTop += nicknameTextView.getMeasuredHeight();
        }
        if (shouldLayout(mContentView)) {
            if (shouldLayout(nicknameTextView)) {
                tempTop += contentMarginTop;
            }
            mContentView.layout(tempLeft,
                    tempTop,
                    tempLeft + mContentView.getMeasuredWidth(),
                    tempTop + mContentView.getMeasuredHeight());
        }
    }

    /**
     * The check stays at the left padding, while the avatar is flush against the right padding.
     * The nickname and content are right-aligned 10dp left of the avatar, where onMeasure's
     * reduced content width keeps them clear of the check.
     */
    private void onSendLayout() {
        int tempTop = getPaddingTop();
        if (shouldLayout(timeTextView)) {
            timeTextView.layout(getMeasuredWidth() / 2 - timeTextView.getMeasuredWidth() / 2,
                    tempTop,
                    getMeasuredWidth() / 2 + timeTextView.getMeasuredWidth() / 2,
                    tempTop + timeTextView.getMeasuredHeight());
            tempTop = tempTop + timeTextView.getMeasuredHeight() + Dimens.dpToPx(getContext(), 10);
        }

        if (shouldLayout(selectButton)) {
            selectButton.layout(paddingLeft,
                    tempTop + avatarImageView.getMeasuredHeight() / 2 - selectButton.getMeasuredHeight() / 2,
                    paddingLeft + selectButton.getMeasuredWidth(),
                    tempTop + avatarImageView.getMeasuredHeight() / 2 + selectButton.getMeasuredHeight() / 2);
        }

        int tempRight = getMeasuredWidth() - avatarImageView.getMeasuredWidth() - paddingRight;
        avatarImageView.layout(tempRight,
                tempTop,
                tempRight + avatarImageView.getMeasuredWidth(),
                tempTop + avatarImageView.getMeasuredHeight());
        tempRight -= contentLeftMargin;
        if (shouldLayout(nicknameTextView)) {
            nicknameTextView.layout(tempRight - nicknameTextView.getMeasuredWidth(),
                    tempTop,
                    tempRight,
                    tempTop + nicknameTextView.getMeasuredHeight());
            tempTop += nicknameTextView.getMeasuredHeight();
        }

        if (shouldLayout(mContentView)) {
            if (shouldLayout(nicknameTextView)) {
                tempTop += contentMarginTop;
            }
            mContentView.layout(tempRight - mContentView.getMeasuredWidth(),
                    tempTop,
                    tempRight,
                    tempTop + mContentView.getMeasuredHeight());
        }
    }

    /**
     * Only one-to-one chats get text: read takes precedence over arrived; other chat types and
     * other statuses give "".
     */
    protected String getMessageStatusText(ChatMessageV2PO chatMessage) {
        if (chatMessage.getChatType() == ChatType.C2C) {
            MessageStatus status = chatMessage.getStatus();
            if (status.isRead()) {
                return IMSdkManager.getApp().getString(R.string.im_sdk_message_status_read);
            } else if (status.isArrive()) {
                return IMSdkManager.getApp().getString(R.string.im_sdk_message_status_sent);
            }
        }
        return "";
    }

}
