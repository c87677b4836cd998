/*
 * Shows the file attached to one chat message, identified by the "chat_msg_id" extra. On create,
 * the message is read from the local database on an IO thread. Back on the main thread, the file
 * record and name then set the action button, try an in-app preview and fill the name and size
 * labels; if no message is found, the screen closes. The button follows DownloadMessageManager's
 * status codes, refreshed by a one-second polling Handler during a download and by the listener's
 * download events. The same listener closes the screen when the message is recalled or deleted,
 * and onDestroy removes it, cancels the load and stops the polling.
 */
package com.obvetec.sdk.im.module.chat.ui.reader;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.obvetec.sdk.base.rx.CombineDispose;
import com.obvetec.sdk.base.widget.utils.TipHelper;
import com.obvetec.sdk.im.R;
import com.obvetec.sdk.im.core.utils.EmptySingleObserver;
import com.obvetec.sdk.im.database.LocalDBManager;
import com.obvetec.sdk.im.database.po.ChatMessageV2PO;
import com.obvetec.sdk.im.database.po.FilePO;
import com.obvetec.sdk.im.database.po.MessageStatus;
import com.obvetec.sdk.im.module.chat.message.ChatMessageManager;
import com.obvetec.sdk.im.module.chat.message.download.DownloadMessageManager;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;

public class OpenMessageFileActivity extends AbstractOpenFileActivity {

    private String mMsgId;
    /**
     * Filled by initLoadData on the IO thread and read on the main thread only after its success
     * callback. It is null until then, which is why the click handler and the listener check it.
     */
    private FilePO mFilePO;
    private String fileName;

    private CombineDispose combineDispose = new CombineDispose();
    /**
     * Created the first time it is needed in ensureActionButton; its callback runs
     * ensureActionButton again, which forms the progress polling loop.
     */
    private Handler queryFileProgressHandler;

    /**
     * An empty or null msgId is left out of the intent, so initLoadData finds no message and the
     * screen finishes.
     */
    public static void redirectToMsg(Context context, final String msgId, final int chatType, final String chatId) {
        Intent intent = new Intent(context, OpenMessageFileActivity.class);
        if (!TextUtils.isEmpty(msgId)) {
            intent.putExtra("chat_msg_id", msgId);
        }

        intent.putExtra("chat_id", chatId);
        intent.putExtra("chat_type", chatType);
        intent.putExtra("open_type", 1);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        mMsgId = intent.getStringExtra("chat_msg_id");

        // Registered before the load starts. Download events that arrive before mFilePO is set are
        // ignored, but recall and delete events still close the screen.
        ChatMessageManager.getInstance().addOnMessageListener(onMessageListener);

        initLoadData();
    }

