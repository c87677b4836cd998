/*
 * Wraps the in-process LocalBroadcastManager so receivers register and unregister in step with a
 * LifecycleOwner's events. Each register method or BroadcastBinder adds a lifecycle observer that
 * registers the receiver on one event and unregisters it on another, taking the Context from the
 * owner. Senders post through the sendBroadcast overloads, one of which uses the SDK's application
 * context. The constants name the actions and the extra keys that receivers and senders agree on.
 * Owners must be a Context (such as an Activity) or a Fragment, or the first lifecycle event
 * throws.
 */
package com.obvetec.sdk.im.common.im.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.obvetec.sdk.im.IMSdkManager;

public class AppBroadcastManager {

    //聊天
    public static final String ACTION_GROUP_MEMBER_CHANGED = "ACTION_GROUP_MEMBER_CHANGED";
    public static final String ACTION_GROUP_INFO_CHANGED = "ACTION_GROUP_INFO_CHANGED";
    public static final String ACTION_GROUP_ADMINISTRATOR_CHANGED = "ACTION_GROUP_ADMINISTRATOR_CHANGED";
    public static final String ACTION_MSG_RECALL = "ACTION_MSG_RECALL";
    public static final String ACTION_HIDE_NEW_MESSAGE_TIPS = "ACTION_HIDE_NEW_MESSAGE_TIPS"; //隐藏新消息
    public static final String ACTION_FAVORITES_LIST_CHANGE = "ACTION_FAVORITES_LIST_CHANGE";
    public static final String ACTION_CHAT_HISTORY_CLEAR= "ACTION_CHAT_HISTORY_CLEAR";

    //联系人相关
    public static final String ACTION_CONTACT_SYNC_FINISH = "ACTION_CONTACT_SYNC_FINISH";
    public static final String ACTION_APPLY_FRIENDS_CHANGE = "ACTION_APPLY_FRIENDS_CHANGE"; //好友申请

    //IM SDK
    public static final String ACTION_SDK_CONNECT_STATUS_CHANGE = "ACTION_SDK_CONNECT_STATUS_CHANGE"; //连接状态
    public static final String ACTION_SDK_CONNECT_STATUS_EXTRA = "ACTION_SDK_CONNECT_STATUS_EXTRA";
    public static final int CONNECT_STATUS_SUCCESS = 1;
    public static final int CONNECT_STATUS_FAIL = 2;
    public static final int CONNECT_STATUS_CONNECTING = 3;
    public static final int CONNECT_STATUS_SEND_READY = 4;
    public static final int CONNECT_STATUS_IS_READY = 5;
    public static final int CONNECT_STATUS_Receive = 6;//获取到来自服务端消息

    public static final String ACTION_SDK_PLATFORM_LOGIN_STATUS_CHANGE = "ACTION_SDK_PLATFORM_LOGIN_STATUS_CHANGE"; //平台登录状态
    public static final String ACTION_SDK_PLATFORM_NAME_EXTRA = "ACTION_SDK_PLATFROM_LOGIN_STATUS_EXTRA";
    public static final String ACTION_SDK_PLATFORM_STATUS_EXTRA = "ACTION_SDK_PLATFORM_STATUS_EXTRA";
    public static final int PLATFORM_LOGIN_STATUS_login = 1;
    public static final int PLATFORM_LOGIN_STATUS_logout = 2;

    //退出群聊发送通知
    public static final String ACTION_LEAVE_GROUP = "action_leave_group";

    //H5
    public static final String ACTION_H5_MSG = "action_h5_msg";

    private static Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Convenience overload that builds a filter holding just the one action.
     */
    public static void registerBroadcast(final LifecycleOwner owner,
                                         final String action,
                                         final BroadcastReceiver broadcastReceiver) {

        registerBroadcast(owner, new IntentFilter(action), broadcastReceiver);
    }

    /**
     * Keeps the receiver registered from ON_CREATE to ON_DESTROY. Because a lifecycle replays
     * missed events to a newly added observer, calling this after the owner is created still
     * registers it at once.
     */
    public static void registerBroadcast(final LifecycleOwner owner,
                                         final IntentFilter filter,
                                         final BroadcastReceiver broadcastReceiver) {

        LifecycleEventObserver eventObserver = new LifecycleEventObserver() {

            @Override
            public void onStateChanged(@NonNull LifecycleOwner source, Lifecycle.Event event) {

                if (event == Lifecycle.Event.ON_CREATE) {

                    LocalBroadcastManager.getInstance(getContext(source))
                            .registerReceiver(broadcastReceiver, filter);

                } else if (event == Lifecycle.Event.ON_DESTROY) {

                    LocalBroadcastManager.getInstance(getContext(source))
                            .unregisterReceiver(broadcastReceiver);

                    // After destroy the observer detaches itself, so the owner no longer holds it
                    // and no later event reaches it.
                    source.getLifecycle().removeObserver(this);
                }
            }
        };

        owner.getLifecycle().addObserver(eventObserver);
    }

