/*
 * Shows a banner with the IM client's connection state and lets the user tap it to reconnect. The
 * constructor inflates the banner and, when hosted in an AppCompatActivity, calls init to bind a
 * receiver for the status broadcast. The receiver lives from the activity's ON_CREATE to
 * ON_DESTROY and animates the banner open or closed. updateStatus instead reads the state straight
 * from RealIMClient. A tap opens a LoadingConfirmDialog and asks the client to connect 500 ms
 * later; the receiver and the dialog's cancel button share mConnectLoadingDialog, and whichever
 * ends the attempt dismisses the dialog and clears the field.
 */
package com.obvetec.sdk.im.common.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;

import com.obvetec.sdk.base.utils.LogUtils;
import com.obvetec.sdk.base.widget.OnIntervalClickListener;
import com.obvetec.sdk.base.widget.utils.TipHelper;
import com.obvetec.sdk.im.R;
import com.obvetec.sdk.im.common.im.broadcast.AppBroadcastManager;
import com.obvetec.sdk.im.core.client.RealIMClient;
import com.obvetec.sdk.im.module.chat.widget.AnimUtils;

/**
 * @Description: 用于显示连接状态
 */
public class ConnectStatusLayout extends LinearLayout {
    public static final String TAG = "ConnectStatusLayout";

    TextView connectStatusTv;
    /**
     * Last status read from the broadcast; it becomes 0 when the intent carries no status extra.
     */
    int mConnectStatus;

    /**
     * Non-null only while a user-started reconnect is pending; it blocks a second dialog and
     * decides whether a success toast is shown.
     */
    LoadingConfirmDialog mConnectLoadingDialog;


    public ConnectStatusLayout(Context context) {
        this(context, null);
    }

    public ConnectStatusLayout(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public ConnectStatusLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        setBackground(getResources().getDrawable(R.color.im_sdk_bg_connect_fail, null));
        View view = LayoutInflater.from(context).inflate(R.layout.im_sdk_view_connect_status, this, true);

        connectStatusTv = view.findViewById(R.id.im_sdk_tvConnectFail);

        // Taps anywhere on the inflated banner start a reconnect.
        view.setOnClickListener(new OnIntervalClickListener() {
            @Override
            public void doClick(View v) {

                onClickConnect();
            }
        });


        // With any other context no receiver is bound, so the banner changes only through
        // updateStatus or an explicit init call.
        if (getContext() instanceof AppCompatActivity) {
            // 注册广播
            init((AppCompatActivity) getContext());
        }
    }

    /**
     * Sets visibility directly with no animation: idle shows the lost text, connecting shows the
     * connecting text, and every other status hides the banner.
     */
    public void updateStatus() {
        switch (RealIMClient.getInstance().getConnectStatus()) {
            case RealIMClient.CONNECT_STATUS_IDLE:
                // 断开连接
                setVisibility(View.VISIBLE);
                connectStatusTv.setText(getContext().getString(R.string.im_sdk_connect_status_lost));
                break;
            case RealIMClient.CONNECT_STATUS_CONNECTING:
                setVisibility(View.VISIBLE);
                connectStatusTv.setText(getContext().getString(R.string.im_sdk_connect_status_connecting));
                break;
            default:
                setVisibility(View.GONE);
                break;
        }
    }

    public void init(AppCompatActivity appCompatActivity) {
        // Listens only for the connect-status action, bound to the given activity's lifecycle from
        // ON_CREATE to ON_DESTROY.
        AppBroadcastManager.newBinder()
                .addAction("ACTION_SDK_CONNECT_STATUS_CHANGE")
                .setStartEvent(Lifecycle.Event.ON_CREATE)
                .setEndEvent(Lifecycle.Event.ON_DESTROY)
                .bind(appCompatActivity, new BroadcastReceiver() {
                    @Override
                    public void onReceive(final Context context, final Intent intent) {
                        mConnectStatus = intent.getIntExtra("ACTION_SDK_CONNECT_STATUS_EXTRA", 0);
                        LogUtils.e(TAG, "收到广播:" + mConnectStatus);

                        switch (mConnectStatus) {
                            case AppBroadcastManager.CONNECT_STATUS_SUCCESS:
                                // Closes the banner only when it is visible, so an already hidden
                                // banner is not animated again.
                                if (getVisibility() == View.VISIBLE) {
                                    AnimUtils.closeAnim(ConnectStatusLayout.this);
                                }
                                // The success toast appears only when the user started this
                                // reconnect, because only then is the dialog non-null.
                                if (mConnectLoadingDialog != null) {
                                    mConnectLoadingDialog.dismiss();
                                    mConnectLoadingDialog = null;
                                    TipHelper.showToast("连接成功");
                                }
                                break;
                            case AppBroadcastManager.CONNECT_STATUS_FAIL:

                                if (mConnectLoadingDialog != null) {
                                    mConnectLoadingDialog.dismiss();
                                    mConnectLoadingDialog = null;
                                }
                                // A failure while the banner is showing changes its text to the
                                // error and also toasts it; a failure while hidden slides the
                                // banner open with the lost text.
                                if (getVisibility() == View.VISIBLE) {
                                    connectStatusTv.setText(getContext().getString(R.string.im_sdk_connect_status_error));
                                    TipHelper.showToast(getContext().getString(R.string.im_sdk_connect_status_error));
                                } else {
                                    connectStatusTv.setText(getContext().getString(R.string.im_sdk_connect_status_lost));
                                    // 断开连接
                                    AnimUtils.openAnim(ConnectStatusLayout.this);
                                }
                                break;
                            case AppBroadcastManager.CONNECT_STATUS_CONNECTING:
                                // The banner is animated open only from GONE; the connecting text
                                // is set in every case.
                                if (getVisibility() == View.GONE) {
                                    AnimUtils.openAnim(ConnectStatusLayout.this);
                                }
                                connectStatusTv.setText(getContext().getString(R.string.im_sdk_connect_status_connecting));

                                break;
                        }
                    }
                });
    }


    /**
     * 点击重连
     */
    protected void onClickConnect() {
        // 加载动画
        if(mConnectLoadingDialog != null){
            return;
        }
        mConnectLoadingDialog = new LoadingConfirmDialog(getContext());
        mConnectLoadingDialog.setLoadingTip(getContext().getString(R.string.im_sdk_connect_status_connecting));
        // Cancelling dismisses the dialog, shows the error text, disconnects the client and clears
        // the field so a later tap can start over.
        mConnectLoadingDialog.setCancelTvBtn(getContext().getString(R.string.im_sdk_menu_cancel), new OnIntervalClickListener() {
            @Override
            public void doClick(View v) {
                mConnectLoadingDialog.dismiss();
                connectStatusTv.setText(getContext().getString(R.string.im_sdk_connect_status_error));
                RealIMClient.getInstance().disconnect();
                mConnectLoadingDialog = null;
            }
        });
        mConnectLoadingDialog.show();
        // 执行重连
        postDelayed(new Runnable() {
            @Override
            public void run() {
                RealIMClient.getInstance().connect();
            }
        }, 500);
    }

}
