/*
 * Runs the in-app upgrade flow for one Activity. checkAppUpdate posts the package name and version
 * code to the upgrade server, and parseJson turns the reply into a VersionModel and an
 * UpdateAppBean. A found update leads to a storage-permission check and then a custom dialog.
 * Confirming downloads the APK on a shared thread pool, verifies it by MD5 or Qiniu Etag, and
 * starts the system installer, first asking for the unknown-sources permission where needed. The
 * host Activity must forward onActivityResult and onRequestPermissionsResult here, because the
 * permission retry and the install retry continue only through those calls.
 */
package com.obvetec.sdk.base.upgarde;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.obvetec.sdk.base.BaseSdkManager;
import com.obvetec.sdk.base.R;
import com.obvetec.sdk.base.common.BaseConstant;
import com.obvetec.sdk.base.network.download.DownloadManager;
import com.obvetec.sdk.base.network.download.ProcessModel;
import com.obvetec.sdk.base.network.http.CommonResponseBodyDTO;
import com.obvetec.sdk.base.utils.ConvertGson;
import com.obvetec.sdk.base.utils.DateUtil;
import com.obvetec.sdk.base.utils.DeviceUtils;
import com.obvetec.sdk.base.utils.Dimens;
import com.obvetec.sdk.base.utils.LogUtils;
import com.obvetec.sdk.base.widget.OnIntervalClickListener;
import com.obvetec.sdk.base.widget.dialog.CustomerDialog;
import com.obvetec.sdk.base.widget.utils.TipHelper;
import com.qiniu.android.utils.Etag;
import com.vector.update_app.UpdateAppBean;
import com.vector.update_app.UpdateAppManager;
import com.vector.update_app.UpdateCallback;
import com.vector.update_app.utils.Md5Util;
import com.vector.update_app.view.NumberProgressBar;

import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import pub.devrel.easypermissions.EasyPermissions;

public class UpgradeUtil {
    public static final String TAG = UpgradeUtil.class.getSimpleName();

    protected Activity mActivity;
    UpdateAppManager mUpdateAppManager;
    /**
     * Filled by parseJson and read later by checkPermission and the dialog, so it stays null until
     * a check response has been parsed.
     */
    VersionModel versionInfoModel;
    protected UpgradeUtilCallback mUpgradeUtilCallback;
    /**
     * Last APK handed to installApk; reused when the user returns from the unknown-sources
     * settings screen.
     */
    protected File mApkFile;
    /**
     * Progress area and button row of the update dialog: a download start shows the progress area
     * and hides the buttons, and failures swap them back.
     */
    protected View mUpdateContent;
    protected View mBtnContent;
    protected TextView mProgressTv;
    protected NumberProgressBar mProgressBar;