    /**
     * Registers on every ON_RESUME and unregisters on every ON_PAUSE, so broadcasts sent while the
     * owner is paused are not received. The observer is never removed and stays for the owner's
     * whole lifecycle.
     */
    public static void registerFragmentBroadcast(final LifecycleOwner owner,
                                                 final String action,
                                                 final BroadcastReceiver broadcastReceiver) {

        LifecycleEventObserver eventObserver = (source, event) -> {

            if (event == Lifecycle.Event.ON_RESUME) {

                LocalBroadcastManager.getInstance(getContext(source))
                        .registerReceiver(broadcastReceiver, new IntentFilter(action));

            } else if (event == Lifecycle.Event.ON_PAUSE) {

                LocalBroadcastManager.getInstance(getContext(source))
                        .unregisterReceiver(broadcastReceiver);
            }
        };

        owner.getLifecycle().addObserver(eventObserver);
    }

    /**
     * Behaves the same as the three-argument overload: registration follows ON_RESUME and
     * ON_PAUSE.
     */
    public static void registerFragmentBroadcast(final LifecycleOwner owner,
                                                 final Lifecycle.Event event,
                                                 final String action,
                                                 final BroadcastReceiver broadcastReceiver) {

        LifecycleEventObserver eventObserver = new LifecycleEventObserver() {
            @Override
            public void onStateChanged(@NonNull LifecycleOwner owner, Lifecycle.Event e) {
                if (e == Lifecycle.Event.ON_RESUME) {

                    LocalBroadcastManager.getInstance(getContext(owner))
                            .registerReceiver(broadcastReceiver, new IntentFilter(action));

                } else if (e == Lifecycle.Event.ON_PAUSE) {

                    LocalBroadcastManager.getInstance(getContext(owner))
                            .unregisterReceiver(broadcastReceiver);
                }
            }
        };

        owner.getLifecycle().addObserver(eventObserver);
    }

    /**
     * Delivers only to receivers registered through LocalBroadcastManager in this process.
     */
    public static void sendBroadcast(Context context, Intent intent) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Uses the SDK's application context, so it can be called where no Context is at hand.
     */
    public static void sendBroadcast(Intent intent) {
        LocalBroadcastManager.getInstance(IMSdkManager.getApp()).sendBroadcast(intent);
    }

    /**
     * A Fragment's own context is used, so a fragment view's lifecycle owner, being neither a
     * Context nor a Fragment, ends in the exception below.
     */
    private static Context getContext(LifecycleOwner owner) {

        if (owner instanceof Context) {

            return (Context) owner;

        } else if (owner instanceof Fragment) {

            return ((Fragment) owner).getContext();
        }

        throw new IllegalStateException("owner not support");
    }

    /**
     * Each call returns a fresh binder with its own filter and default events.
     */
    public static BroadcastBinder newBinder() {
        return new BroadcastBinder();
    }

    /**
     * 广播绑定器
     */
    public static class BroadcastBinder {
        /**
         * Accumulates actions; setAction and addAction both append, so a binder matches every
         * action added to it.
         */
        private final IntentFilter intentFilter;
        private Lifecycle.Event startEvent;
        private Lifecycle.Event endEvent;

        private BroadcastBinder() {
            intentFilter = new IntentFilter();
            // Defaults keep the receiver registered from creation to destruction, the same span as
            // registerBroadcast.
            startEvent = Lifecycle.Event.ON_CREATE;
            endEvent = Lifecycle.Event.ON_DESTROY;
        }

        public BroadcastBinder setAction(@NonNull final String action) {
            intentFilter.addAction(action);
            return this;
        }

        public BroadcastBinder addAction(final String... action) {

            for (String s : action) {
                intentFilter.addAction(s);
            }
            return this;
        }

        /**
         * If the start and end events are the same, the else-if in bind never reaches
         * unregistering; for example, both set to ON_RESUME only registers.
         */
        public BroadcastBinder setStartEvent(final Lifecycle.Event startEvent) {
            this.startEvent = startEvent;
            return this;
        }

        public BroadcastBinder setEndEvent(final Lifecycle.Event endEvent) {
            this.endEvent = endEvent;
            return this;
        }

        public void bind(LifecycleOwner owner, BroadcastReceiver receiver) {

            // The observer is never removed, so with events that repeat, such as ON_RESUME and
            // ON_PAUSE, it registers and unregisters on each cycle.
            LifecycleEventObserver eventObserver = (source, event) -> {

                // The event fields and filter are read when each event arrives, so calling the
                // setters after bind changes what later events do.
                if (event == startEvent) {

                    LocalBroadcastManager.getInstance(getContext(source))
                            .registerReceiver(receiver, intentFilter);

                } else if (event == endEvent) {

                    LocalBroadcastManager.getInstance(getContext(source))
                            .unregisterReceiver(receiver);
                }
            };

            owner.getLifecycle().addObserver(eventObserver);
        }
    }
}
