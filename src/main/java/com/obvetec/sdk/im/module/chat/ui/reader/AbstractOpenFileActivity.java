/*
 * Shows one file in the app, laid out with a title bar that has a "more" menu, an info panel
 * holding the name, size and an action button, a zoomable image view, and a TbsReaderView that is
 * added in code below the title bar. Subclasses find the file and call preOpen, which switches the
 * screen to the image view or to the reader. When preOpen returns false, they fall back to
 * openFileFromEx, which hands the file to another app. The more menu and the action button call
 * hooks that do nothing here, so subclasses override them. Saving goes through saveToLocalAction,
 * and onDestroy disposes a save that has not finished.
 */
package com.obvetec.sdk.im.module.chat.ui.reader;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.FileProvider;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.obvetec.sdk.base.utils.Dimens;
import com.obvetec.sdk.base.widget.OnIntervalClickListener;
import com.obvetec.sdk.base.widget.titlebar.TitleBar;
import com.obvetec.sdk.base.widget.utils.TipHelper;
import com.obvetec.sdk.im.R;
import com.obvetec.sdk.im.common.configuration.UIConfig;
import com.obvetec.sdk.im.common.utils.FileUtils;
import com.obvetec.sdk.im.common.utils.FormatUtils;
import com.obvetec.sdk.im.core.utils.EmptySingleObserver;
import com.obvetec.sdk.im.module.chat.FileSaver;
import com.obvetec.sdk.im.module.chat.widget.BottomMenuBuilder;
import com.tencent.smtt.sdk.TbsReaderView;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.Disposable;

import java.io.File;

public abstract class AbstractOpenFileActivity extends AppCompatActivity implements TbsReaderView.ReaderCallback {

    private ConstraintLayout rootLayout;
    private TitleBar mTitleBar;

    private ConstraintLayout previewFileContainer;
    private TextView fileNameTextView;
    private TextView fileSizeTextView;
    private TextView actionButton;

    private SubsamplingScaleImageView largeImageView;

    /**
     * Created in initTBSReader rather than inflated from the layout, so it exists only once
     * onCreate has run, and both preOpen and onDestroy dereference it.
     */
    private TbsReaderView mTbsReaderView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every findViewById below depends on ids in this layout; an id missing from it leaves its
        // field null and fails at first use.
        setContentView(R.layout.im_sdk_activity_open_file);

        rootLayout = findViewById(R.id.root);
        mTitleBar = findViewById(R.id.sdk_titleBar);

        previewFileContainer = findViewById(R.id.previewFileContainer);
        fileNameTextView = findViewById(R.id.fileNameTextView);
        fileSizeTextView = findViewById(R.id.fileSizeTextView);

        actionButton = findViewById(R.id.actionButton);

        largeImageView = findViewById(R.id.largeImageView);

        UIConfig.initTitleBar(mTitleBar);

        // The menu view is a plain TextView built in code: a 15sp dark grey label with 10dp of
        // horizontal padding, spanning the full height of the title bar.
        TextView textView = new TextView(this);
        textView.setTextSize(15);
        textView.setTextColor(0xff333333);
        textView.setText(getString(R.string.im_sdk_menu_more));
        textView.setGravity(Gravity.CENTER);
        textView.setPadding(Dimens.dpToPx(getApplicationContext(), 10), 0,
                Dimens.dpToPx(getApplicationContext(), 10), 0);
        textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        actionButton.setOnClickListener(new OnIntervalClickListener() {
            @Override
            public void doClick(View v) {
                onActionButtonClick();
            }
        });

        mTitleBar.addMenu(mTitleBar.createMenu()
                .setView(textView)
                .setOnClickListener(new OnIntervalClickListener() {
                    @Override
                    public void doClick(View v) {
                        onMoreButtonClick();
                    }
                }));

        mTitleBar.setNavigateClickListener(new OnIntervalClickListener() {
            @Override
            public void doClick(View v) {
                onBackPressed();
            }
        });

