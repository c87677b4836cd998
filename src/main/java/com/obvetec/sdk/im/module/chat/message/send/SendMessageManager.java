/*
 * Entry point for sending chat messages, exposed as a lazily created process-wide instance whose
 * concrete type is SendMessageManagerDelegate. Callers register a handler factory per message
 * type, set an error callback, then send, forward, combine, resend or cancel messages by id. The
 * factories let each message type supply its own SendMessageHandler built from the repository,
 * context and manager.
 */
package com.obvetec.sdk.im.module.chat.message.send;

import android.content.Context;

import com.obvetec.sdk.im.common.im.functions.BiConsumer;
import com.obvetec.sdk.im.common.im.functions.Function;
import com.obvetec.sdk.im.core.caught.ErrorInfo;
import com.obvetec.sdk.im.database.client.QIMUserRepository;
import com.obvetec.sdk.im.database.po.ChatMessageV2PO;

import java.util.List;

public abstract class SendMessageManager {
    /**
     * volatile is needed for the double-checked locking below so other threads never see a partly
     * constructed instance.
     */
    private static volatile SendMessageManager INSTANCE;

    /**
     * Package-visible hook set by setSendMessageManager; volatile so a value set on one thread is
     * seen by others.
     */
    static volatile Function<? super SendMessageManager, ? super SendMessageManager> mSendMessageManager;


    public static SendMessageManager getInstance(Context context) {
        if (INSTANCE == null) {
            synchronized (SendMessageManager.class) {
                // The second check inside the lock ensures that two threads racing past the first
                // check create only one instance.
                if (INSTANCE == null) {
                    // The application context is kept rather than the caller's, so the long-lived
                    // instance does not hold a shorter-lived context.
                    INSTANCE = new SendMessageManagerDelegate(context.getApplicationContext());
                }
            }
        }
        return INSTANCE;
    }

    /**
     * Replaces any earlier hook; passing null clears it.
     */
    public static void setSendMessageManager(Function<? super SendMessageManager, ? super SendMessageManager> sendMessageManager) {
        mSendMessageManager = sendMessageManager;
    }

    public abstract void setErrorConsumer(BiConsumer<ChatMessageV2PO, ErrorInfo> errorConsumer);

    public abstract void registerSendMessageHandlerFactory(int messageType, SendMessageHandlerFactory factory);

    public abstract void sendMessage(SendMessageDTO sendMessageDTO);

    public abstract void forwardMessage(String chatId, int chatType, List<String> msgIds);

    public abstract void sendCombineMessage(String chatId, int chatType, int subType, String text, List<String> msgIds);

    public abstract void resendMessage(String msgId);

    public abstract void cancel(String msgId);

    public abstract void cancelAll();

    /**
     * Called with the repository, context and manager to build the handler for one registered
     * message type.
     */
    public interface SendMessageHandlerFactory {
        SendMessageHandler create(QIMUserRepository imp, Context context, SendMessageManager sendMessageManager);
    }
}
