/*
 * Static helpers that start another activity from the given one. They can pass a Bundle of extras,
 * and a request code so that the result returns through onActivityResult. Each overload builds an
 * explicit Intent for the target class and starts it inside a try block. A missing activity or a
 * null argument is only logged and swallowed, so callers get no signal that navigation failed.
 */
package com.obvetec.school.base.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.orhanobut.logger.Logger;

// TODO 过时待完善
@Deprecated
public class ActivityUtils {

    /**
     * @param currActivity
     * @param nextActivity
     * @explain 直接跳转
     */
    public static void goToNextPage(Activity currActivity, Class<? extends AppCompatActivity> nextActivity) {
        try {
            Intent intent = new Intent();
            intent.setClass(currActivity, nextActivity);
            currActivity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logger.e("跳转异常:", e);
        } catch (NullPointerException e) {
            // Both handlers log the same message and do not rethrow, so the calling screen stays
            // where it was.
            Logger.e("跳转异常:", e);
        }
    }

    /**
     * @param currActivity
     * @param nextActivity
     * @param bundle
     * @explain 跳转携带bundle
     */
    public static void goToNextPage(Activity currActivity, Class<? extends AppCompatActivity> nextActivity, Bundle bundle) {
        try {
            Intent intent = new Intent();
            intent.setClass(currActivity, nextActivity);
            // putExtras copies every entry of the bundle into the intent's own extras.
            intent.putExtras(bundle);//bundle携带多个值
            currActivity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logger.e("跳转异常:", e);
        } catch (NullPointerException e) {
            Logger.e("跳转异常:", e);
        }
    }

    /**
     * @param currActivity
     * @param nextActivity
     * @param bundle
     * @param code
     * @explain 带返回值的跳转
     */
    public static void goToNextPage(Activity currActivity, Class<? extends AppCompatActivity> nextActivity, Bundle bundle, int code) {
        try {
            Intent intent = new Intent(currActivity, nextActivity);
            intent.putExtras(bundle);
            // The result is delivered to currActivity's onActivityResult together with code, so a
            // caller with several pending requests can tell them apart.
            currActivity.startActivityForResult(intent, code);
        } catch (ActivityNotFoundException e) {
            Logger.e("跳转异常:", e);
        } catch (NullPointerException e) {
            Logger.e("跳转异常:", e);
        }
    }


    /**
     * @param currActivity
     * @param nextActivity
     * @param code
     * @explain 带返回值的跳转
     */
    public static void goToNextPage(Activity currActivity, Class<?> nextActivity, int code) {
        // Unlike the other overloads, this one accepts any Class, not only AppCompatActivity
        // subclasses, and passes no extras.
        try {
            currActivity.startActivityForResult(new Intent(currActivity, nextActivity), code);
        } catch (ActivityNotFoundException e) {
            Logger.e("跳转异常:", e);
        } catch (NullPointerException e) {
            Logger.e("跳转异常:", e);
        }
    }
}
