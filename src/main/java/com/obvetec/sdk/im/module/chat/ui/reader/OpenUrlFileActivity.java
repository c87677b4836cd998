/*
 * Shows a file known only by its URL, with the name and size passed as extras. DownloadEtagManager
 * turns the URL into an etag, which keys the download state, the downloaded copy and the listener
 * callbacks. The action button either starts the download or opens the downloaded copy, in the app
 * through preOpen or in another app. The download listener, registered in onCreate and removed in
 * onDestroy, updates the button label.
 */
package com.obvetec.sdk.im.module.chat.ui.reader;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.obvetec.sdk.base.widget.utils.TipHelper;
import com.obvetec.sdk.im.R;
import com.obvetec.sdk.im.module.chat.download.DownloadEtagManager;

import java.io.File;

public class OpenUrlFileActivity extends AbstractOpenFileActivity {

    private String url;
    private String mEtag;
    private String fileName;

    public static void redirect(Context context, final String url, final String fileName, final long fileSize) {
        Intent intent = new Intent(context, OpenUrlFileActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("fileName", fileName);
        intent.putExtra("fileSize", fileSize);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();

        fileName = intent.getStringExtra("fileName");
        url = intent.getStringExtra("url");

        // Without an etag or URL the file cannot be fetched, so the button is disabled and marked
        // invalid. onCreate then returns before the name, size and listener are set up.
        mEtag = DownloadEtagManager.getEtag(url);
        if (TextUtils.isEmpty(mEtag) || TextUtils.isEmpty(url)) {
            setActionButtonEnable(false);
            setActionButtonText(getString(R.string.im_sdk_button_invalidate_file));
            return;
        }

        setFileName(fileName);
        // A missing size extra reads as -1, which setFileSize shows as an empty label.
        setFileSize(intent.getLongExtra("fileSize", -1));

        if (DownloadEtagManager.getInstance().isDownloading(mEtag)) {
            // Shows a progress of 0 until the listener reports the real value.
            setActionButtonText(getString(R.string.im_sdk_button_format_downloading, 0));
            setActionButtonEnable(false);
        } else {
            File downloadFile = DownloadEtagManager.getDownloadFile(mEtag, fileName);
            if (downloadFile == null) {
                setActionButtonText(getString(R.string.im_sdk_button_download));
                setActionButtonEnable(true);
            } else {
                // A file that is already downloaded is previewed right away.
                preOpen();
            }
        }

        DownloadEtagManager.getInstance().registerDownloadListener(onDownloadListener);
    }

    private void preOpen() {
        File downloadFile = DownloadEtagManager.getDownloadFile(mEtag, fileName);
        if (downloadFile != null) {
            preOpen(downloadFile, fileName);
        }
    }

    @Override
    protected void onActionButtonClick() {

        // A downloaded copy opens in the app or, if preOpen declines, in another app. Otherwise a
        // download starts and the listener tracks it.
        File downloadFile = DownloadEtagManager.getDownloadFile(mEtag, fileName);
        if (downloadFile != null) {
            if (!preOpen(downloadFile, fileName)) {
                openFileFromEx(downloadFile);
            }
        } else {
            DownloadEtagManager.getInstance().download(url, mEtag, fileName);
        }
    }

    @Override
    protected void openByOtherAppAction() {
        File downloadFile = DownloadEtagManager.getDownloadFile(mEtag, fileName);
        if (downloadFile != null) {
            openFileFromEx(downloadFile);
        } else {
            TipHelper.showToast(getString(R.string.im_sdk_toast_file_no_download));
        }
    }

    @Override
    protected void onSaveFileClick() {
        File downloadFile = DownloadEtagManager.getDownloadFile(mEtag, fileName);

        saveToLocalAction(downloadFile, fileName);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DownloadEtagManager.getInstance().unregisterDownloadListener(onDownloadListener);
    }

    /**
     * Each callback ignores other etags. onComplete only relabels the button to "open"; the
     * preview happens on the next click, through onActionButtonClick.
     */
    private final DownloadEtagManager.OnDownloadListener onDownloadListener = new DownloadEtagManager.OnDownloadListener() {
        @Override
        public void onDownloading(String etag, int progress) {
            if (TextUtils.equals(etag, mEtag)) {
                setActionButtonText(getString(R.string.im_sdk_button_format_downloading, progress));
                setActionButtonEnable(false);
            }
        }

        @Override
        public void onError(String etag) {
            if (TextUtils.equals(etag, mEtag)) {
                setActionButtonText(getString(R.string.im_sdk_button_download_error));
                setActionButtonEnable(true);
            }
        }

        @Override
        public void onComplete(String etag) {
            if (TextUtils.equals(etag, mEtag)) {
                setActionButtonText(getString(R.string.im_sdk_button_open_file));
                setActionButtonEnable(true);
            }
        }
    };
}
