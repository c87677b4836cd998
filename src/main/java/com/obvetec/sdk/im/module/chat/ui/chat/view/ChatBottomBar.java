/*
 * Inflates the chat input bar and wires its controls together. Each text edit swaps the more
 * button for the send button once the input holds any non-whitespace character. Touches on the
 * hold-to-talk button become IVoiceRecordStateListener calls, and a drag more than 100 pixels
 * above the button means cancel. Send is throttled to one every 800 ms. It hands the presenter's
 * text and mentions to ChatBottomBarListener and then clears the input. The voice/keyboard toggle
 * and the quote strip rewire ConstraintLayout anchors so that the quote sits under the input.
 */
package com.obvetec.sdk.im.module.chat.ui.chat.view;

import android.content.Context;
import android.os.SystemClock;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.obvetec.sdk.base.utils.Dimens;
import com.obvetec.sdk.base.widget.OnIntervalClickListener;
import com.obvetec.sdk.base.widget.utils.TipHelper;
import com.obvetec.sdk.im.R;
import com.obvetec.sdk.im.module.chat.ui.chat.emoji.EmojiManager;
import com.obvetec.sdk.im.module.chat.ui.chat.inter.IVoiceRecordStateListener;

import java.util.List;

/**
 * 聊天底部输入框
 */
public class ChatBottomBar extends ConstraintLayout {

    public interface ChatBottomBarListener {

        void onClickCloseButton();

        void onBurnClick();

        void onClickQuoteDelete();

        void onClickSendButton(String inputString, List<InputPresenter.Mention> mentionList);

        void onClickVoiceButton(boolean toVoice);

        void onClickImageSelectButton();
    }

    ImageView voiceKeyboardButton;
    EditText inputView;
    ImageView emojiButton;
    ImageView moreButton;
    TextView sendButton;
    TextView voiceRecordButton;
    View quoteLayout;
    TextView quoteTextView;
    View quoteCloseButton;
    private View normalRightPanel;
    /**
     * Optional. Every call site checks for null, so events are dropped while it is unset.
     */
    protected ChatBottomBarListener mChatBottomBarListener;
    /**
     * Optional. Each touch callback is skipped while this is null, though the touch is still
     * consumed.
     */
    protected IVoiceRecordStateListener mIVoiceRecordStateListener;
    protected View.OnTouchListener mVoiceBtnOnTouchListener;
    private InputPresenter mInputPresenter;
    @DrawableRes
    private int normalKeyboardSelector = R.drawable.im_sdk_ic_keyboard_selector;
    @DrawableRes
    private int normalInputSelector = R.drawable.im_sdk_bg_chat_input_message;
    /**
     * Holds the elapsedRealtime of the last accepted send. Only accepted sends update it, so the
     * 800 ms window counts from the last message actually sent.
     */
    private long lastSendTextTime = 0;

    public ChatBottomBar(Context context) {
        this(context, null);
    }

