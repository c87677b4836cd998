/*
 * Keeps one process-wide registry of IAdvanceMsgListener objects and forwards read receipts, chat
 * messages, broadcasts, custom broadcasts and offline batches to every registered listener.
 * Callers get the shared instance from getInstance and register or unregister through addListener
 * and removeListener, and the SDK side calls the matching notify method. Every add, remove and
 * notify method synchronizes on that one instance. Listeners therefore run on the notifying thread
 * while the monitor is held, and an add or remove from another thread waits until the current
 * delivery ends.
 */
package com.obvetec.sdk.im.core;

import com.obvetec.sdk.im.core.caught.CaughtExceptionHandler;
import com.obvetec.sdk.im.core.entity.OfflineMessageModel;
import com.obvetec.sdk.im.core.entity.broadcast.BroadcastMessage;
import com.obvetec.sdk.im.core.entity.model.BroadcastCustomContent;
import com.obvetec.sdk.im.core.inter.IAdvanceMsgListener;
import com.obvetec.sdk.im.core.inter.impl.chat.ChatMessageModel;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AdvancedMsgListenerProvider {
    /**
     * Volatile so that the unlocked read in getInstance sees a fully constructed object.
     */
    private static volatile AdvancedMsgListenerProvider INSTANCE;
    /**
     * A HashSet keeps each listener once, judged by equals and hashCode, and calls listeners in no
     * fixed order.
     */
    private Set<IAdvanceMsgListener> listeners = new HashSet<>();

    private AdvancedMsgListenerProvider() {
    }

    /**
     * The first check skips locking once the instance exists. The second check, inside the lock,
     * stops two racing threads from each creating an instance.
     */
    public static AdvancedMsgListenerProvider getInstance() {
        if (INSTANCE != null) {
            return INSTANCE;
        }
        synchronized (AdvancedMsgListenerProvider.class) {
            if (null == INSTANCE) {
                INSTANCE = new AdvancedMsgListenerProvider();
            }
        }
        return INSTANCE;
    }


    public synchronized void addListener(IAdvanceMsgListener listener) {
        if (listener == null) {
            return;
        }
        if (listeners.contains(listener)) {
            return;
        }
        listeners.add(listener);
    }

    public synchronized void removeListener(IAdvanceMsgListener listener) {
        if (listener == null) {
            return;
        }
        listeners.remove(listener);
    }


    public synchronized void notifyReceiveReadReceipt(String msgId) {
        // Exceptions thrown by listeners go to CaughtExceptionHandler rather than back to the
        // caller, and the listeners after the one that threw still get the event.
        for (IAdvanceMsgListener listener : listeners) {
            try {
                listener.onReceiveReadReceipt(msgId);
            } catch (Exception e) {
                CaughtExceptionHandler.handleOutException("onReceiveReadReceipt ", e);
            }
        }
    }


    /**
     * The catch here refers to java.lang.Exception, not the caught package's class of the same
     * name. An Error thrown by a listener is therefore not caught, and the listeners after it do
     * not get the message.
     */
    public synchronized void notifyReceiveChatMessage(ChatMessageModel message) {
        for (IAdvanceMsgListener listener : listeners) {
            try {
                listener.onReceiveChatMessage(message);
            } catch (Exception e) {
                CaughtExceptionHandler.handleOutException("onReceiveNewMessage", e);
            }
        }
    }


    public synchronized void notifyReceiveBroadcastMessage(BroadcastMessage message) {
        for (IAdvanceMsgListener listener : listeners) {
            try {
                listener.onReceiveBroadcastMessage(message);
            } catch (Exception e) {
                CaughtExceptionHandler.handleOutException("onReceiveBroadcastMessage", e);
            }
        }
    }

    public synchronized void notifyReceiveCustomerBroadcastMessage(BroadcastCustomContent message) {
        for (IAdvanceMsgListener listener : listeners) {
            try {
                listener.onReceiveCustomerBroadcastMessage(message);
            } catch (Exception e) {
                CaughtExceptionHandler.handleOutException("onReceiveBroadcastMessage", e);
            }
        }
    }


    /**
     * Both flags reach every listener unchanged, and this method gives them no meaning of its own.
     */
    public synchronized void notifyOfflineMessage(List<OfflineMessageModel> offlineMessageList, boolean isStartOfflineMessage, boolean isFinish) {
        for (IAdvanceMsgListener listener : listeners) {
            try {
                listener.onOfflineMessage(offlineMessageList, isStartOfflineMessage, isFinish);
            } catch (Exception e) {
                CaughtExceptionHandler.handleOutException("onOfflineMessage", e);
            }
        }
    }
}
