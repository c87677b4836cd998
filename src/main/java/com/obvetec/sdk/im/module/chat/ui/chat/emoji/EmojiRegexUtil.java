package com.obvetec.sdk.im.module.chat.ui.chat.emoji;

/**
 * Regex that finds emoji candidates in text: flag pairs, keycaps, and pictographs with an optional
 * variation selector, skin tone and zero-width-joiner continuations. EmojiManager looks every hit
 * up in its table, so the regex may be wider than the emojis it draws.
 */
class EmojiRegexUtil {

    private static final String PICTOGRAPH = "(?:[\\x{1F000}-\\x{1FAFF}]"
            + "|[\\x{2600}-\\x{27BF}]"
            + "|[\\x{2300}-\\x{23FF}]"
            + "|[\\x{2B00}-\\x{2BFF}]"
            + "|[\\x{2190}-\\x{21FF}]"
            + "|[\\x{2900}-\\x{297F}]"
            + "|[\\x{3030}\\x{303D}\\x{3297}\\x{3299}\\x{00A9}\\x{00AE}\\x{203C}\\x{2049}\\x{2122}\\x{2139}"
            + "\\x{24C2}\\x{25AA}\\x{25AB}\\x{25B6}\\x{25C0}\\x{25FB}-\\x{25FE}])";

    private static final String MODIFIERS = "\\x{FE0F}?[\\x{1F3FB}-\\x{1F3FF}]?";

    private static final String FULL_EMOJI_REGEX = "(?:[\\x{1F1E6}-\\x{1F1FF}]{2}"
            + "|[0-9#*]\\x{FE0F}?\\x{20E3}"
            + "|" + PICTOGRAPH + MODIFIERS + "(?:\\x{200D}" + PICTOGRAPH + MODIFIERS + ")*)";

    private EmojiRegexUtil() {
    }

    static String getFullEmojiRegex() {
        return FULL_EMOJI_REGEX;
    }
}
