/*
 * Supplies the contact-card view type and builds a ContactCardMessageView from the given context
 * alone; the parent layout is ignored, and the SDKMessageViewTemplate base binds each message and
 * its display time to that view.
 */
package com.obvetec.sdk.im.module.chat.ui.chat.view.template;

import android.content.Context;
import android.view.ViewGroup;

import com.obvetec.sdk.im.core.code.ChatMessageType;
import com.obvetec.sdk.im.module.chat.ui.chat.view.message.ContactCardMessageView;

/**
 * <pre>
 *      desc  :    联系人名片消息渲染模板
 * </pre>
 */
public class ContactCardMessageViewTemplate extends SDKMessageViewTemplate<ContactCardMessageView> {
    public ContactCardMessageViewTemplate() {
    }


    @Override
    public int getViewType() {
        return ChatMessageType.CONTACT_CARD;
    }


    @Override
    public ContactCardMessageView createTemplateView(Context of, ViewGroup layout) {
        return new ContactCardMessageView(of);
    }
}
