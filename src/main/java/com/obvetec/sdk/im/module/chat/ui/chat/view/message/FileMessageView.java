/*
 * Shows a file message as its name plus a status line built from the file size and the upload,
 * send or download state. updateMessageContent sets the name and calls the private
 * updateMessageStatus, which reads the bound message again through getChatMessageInfo and writes
 * the size line. While an upload or download is in progress, that method posts a delayed message
 * to progressHandler, whose callback calls it again. The line therefore refreshes once a second
 * until the state changes, and pending messages are dropped on rebinding and on detach.
 */
package com.obvetec.sdk.im.module.chat.ui.chat.view.message;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.obvetec.sdk.im.R;
import com.obvetec.sdk.im.common.utils.FormatUtils;
import com.obvetec.sdk.im.database.po.ChatMessageV2PO;
import com.obvetec.sdk.im.database.po.FilePO;
import com.obvetec.sdk.im.database.po.MessageStatus;
import com.obvetec.sdk.im.module.chat.message.download.DownloadMessageManager;
import com.obvetec.sdk.im.module.chat.message.upload.UploadMessageManager;

/**
 * 文件消息View
 */
public class FileMessageView extends BaseMessageView {

    protected TextView fileNameTextView;
    protected TextView fileSizeTextView;

    /**
     * Any message on this main-thread handler refreshes the status line. The only messages sent to
     * it are the one-second delayed ticks from updateMessageStatus().
     */
    private Handler progressHandler = new Handler(Looper.getMainLooper(), msg -> {
        updateMessageStatus();
        return true;
    });

    public FileMessageView(Context context) {
        super(context);
    }

    @Override
    public View createContentView() {
        View view = inflateContent(R.layout.im_sdk_item_chat_message_file);
        fileNameTextView = view.findViewById(R.id.fileNameTextView);
        fileSizeTextView = view.findViewById(R.id.fileSizeTextView);
        return view;
    }

    /**
     * The flag is cleared before the inherited update runs, so that update sees it off. The
     * private updateMessageStatus turns it back on only for send failures and upload failures.
     */
    @Override
    public void updateMessageStatus(ChatMessageV2PO chatMessageInfo) {
        setAllowShowMessageStatus(false);
        super.updateMessageStatus(chatMessageInfo);
    }

    @Override
    public void updateMessageContent(ChatMessageV2PO chatMessageInfo) {
        super.updateMessageContent(chatMessageInfo);
        FilePO filePO = chatMessageInfo.getFilePO();
        // Without file data, only the invalid-file text is shown, and the method returns before
        // setting the name or touching the handler.
        if (filePO == null) {
            fileSizeTextView.setText(getContext().getString(R.string.im_sdk_message_status_file_invalidate));
            return;
        }
        fileNameTextView.setText(chatMessageInfo.getText());
        // Removing queued ticks first keeps at most one refresh chain per view; otherwise each
        // rebinding during a transfer would start another one-second loop.
        progressHandler.removeCallbacksAndMessages(null);
        updateMessageStatus();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the refresh chain once the view leaves the window, so no tick updates a detached
        // row.
        progressHandler.removeCallbacksAndMessages(null);
    }