    private void initLoadData() {
        // The message text is used as the file name. Nothing is emitted once the load is disposed,
        // so a query that finishes after onDestroy reports nothing. A missing message or file
        // record becomes an error carrying the "file not exist" text.
        Single.<Boolean>create(emitter -> {
            if (!TextUtils.isEmpty(mMsgId)) {
                ChatMessageV2PO messageV2PO = LocalDBManager.getInstance(getApplicationContext()).chatMessageV2Dao().getChatMessageByMsgId(mMsgId);
                if (messageV2PO != null) {
                    mFilePO = messageV2PO.getFilePO();
                    fileName = messageV2PO.getText();
                }
            }
            if (!emitter.isDisposed()) {
                if (mFilePO != null) {
                    emitter.onSuccess(true);
                } else {
                    emitter.onError(new Throwable(getString(R.string.im_sdk_toast_file_not_exist)));
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new EmptySingleObserver<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        super.onSubscribe(d);
                        // Stored under a key so that disposeAll in onDestroy cancels a query that
                        // is still running.
                        combineDispose.addDispose("initLoadData", d);
                    }

                    @Override
                    public void onSuccess(Boolean aBoolean) {
                        // The button state is set before preOpen, so the label is right even when
                        // the file cannot be previewed; setFileName runs after preOpen and sets
                        // the title again.
                        ensureActionButton();

                        preOpen();
                        setFileName(fileName);
                        setFileSize(mFilePO.getSize());
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // With no file record there is nothing to show, so the screen closes.
                        finish();
                    }
                });
    }

    @Override
    protected void onActionButtonClick() {
        if (mFilePO == null) {
            return;
        }

        if (!TextUtils.isEmpty(mFilePO.getLocalPath())) {
            openFile();
            return;
        }

        DownloadMessageManager downloadMessageManager = DownloadMessageManager.getInstance(this);
        int status = downloadMessageManager.getDownloadMessageStatus(mMsgId, mFilePO);
        // 0: not downloaded, 2: download failed, 3: downloaded
        if (status == 0 || status == 2) {
            downloadMessageManager.downloadFileMessage(mMsgId, mFilePO);
        } else if (status == 3) {
            openFile();
        }
    }

    @Override
    protected void openByOtherAppAction() {
        String localPath = mFilePO.getLocalPath();
        if (!TextUtils.isEmpty(localPath)) {
            File file = new File(localPath);
            if (file.exists()) {
                openFileFromEx(file);
                return;
            } else {
                TipHelper.showToast(getString(R.string.im_sdk_toast_file_not_exist));
                return;
            }
        }

        DownloadMessageManager downloadMessageManager = DownloadMessageManager.getInstance(getApplicationContext());
        File downloadFile = downloadMessageManager.getDownloadFile(mFilePO);
        if (downloadFile != null) {
            openFileFromEx(downloadFile);
        } else {
            TipHelper.showToast(getString(R.string.im_sdk_toast_file_no_download));
        }
    }

    @Override
    protected void onSaveFileClick() {
        // 保存文件到本地
        File downloadFile = null;
        String localPath = mFilePO.getLocalPath();
        if (!TextUtils.isEmpty(localPath)) {
            downloadFile = new File(localPath);
            if (!downloadFile.exists()) {
                DownloadMessageManager downloadMessageManager = DownloadMessageManager.getInstance(getApplicationContext());
                downloadFile = downloadMessageManager.getDownloadFile(mFilePO);
            }
        } else {
            DownloadMessageManager downloadMessageManager = DownloadMessageManager.getInstance(getApplicationContext());
            downloadFile = downloadMessageManager.getDownloadFile(mFilePO);
        }

        saveToLocalAction(downloadFile, fileName);

    }

    /**
     * Maps the file's state to the button. A local path means "open" and stops polling. Otherwise
     * status 1 shows progress, disables the button and runs this method again after 1000 ms.
     * Status 2 shows the error label, 3 "open" and 0 "download", all enabled, while any other
     * value marks the file invalid and disables the button. Leaving status 1 clears any queued
     * poll messages, which ends the loop.
     */
    private void ensureActionButton() {
        if (!TextUtils.isEmpty(mFilePO.getLocalPath())) {
            if (queryFileProgressHandler != null) {
                queryFileProgressHandler.removeCallbacksAndMessages(null);
            }
            setActionButtonText(getString(R.string.im_sdk_button_open_file));
            setActionButtonEnable(true);
        } else {
            DownloadMessageManager downloadMessageManager = DownloadMessageManager.getInstance(this);
            int status = downloadMessageManager.getDownloadMessageStatus(mMsgId, mFilePO);
            // 1: downloading, poll the progress every second
            if (status == 1) {
                // The value from getDownloadMessageProgress fills the format string, so 45 shows
                // as the downloading text with 45.
                setActionButtonText(getString(R.string.im_sdk_button_format_downloading, downloadMessageManager.getDownloadMessageProgress(mMsgId)));
                setActionButtonEnable(false);

                if (queryFileProgressHandler == null) {
                    // Bound to the main looper because ensureActionButton updates views; returning
                    // true marks the message as handled.
                    queryFileProgressHandler = new Handler(Looper.getMainLooper(), message -> {
                        ensureActionButton();
                        return true;
                    });
                }
                queryFileProgressHandler.sendEmptyMessageDelayed(1, 1000);
            } else {
                if (queryFileProgressHandler != null) {
                    queryFileProgressHandler.removeCallbacksAndMessages(null);
                }
                if (status == 2) {
                    setActionButtonText(getString(R.string.im_sdk_button_download_error));
                    setActionButtonEnable(true);
                } else if (status == 3) {
                    setActionButtonText(getString(R.string.im_sdk_button_open_file));
                    setActionButtonEnable(true);
                } else if (status == 0) {
                    setActionButtonText(getString(R.string.im_sdk_button_download));
                    setActionButtonEnable(true);
                } else {
                    setActionButtonText(getString(R.string.im_sdk_button_invalidate_file));
                    setActionButtonEnable(false);
                }
            }
        }
    }

    /**
     * Only previews. An unsupported type or a missing file leaves the info panel and button as
     * they are, with no fallback to another app.
     */
    private void preOpen() {
        String localPath = mFilePO.getLocalPath();
        if (!TextUtils.isEmpty(localPath)) {
            File file = new File(localPath);
            if (file.exists()) {
                preOpen(file, fileName);
            }
        } else {
            DownloadMessageManager downloadMessageManager = DownloadMessageManager.getInstance(this);
            File downloadFile = downloadMessageManager.getDownloadFile(mFilePO);
            if (downloadFile != null) {
                preOpen(downloadFile, fileName);
            }
        }
    }


    /**
     * Tries the in-app preview first and uses another app when preOpen declines. A local path
     * whose file is missing shows a toast; with no local path and no downloaded copy, nothing
     * happens.
     */
    private void openFile() {
        String localPath = mFilePO.getLocalPath();
        if (!TextUtils.isEmpty(localPath)) {
            File file = new File(localPath);
            if (file.exists()) {
                if (!preOpen(file, fileName)) {
                    openFileFromEx(file);
                }
                return;
            } else {
                TipHelper.showToast(getString(R.string.im_sdk_toast_file_not_exist));
                return;
            }
        }

        DownloadMessageManager downloadMessageManager = DownloadMessageManager.getInstance(this);
        File downloadFile = downloadMessageManager.getDownloadFile(mFilePO);
        if (downloadFile != null) {
            if (!preOpen(downloadFile, fileName)) {
                openFileFromEx(downloadFile);
            }
        }
    }

    private final ChatMessageManager.OnMessageListener onMessageListener = new ChatMessageManager.OnMessageListener() {
        @Override
        public void onMessageChanged(ChatMessageV2PO chatMessageV2PO) {
            // Runs for every changed message, so events for other messages are skipped.
            if (TextUtils.equals(chatMessageV2PO.getMsgId(), mMsgId)) {
                MessageStatus currentStatus = chatMessageV2PO.getStatus();
                // A recall is announced with a toast before closing; a delete closes without one.
                if (currentStatus.isRecall()) {
                    TipHelper.showToast(getString(R.string.im_sdk_toast_message_recall));
                    finish();
                } else if (currentStatus.isDelete()) {
                    finish();
                }
            }
        }

        @Override
        public void onMessageDownloadChanged(String msgId) {
            // mFilePO is checked because ensureActionButton dereferences it and events may arrive
            // before the load finishes.
            if (TextUtils.equals(msgId, mMsgId) && mFilePO != null) {
                ensureActionButton();
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Cancels a running load, drops any queued poll so no view update runs after destroy, and
        // removes the listener added in onCreate.
        super.onDestroy();
        combineDispose.disposeAll();
        if (queryFileProgressHandler != null) {
            queryFileProgressHandler.removeCallbacksAndMessages(null);
        }
        ChatMessageManager.getInstance().removeOnMessageListener(onMessageListener);
    }
}
