package com.obvetec.sdk.im.common;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

/**
 * Finds the Activity behind a Context, unwrapping ContextWrappers such as a view's themed
 * context.
 */
public class ActivityUtils {

    /**
     * Returns null when the chain of wrappers holds no Activity, for example for the application
     * context.
     */
    public static Activity getActivity(Context context) {
        Context current = context;
        while (current != null) {
            if (current instanceof Activity) {
                return (Activity) current;
            }
            if (!(current instanceof ContextWrapper)) {
                return null;
            }
            Context base = ((ContextWrapper) current).getBaseContext();
            if (base == current) {
                return null;
            }
            current = base;
        }
        return null;
    }

    /**
     * Like getActivity, but a context without an Activity throws IllegalStateException.
     */
    public static Activity requiredActivity(Context context) {
        Activity activity = getActivity(context);
        if (activity == null) {
            throw new IllegalStateException("context " + context + " is not attached to an Activity");
        }
        return activity;
    }
}
