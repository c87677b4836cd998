/*
 * Swaps known emoji characters in chat text for inline drawable images. A static map, filled once
 * when the class loads, links each emoji string to an EmojiEntity holding its drawable id.
 * getEmojiList exposes the entries in insertion order, and getEmojiEntity looks them up.
 * handleEmojiCharSequence finds candidates with the regex from EmojiRegexUtil, looks each match up
 * in the map, and covers known ones with an EmojiSpan sized from a text size; the two shorter
 * overloads only choose that size. Matches absent from the map stay plain text.
 */
package com.obvetec.sdk.im.module.chat.ui.chat.emoji;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.obvetec.sdk.base.utils.Dimens;
import com.obvetec.sdk.im.R;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Has only static members and holds no instance state.
 */
public class EmojiManager {

    /**
     * Keyed by the exact emoji string, which is also each entity's own text, so a regex match can
     * be looked up directly. LinkedHashMap keeps put order, which getEmojiList hands out
     * unchanged. The map is written only in the static block below.
     */
    private static final Map<String, EmojiEntity> map = new LinkedHashMap<>();

    static {
        // Each entry repeats its key as the entity's text, so getEmoji matches the characters that
        // were looked up. Adding a put here adds the emoji to getEmojiList, and to the replacement
        // in handleEmojiCharSequence as long as the EmojiRegexUtil regex also matches it. Putting
        // an existing key again replaces the entity but keeps the key's first position in the
        // order.
        map.put("\uD83D\uDE25", new EmojiEntity("\uD83D\uDE25", R.drawable.im_sdk_ic_emoji_e1));

        map.put("\uD83D\uDE0F", new EmojiEntity("\uD83D\uDE0F", R.drawable.im_sdk_ic_emoji_e2));

        map.put("\uD83D\uDE1E", new EmojiEntity("\uD83D\uDE1E", R.drawable.im_sdk_ic_emoji_e3));

        map.put("\uD83D\uDE2C", new EmojiEntity("\uD83D\uDE2C", R.drawable.im_sdk_ic_emoji_e4));

        map.put("\uD83D\uDE09", new EmojiEntity("\uD83D\uDE09", R.drawable.im_sdk_ic_emoji_e5));

        map.put("\uD83D\uDE23", new EmojiEntity("\uD83D\uDE23", R.drawable.im_sdk_ic_emoji_e6));

        map.put("\uD83D\uDE16", new EmojiEntity("\uD83D\uDE16", R.drawable.im_sdk_ic_emoji_e7));

        map.put("\uD83D\uDE2A", new EmojiEntity("\uD83D\uDE2A", R.drawable.im_sdk_ic_emoji_e8));

        map.put("\uD83D\uDE1B", new EmojiEntity("\uD83D\uDE1B", R.drawable.im_sdk_ic_emoji_e9));

        map.put("\uD83D\uDE2D", new EmojiEntity("\uD83D\uDE2D", R.drawable.im_sdk_ic_emoji_e11));

        map.put("\uD83D\uDE02", new EmojiEntity("\uD83D\uDE02", R.drawable.im_sdk_ic_emoji_e12));

        map.put("\uD83D\uDE22", new EmojiEntity("\uD83D\uDE22", R.drawable.im_sdk_ic_emoji_e13));

        map.put("\uD83D\uDE42", new EmojiEntity("\uD83D\uDE42", R.drawable.im_sdk_ic_emoji_e14));

        map.put("\uD83D\uDE01", new EmojiEntity("\uD83D\uDE01", R.drawable.im_sdk_ic_emoji_e15));

        map.put("\uD83D\uDE21", new EmojiEntity("\uD83D\uDE21", R.drawable.im_sdk_ic_emoji_e16));

        map.put("\uD83D\uDE19", new EmojiEntity("\uD83D\uDE19", R.drawable.im_sdk_ic_emoji_e17));

        map.put("\uD83D\uDE18", new EmojiEntity("\uD83D\uDE18", R.drawable.im_sdk_ic_emoji_e18));

        map.put("\uD83D\uDE37", new EmojiEntity("\uD83D\uDE37", R.drawable.im_sdk_ic_emoji_e19));

        map.put("\uD83D\uDE33", new EmojiEntity("\uD83D\uDE33", R.drawable.im_sdk_ic_emoji_e20));

        map.put("\uD83D\uDE30", new EmojiEntity("\uD83D\uDE30", R.drawable.im_sdk_ic_emoji_e21));

        map.put("\uD83D\uDE14", new EmojiEntity("\uD83D\uDE14", R.drawable.im_sdk_ic_emoji_e22));

        map.put("\uD83D\uDE20", new EmojiEntity("\uD83D\uDE20", R.drawable.im_sdk_ic_emoji_e23));

        map.put("\uD83D\uDE1C", new EmojiEntity("\uD83D\uDE1C", R.drawable.im_sdk_ic_emoji_e24));

        map.put("\uD83D\uDE0D", new EmojiEntity("\uD83D\uDE0D", R.drawable.im_sdk_ic_emoji_e25));

        map.put("\uD83D\uDE31", new EmojiEntity("\uD83D\uDE31", R.drawable.im_sdk_ic_emoji_e26));

        map.put("\uD83D\uDE13", new EmojiEntity("\uD83D\uDE13", R.drawable.im_sdk_ic_emoji_e27));

        map.put("\uD83D\uDE28", new EmojiEntity("\uD83D\uDE28", R.drawable.im_sdk_ic_emoji_e29));

        map.put("\uD83D\uDE0A", new EmojiEntity("\uD83D\uDE0A", R.drawable.im_sdk_ic_emoji_e30));

        map.put("\uD83D\uDE03", new EmojiEntity("\uD83D\uDE03", R.drawable.im_sdk_ic_emoji_e31));

        map.put("\uD83D\uDE12", new EmojiEntity("\uD83D\uDE12", R.drawable.im_sdk_ic_emoji_e32));

        map.put("\u2708\uFE0F", new EmojiEntity("\u2708\uFE0F", R.drawable.im_sdk_ic_emoji_e33));

        map.put("\uD83D\uDC96", new EmojiEntity("\uD83D\uDC96", R.drawable.im_sdk_ic_emoji_e34));

        map.put("\u2764\uFE0F", new EmojiEntity("\u2764\uFE0F", R.drawable.im_sdk_ic_emoji_e35));

        map.put("\uD83D\uDC98", new EmojiEntity("\uD83D\uDC98", R.drawable.im_sdk_ic_emoji_e36));

        map.put("\uD83C\uDF68", new EmojiEntity("\uD83C\uDF68", R.drawable.im_sdk_ic_emoji_e37));

        map.put("\uD83D\uDE8A", new EmojiEntity("\uD83D\uDE8A", R.drawable.im_sdk_ic_emoji_e38));

        map.put("\uD83C\uDFB5", new EmojiEntity("\uD83C\uDFB5", R.drawable.im_sdk_ic_emoji_e39));

        map.put("\u2600\uFE0F", new EmojiEntity("\u2600\uFE0F", R.drawable.im_sdk_ic_emoji_e40));

        map.put("\u2614", new EmojiEntity("\u2614", R.drawable.im_sdk_ic_emoji_e41));

        map.put("\uD83C\uDF19", new EmojiEntity("\uD83C\uDF19", R.drawable.im_sdk_ic_emoji_e42));

        map.put("\uD83D\uDCA9", new EmojiEntity("\uD83D\uDCA9", R.drawable.im_sdk_ic_emoji_e43));

        map.put("\uD83D\uDCF8", new EmojiEntity("\uD83D\uDCF8", R.drawable.im_sdk_ic_emoji_e44));

        map.put("\uD83D\uDCA1", new EmojiEntity("\uD83D\uDCA1", R.drawable.im_sdk_ic_emoji_e45));

        map.put("\uD83D\uDC7B", new EmojiEntity("\uD83D\uDC7B", R.drawable.im_sdk_ic_emoji_e46));

        map.put("\uD83C\uDC04", new EmojiEntity("\uD83C\uDC04", R.drawable.im_sdk_ic_emoji_e47));

        map.put("\uD83C\uDD9A", new EmojiEntity("\uD83C\uDD9A", R.drawable.im_sdk_ic_emoji_e48));

        map.put("\uD83D\uDCB0", new EmojiEntity("\uD83D\uDCB0", R.drawable.im_sdk_ic_emoji_e49));

        map.put("\uD83D\uDCA4", new EmojiEntity("\uD83D\uDCA4", R.drawable.im_sdk_ic_emoji_e50));

        map.put("\u26BE", new EmojiEntity("\u26BE", R.drawable.im_sdk_ic_emoji_e52));

        map.put("\uD83D\uDC81", new EmojiEntity("\uD83D\uDC81", R.drawable.im_sdk_ic_emoji_e53));

        map.put("\uD83D\uDC86", new EmojiEntity("\uD83D\uDC86", R.drawable.im_sdk_ic_emoji_e54));

        map.put("\uD83D\uDC87", new EmojiEntity("\uD83D\uDC87", R.drawable.im_sdk_ic_emoji_e55));

        map.put("\uD83D\uDE45", new EmojiEntity("\uD83D\uDE45", R.drawable.im_sdk_ic_emoji_e56));

        map.put("\uD83D\uDE46", new EmojiEntity("\uD83D\uDE46", R.drawable.im_sdk_ic_emoji_e57));

        map.put("\uD83D\uDC91", new EmojiEntity("\uD83D\uDC91", R.drawable.im_sdk_ic_emoji_e58));

        map.put("\uD83C\uDF7B", new EmojiEntity("\uD83C\uDF7B", R.drawable.im_sdk_ic_emoji_e59));

        map.put("\uD83D\uDEAC", new EmojiEntity("\uD83D\uDEAC", R.drawable.im_sdk_ic_emoji_e60));

        map.put("\uD83C\uDFA7", new EmojiEntity("\uD83C\uDFA7", R.drawable.im_sdk_ic_emoji_e65));

        map.put("\uD83C\uDF3B", new EmojiEntity("\uD83C\uDF3B", R.drawable.im_sdk_ic_emoji_e66));

        map.put("\uD83C\uDF39", new EmojiEntity("\uD83C\uDF39", R.drawable.im_sdk_ic_emoji_e67));

        map.put("\uD83D\uDC99", new EmojiEntity("\uD83D\uDC99", R.drawable.im_sdk_ic_emoji_e68));

        map.put("\uD83D\uDC9A", new EmojiEntity("\uD83D\uDC9A", R.drawable.im_sdk_ic_emoji_e69));

        map.put("\uD83D\uDC9B", new EmojiEntity("\uD83D\uDC9B", R.drawable.im_sdk_ic_emoji_e70));

        map.put("\uD83D\uDC9C", new EmojiEntity("\uD83D\uDC9C", R.drawable.im_sdk_ic_emoji_e71));

        map.put("\u2B50", new EmojiEntity("\u2B50", R.drawable.im_sdk_ic_emoji_e72));

        map.put("\uD83C\uDF84", new EmojiEntity("\uD83C\uDF84", R.drawable.im_sdk_ic_emoji_e73));

        map.put("\uD83C\uDF66", new EmojiEntity("\uD83C\uDF66", R.drawable.im_sdk_ic_emoji_e74));

        map.put("\uD83C\uDF61", new EmojiEntity("\uD83C\uDF61", R.drawable.im_sdk_ic_emoji_e75));

        map.put("\uD83C\uDF46", new EmojiEntity("\uD83C\uDF46", R.drawable.im_sdk_ic_emoji_e77));

        map.put("\uD83C\uDF82", new EmojiEntity("\uD83C\uDF82", R.drawable.im_sdk_ic_emoji_e78));

        map.put("\uD83C\uDF5C", new EmojiEntity("\uD83C\uDF5C", R.drawable.im_sdk_ic_emoji_e79));

        map.put("\uD83D\uDC8E", new EmojiEntity("\uD83D\uDC8E", R.drawable.im_sdk_ic_emoji_e80));

        map.put("\uD83D\uDE89", new EmojiEntity("\uD83D\uDE89", R.drawable.im_sdk_ic_emoji_e81));

        map.put("\uD83C\uDFBB", new EmojiEntity("\uD83C\uDFBB", R.drawable.im_sdk_ic_emoji_e82));

        map.put("\uD83D\uDE4F", new EmojiEntity("\uD83D\uDE4F", R.drawable.im_sdk_ic_emoji_e83));

        map.put("\uD83D\uDC4F", new EmojiEntity("\uD83D\uDC4F", R.drawable.im_sdk_ic_emoji_e84));

        map.put("\uD83D\uDE99", new EmojiEntity("\uD83D\uDE99", R.drawable.im_sdk_ic_emoji_e85));

        map.put("\uD83C\uDFC0", new EmojiEntity("\uD83C\uDFC0", R.drawable.im_sdk_ic_emoji_e86));

        map.put("\uD83D\uDC3B", new EmojiEntity("\uD83D\uDC3B", R.drawable.im_sdk_ic_emoji_e88));

        map.put("\uD83D\uDC82", new EmojiEntity("\uD83D\uDC82", R.drawable.im_sdk_ic_emoji_e89));

        map.put("\uD83D\uDC3A", new EmojiEntity("\uD83D\uDC3A", R.drawable.im_sdk_ic_emoji_e90));

    }

