/*
 * Builds two kinds of chat UI. The first is a delete-confirmation dialog: on confirm it runs the
 * message deletion task behind a progress dialog, notifies message listeners of each returned
 * message, and reports success or failure to a ChatConfirmDialogCallback. The second is a bottom
 * menu for a tapped link span, offering a call or browser action plus copy. One lazily created
 * shared instance holds the current delete dialog, so a new request dismisses one still showing.
 * showTextMatchMenu is static and opens over the current activity from MyActivityManager.
 */
package com.obvetec.sdk.im.module.chat.ui.chat.helper;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.obvetec.sdk.base.MyActivityManager;
import com.obvetec.sdk.base.rx.OnBaseTaskListener;
import com.obvetec.sdk.base.rx.task.ControllerTaskFactory;
import com.obvetec.sdk.base.utils.ClipboardUtils;
import com.obvetec.sdk.base.widget.OnIntervalClickListener;
import com.obvetec.sdk.base.widget.dialog.CustomerDialog;
import com.obvetec.sdk.base.widget.utils.TipHelper;
import com.obvetec.sdk.im.common.utils.IntentUtils;
import com.obvetec.sdk.im.database.po.ChatMessageV2PO;
import com.obvetec.sdk.im.module.chat.message.ChatMessageManager;
import com.obvetec.sdk.im.module.chat.message.MessageListenerProvider;
import com.obvetec.sdk.im.module.chat.widget.BottomMenuBuilder;
import com.obvetec.sdk.im.module.chat.widget.text.SelectableLinkSpan;

import java.util.ArrayList;
import java.util.List;

public class ChatDialogFactory {
    /**
     * The shared instance; created once by getInstance and reused afterwards.
     */
    private static ChatDialogFactory mChatDialogFactory;
    /**
     * The delete dialog currently open, or null once either of its buttons has been pressed; kept
     * so a later request can close an earlier dialog first.
     */
    private CustomerDialog mDeleteCustomerDialog;

    /**
     * The synchronized block with a second null check stops two threads that both saw null from
     * each creating their own instance.
     */
    public static ChatDialogFactory getInstance() {
        if (mChatDialogFactory == null) {
            synchronized (ChatDialogFactory.class) {
                if (mChatDialogFactory == null) {
                    mChatDialogFactory = new ChatDialogFactory();
                }
            }
        }
        return mChatDialogFactory;
    }

    public void createMsgDeleteDialog(final AppCompatActivity activity, final ArrayList<String> msgIdList, ChatConfirmDialogCallback callback) {
        // A dialog still showing from an earlier request is dismissed, so at most one delete
        // dialog is open at a time.
        if (mDeleteCustomerDialog != null && mDeleteCustomerDialog.isShowing()) {
            mDeleteCustomerDialog.dismiss();
        }

        mDeleteCustomerDialog = new CustomerDialog(activity);
        // Made non-cancelable so the user has to answer with one of the two buttons below.
        mDeleteCustomerDialog.setCancelable(false);
        mDeleteCustomerDialog.setMessage("确认删除？");
        mDeleteCustomerDialog.setPositiveButton("确定", new OnIntervalClickListener() {
            @Override
            public void doClick(View v) {
                // The field is cleared before deleting; the callback only hears the outcome
                // through doDeleteSelectMessage.
                mDeleteCustomerDialog = null;
                doDeleteSelectMessage(activity, msgIdList, callback);
            }
        });
        mDeleteCustomerDialog.setNegativeButton("取消", new OnIntervalClickListener() {
            @Override
            public void doClick(View v) {
                // Cancel only clears the field and never calls the callback, so the caller gets no
                // result when the user declines.
                mDeleteCustomerDialog = null;
            }
        });
        mDeleteCustomerDialog.show();
    }
    /**
     * 多选删除消息
     */
    public void doDeleteSelectMessage(final AppCompatActivity activity, ArrayList msgIdList, ChatConfirmDialogCallback chatDialogCallback) {
        // The deletion runs as a task bound to the activity. onStart shows a blocking progress
        // dialog, and both onNext and onError dismiss it. The callback may be null, and it
        // receives true after the returned messages have been announced, or false on error.
        ControllerTaskFactory.create(activity, ChatMessageManager.getInstance().deleteMessage(msgIdList)).execute(new OnBaseTaskListener<List<ChatMessageV2PO>, Throwable>() {
            @Override
            public void onStart() {
                TipHelper.showProgressDialog(activity, "加载中", false);
            }

            @Override
            public void onNext(List<ChatMessageV2PO> chatMessageV2POS) {
                TipHelper.dismissProgressDialog();
                // A null result list still counts as success: no listener is notified, but the
                // callback still gets true.
                if (chatMessageV2POS != null) {
                    for (ChatMessageV2PO chatMessageV2PO : chatMessageV2POS) {
                        // Each deleted message is announced as changed so other views showing it
                        // can refresh.
                        MessageListenerProvider.getInstance().notifyMessageChanged(chatMessageV2PO);
                    }
                }
                if (chatDialogCallback != null) {
                    chatDialogCallback.onResponseResult(true);
                }
            }

            @Override
            public void onError(Throwable throwable) {
                TipHelper.dismissProgressDialog();
                if (chatDialogCallback != null) {
                    chatDialogCallback.onResponseResult(false);
                }
            }
        });
    }
    /**
     * Menu items depend on the span type. Type 1 adds a dial action and type 2 a browser action,
     * both using the matched text. Any other type gets only copy. For example, a type 2 span shows
     * the browser item and then copy.
     */
    public static void showTextMatchMenu(SelectableLinkSpan linkSpan) {
        MyActivityManager.getInstance();
        BottomMenuBuilder builder = BottomMenuBuilder.newBuilder(MyActivityManager.getCurrentActivity());
        switch (linkSpan.getType()) {
            // phone number
            case 1:
                builder.addMenu("呼叫", new OnIntervalClickListener() {
                    @Override
                    public void doClick(View v) {
                        IntentUtils.dialPhone(linkSpan.getMatch());
                    }
                });
                break;
            // web link
            case 2:
                builder.addMenu("浏览器打开", new OnIntervalClickListener() {
                    @Override
                    public void doClick(View v) {
                        IntentUtils.browser(linkSpan.getMatch());
                    }
                });
                break;
        }
        // Copy is added for every span type after any type-specific item, so it is always the last
        // entry.
        builder.addMenu("复制", new OnIntervalClickListener() {
            @Override
            public void doClick(View v) {
                ClipboardUtils.clipData(linkSpan.getMatch());
                TipHelper.showToast("复制成功");
            }
        });
        builder.show();
    }

}
