/*
 * Builds file message views and wires each one's content tap to open the file screen for the
 * message it currently shows. The click handler reads the message from the view at tap time, not
 * at creation, so a recycled view opens whatever message was last rendered into it. Before
 * opening, it asks the download manager for the message's status and does nothing when that status
 * is -1.
 */
package com.obvetec.sdk.im.module.chat.ui.chat.view.template;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.obvetec.sdk.base.widget.OnIntervalClickListener;
import com.obvetec.sdk.im.core.code.ChatMessageType;
import com.obvetec.sdk.im.database.po.ChatMessageV2PO;
import com.obvetec.sdk.im.module.chat.message.download.DownloadMessageManager;
import com.obvetec.sdk.im.module.chat.ui.chat.view.message.FileMessageView;
import com.obvetec.sdk.im.module.chat.ui.reader.OpenMessageFileActivity;

/**
 * <pre>
 *      desc  :    文件消息渲染模板
 * </pre>
 */
public class FileMessageViewTemplate extends SDKMessageViewTemplate<FileMessageView> {
    public FileMessageViewTemplate() {
    }


    @Override
    public int getViewType() {
        return ChatMessageType.FILE;
    }


    @Override
    public FileMessageView createTemplateView(Context context, ViewGroup layout) {
        FileMessageView fileMessageView = new FileMessageView(context);

        fileMessageView.setOnContentClickListener(new OnIntervalClickListener() {
            @Override
            public void doClick(View view) {
                ChatMessageV2PO chatMessage = fileMessageView.getChatMessageInfo();

                int status = DownloadMessageManager.getInstance(context)
                                                   .getDownloadMessageStatus(chatMessage.getMsgId(), chatMessage.getFilePO());
                // Only -1 stops the tap; every other status falls through to open the file screen.
                switch (status) {
                    case -1:
                        return;
                    default:

                        break;
                }

                OpenMessageFileActivity.redirectToMsg(view.getContext(), chatMessage.getMsgId(), chatMessage.getChatType(),
                                                      chatMessage.getChatId());
            }
        });

        return fileMessageView;
    }
}