    public ChatBottomBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);

    }

    public ChatBottomBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Inflation into this view must come before the findViewById lookups below, which would
        // otherwise return null.
        View.inflate(context, R.layout.im_sdk_layout_chat_bottom_bar, this);
        setPadding(Dimens.dpToPx(context, 10f), Dimens.dpToPx(context, 6.5f), Dimens.dpToPx(context, 10f), Dimens.dpToPx(context, 6.5f));
        voiceKeyboardButton = findViewById(R.id.voiceKeyboardButton);
        inputView = findViewById(R.id.inputView);
        emojiButton = findViewById(R.id.emojiButton);
        moreButton = findViewById(R.id.moreButton);
        sendButton = findViewById(R.id.sendButton);
        voiceRecordButton = findViewById(R.id.voiceRecordButton);
        quoteLayout = findViewById(R.id.quoteLayout);
        quoteTextView = findViewById(R.id.quoteTextView);
        quoteCloseButton = findViewById(R.id.quoteCloseButton);
        normalRightPanel = findViewById(R.id.normalRightPanel);
        voiceRecordButton.setSelected(true);
        inputView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every change, including setText from setInputText, so the send/more swap
                // follows programmatic edits too.
                showSendButton(isNotEmpty());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        mInputPresenter = InputPresenter.bind(inputView);
        // Filters run in array order. The 500-character cap trims the insert first, then whatever
        // the emoji filter returns replaces the inserted text; a null return would keep it.
        inputView.setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(500),
                (source, start, end, dest, dstart, dend) -> EmojiManager.handleEmojiCharSequence(context, source, inputView.getTextSize())
        });
        // getY is relative to the button, so it goes negative once the finger is above the
        // button's top edge. Returning true for DOWN keeps the MOVE and UP events coming, while
        // any other action returns false.
        voiceRecordButton.setOnTouchListener((v, event) -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (mIVoiceRecordStateListener != null) {
                        mIVoiceRecordStateListener.onStartRecordAction();
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Exactly -100 still counts as a move here. On release the same value counts
                    // as cancel, because that check is strictly greater than -100.
                    if (event.getY() < -100) {
                        if (mIVoiceRecordStateListener != null) {
                            mIVoiceRecordStateListener.onAllowCancelRecord();
                        }
                    } else {
                        if (mIVoiceRecordStateListener != null) {
                            mIVoiceRecordStateListener.onMoveAction();
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                // CANCEL is handled like UP, so a gesture cancelled by the system still completes
                // the recording unless the finger was dragged past the threshold. For example,
                // release at y = -40 completes and release at y = -150 cancels.
                case MotionEvent.ACTION_CANCEL:
                    // 完成表示发送事件，反之则取消
                    if (event.getY() > -100) {
                        if (mIVoiceRecordStateListener != null) {
                            mIVoiceRecordStateListener.onCompleteRecordAction();
                        }
                    } else {
                        if (mIVoiceRecordStateListener != null) {
                            mIVoiceRecordStateListener.onCancelRecordAction();
                        }
                    }
                    break;
                default:
                    return false;
            }
            return true;
        });
        OnIntervalClickListener sendButtonListener = new OnIntervalClickListener() {
            @Override
            public void doClick(View v) {
                long current = SystemClock.elapsedRealtime();
                // 发送太频繁
                if ((current - lastSendTextTime) <= 800) {
                    TipHelper.showToast("发送太频繁");
                    return;
                }
                lastSendTextTime = current;
                // Text and mentions are read before clearText below, which must stay last so the
                // listener receives the content.
                InputPresenter presenter = getInputPresenter();
                List<InputPresenter.Mention> mentionList = presenter.getMentionList();
                if (mChatBottomBarListener != null) {
                    mChatBottomBarListener.onClickSendButton(presenter.getText(), mentionList);
                }
                // Runs even when no listener is set, so in that case the text is discarded.
                mInputPresenter.clearText();
            }
        };
        sendButton.setOnClickListener(sendButtonListener);
        quoteCloseButton.setOnClickListener(new OnIntervalClickListener() {
            @Override
            public void doClick(View v) {
                // The quote text must be cleared here because the voice toggle re-shows the quote
                // strip only when quoteTextView is non-empty.
                setQuoteMessageText(null);
                showQuoteLayout(false);
                if (mChatBottomBarListener != null) {
                    mChatBottomBarListener.onClickQuoteDelete();
                }
            }
        });
        voiceKeyboardButton.setOnClickListener(new OnIntervalClickListener() {
            @Override
            public void doClick(View v) {
                // setVoiceSelected flips this button's selected state, so v.isSelected() below
                // already reflects the new mode, with true meaning voice. Entering voice hides the
                // quote strip, and returning to keyboard re-shows it only if a quote is still set.
                setVoiceSelected(!v.isSelected());
                if (v.isSelected()) {
                    showQuoteLayout(false);
                } else {
                    if (!TextUtils.isEmpty(quoteTextView.getText())) {
                        showQuoteLayout(true);
                    }
                }

                if (mChatBottomBarListener != null) {
                    mChatBottomBarListener.onClickVoiceButton(v.isSelected());
                }
            }
        });
    }

    /**
     * Returns true as soon as any character is not whitespace: "   " gives false and " a" gives
     * true.
     */
    private boolean isNotEmpty() {
        String text = inputView.getText().toString();
        int len = text.length();
        if (0 == len) {
            return false;
        }
        for (int i = 0; i < len; i++) {
            if (!Character.isWhitespace(text.charAt(i))) {
                return true;
            }
        }
        return false;
    }

    /**
     * true shows the hold-to-talk button in place of the input and forces the more button. false
     * restores the input and re-checks its text to decide on the send button. The quote strip is
     * left to the caller.
     */
    public void setVoiceSelected(boolean b) {
        if (b) {
            inputView.setVisibility(GONE);
            voiceRecordButton.setVisibility(VISIBLE);
            voiceRecordButton.setText(getContext().getString(R.string.im_sdk_button_hold_to_talk));
            showSendButton(false);
        } else {
            inputView.setVisibility(VISIBLE);
            voiceRecordButton.setVisibility(GONE);
            showSendButton(isNotEmpty());
        }
        voiceKeyboardButton.setSelected(b);
    }

    public void setEmojiSelected(boolean b) {
        emojiButton.setSelected(b);
    }

    /**
     * input must not be null, since its length is used to place the cursor at the end.
     */
    public void setInputText(CharSequence input) {
        inputView.setText(input);
        inputView.setSelection(input.length());
    }

    /**
     * Keeps exactly one of the more and send buttons visible.
     */
    private void showSendButton(boolean b) {
        if (b) {
            moreButton.setVisibility(GONE);
            sendButton.setVisibility(VISIBLE);
        } else {
            moreButton.setVisibility(VISIBLE);
            sendButton.setVisibility(GONE);
        }
    }

    /**
     * null clears the quote. Longer text is cut to its first 80 chars before emoji handling, so a
     * 120-char message shows chars 0 to 79.
     */
    public void setQuoteMessageText(String text) {
        if (text == null) {
            quoteTextView.setText(null);
        } else {
            if (text.length() > 80) {
                text = text.substring(0, 80);
            }
            quoteTextView.setText(EmojiManager.handleEmojiCharSequence(getContext(), text, quoteTextView.getTextSize()));
        }
    }

    /**
     * The drawable is applied to the voice/keyboard toggle at once.
     */
    public void setNormalKeyboardSelector(@DrawableRes int normalKeyboardSelector) {
        this.normalKeyboardSelector = normalKeyboardSelector;
        voiceKeyboardButton.setImageResource(normalKeyboardSelector);
    }

    /**
     * One background serves both the hold-to-talk button and the text input, so both keep the same
     * look when modes switch.
     */
    public void setNormalInputSelector(@DrawableRes int normalInputSelector) {
        this.normalInputSelector = normalInputSelector;
        voiceRecordButton.setBackgroundResource(normalInputSelector);
        inputView.setBackgroundResource(normalInputSelector);
    }

    public void setEmojiButtonRes(@DrawableRes int res) {
        emojiButton.setImageResource(res);
    }


    public void setMoreButtonRes(@DrawableRes int res) {
        moreButton.setImageResource(res);
    }

    /**
     * Showing centres the toggle button and the right panel on quoteLayout, and hangs the input
     * and hold-to-talk button above it with a 7.5 margin. Hiding re-centres all four on the parent
     * and clears those margins. The setLayoutParams calls are what apply the new constraints.
     */
    public void showQuoteLayout(boolean show) {
        if (show) {
            ConstraintLayout.LayoutParams speakerParams = (ConstraintLayout.LayoutParams) voiceKeyboardButton.getLayoutParams();
            speakerParams.topToTop = R.id.quoteLayout;
            speakerParams.bottomToBottom = R.id.quoteLayout;
            voiceKeyboardButton.setLayoutParams(speakerParams);
            ConstraintLayout.LayoutParams emojiParams = (ConstraintLayout.LayoutParams) normalRightPanel.getLayoutParams();
            emojiParams.topToTop = R.id.quoteLayout;
            emojiParams.bottomToBottom = R.id.quoteLayout;
            normalRightPanel.setLayoutParams(emojiParams);
            ConstraintLayout.LayoutParams voiceParams = (ConstraintLayout.LayoutParams) voiceRecordButton.getLayoutParams();
            voiceParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
            // bottomToBottom is unset so that bottomToTop alone anchors the bottom edge to the
            // quote strip.
            voiceParams.bottomToBottom = ConstraintLayout.LayoutParams.UNSET;
            voiceParams.bottomToTop = R.id.quoteLayout;
            voiceParams.bottomMargin = Dimens.dpToPx(getContext(), 7.5f);
            voiceRecordButton.setLayoutParams(voiceParams);
            ConstraintLayout.LayoutParams inputParams = (ConstraintLayout.LayoutParams) inputView.getLayoutParams();
            inputParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
            inputParams.bottomToBottom = ConstraintLayout.LayoutParams.UNSET;
            inputParams.bottomToTop = R.id.quoteLayout;
            inputParams.bottomMargin = Dimens.dpToPx(getContext(), 7.5f);
            inputView.setLayoutParams(inputParams);
            quoteLayout.setVisibility(VISIBLE);
        } else {
            ConstraintLayout.LayoutParams speakerParams = (ConstraintLayout.LayoutParams) voiceKeyboardButton.getLayoutParams();
            speakerParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
            speakerParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
            voiceKeyboardButton.setLayoutParams(speakerParams);
            ConstraintLayout.LayoutParams welfareParams = (ConstraintLayout.LayoutParams) normalRightPanel.getLayoutParams();
            welfareParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
            welfareParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
            normalRightPanel.setLayoutParams(welfareParams);
            ConstraintLayout.LayoutParams voiceParams = (ConstraintLayout.LayoutParams) voiceRecordButton.getLayoutParams();
            voiceParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
            voiceParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
            // Undoes the show branch's bottomToTop and margin so that only the parent anchors the
            // bottom edge.
            voiceParams.bottomToTop = ConstraintLayout.LayoutParams.UNSET;
            voiceParams.bottomMargin = 0;
            voiceRecordButton.setLayoutParams(voiceParams);
            ConstraintLayout.LayoutParams inputParams = (ConstraintLayout.LayoutParams) inputView.getLayoutParams();
            inputParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
            inputParams.bottomToTop = ConstraintLayout.LayoutParams.UNSET;
            inputParams.bottomMargin = 0;
            inputView.setLayoutParams(inputParams);
            quoteLayout.setVisibility(GONE);
        }

    }

    public void setVoiceButtonTextColor(int color) {
        voiceRecordButton.setTextColor(color);
    }

    public EditText getInputView() {
        return inputView;
    }


    /**
     * Set once in the constructor, so it is never null after construction. The send handler reads
     * from this same instance.
     */
    public InputPresenter getInputPresenter() {
        return mInputPresenter;
    }

    public void setIVoiceRecordStateListener(IVoiceRecordStateListener iVoiceRecordStateListener) {
        mIVoiceRecordStateListener = iVoiceRecordStateListener;
    }

    /**
     * May be set to null; every call site checks before use.
     */
    public void setChatBottomBarListener(ChatBottomBarListener mChatBottomBarListener) {
        this.mChatBottomBarListener = mChatBottomBarListener;
    }
}
