package com.obvetec.sdk.im.common.utils;

import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.obvetec.sdk.im.IMSdkManager;
import com.obvetec.sdk.im.database.po.SessionMsgPo;
import com.obvetec.sdk.im.module.session.entity.SessionRemindType;

/**
 * System notifications for sessions that got something new while the app is in the background.
 * Each session has one notification, which later updates replace.
 */
public class NotificationUtils {

    private static final String CHANNEL_ID = "im_session_message";
    private static final String CHANNEL_NAME = "消息通知";

    /**
     * Shows the session's title and latest preview. Nothing is shown while the app is in the
     * foreground, for muted groups, or when notifications are switched off.
     */
    public static void sendSubscribeMsg(SessionMsgPo session) {
        Context context = IMSdkManager.getApp();
        if (context == null || session == null) {
            return;
        }
        if (SessionRemindType.isGroupMuteNotification(session.getRemindType())) {
            return;
        }
        if (isAppInForeground()) {
            return;
        }
        NotificationManagerCompat manager = NotificationManagerCompat.from(context);
        if (!manager.areNotificationsEnabled()) {
            return;
        }
        ensureChannel(context);

        int icon = context.getApplicationInfo().icon;
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(icon != 0 ? icon : android.R.drawable.sym_action_chat)
                .setContentTitle(TextUtils.isEmpty(session.getTitle()) ? context.getApplicationInfo().loadLabel(context.getPackageManager()) : session.getTitle())
                .setContentText(session.getContent())
                .setAutoCancel(true)
                .setCategory(NotificationCompat.CATEGORY_MESSAGE)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT);
        if (session.getUnReadCount() > 0) {
            builder.setNumber(session.getUnReadCount());
        }
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch != null) {
            launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            int flags = PendingIntent.FLAG_UPDATE_CURRENT;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                flags |= PendingIntent.FLAG_IMMUTABLE;
            }
            builder.setContentIntent(PendingIntent.getActivity(context, 0, launch, flags));
        }
        try {
            manager.notify(notificationId(session), builder.build());
        } catch (SecurityException e) {
            // the notification permission was withdrawn
        }
    }

    private static int notificationId(SessionMsgPo session) {
        return (session.getChatType() + ":" + session.getChatId()).hashCode();
    }

    private static void ensureChannel(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm != null && nm.getNotificationChannel(CHANNEL_ID) == null) {
            nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT));
        }
    }

    private static boolean isAppInForeground() {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(info);
        return info.importance <= ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
    }
}
