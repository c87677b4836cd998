/*
 * Base activity that runs a fixed creation order: onCreate sets the layout from getContentViewId
 * and binds ButterKnife, then calls initViews, then initData, so subclasses fill only those hooks.
 * On every resume the status bar is restyled from three boolean hooks. When a runtime permission
 * request under one of the six request codes ends with a permission still missing, a dialog
 * pointing to app settings is shown. Every result is then passed to EasyPermissions, which reports
 * back through onPermissionsGranted and onPermissionsDenied to an optional listener set with
 * setPermissionsCallBack. The empty-state view takes its icons from SdkUIConfig through
 * overridable getters and sends taps to onClickEmptyAction.
 */
package com.obvetec.sdk.base.mvp;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import butterknife.ButterKnife;

import com.obvetec.sdk.base.SdkUIConfig;
import com.obvetec.sdk.base.action.KeyboardAction;
import com.obvetec.sdk.base.utils.device.QMUIStatusBarHelper;
import com.obvetec.sdk.base.widget.EmptyLayout;
import com.obvetec.sdk.base.widget.OnIntervalClickListener;

import java.util.List;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * 所有activity的基类
 *
 */

public abstract class BaseActivity extends AppCompatActivity implements KeyboardAction, EasyPermissions.PermissionCallbacks {

    /**
     * Request codes matched in onRequestPermissionsResult; each one selects the rationale text
     * shown when its request ends with a permission still missing.
     */
    public static final int PERMISSION_VOICE_AUTH = 300;
    public static final int PERMISSION_PHOTO_AUTH = 301;
    public static final int PERMISSION_VIDEO_AUTH = 302;
    public static final int PERMISSION_CAERA_AUTH = 303;
    public static final int PERMISSION_FILE_VIDEO_AUTH = 304;
    public static final int PERMISSION_FILE_VOICE_AUTH = 305;

