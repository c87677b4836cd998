/*
 * Keeps a process-wide list of message listeners and fans each kind of message event out to them
 * on the main thread. Every add, remove and notify method runs its work at once when called on the
 * main thread and otherwise posts the same work to a Handler on the main looper. As a result these
 * methods read and change the list only on the main thread, and listeners are always called there.
 * Work posted from a background thread runs later, in post order, after the caller has moved on.
 */
package com.obvetec.sdk.im.module.chat.message;

import android.os.Handler;
import android.os.Looper;

import com.obvetec.sdk.im.common.utils.ThreadUtils;
import com.obvetec.sdk.im.core.entity.broadcast.BroadcastMessage;
import com.obvetec.sdk.im.core.entity.model.BroadcastCustomContent;
import com.obvetec.sdk.im.database.po.ChatMessageV2PO;
import com.obvetec.sdk.im.database.po.OfflineMessage;

import java.util.ArrayList;
import java.util.List;

public class MessageListenerProvider {

    /**
     * Created eagerly at class load; getInstance always returns this object, though the public
     * constructor can also make separate instances with their own lists.
     */
    private static volatile MessageListenerProvider INSTANCE = new MessageListenerProvider();

    /**
     * A plain ArrayList with no locking; the main-thread rule in every method is what keeps it
     * consistent. Duplicates are allowed, so a listener added twice is notified twice, and remove
     * drops one occurrence.
     */
    private List<ChatMessageManager.OnMessageListener> onMessageListeners;

    private Handler handler;

    public static MessageListenerProvider getInstance() {
        return INSTANCE;
    }

    public MessageListenerProvider() {
        this.onMessageListeners = new ArrayList<>();
        // Bound to the main looper so posted work runs on the UI thread whatever thread the caller
        // is on.
        handler = new Handler(Looper.getMainLooper());
    }

    public void addOnMessageListener(ChatMessageManager.OnMessageListener onMessageListener) {
        if (ThreadUtils.isMain()) {
            onMessageListeners.add(onMessageListener);
        }else {
            // Off the main thread the add is deferred, so a notify posted before this add does not
            // reach the new listener.
            handler.post(() -> {
                onMessageListeners.add(onMessageListener);
            });
        }
    }

    public void removeOnMessageListener(ChatMessageManager.OnMessageListener onMessageListener) {
        if (ThreadUtils.isMain()) {
            onMessageListeners.remove(onMessageListener);
        }else {
            handler.post(() -> {
                onMessageListeners.remove(onMessageListener);
            });
        }
    }

    public void notifyAttachMessage(ChatMessageV2PO messagePO) {
        if (ThreadUtils.isMain()) {
            // A callback that adds or removes a listener on the main thread changes the list
            // during this loop, which makes the ArrayList iterator throw
            // ConcurrentModificationException.
            for (ChatMessageManager.OnMessageListener listener : onMessageListeners) {
                listener.onAttachMessage(messagePO);
            }
        }else {
            // The lambda captures messagePO, so listeners see the object as it is when the posted
            // work runs, not when notify was called.
            handler.post(() -> {
                for (ChatMessageManager.OnMessageListener listener : onMessageListeners) {
                    listener.onAttachMessage(messagePO);
                }
            });
        }
    }

    public void notifyReceiveBroadcastMessage(BroadcastMessage messagePO) {
        if (ThreadUtils.isMain()) {
            for (ChatMessageManager.OnMessageListener listener : onMessageListeners) {
                listener.onReceiveBroadcastMessage(messagePO);
            }
        }else {
            handler.post(() -> {
                for (ChatMessageManager.OnMessageListener listener : onMessageListeners) {
                    listener.onReceiveBroadcastMessage(messagePO);
                }
            });
        }
    }

    public void notifyReceiveCustomerBroadcastMessage(BroadcastCustomContent messagePO) {
        if (ThreadUtils.isMain()) {
            for (ChatMessageManager.OnMessageListener listener : onMessageListeners) {
                listener.onReceiveCustomerBroadcastMessage(messagePO);
            }
        }else {
            handler.post(() -> {
                for (ChatMessageManager.OnMessageListener listener : onMessageListeners) {
                    listener.onReceiveCustomerBroadcastMessage(messagePO);
                }
            });
        }
    }

    public void notifyMessageChanged(ChatMessageV2PO messagePO) {
        if (ThreadUtils.isMain()) {
            for (ChatMessageManager.OnMessageListener listener : onMessageListeners) {
                listener.onMessageChanged(messagePO);
            }
        }else {
            handler.post(() -> {
                for (ChatMessageManager.OnMessageListener listener : onMessageListeners) {
                    listener.onMessageChanged(messagePO);
                }
            });
        }
    }

    public void notifyReceiveNewMessage(ChatMessageV2PO messagePO) {
        if (ThreadUtils.isMain()) {
            for (ChatMessageManager.OnMessageListener listener : onMessageListeners) {
                listener.onReceiveNewMessage(messagePO);
            }
        }else {
            handler.post(() -> {
                for (ChatMessageManager.OnMessageListener listener : onMessageListeners) {
                    listener.onReceiveNewMessage(messagePO);
                }
            });
        }
    }

    public void notifyMessageDownloadChanged(String msgId) {
        if (ThreadUtils.isMain()) {
            for (ChatMessageManager.OnMessageListener listener : onMessageListeners) {
                listener.onMessageDownloadChanged(msgId);
            }
        }else {
            handler.post(() -> {
                for (ChatMessageManager.OnMessageListener listener : onMessageListeners) {
                    listener.onMessageDownloadChanged(msgId);
                }
            });
        }
    }

    /**
     * The list and both flags go unchanged to every listener, and each listener receives the same
     * list instance.
     */
    public void notifyOfflineMessage(List<OfflineMessage> offlineMessageList,boolean isStartOfflineMessage,boolean isFinish) {
        if (ThreadUtils.isMain()) {
            for (ChatMessageManager.OnMessageListener listener : onMessageListeners) {
                listener.onOfflineMessage(offlineMessageList,isStartOfflineMessage,isFinish);
            }
        }else {
            handler.post(() -> {
                for (ChatMessageManager.OnMessageListener listener : onMessageListeners) {
                    listener.onOfflineMessage(offlineMessageList,isStartOfflineMessage,isFinish);
                }
            });
        }
    }
}
