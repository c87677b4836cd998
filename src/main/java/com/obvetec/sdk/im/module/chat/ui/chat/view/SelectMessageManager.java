/*
 * Answers whether the message with the given id is currently selected.
 */
package com.obvetec.sdk.im.module.chat.ui.chat.view;

public interface SelectMessageManager {
    boolean isSelectMessage(String id);
}