    /**
     * Returns the map's values view, backed by the map rather than a snapshot, in the order the
     * puts above appear.
     */
    public static Collection<EmojiEntity> getEmojiList() {
        return map.values();
    }

    /**
     * Converts any CharSequence, such as a Spannable or StringBuilder, to a String so that
     * equality matches the String keys. A null argument throws NullPointerException from toString,
     * and an unknown emoji returns null.
     */
    public static EmojiEntity getEmojiEntity(CharSequence emoji) {
        return map.get(emoji.toString());
    }

    /**
     * 处理包含有emoji的字符串
     */
    public static CharSequence handleEmojiCharSequence(Context context, CharSequence s) {
        // Uses a fixed 15 dp base size, converted to pixels by Dimens.dpToPx, for callers without
        // a TextView; the image then comes out at 1.25 times that size.
        return handleEmojiCharSequence(context, s, Dimens.dpToPx(context, 15.0F));
    }

    /**
     * Takes the base size from the TextView's current text size, which TextView reports in pixels,
     * so emojis scale with the font. For a 40 px text size, each image is (int)(40 * 1.25) = 50 px
     * square.
     */
    public static CharSequence handleEmojiCharSequence(TextView textView, CharSequence s) {
        return handleEmojiCharSequence(textView.getContext(), s, textView.getTextSize());
    }

