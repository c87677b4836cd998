package com.obvetec.sdk.im.module.chat.widget.text;

/**
 * A link found in message text. The type is one of SelectableLinkify's TYPE_NUMBER, TYPE_URL and
 * TYPE_EMAIL, and the match is the linked text itself.
 */
public class SelectableLinkSpan extends SelectableClickableSpan {

    private final int type;
    private final String match;

    public SelectableLinkSpan(int type, String match) {
        this.type = type;
        this.match = match;
    }

    public int getType() {
        return type;
    }

    public String getMatch() {
        return match;
    }
}
