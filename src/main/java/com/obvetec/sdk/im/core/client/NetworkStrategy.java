/*
 * Watches Android connectivity broadcasts and tells registered listeners when the network is lost
 * or comes back. run records the current state and registers the receiver on the SDK application
 * context, and finish unregisters it. run must therefore come first, and RealIMClient must already
 * hold its context.
 */
package com.obvetec.sdk.im.core.client;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.obvetec.sdk.base.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

public class NetworkStrategy {

    private List<NetworkManager.OnNetworkChangedListener> onNetworkChangedListeners = new ArrayList<>();

    /** 网络是否断开连接 */
    private boolean isNetLost;

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                // No active network counts as lost and is reported on every such broadcast, even
                // when the flag was already set.
                if (networkInfo == null) {
                    isNetLost = true;
                    notifyNetworkChanged(true);
                    return;
                }
                // Recovery is reported only on a lost-to-available transition, while an
                // unavailable network is reported again on each broadcast.
                boolean available = isAvailable();
                if (available) {
                    if (isNetLost) {
                        isNetLost = false;
                        notifyNetworkChanged(false);
                    }
                } else {
                    isNetLost = true;
                    notifyNetworkChanged(true);
                }
            }
        }
    };

    public void addOnNetworkChangedListener(NetworkManager.OnNetworkChangedListener onNetworkChangedListener){
        onNetworkChangedListeners.add(onNetworkChangedListener);
    }

    public void run() {
        // The flag is seeded before the receiver is registered, so an available broadcast right
        // after start-up does not report a false recovery.
        isNetLost = !isAvailable();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        RealIMClient.getContext().registerReceiver(mBroadcastReceiver, filter);
    }

    public void finish() {
        RealIMClient.getContext().unregisterReceiver(mBroadcastReceiver);
    }

    public boolean isAvailable() {
        return NetworkUtils.isAvailable();
    }

    /**
     * Listeners are called synchronously from onReceive, in the order they were added.
     */
    private void notifyNetworkChanged(boolean isLost) {
        for (NetworkManager.OnNetworkChangedListener onNetworkChangedListener : onNetworkChangedListeners) {
            onNetworkChangedListener.onNetworkChanged(isLost);
        }
    }

}