        // Runs last because it needs rootLayout from above; a subclass that calls super.onCreate
        // first can rely on the reader existing afterwards.
        initTBSReader();
    }

    private void initTBSReader() {
        mTbsReaderView = new TbsReaderView(this, this);
        // A height of 0 in a ConstraintLayout means match constraints, so the reader spans the
        // full width and fills from the title bar's bottom to the parent's bottom.
        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, 0);
        params.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
        params.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;
        params.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
        params.topToBottom = R.id.sdk_titleBar;
        mTbsReaderView.setLayoutParams(params);

        rootLayout.addView(mTbsReaderView);
    }

    /**
     * Builds a new bottom menu on each tap with two entries, open with another app and save
     * locally, and each entry calls an overridable hook below.
     */
    protected void onMoreButtonClick() {
        BottomMenuBuilder builder = BottomMenuBuilder.newBuilder(this);
        builder.addMenu(getString(R.string.im_sdk_menu_other_app_open), new OnIntervalClickListener() {
            @Override
            public void doClick(View v) {
                openByOtherAppAction();
            }
        });
        builder.addMenu(getString(R.string.im_sdk_menu_save_file_local), new OnIntervalClickListener() {
            @Override
            public void doClick(View v) {
                onSaveFileClick();
            }
        });
        builder.show();

    }

    /**
     * Hook for the "open with another app" entry; subclasses resolve their file and pass it to
     * openFileFromEx.
     */
    protected void openByOtherAppAction() {

    }

    protected void onSaveFileClick() {
        // 保存文件到本地
    }

    /**
     * A null file, or one that does not exist yet, only shows the "not downloaded" toast.
     * Otherwise the Single from FileSaver.saveFile is observed on the main thread, so the toasts
     * run on the UI thread. Its Disposable stays in mSaveDisposable until success or error, so
     * onDestroy can cancel a save that is still running.
     */
    protected void saveToLocalAction(File downloadFile, String fileName) {
        if (downloadFile == null || !downloadFile.exists()) {
            TipHelper.showToast(getString(R.string.im_sdk_toast_file_no_download));
            return;
        }

        FileSaver.saveFile(this, downloadFile, fileName)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new EmptySingleObserver<File>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        mSaveDisposable = d;
                    }

                    @Override
                    public void onSuccess(File file) {
                        // The toast appends the saved file's name, so saving report.pdf shows the
                        // save message followed by "report.pdf".
                        TipHelper.showToast(getString(R.string.im_sdk_toast_save_file_to_local) + file.getName());
                        mSaveDisposable = null;
                    }

                    @Override
                    public void onError(Throwable e) {
                        TipHelper.showToast(getString(R.string.im_sdk_toast_save_fail));
                        TipHelper.dismissProgressDialog();
                        mSaveDisposable = null;
                    }
                });

    }

    protected void onActionButtonClick() {

    }

    protected void setActionButtonText(String actionText) {
        this.actionButton.setText(actionText);
    }

    protected void setActionButtonEnable(boolean enable) {
        this.actionButton.setEnabled(enable);
    }

    /**
     * A null name becomes an empty string, so both the info label and the title are cleared.
     */
    protected void setFileName(String fileName) {
        if (fileName == null) {
            fileName = "";
        }
        fileNameTextView.setText(fileName);

        mTitleBar.setTitleText(fileName);
    }

    /**
     * A negative size means the size is unknown. For example, -1, which OpenUrlFileActivity reads
     * when the intent has no size extra, clears the label. Zero and above are formatted by
     * FormatUtils.formatByte into the size string.
     */
    protected void setFileSize(long size) {
        if (size < 0) {
            fileSizeTextView.setText("");
        } else {
            fileSizeTextView.setText(getString(R.string.im_sdk_format_file_size, FormatUtils.formatByte(size)));
        }
    }

    /**
     * Returns true when the file is shown in the app. The suffixes jpg, png and jpeg go to the
     * zoomable image view. Any other suffix is offered to the TBS reader, which opens the file
     * only if it accepts that suffix. On false no view changes, so the caller chooses the
     * fallback.
     */
    protected boolean preOpen(File file, String fileName) {
        String ext = FileUtils.getFileSuffix(fileName);

        // The suffix is matched by exact string equality and is taken from fileName, not from the
        // file on disk.
        if ("jpg".equals(ext) || "png".equals(ext) || "jpeg".equals(ext)) {
            largeImageView.setImage(ImageSource.uri(Uri.fromFile(file)));

            mTitleBar.setTitleText(fileName);
            largeImageView.setVisibility(View.VISIBLE);
            previewFileContainer.setVisibility(View.GONE);
            mTbsReaderView.setVisibility(View.GONE);
            return true;
        }

        // The bundle carries the absolute path of the file to open and a temp directory path under
        // external storage.
        Bundle bundle = new Bundle();

        bundle.putString("filePath", file.getAbsolutePath());
        bundle.putString("tempPath", Environment.getExternalStorageDirectory() + "/" + "TbsReaderTemp");
        // The suffix is computed again here rather than reusing ext; a false result returns
        // without touching any view.
        boolean result = mTbsReaderView.preOpen(FileUtils.getFileSuffix(fileName), false);
        if (result) {//文件类型正确
            mTitleBar.setTitleText(fileName);
            previewFileContainer.setVisibility(View.GONE);
            mTbsReaderView.setVisibility(View.VISIBLE);
            mTbsReaderView.openFile(bundle);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Starts an ACTION_VIEW activity for the file, with a MIME type taken from its extension. For
     * example, a path ending in report.pdf gives the extension "pdf" and the type
     * "application/pdf", while an unknown extension leaves the type null. Any failure, including
     * having no app that can handle the intent, ends in the "no suitable app" toast.
     */
    protected void openFileFromEx(File file) {
        try {
            Uri uri = Uri.fromFile(file);
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Intent.ACTION_VIEW);
            String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                    MimeTypeMap.getFileExtensionFromUrl(uri.toString()));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//如果SDK版本>=24，即：Build.VERSION.SDK_INT >= 24
                // 设置intent的data和Type属性。
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                Uri fileUri;
                try {
                    // The authority is the app's package name plus ".provider". If no provider is
                    // declared with that authority, or the file lies outside its configured paths,
                    // getUriForFile throws and the toast is shown instead.
                    fileUri = FileProvider.getUriForFile(getApplicationContext(),
                            getApplication().getApplicationInfo().packageName + ".provider", file);
                } catch (Exception e) {
                    TipHelper.showToast(getString(R.string.im_sdk_toast_not_fit_application));
                    return;
                }

                intent.setDataAndType(fileUri, type);
            } else {//7.0以下
                // Older versions accept the plain file URI, so no URI permission grant is added.
                intent.setDataAndType(Uri.fromFile(file), type);
            }

            startActivity(intent);
        } catch (Throwable e) {
            TipHelper.showToast(getString(R.string.im_sdk_toast_not_fit_application));
        }
    }

    @Override
    public void onCallBackAction(Integer actionType, Object arg1, Object arg2) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the TBS reader along with the Activity. Any save still running is disposed, so its
        // callbacks never reach the finished Activity.
        mTbsReaderView.onStop();
        if (mSaveDisposable != null) {
            mSaveDisposable.dispose();
        }
    }


    /**
     * Set in saveToLocalAction's onSubscribe and cleared on success or error, so a non-null value
     * means a save is still running.
     */
    protected Disposable mSaveDisposable;
}
