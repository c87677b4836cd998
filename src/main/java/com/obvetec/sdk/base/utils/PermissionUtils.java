/*
 * Checks the storage and phone-state permissions in permissions, collecting the missing ones into
 * mPermissionList of a single lazily created instance. checkPermission also asks the user for them
 * through the activity, whose answer comes back in that activity's onRequestPermissionsResult with
 * the given request code; checkPermissionForApplication only reports. showGoSettingDialog shows a
 * non-cancelable dialog whose one button closes the activity.
 */
package com.obvetec.sdk.base.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.obvetec.sdk.base.R;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtils {

    /**
     * Rebuilt by every check call: cleared, then filled with the permissions not yet granted. A
     * list passed to setPermissionList becomes this field and is cleared by the next check too.
     */
    private List<String> mPermissionList = new ArrayList<>();

    public final String[] permissions = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE,
    };

    public void setPermissionList(List<String> mPermissionList) {
        this.mPermissionList = mPermissionList;
    }

    public static PermissionUtils instance() {
        return LazySingletonHolder.INSTANCE;
    }

    public boolean checkPermission(Context context, int request){
        mPermissionList.clear();
        for (String permission : permissions) {
            // Below API 23 nothing is added, so both checks return true there.
            if (Build.VERSION.SDK_INT >= 23) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    mPermissionList.add(permission);
                }
            }
        }
        if (mPermissionList.isEmpty()) {//已经获得了所有权限
            return true;
        } else {//请求权限
            String[] permissions = mPermissionList.toArray(new String[mPermissionList.size()]);
            // context must be an Activity, otherwise this cast throws ClassCastException.
            ActivityCompat.requestPermissions((Activity) context, permissions, request);
            return false;
        }
    }

    public boolean checkPermissionForApplication(Context context){
        mPermissionList.clear();
        for (String permission : permissions) {
            if (Build.VERSION.SDK_INT >= 23) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    mPermissionList.add(permission);
                }
            }
        }
        if (mPermissionList.isEmpty()) {//已经获得了所有权限
            return true;
        } else {
            return false;
        }
    }

    /*
     *用户拒绝权限时，显示对话框
     */
    public void showGoSettingDialog(Activity context) {
        new AlertDialog.Builder(context).setTitle(R.string.sdk_permission_setting)
                .setMessage(R.string.sdk_permission_fail_message)
                .setNegativeButton(R.string.sdk_permission_cancel, (dialog, which) -> {
                    if (dialog != null) {
                        dialog.cancel();
                    }
                    context.finish();
                })
                .setCancelable(false)
                .create()
                .show();
    }


    /**
     * INSTANCE is created when instance() first touches this class.
     */
    private static class LazySingletonHolder {
        private static final PermissionUtils INSTANCE = new PermissionUtils();

    }
}