    /**
     * px is the base size in pixels; the image edge is px * 1.25 truncated to int, so px = 45
     * gives 56.
     */
    public static CharSequence handleEmojiCharSequence(Context context, CharSequence s, float px) {
        // 空判断
        if (s == null || s.length() == 0) {
            // Null comes back as null and an empty sequence comes back unchanged, before the regex
            // or SpannableString is touched.
            return s;
        }

        // 通过正则来匹配要处理的字符串
        Matcher matcher = Pattern.compile(EmojiRegexUtil.getFullEmojiRegex()).matcher(s);

        // 处理图片
        SpannableString spannableString = SpannableString.valueOf(s);
        // find() walks the matches left to right without overlap, so each region gets at most one
        // span from this loop.
        while (matcher.find()) {
            String emoji = matcher.group();
            // The lookup uses the matched text exactly; a match that is not a key yields null and
            // is left as ordinary text.
            EmojiEntity emojiEntity = getEmojiEntity(emoji);
            if (emojiEntity != null) {
                // The span runs from the match start for the match's length, that is up to
                // matcher.end(). SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge out
                // of the span.
                spannableString.setSpan(createEmojiSpan(context, emojiEntity, (int) (px * 1.25f)), // 根据TextSize的1.25倍来定图片大小
                        matcher.start(),
                        matcher.start() + emoji.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        // Returned even when no span was added, so non-empty input always comes back in
        // SpannableString form.
        return spannableString;
    }

    /**
     * 生成EmojiSpan
     */
    private static EmojiSpan createEmojiSpan(Context context, EmojiEntity emojiEntity, int size) {
        // Loads the drawable for the entity's resource id through the given context.
        Drawable drawable = ContextCompat.getDrawable(context, emojiEntity.getSrc());
        // A Drawable's bounds start empty, so without this it would draw nothing. Width and height
        // both equal size, so the image is square whatever the drawable's own proportions.
        drawable.setBounds(0, 0, size, size);
        // Passes the same size as both width and height, alongside the drawable and the entity.
        return new EmojiSpan(context, drawable, emojiEntity, size, size);
    }
}
