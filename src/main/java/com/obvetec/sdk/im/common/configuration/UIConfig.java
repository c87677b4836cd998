/*
 * Holds the chat screen's look (title bar, chat background and bottom input bar) as colours and
 * drawable resource ids, and pushes them onto views. The constructor seeds colours from app
 * resources, the setters let a host change them, and the static init methods read the instance
 * returned by IMSdkManager.getUiConfig() and apply it. Because the init methods read that shared
 * instance each time they run, a setter call shows up only on views initialised afterwards; views
 * already set up keep their old colours.
 */
package com.obvetec.sdk.im.common.configuration;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;

import androidx.core.content.ContextCompat;

import com.obvetec.sdk.base.widget.titlebar.TitleBar;
import com.obvetec.sdk.im.IMSdkManager;
import com.obvetec.sdk.im.R;
import com.obvetec.sdk.im.module.chat.ui.chat.view.ChatBottomBar;
import com.obvetec.sdk.im.module.chat.ui.chat.view.ChatBottomMenuLayout;
import com.obvetec.sdk.im.module.chat.ui.chat.view.emotion.EmotionPanelView;

public class UIConfig {

    /**
     * Both nested configs are created with the object and never replaced, so callers change them
     * in place through the getters.
     */
    private final TitleConfig titleConfig = new TitleConfig();
    private final ChatBarConfig chatBarConfig = new ChatBarConfig();
    private int chatBgColor;

    /**
     * Resolves colours from the given context's resources, so a context whose theme or
     * configuration differs can yield different values.
     */
    public UIConfig(Context context) {

        int primaryColor = ContextCompat.getColor(context, R.color.im_sdk_chat_primary);

        int titleBgColor = Color.WHITE;
        titleConfig.setBgColor(titleBgColor);

        // The chat background and the emoji and more menus share the primary colour, so one
        // resource drives all three.
        chatBgColor = primaryColor;

        chatBarConfig.setBgColor(Color.WHITE);
        chatBarConfig.setMenuBgColor(primaryColor);

        // The title bar and chat bar share one divider colour unless either is later overridden
        // through its own setter.
        int dividerColor = ContextCompat.getColor(context, R.color.im_sdk_divider_default);
        titleConfig.setDividerColor(dividerColor);
        chatBarConfig.setDividerColor(dividerColor);
    }

    public TitleConfig getTitleConfig() {
        return titleConfig;
    }

    public ChatBarConfig getChatBarConfig() {
        return chatBarConfig;
    }

    public void setChatBgColor(int chatBgColor) {
        this.chatBgColor = chatBgColor;
    }

    /**
     * Reads all four title settings from the shared instance; a setter called after this has no
     * effect on this bar until it is initialised again.
     */
    public static void initTitleBar(TitleBar titleBar) {
        UIConfig uiConfig = IMSdkManager.getUiConfig();
        titleBar.setNavigateIconRes(uiConfig.titleConfig.navigateRes);
        titleBar.setBackgroundColor(uiConfig.titleConfig.bgColor);
        titleBar.setTitleTextColor(uiConfig.titleConfig.titleTextColor);
        titleBar.setDividerColor(uiConfig.titleConfig.dividerColor);
    }

    /**
     * Only the background colour is applied; nothing else on the chat view is touched.
     */
    public static void initChatView(View chatView) {
        chatView.setBackgroundColor(IMSdkManager.getUiConfig().chatBgColor);
    }

