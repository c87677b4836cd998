/*
 * Tracks the app's started activities as a counter, and the last resumed activity through a weak
 * reference, in one eagerly created singleton.
 */
package com.obvetec.sdk.base;

import android.app.Activity;

import java.lang.ref.WeakReference;

public class MyActivityManager {

    private static MyActivityManager mInstance = new MyActivityManager();
    /**
     * The reference is weak, so holding the current activity does not stop it from being
     * collected, and readers may get null.
     */
    private WeakReference<Activity> mCurrentActivityWeakRef;
    protected int activityCount;

    private MyActivityManager() {

    }

    public static MyActivityManager getInstance() {
        return mInstance;
    }

    public static Activity getCurrentActivity() {
        Activity currentActivity = null;
        if (mInstance == null) {
            return null;
        }
        if (mInstance.mCurrentActivityWeakRef != null) {
            currentActivity = mInstance.mCurrentActivityWeakRef.get();
        }
        return currentActivity;
    }

    public void setCurrentActivity(Activity activity) {
        mCurrentActivityWeakRef = new WeakReference<>(activity);
    }


    public void addActivity() {
        activityCount++;
    }

    public void deleteActivity() {
        activityCount--;
    }

    // 位于前台
    public boolean isForeground() {
        // True while at least one activity has started and not yet stopped, provided the add and
        // delete calls are matched.
        return activityCount > 0;
    }

    public int getActivityCount() {
        return activityCount;
    }

}