    /**
     * Permission groups that callers can pass to EasyPermissions; the arrays are static, so every
     * activity shares them.
     */
    public static String[] mPermVoices = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO};
    public static String[] mPermPhoto = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    public static String[] mPermVideo = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
    public static String[] mPermCamera = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
    public static String[] mPermFile = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    /**
     * Same two storage permissions as mPermFile, plus MANAGE_EXTERNAL_STORAGE.
     */
    public static String[] mPermFile11 = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.MANAGE_EXTERNAL_STORAGE};


    /**
     * Not assigned in this class; BaseTitleBarActivity fills it from createEmptyView.
     */
    protected View mEmptyLayout;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view must exist before initViews runs so the views it looks up or binds are
        // present; initData then gets the saved state for restoring.
        createContentView();
        initViews();
        initData(savedInstanceState);
    }


    protected void createContentView() {
        setContentView(getContentViewId());
        // Binding runs after setContentView so annotated fields can find their views; an override
        // must keep this order.
        ButterKnife.bind(this);
    }


    @Deprecated
    protected int getLayoutId() {
        // This -1 reaches setContentView unless a subclass overrides this method or
        // getContentViewId.
        return -1;
    }

    //子类可重写此方法自定义contentlayout
    protected int getContentViewId() {
        // Falls back to the deprecated getLayoutId, so a subclass that overrides only that method
        // still gets its layout.
        return getLayoutId();
    }

    /**
     * Read only when isStatusBarTranslucent returns true; see changeStatusBar.
     */
    protected boolean isCanSetStatusBarColor() {
        return true;
    }


    protected boolean isStatusBarTranslucent() {
        return true;
    }


    protected boolean isStatusBarDark() {
        return false;
    }


    protected abstract void initViews();


    protected abstract void initData(Bundle savedInstanceState);

    protected View createEmptyView() {
        // A new EmptyLayout is built on each call. Its icons come from the public getters below,
        // so a subclass can change them without touching SdkUIConfig.
        EmptyLayout emptyLayout = new EmptyLayout(this);
        emptyLayout.setErrorResId(getErrorResId());
        emptyLayout.setNotNetResId(getErrorNotNetResId());
        emptyLayout.setEmptyResId(getEmptyResId());
        emptyLayout.setOnLayoutClickListener(new OnIntervalClickListener() {
            @Override
            public void doClick(View v) {
                onClickEmptyAction();
            }
        });
        return emptyLayout;
    }

    /**
     * Empty by default; override it to react when the empty view is tapped.
     */
    protected void onClickEmptyAction() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs on every resume, not only after creation, so the style is applied again when
        // the user returns from another activity.
        changeStatusBar();
    }

    @Override
    public void finish() {
        super.finish();
        //关闭时隐藏键盘
        hideKeyboard(getCurrentFocus());
    }

    @Deprecated
    public void startNewActivityForResult(Class<? extends AppCompatActivity> clz, int requestCode) {

        // An explicit Intent with no extras, started for a result under requestCode.
        Intent intent = new Intent();
        intent.setClass(this, clz);
        startActivityForResult(intent, requestCode);
    }


    protected void changeStatusBar() {
        // Decision table: if not translucent, nothing changes, not even the mode. If translucent
        // and colour changes are allowed, dark mode is used when isStatusBarDark is true, light
        // mode otherwise. With the defaults (true, true, false) the result is a translucent bar in
        // light mode.
        if (isStatusBarTranslucent()) {

            QMUIStatusBarHelper.translucent(this);

            if (isCanSetStatusBarColor()) {
                if (isStatusBarDark()) {
                    QMUIStatusBarHelper.setStatusBarDarkMode(this);
                } else {
                    QMUIStatusBarHelper.setStatusBarLightMode(this);
                }
            }
        }
    }

    public int getErrorResId() {
        return SdkUIConfig.getCommonErrorIcon();
    }

    public int getErrorNotNetResId() {
        return SdkUIConfig.getCommonNotNetIcon();
    }

    public int getEmptyResId() {
        return SdkUIConfig.getCommonEmptyIcon();
    }


    @Override
    public boolean shouldShowRequestPermissionRationale(@NonNull String perm) {
        // Reports false for every permission to any caller that asks this activity whether to show
        // a rationale.
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Each case checks the whole requested list again with hasPermissions rather than reading
        // grantResults. Codes not listed here skip the dialog entirely.
        switch (requestCode) {
            case PERMISSION_VOICE_AUTH:
                if (!EasyPermissions.hasPermissions(this, permissions)) {
                    new AppSettingsDialog.Builder(this)
                            .setTitle("权限申请")
                            .setRationale("录制发布语音需要文件读写和录音权限")
                            .setPositiveButton("去设置")
                            .build().show();
                }
                break;
            case PERMISSION_PHOTO_AUTH:
                if (!EasyPermissions.hasPermissions(this, permissions)) {
                    new AppSettingsDialog.Builder(this)
                            .setTitle("权限申请")
                            .setRationale("查看相册需要文件读写权限")
                            .setPositiveButton("去设置")
                            .build().show();
                }
                break;
            case PERMISSION_VIDEO_AUTH:
                if (!EasyPermissions.hasPermissions(this, permissions)) {
                    new AppSettingsDialog.Builder(this)
                            .setTitle("权限申请")
                            .setRationale("录制发布视频需要文件读写和拍照权限")
                            .setPositiveButton("去设置")
                            .build().show();
                }
                break;
            case PERMISSION_CAERA_AUTH:
                if (!EasyPermissions.hasPermissions(this, permissions)) {
                    new AppSettingsDialog.Builder(this)
                            .setTitle("权限申请")
                            .setRationale("启用拍照需要文件读写和拍照权限")
                            .setPositiveButton("去设置")
                            .build().show();
                }
                break;
            case PERMISSION_FILE_VIDEO_AUTH:
                if (!EasyPermissions.hasPermissions(this, permissions)) {
                    new AppSettingsDialog.Builder(this)
                            .setTitle("权限申请")
                            .setRationale("打开本地视频需要文件读写权限")
                            .setPositiveButton("去设置")
                            .build().show();
                }
                break;
            case PERMISSION_FILE_VOICE_AUTH:
                if (!EasyPermissions.hasPermissions(this, permissions)) {
                    new AppSettingsDialog.Builder(this)
                            .setTitle("权限申请")
                            .setRationale("打开本地音频需要文件读写权限")
                            .setPositiveButton("去设置")
                            .build().show();
                }
                break;
        }

        // Runs after the dialog logic for every request code, including codes the switch does not
        // handle; this is what leads to the granted and denied callbacks below.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        // Results are forwarded only when a listener is set; otherwise they are dropped.
        if (onPermissionCallBack != null) {
            onPermissionCallBack.permissionsGranted(requestCode, perms);
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        if (onPermissionCallBack != null) {
            onPermissionCallBack.onPermissionsDenied(requestCode, perms);
        }
    }

    /**
     * Holds a single listener; setPermissionsCallBack replaces any earlier one.
     */
    public OnPermissionCallBack onPermissionCallBack;

    public void setPermissionsCallBack(OnPermissionCallBack onPermissionCallBack) {
        this.onPermissionCallBack = onPermissionCallBack;
    }

    /**
     * permissionsGranted gets the granted permissions for the request code, and
     * onPermissionsDenied gets the denied ones.
     */
    public interface OnPermissionCallBack {
        void permissionsGranted(int requestCode, @NonNull List<String> perms);

        void onPermissionsDenied(int requestCode, @NonNull List<String> perms);
    }
}
