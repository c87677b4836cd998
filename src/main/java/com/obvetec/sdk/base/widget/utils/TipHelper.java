/*
 * Shows toasts and one loading dialog from any thread by posting each UI step to a Handler on the
 * main looper. Toasts share one static slot: each new toast cancels the previous one, is built
 * with the application context from BaseSdkManager, and then gets its text, centred gravity and
 * show call. The progress dialog also lives in one static field: each show dismisses the dialog
 * still on screen before creating a new one, and dismissProgressDialog posts the same dismissal,
 * so shows and dismissals run in posting order.
 */
package com.obvetec.sdk.base.widget.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Toast;

import com.obvetec.sdk.base.BaseSdkManager;
import com.obvetec.sdk.base.MyActivityManager;
import com.obvetec.sdk.base.utils.LogUtils;
import com.obvetec.sdk.base.widget.dialog.LoadingDialog;

public class TipHelper {


    private static final String TAG = "TipHelper";
    /**
     * Read and replaced only inside runnables on the main thread; set to null after a dismissal or
     * when dismissal throws.
     */
    protected static LoadingDialog mLoadingDialog;

    private static Toast toast;

    /**
     * Bound to the main looper, so toast and dialog work runs on the UI thread whatever thread
     * calls in.
     */
    protected static Handler mHandler = new Handler(Looper.getMainLooper());

    public static void showToast(Context context, String text) {
        showToast(text);
    }

    public static void showToast(final String text) {
        // A null text is logged and dropped before anything is posted.
        if (text == null) {
            LogUtils.e(TAG, "showToast() text==null");
            return;
        }

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast toast = TipHelper.getToast(BaseSdkManager.getApp());
                toast.setText(text);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        });


    }

    private static Toast getToast(Context context) {

        if (toast != null) { //取消上次的显示
            toast.cancel();
        }
        // Made with an empty message each time, because showToast sets the text afterwards.
        toast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
        return toast;
    }

    /**
     * The resource id is resolved on the calling thread; synchronized covers only the posting, and
     * the dialog work runs later on the main thread.
     */
    public static synchronized void showProgressDialog(Context context, int resId, boolean cancelable) {
        showProgressDialog(context, context.getString(resId), cancelable);
    }

    /**
     * Attaches to whatever activity MyActivityManager reports as current.
     */
    public static synchronized void showProgressDialog(String msg, boolean cancelable) {
        showProgressDialog(MyActivityManager.getCurrentActivity(), msg, cancelable);
    }


    public static synchronized void showProgressDialog(final Context context, final String msg, final boolean cancelable) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {

                // Dismissing first keeps the old dialog from staying visible after the field is
                // overwritten.
                TipHelper.dismissDialog();
                mLoadingDialog = new LoadingDialog(context);
                mLoadingDialog.setLoadingTip(msg);
                mLoadingDialog.setCancelable(cancelable);
                mLoadingDialog.show();

            }
        });

    }

    public static void dismissProgressDialog() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {

                TipHelper.dismissDialog();
            }
        });
    }

    protected static void dismissDialog() {
        try {
            // A dialog that exists but is not showing stays in the field until the next show
            // replaces it.
            if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                mLoadingDialog.dismiss();
                mLoadingDialog = null;
            }
        } catch (Exception e) {
            mLoadingDialog = null;
            e.printStackTrace();
        }
    }

}
