package com.obvetec.sdk.im.common.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.obvetec.sdk.base.MyActivityManager;
import com.obvetec.sdk.base.widget.utils.TipHelper;
import com.obvetec.sdk.im.IMSdkManager;

import java.util.Locale;

/**
 * Hands a phone number or a link from a chat message to the system apps. The current activity
 * starts the intent; without one the application context does, in a new task.
 */
public class IntentUtils {

    /**
     * Opens the dialer with the number filled in; nothing is called yet.
     */
    public static void dialPhone(String phone) {
        if (TextUtils.isEmpty(phone)) {
            return;
        }
        start(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone.trim())));
    }

    /**
     * Opens the link in a browser. A link without a scheme, such as "www.example.com", gets
     * "http://".
     */
    public static void browser(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        String link = url.trim();
        if (!link.toLowerCase(Locale.ROOT).matches("^[a-z][a-z0-9+.-]*://.*")) {
            link = "http://" + link;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        start(intent);
    }

    private static void start(Intent intent) {
        Activity activity = MyActivityManager.getCurrentActivity();
        Context context = activity;
        if (context == null) {
            context = IMSdkManager.getApp();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        if (context == null) {
            return;
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            TipHelper.showToast("没有可以打开的应用");
        }
    }
}
