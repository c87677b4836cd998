/*
 * Provides device and app helpers: hiding the soft keyboard, reading the app label and version
 * code, and producing a device id. getIMEI falls through three sources in order: the telephony id,
 * then ANDROID_ID, then a random UUID kept in private preferences. Once stored, that UUID is
 * reused on every later call.
 */
package com.obvetec.sdk.base.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.core.content.ContextCompat;
import androidx.core.content.pm.PackageInfoCompat;

import com.obvetec.sdk.base.BaseSdkManager;

import java.util.UUID;

public class DeviceUtils {

    /**
     * Preferences file and key for the fallback id; renaming either makes existing installs
     * generate a new id.
     */
    private static final String PREFS_NAME = "sdk_device";
    private static final String KEY_DEVICE_ID = "device_id";

    private DeviceUtils() {
    }

    public static void hideKeyboard(EditText editText) {
        if (editText == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) editText.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    /**
     * The application label as shown in the launcher.
     */
    public static String getAppName() {
        Application app = BaseSdkManager.getApp();
        // getApp() is dereferenced without a null check, so this must run only after the SDK holds
        // an Application.
        return app.getApplicationInfo().loadLabel(app.getPackageManager()).toString();
    }

    /**
     * A stable id of this device. The IMEI is only readable before Android 10 and with the phone
     * permission; otherwise ANDROID_ID is used, and failing that a random id kept in preferences.
     */
    @SuppressLint({"HardwareIds", "MissingPermission"})
    public static String getIMEI(Application application) {
        String id = null;
        // The telephony id is tried only below Android 10 and with READ_PHONE_STATE granted,
        // because getDeviceId needs that permission and later versions refuse it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
                && ContextCompat.checkSelfPermission(application, Manifest.permission.READ_PHONE_STATE)
                == PackageManager.PERMISSION_GRANTED) {
            try {
                TelephonyManager tm = (TelephonyManager) application.getSystemService(Context.TELEPHONY_SERVICE);
                if (tm != null) {
                    id = tm.getDeviceId();
                }
            } catch (SecurityException e) {
                // A refusal leaves id null, so the next step falls through to ANDROID_ID.
                id = null;
            }
        }
        // isEmpty treats null and "" alike, so either result moves on to the next source.
        if (TextUtils.isEmpty(id)) {
            id = Settings.Secure.getString(application.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        if (TextUtils.isEmpty(id)) {
            SharedPreferences prefs = application.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            id = prefs.getString(KEY_DEVICE_ID, null);
            // A UUID is created only when none is stored, so later calls return the same id until
            // app data is cleared.
            if (TextUtils.isEmpty(id)) {
                id = UUID.randomUUID().toString();
                prefs.edit().putString(KEY_DEVICE_ID, id).apply();
            }
        }
        return id;
    }

    /**
     * The installed version code, or 0 if the package cannot be read.
     */
    public static int getVersionCode(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // The long code is cast to int, which keeps only its low 32 bits.
            return (int) PackageInfoCompat.getLongVersionCode(info);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return 0;
        }
    }
}
