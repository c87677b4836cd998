/*
 * Process-wide singleton that hands listener registration, start, stop and availability checks to
 * one NetworkStrategy, which does the actual monitoring. run and finish are package-private, so
 * only code in this package can start or stop monitoring.
 */
package com.obvetec.sdk.im.core.client;

public class NetworkManager {

    private volatile static NetworkManager INSTANCE;

    private NetworkStrategy networkStrategy = new NetworkStrategy();

    public void addOnNetworkChangedListener(OnNetworkChangedListener onNetworkChangedListener) {
        networkStrategy.addOnNetworkChangedListener(onNetworkChangedListener);
    }

    /**
     * Double-checked locking: the volatile field lets the unsynchronized fast path return an
     * instance that is already fully built.
     */
    public static NetworkManager getInstance() {
        if (INSTANCE != null) {
            return INSTANCE;
        }

        synchronized (NetworkManager.class) {
            if (INSTANCE == null) {
                INSTANCE = new NetworkManager();
            }
            return INSTANCE;
        }
    }

    void run() {
        networkStrategy.run();
    }

    void finish() {
        networkStrategy.finish();
    }

    public boolean isAvailable() {
        return networkStrategy.isAvailable();
    }

    public interface OnNetworkChangedListener {
        void onNetworkChanged(boolean isLost);

        void onAirModeChanged(boolean isAirMode);
    }
}