    /**
     * 准备好的下载权限
     */
    protected String[] perms = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE};
    /**
     * 权限弹出对话框
     */
    protected CustomerDialog mPermissionDialog;

    private AlertDialog mUpdateDialog;
    CustomerDialog mCustomerDialog;

    /**
     * Static, so every UpgradeUtil instance shares it and at most three downloads run at the same
     * time.
     */
    private static final Executor DOWNLOAD_EXECUTOR = Executors.newFixedThreadPool(3);

    public UpgradeUtil(Activity activity) {
        mActivity = activity;
    }

    /**
     * Must be called from the host Activity's onActivityResult; both request codes come from the
     * startActivityForResult calls in installApk and showUpdateDialog.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            //版本更新安装
            case BaseConstant.CODE_OPEN_INSTALL_ACTIVITY:
                // Any result other than OK restores the button row, so the user can tap upgrade
                // again.
                if (resultCode != Activity.RESULT_OK) {
                    LogUtils.e(TAG, "安装更新包失败");
                    TipHelper.showToast("安装失败");
                    if (mUpdateContent != null) {
                        mUpdateContent.setVisibility(View.GONE);
                    }
                    if (mBtnContent != null) {
                        mBtnContent.setVisibility(View.VISIBLE);
                    }
                }
                break;
            //权限安装跳转
            case BaseConstant.CODE_OPEN_SETTING_ACTIVITY:
                // On return from the unknown-sources settings, retries the APK saved in mApkFile;
                // installApk re-checks the permission itself, so a still-missing permission brings
                // the prompt back.
                if (resultCode == Activity.RESULT_OK) {
                    if (mUpdateDialog != null) {
                        mUpdateDialog.dismiss();
                    }
                    installApk(mActivity, mApkFile);
                } else {
                    TipHelper.showToast("安装失败");
                    if (mUpdateContent != null) {
                        mUpdateContent.setVisibility(View.GONE);
                    }
                    if (mBtnContent != null) {
                        mBtnContent.setVisibility(View.VISIBLE);
                    }
                }
                break;
            default:
                break;
        }
    }

    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Re-runs checkPermission whatever the result: if storage access is now granted the update
        // dialog appears, otherwise the permission prompt shows again.
        if (BaseConstant.PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE == requestCode) {
            checkPermission();
        }
    }

    //检查App版本
    public void checkAppUpdate() {
        // Not cancelable; it is dismissed only in onAfter.
        TipHelper.showProgressDialog("加载中", false);
        Map<String, String> map = new HashMap<>();
        // Both values go to the server as POST parameters because setPost(true) is set below.
        map.put("package_name", BaseSdkManager.getApp().getPackageName());
        map.put("version_code", String.valueOf(DeviceUtils.getVersionCode(BaseSdkManager.getApp().getBaseContext())));

        new UpdateAppManager
                .Builder()
                //当前Activity
                .setActivity(mActivity)
                .setPost(true)
                .setParams(map)
                //更新地址
                .setUpdateUrl(BaseSdkManager.getInstance().getUpgradeHostUrl() + "api_version/version/getNewVersion")
                .setHttpManager(new UpdateAppHttpUtil())
                .build()
                .checkNewApp(new UpdateCallback() {
                    /**
                     * 解析json,自定义协议
                     *
                     * @param json 服务器返回的json
                     * @return //UpdateAppBean
                     */
                    @Override
                    protected UpdateAppBean parseJson(String json) {
                        // The reply is an envelope; its data part is serialized back to JSON and
                        // then parsed again as a VersionModel.
                        CommonResponseBodyDTO responseBodyDTO = ConvertGson.fromJson(json, CommonResponseBodyDTO.class);
                        String jsonResult = ConvertGson.toJson(responseBodyDTO.getData());
                        UpdateAppBean updateAppBean = new UpdateAppBean();
                        versionInfoModel = ConvertGson.fromJson(jsonResult, VersionModel.class);
                        // forceupdate drives both flags: values below 1 give update "No", 1 gives
                        // "Yes" without constraint, and 2 gives "Yes" with a constrained update,
                        // which also hides the cancel button in showDiyDialog.
                        updateAppBean
                                //（必须）是否更新Yes,No
                                .setUpdate((versionInfoModel.getForceupdate() < 1 ? false : true) ? "Yes" : "No")
                                //（必须）新版本号，
                                .setNewVersion(versionInfoModel.getVersionName())
                                //（必须）下载地址
                                .setApkFileUrl(versionInfoModel.getUrl())
                                //（必须）更新日志
                                .setUpdateLog(DateUtil.formatDate(versionInfoModel.getUpdated()) + "\n" + versionInfoModel.getContent())
                                .setNewMd5(versionInfoModel.getMd5())
                                //是否强制更新
                                .setConstraint(versionInfoModel.getForceupdate() == 2);

                        return updateAppBean;
                    }


                    /**
                     * 有新版本
                     */
                    @Override
                    protected void hasNewApp(UpdateAppBean updateApp, UpdateAppManager updateAppManager) {
                        LogUtils.d(TAG, "版本检测完成，有新版本");
                        // Stored for the dialog step, which receives it through checkPermission.
                        mUpdateAppManager = updateAppManager;
                        // Reports true as soon as an update is found, before the user decides;
                        // cancelling the dialog later reports false.
                        if (mUpgradeUtilCallback != null) {
                            mUpgradeUtilCallback.onCheckUpdateResult(true);
                        }
                        //检查权限，有权限则显示更新，没有则申请权限
                        checkPermission();
                    }

                    /**
                     * 网络请求之前
                     */
                    @Override
                    public void onBefore() {
                        LogUtils.e(TAG, "请求结束");
                    }

                    /**
                     * 网络请求之后
                     */
                    @Override
                    public void onAfter() {
                        LogUtils.e(TAG, "请求结束");
                        // Closes the loading dialog opened in checkAppUpdate once the request has
                        // finished.
                        TipHelper.dismissProgressDialog();
                    }

                    /**
                     * 没有新版本
                     */
                    @Override
                    protected void noNewApp(String error) {
                        LogUtils.d(TAG, "版本检测完成，" + error);
                        if (mUpgradeUtilCallback != null) {
                            mUpgradeUtilCallback.onCheckUpdateResult(false);
                        }
                    }
                });

    }

    /**
     * Precondition: versionInfoModel must already be set by parseJson, because the granted branch
     * builds the dialog from it.
     */
    protected void checkPermission() {
        if (!EasyPermissions.hasPermissions(mActivity, perms)) {
            //显示权限申请提示框
            showCheckDialog();

        } else {
            //先走自定义进度条方式
            showDiyDialog(versionInfoModel, mUpdateAppManager);
        }
    }

    /**
     * 跳转到权限设置
     */
    protected void showCheckDialog() {
        // Prevents stacked prompts; the field is cleared once the user agrees, so a later denial
        // can show the prompt again.
        if (mPermissionDialog != null) {
            return;
        }

        mPermissionDialog = new CustomerDialog(mActivity);
        mPermissionDialog.setCancelable(false);
        mPermissionDialog.setMessage("更新app，需要手机存储读写权限");
        mPermissionDialog.setPositiveButton("同意", new OnIntervalClickListener() {
            @Override
            public void doClick(View view) {
                // The answer returns through onRequestPermissionsResult under this request code.
                EasyPermissions.requestPermissions(mActivity, "升级App需要读写权限", BaseConstant.PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE, perms);
                mPermissionDialog = null;
            }
        });
        mPermissionDialog.setNegativeButton("退出", new OnIntervalClickListener() {
            @Override
            public void doClick(View view) {
                // Refusing closes the host Activity outright.
                mActivity.finish();
            }
        });
        mPermissionDialog.show();
    }

    /**
     * 自定义弹出更新对话框
     */
    private void showDiyDialog(final VersionModel updateApp, final UpdateAppManager updateAppManager) {
        //自定义一个布局
        View v = mActivity.getLayoutInflater().inflate(R.layout.sdk_dialog_app_upgrade, null);
        mUpdateContent = v.findViewById(R.id.sdk_ll_update);
        mBtnContent = v.findViewById(R.id.sdk_ll_btn);

        TextView titleTv = v.findViewById(R.id.sdk_tv_title);
        TextView contentTv = v.findViewById(R.id.sdk_tv_update_info);
        // Starts with only the buttons visible; runDown swaps in the progress area when the
        // download starts.
        mUpdateContent.setVisibility(View.GONE);
        mProgressTv = v.findViewById(R.id.sdk_tvProgress);
        mProgressBar = v.findViewById(R.id.sdk_progressBar);

        titleTv.setText("版本更新");
        contentTv.setText(String.format("新版本号：%s" + "\n\n" + "%s", updateApp.getVersionName(), updateApp.getContent()));

        View mCancel = v.findViewById(R.id.sdk_btn_cancel);
        View mConfirm = v.findViewById(R.id.sdk_btn_ok);

        // A forced update (forceupdate 2) hides cancel, and the dialog is not cancelable, so the
        // only way out is to upgrade.
        if (updateApp.getForceupdate() == 2) {
            mCancel.setVisibility(View.GONE);
        } else {
            mCancel.setVisibility(View.VISIBLE);
            mCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reports false to the callback even though hasNewApp already reported true.
                    mUpdateDialog.dismiss();
                    if (mUpgradeUtilCallback != null) {
                        mUpgradeUtilCallback.onCheckUpdateResult(false);
                    }
                }
            });

        }

        //设置点击升级
        mConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap calls runDown, which may install a verified cached APK instead of
                // downloading.
                runDown(updateApp);
            }
        });
        //设置提示框的属性
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity, R.style.sdk_common_dialog);
        builder.setTitle(null);
        builder.setView(v);
        builder.setCancelable(false);
        // The size is applied after show; 300 by 400 dp are converted to pixels for the current
        // screen density.
        mUpdateDialog = builder.show();
        //必须设置宽度
        WindowManager.LayoutParams layoutParams = mUpdateDialog.getWindow().getAttributes();
        layoutParams.width = Dimens.dpToPx(300);
        layoutParams.height = Dimens.dpToPx(400);
        mUpdateDialog.getWindow().setAttributes(layoutParams);
        mUpdateDialog.setCancelable(false);
    }

    /**
     * Picks a file in the download temp location keyed by the MD5, else by the Etag, else by the
     * version name; a cached file whose digest matches is installed at once without downloading.
     */
    protected void runDown(final VersionModel updateApp) {
        File apkFile;
        if (!TextUtils.isEmpty(updateApp.getMd5())) {
            apkFile = DownloadManager.getDownloadTempFile(updateApp.getMd5());
            // Both sides are lowercased, so the comparison ignores case; on a mismatch the code
            // falls through and downloads again to the same path.
            if (apkFile.exists() && TextUtils.equals(Md5Util.getFileMD5(apkFile).toLowerCase(), updateApp.getMd5().toLowerCase())) {
                installApk(mActivity, apkFile);
                return;
            }
        } else if (!TextUtils.isEmpty(updateApp.getEtag())) {
            apkFile = DownloadManager.getDownloadTempFile(updateApp.getEtag());
            if (apkFile.exists()) {
                try {
                    if (TextUtils.equals(Etag.file(apkFile).toLowerCase(), updateApp.getEtag().toLowerCase())) {
                        installApk(mActivity, apkFile);
                        return;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } else {
            // With no digest, no cached copy is checked, so this branch always downloads.
            apkFile = DownloadManager.getDownloadTempFile(updateApp.getVersionName());
        }
        final File file = apkFile;
        // Subscribes on the shared three-thread pool and observes on the RxJava io scheduler, so
        // every callback below runs off the main thread and view changes go through runOnUiThread.
        DownloadManager.download(updateApp.getUrl(), apkFile.getAbsolutePath())
                .subscribeOn(Schedulers.from(DOWNLOAD_EXECUTOR))
                .observeOn(Schedulers.io())
                .subscribe(new Observer<ProcessModel>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mUpdateContent.setVisibility(View.VISIBLE);
                                mBtnContent.setVisibility(View.GONE);
                            }
                        });
                    }

                    @Override
                    public void onNext(final ProcessModel processModel) {
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mProgressBar.setProgress(processModel.process);
                                // process is treated as a percentage: with total 10485760 bytes
                                // and process 50, the downloaded amount is 10485760*50/104857600 =
                                // 5.0, shown as "5.0M/10.0M".
                                mProgressTv.setText(String.format("%.1fM/%.1fM", processModel.total * processModel.process / (1024 * 1024d * 100), processModel.total / (1024d * 1024d)));
                            }
                        });
                    }

                    @Override
                    public void onError(Throwable e) {
                        TipHelper.showToast("下载失败");
                        // The partial file is removed, so a later attempt does not find a
                        // truncated APK at the cache path.
                        file.delete();
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mUpdateContent.setVisibility(View.GONE);
                                mBtnContent.setVisibility(View.VISIBLE);
                            }
                        });
                    }

                    @Override
                    public void onComplete() {
                        // Checks the finished file against the expected digest; when neither MD5
                        // nor Etag is set, the check passes.
                        if (!isDigestMatched(updateApp, file)) {
                            LogUtils.e(TAG, "安装包校验失败");
                            TipHelper.showToast("下载失败");
                            // A file that fails verification is deleted and the buttons restored,
                            // so the user can retry.
                            file.delete();
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mUpdateContent.setVisibility(View.GONE);
                                    mBtnContent.setVisibility(View.VISIBLE);
                                }
                            });
                            return;
                        }
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                // Runs on the main thread because installing may show a dialog and
                                // start an Activity.
                                installApk(mActivity, file);
                            }
                        });
                    }
                });
    }

    /**
     * MD5 takes precedence when both digests are present; a null digest or an Etag read error
     * counts as a mismatch.
     */
    private boolean isDigestMatched(VersionModel updateApp, File file) {
        if (!TextUtils.isEmpty(updateApp.getMd5())) {
            String md5 = Md5Util.getFileMD5(file);
            return md5 != null && md5.equalsIgnoreCase(updateApp.getMd5());
        }
        if (!TextUtils.isEmpty(updateApp.getEtag())) {
            try {
                String etag = Etag.file(file);
                return etag != null && etag.equalsIgnoreCase(updateApp.getEtag());
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        }
        return true;
    }

    /**
     * 安装apk
     *
     * @param file apk包
     */
    public void installApk(Activity activity, File file) {
        // A null file is logged and ignored.
        if (file == null) {
            LogUtils.e(TAG, "安装包路径为空，安装apk失败");
            return;
        }
        // Saved before any permission prompt, so onActivityResult can retry with the same file.
        mApkFile = file;
        // Must match the authority of a FileProvider declared by the app, otherwise getUriForFile
        // throws IllegalArgumentException.
        String providerAuthority = BaseSdkManager.getApp().getPackageName() + ".provider";
        LogUtils.e(TAG, "包名：" + providerAuthority);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // From Android 8.0, installing an APK needs this app's unknown-sources permission;
                // without it the settings prompt is shown and the install waits for
                // onActivityResult.
                if (!activity.getPackageManager().canRequestPackageInstalls()) {
                    showUpdateDialog(activity);
                } else {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // Grants the installer read access to the content URI.
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    //安装应用的路径
                    Uri uri = FileProvider.getUriForFile(activity, providerAuthority, file);
                    intent.setDataAndType(uri, "application/vnd.android.package-archive");
                    // 执行意图进行安装
                    activity.startActivityForResult(intent, BaseConstant.CODE_OPEN_INSTALL_ACTIVITY);
                }
            } else {
                // Android 7.x also needs a FileProvider content URI, because file URIs may not be
                // shared outside the app from 7.0 on.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                //安装应用的路径
                Uri uri = FileProvider.getUriForFile(activity, providerAuthority, file);
                intent.setDataAndType(uri, "application/vnd.android.package-archive");
                // 执行意图进行安装
                activity.startActivityForResult(intent, BaseConstant.CODE_OPEN_INSTALL_ACTIVITY);
            }
        } else {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // Before Android 7.0 a plain file URI is accepted.
            Uri uri = Uri.fromFile(file);
            //安装应用的路径
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            // 执行意图进行安装
            activity.startActivityForResult(intent, BaseConstant.CODE_OPEN_INSTALL_ACTIVITY);
        }
    }

    public void showUpdateDialog(final Activity activity) {
        // Only one prompt at a time; the field is cleared when the user opens settings, so a
        // repeat can show the prompt again.
        if (mCustomerDialog != null) {
            return;
        }

        mCustomerDialog = new CustomerDialog(activity);
        mCustomerDialog.setCancelable(false);
        mCustomerDialog.setMessage("更新app，需要您打开未知来源安装权限");
        mCustomerDialog.setPositiveButton("确定", new OnIntervalClickListener() {
            @Override
            public void doClick(View view) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // Targets this app's own entry in the unknown-sources settings; the result returns
                // under CODE_OPEN_SETTING_ACTIVITY.
                Uri uri = Uri.parse("package:" + BaseSdkManager.getApp().getPackageName());
                // Replaces the ACTION_VIEW action given in the constructor.
                intent.setAction(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
                intent.setData(uri);
                // 跳转到未知来源安装权限设置
                activity.startActivityForResult(intent, BaseConstant.CODE_OPEN_SETTING_ACTIVITY);
                mCustomerDialog = null;
            }
        });
        mCustomerDialog.show();
    }

    public interface UpgradeUtilCallback {
        /**
         * Receives true when a new version is found, and false when none is found or the user
         * cancels the update dialog.
         */
        void onCheckUpdateResult(boolean isUpdate);
    }

    public void setUpgradeUtilCallback(UpgradeUtilCallback upgradeUtilCallback) {
        mUpgradeUtilCallback = upgradeUtilCallback;
    }
}