    private void updateMessageStatus() {
        ChatMessageV2PO chatMessageInfo = getChatMessageInfo();
        // Checked here as well because this method also runs from handler ticks, not only from
        // updateMessageContent.
        FilePO filePO = chatMessageInfo.getFilePO();
        if (filePO == null) {
            fileSizeTextView.setText(getContext().getString(R.string.im_sdk_message_status_file_invalidate));
            return;
        }
        StringBuffer buffer = new StringBuffer();
        // The line always starts with the formatted size, and each branch below may append a slash
        // and a status. For example, an upload at 45 gives the size, a slash, the uploading label,
        // then 45%.
        buffer.append(FormatUtils.formatByte(filePO.getSize()));
        MessageStatus messageStatus = chatMessageInfo.getStatus();
        if (messageStatus.isUploading()){
            buffer.append("/");
            buffer.append(getContext().getString(R.string.im_sdk_message_status_uploading));
            buffer.append(UploadMessageManager.getInstance().getUploadProgress(chatMessageInfo.getMsgId()));
            buffer.append("%");
            // Schedules the next refresh in 1000 ms; that tick re-reads the progress from
            // UploadMessageManager by message id.
            progressHandler.sendEmptyMessageDelayed(0,1000);
        }else if (messageStatus.isSendFail()){
            // Both failure branches mark the content as failed and re-enable the status display
            // that the public updateMessageStatus override cleared.
            mContentView.showSendErrorStatus();
            buffer.append("/");
            buffer.append(getContext().getString(R.string.im_sdk_message_status_send_error));
            setAllowShowMessageStatus(true);
        }else if (messageStatus.isUploadingFail()){
            mContentView.showSendErrorStatus();
            buffer.append("/");
            buffer.append(getContext().getString(R.string.im_sdk_message_status_upload_error));
            setAllowShowMessageStatus(true);
        }else if (messageStatus.isReceive()){
            // A non-empty local path skips the download query and uses getMessageStatusText
            // instead.
            if (!TextUtils.isEmpty(filePO.getLocalPath())){
                String messageStatusText = getMessageStatusText(chatMessageInfo);
                if (!TextUtils.isEmpty(messageStatusText)){
                    buffer.append("/");
                    buffer.append(messageStatusText);
                }
            }else {
                // download status: 0 not started, 1 downloading, 2 error, 3 completed, -1 file invalid
                int downloadMessageStatus = DownloadMessageManager.getInstance(getContext()).getDownloadMessageStatus(chatMessageInfo);
                // Download progress is polled the same way as upload progress, once a second while
                // the status stays at 1.
                if (downloadMessageStatus == 1) {
                    buffer.append("/");
                    buffer.append(getContext().getString(R.string.im_sdk_message_status_downloading));
                    buffer.append(DownloadMessageManager.getInstance(getContext()).getDownloadMessageProgress(chatMessageInfo));
                    buffer.append("%");
                    progressHandler.sendEmptyMessageDelayed(0,1000);
                }else if (downloadMessageStatus == 0){
                    buffer.append("/");
                    buffer.append(getContext().getString(R.string.im_sdk_message_status_no_download));
                }else if (downloadMessageStatus == 3){
                    buffer.append("/");
                    buffer.append(getContext().getString(R.string.im_sdk_message_status_downloaded));
                }else if (downloadMessageStatus == 2){
                    buffer.append("/");
                    buffer.append(getContext().getString(R.string.im_sdk_message_status_download_error));
                }else if (downloadMessageStatus == -1){
                    buffer.append("/");
                    buffer.append(getContext().getString(R.string.im_sdk_message_status_file_invalidate));
                }
            }
        }else if (messageStatus.isArrive()){
            if (!TextUtils.isEmpty(filePO.getLocalPath())){
                String messageStatusText = getMessageStatusText(chatMessageInfo);
                if (!TextUtils.isEmpty(messageStatusText)){
                    buffer.append("/");
                    buffer.append(messageStatusText);
                }
            }else {
                // Unlike the received branch, not-started and completed downloads here fall
                // through to the generic status text instead of getting their own labels.
                int downloadMessageStatus = DownloadMessageManager.getInstance(getContext()).getDownloadMessageStatus(chatMessageInfo);
                if (downloadMessageStatus == 1) {
                    buffer.append("/");
                    buffer.append(getContext().getString(R.string.im_sdk_message_status_downloading));
                    buffer.append(DownloadMessageManager.getInstance(getContext()).getDownloadMessageProgress(chatMessageInfo));
                    buffer.append("%");
                    progressHandler.sendEmptyMessageDelayed(0,1000);
                }else if (downloadMessageStatus == 2){
                    buffer.append("/");
                    buffer.append(getContext().getString(R.string.im_sdk_message_status_download_error));
                }else if (downloadMessageStatus == -1){
                    buffer.append("/");
                    buffer.append(getContext().getString(R.string.im_sdk_message_status_file_invalidate));
                }else {
                    String messageStatusText = getMessageStatusText(chatMessageInfo);
                    if (!TextUtils.isEmpty(messageStatusText)){
                        buffer.append("/");
                        buffer.append(messageStatusText);
                    }
                }
            }
        }else {
            // All other states show the size followed by the generic status text, or the size
            // alone when that text is empty.
            String messageStatusText = getMessageStatusText(chatMessageInfo);
            if (!TextUtils.isEmpty(messageStatusText)){
                buffer.append("/");
                buffer.append(messageStatusText);
            }
        }
        fileSizeTextView.setText(buffer);
    }
}
