/*
 * Scans a Spannable for email addresses, URLs and digit runs, and attaches a SelectableLinkSpan to
 * each match. The caller picks which kinds to scan for with bit flags. The public entry points run
 * the scans in a fixed order, email, then URL, then number. A match is skipped if its range
 * already holds any ClickableSpan. Taps are forwarded to one optional listener, except for the
 * click that follows a long press, which SelectableTextView marks on every span.
 */
package com.obvetec.sdk.im.module.chat.widget.text;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SelectableLinkify {
    /**
     * The types are distinct bits so they can be OR-ed together; for example TYPE_URL |
     * TYPE_NUMBER is 0x3 and scans URLs and numbers but not emails.
     */
    public static final int TYPE_NUMBER = 0x1;
    public static final int TYPE_URL = 0x2;
    public static final int TYPE_EMAIL = 0x4;
    public static final int TYPE_ALL = TYPE_NUMBER | TYPE_URL | TYPE_EMAIL;

    public static final Pattern PATTERN_EMAIL;
    public static final Pattern PATTERN_URL;
    public static final Pattern PATTERN_NUMBER;

    static {
        PATTERN_EMAIL = Pattern.compile("[A-Za-z0-9]+(\\.[A-Za-z0-9]+)*@[a-zA-Z0-9_-]+(\\.[a-zA-Z0-9_-]+)+");
        // An optional http or https scheme, then either a dotted four-part IPv4 address with each
        // part limited to 0–255 or dot-separated labels ending in a 2–6 letter top-level part,
        // then an optional port of up to five digits and an optional path.
        PATTERN_URL = Pattern.compile("(http://|https://)?(((2(5[0-5]|[0-4]\\d))|[0-1]?\\d{1,2})(\\.((2(5[0-5]|[0-4]\\d))|[0-1]?\\d{1,2})){3}|([a-zA-Z_0-9]+\\.)+([a-zA-Z]{2,6}))(:[0-9]{1,5})?(/[[\\u4E00-\\u9FA5][a-zA-Z_0-9]-./?%&=#]*)?");
        // Only runs of five or more digits count, so "1234" stays plain text and "12345" becomes a
        // link.
        PATTERN_NUMBER = Pattern.compile("\\d{5,}");
    }

    public static void addLink(@NonNull TextView textView, int flags,
                               @Nullable final OnLinkClickListener listener) {
        // The text is copied into a SpannableString, linked, and then set back, because the spans
        // must be attached to a Spannable before the view displays it.
        SpannableString spannable = SpannableString.valueOf(textView.getText());
        addLink(spannable, flags, listener);
        textView.setText(spannable);
    }

    public static void addLink(@NonNull Spannable spannable, int flags,
                               @Nullable final OnLinkClickListener listener) {
        if ((flags & TYPE_EMAIL) != 0) {
            addLink(spannable, TYPE_EMAIL, PATTERN_EMAIL, listener);
        }
        if ((flags & TYPE_URL) != 0) {
            addLink(spannable, TYPE_URL, PATTERN_URL, listener);
        }
        if ((flags & TYPE_NUMBER) != 0) {
            addLink(spannable, TYPE_NUMBER, PATTERN_NUMBER, listener);
        }
    }

    private static void addLink(@NonNull Spannable spannable, int type,
                                @NonNull Pattern pattern,
                                @Nullable final OnLinkClickListener listener) {
        Matcher matcher = pattern.matcher(spannable);
        // getSpans returns the spans overlapping the match, so a match that only partly overlaps
        // an existing link is skipped as well.
        while (matcher.find()) {
            String url = matcher.group();
            // skip ranges that already carry a clickable span
            ClickableSpan[] spans = spannable.getSpans(matcher.start(), matcher.end(), ClickableSpan.class);
            if (spans != null && spans.length > 0) {
                continue;
            }
            // SPAN_INCLUSIVE_INCLUSIVE makes the span grow over text that is inserted at either
            // edge of the match.
            spannable.setSpan(new SelectableLinkSpan(type, url) {
                @Override
                protected void onClick(@NonNull View view, boolean inLongClick) {
                    // A release that ends a long press still fires the span's click. Checking the
                    // flag keeps such a release from opening the link.
                    if (!inLongClick && null != listener) {
                        listener.onLinkClick(view, this);
                    }
                }
            }, matcher.start(), matcher.end(),
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        }
    }

    public interface OnLinkClickListener {
        void onLinkClick(@NonNull View view, @NonNull SelectableLinkSpan linkSpan);
    }
}