    /**
     * The emotion panel and the more menu both take menuBgColor, and both divider views take the
     * same dividerColor, so they cannot differ through this method.
     */
    public static void initChatBar(ChatBottomBar chatBottomBar,
                                   EmotionPanelView emotionPanelView,
                                   ChatBottomMenuLayout moreMenuLayout,
                                   View topDividerView,
                                   View bottomDividerView) {
        ChatBarConfig chatBarConfig = IMSdkManager.getUiConfig().chatBarConfig;

        chatBottomBar.setBackgroundColor(chatBarConfig.bgColor);
        topDividerView.setBackgroundColor(chatBarConfig.dividerColor);
        bottomDividerView.setBackgroundColor(chatBarConfig.dividerColor);
        emotionPanelView.setBackgroundColor(chatBarConfig.menuBgColor);
        moreMenuLayout.setBackgroundColor(chatBarConfig.menuBgColor);
        moreMenuLayout.setMenuTextColor(chatBarConfig.menuTextColor);
        // The keyboard and input resources go through selector setters, so the drawables given are
        // expected to suit a selector.
        chatBottomBar.setNormalKeyboardSelector(chatBarConfig.KeyBoardButtonRes);
        chatBottomBar.setEmojiButtonRes(chatBarConfig.emojiButtonRes);
        chatBottomBar.setMoreButtonRes(chatBarConfig.moreButtonRes);
        chatBottomBar.setNormalInputSelector(chatBarConfig.inputBgRes);
        chatBottomBar.setVoiceButtonTextColor(chatBarConfig.voiceButtonTextColor);

        // The hint text and colours go onto the bar's own input field, which is fetched here
        // instead of being passed in.
        EditText editText = chatBottomBar.getInputView();
        editText.setHintTextColor(chatBarConfig.inputHintTextColor);
        editText.setTextColor(chatBarConfig.inputTextColor);
        editText.setHint(chatBarConfig.inputHintText);
    }

    public static class TitleConfig {

        /**
         * Title defaults start here; bgColor and dividerColor have no initialiser and are filled
         * in by the UIConfig constructor.
         */
        private int navigateRes = R.drawable.im_sdk_ic_navigate_back;
        private int bgColor;
        private int titleTextColor = 0xFF333333;

        private int dividerColor;

        public void setNavigateRes(int navigateRes) {
            this.navigateRes = navigateRes;
        }

        public void setBgColor(int bgColor) {
            this.bgColor = bgColor;
        }


        public void setDividerColor(int dividerColor) {
            this.dividerColor = dividerColor;
        }

        public void setTitleTextColor(int titleTextColor) {
            this.titleTextColor = titleTextColor;
        }
    }

    /**
     * Unlike the title settings, these are applied by initChatBar only, except the three public
     * fields below, which initChatBar does not read.
     */
    public static class ChatBarConfig {
        private int bgColor;
        private int menuBgColor;
        private int dividerColor;
        private int KeyBoardButtonRes = R.drawable.im_sdk_ic_keyboard_selector;
        private int emojiButtonRes = R.drawable.im_sdk_ic_emoji_selector;
        private int moreButtonRes = R.drawable.im_sdk_ic_add;
        private int menuTextColor = 0xFF1F1F1F;
        private int inputBgRes = R.drawable.im_sdk_bg_chat_input_message;
        private String inputHintText = "";

        private int inputHintTextColor = 0xFF999999;
        private int inputTextColor = 0xFF333333;
        private int voiceButtonTextColor = 0xFF333333;

        /**
         * These public fields have no setters and are read or written directly by whatever code
         * uses them.
         */
        public int sendContentBgRes = 0xFF6EC510;
        public int refreshBarBg = 0xFF6EC510;
        public int chatContentBgResId = R.drawable.im_sdk_bg_text_message;

        public void setBgColor(int bgColor) {
            this.bgColor = bgColor;
        }

        public void setDividerColor(int dividerColor) {
            this.dividerColor = dividerColor;
        }

        public void setMenuBgColor(int menuBgColor) {
            this.menuBgColor = menuBgColor;
        }

        public void setMenuTextColor(int menuTextColor) {
            this.menuTextColor = menuTextColor;
        }

        public void setInputBgRes(int inputBgRes) {
            this.inputBgRes = inputBgRes;
        }

        public void setKeyBoardButtonRes(int KeyBoardButtonRes) {
            this.KeyBoardButtonRes = KeyBoardButtonRes;
        }

        public void setEmojiButtonRes(int emojiButtonRes) {
            this.emojiButtonRes = emojiButtonRes;
        }

        public void setMoreButtonRes(int moreButtonRes) {
            this.moreButtonRes = moreButtonRes;
        }

        public void setInputHintText(String text) {
            this.inputHintText = text;
        }

        public void setInputHintTextColor(int inputHintTextColor) {
            this.inputHintTextColor = inputHintTextColor;
        }

        public void setInputTextColor(int inputTextColor) {
            this.inputTextColor = inputTextColor;
        }

        public void setVoiceButtonTextColor(int voiceButtonTextColor) {
            this.voiceButtonTextColor = voiceButtonTextColor;
        }
    }
}
