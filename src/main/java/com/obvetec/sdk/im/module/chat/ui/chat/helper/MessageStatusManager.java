/*
 * Checks whether the server now reports single-chat messages as read, for those that have arrived
 * but are not yet read, recalled or deleted. updateStatusList filters the given list and asks
 * RealIMClient's message manager for one status per remaining id. On an io thread it marks every
 * id with status 2 as read in the local database, then hands the list of those ids to the
 * OnReadListener on the main thread. The listener is optional and is read only when the result
 * arrives.
 */
package com.obvetec.sdk.im.module.chat.ui.chat.helper;

import android.content.Context;

import com.obvetec.sdk.im.common.im.rx3.Rx3Helper;
import com.obvetec.sdk.im.core.client.RealIMClient;
import com.obvetec.sdk.im.core.code.ChatType;
import com.obvetec.sdk.im.core.utils.EmptySingleObserver;
import com.obvetec.sdk.im.database.LocalDBManager;
import com.obvetec.sdk.im.database.client.QIMUserRepository;
import com.obvetec.sdk.im.database.po.ChatMessageV2PO;
import com.obvetec.sdk.im.database.po.MessageStatus;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.annotations.NonNull;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleEmitter;
import io.reactivex.rxjava3.core.SingleOnSubscribe;
import io.reactivex.rxjava3.core.SingleSource;
import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class MessageStatusManager {
    private Context context;
    private final QIMUserRepository userRepository;
    private OnReadListener onReadListener;

    public MessageStatusManager(Context context) {
        // The application context is kept instead of the given one, so a passed activity is not
        // held by this manager.
        this.context = context.getApplicationContext();
        // Its database is used later to mark messages read locally.
        userRepository = LocalDBManager.getInstance().getUserRepository();
    }

    public void setOnReadListener(final OnReadListener onReadListener) {
        this.onReadListener = onReadListener;
    }

    public void updateStatusList(List<ChatMessageV2PO> messageList) {
        // A null or empty list returns at once, with no server request and no listener call.
        if (messageList == null || messageList.isEmpty()) {
            return;
        }
        List<String> msgIds = new ArrayList<>();
        for (ChatMessageV2PO messagePO : messageList) {
            if (shouldUpdateStatus(messagePO)) {
                msgIds.add(messagePO.getMsgId());
            }
        }
        // When no message qualifies, nothing is requested and the listener is not called.
        if (msgIds.isEmpty()) {
            return;
        }
        Single.create(new SingleOnSubscribe<int[]>() {
            @Override
            public void subscribe(@NonNull SingleEmitter<int[]> emitter) throws Throwable {
                // The status array comes back through a callback built from the emitter and is
                // read by index against msgIds.
                RealIMClient.getMessageManager().getMessageStatus(msgIds, Rx3Helper.valueCallback(emitter));
            }
        }).flatMap(new Function<int[], SingleSource<List<String>>>() {
            @Override
            public SingleSource<List<String>> apply(int[] values) throws Throwable {
                List<String> readMsgIDList = new ArrayList<>();
                // values[i] belongs to msgIds.get(i). For example, ids [a, b, c] with statuses [1,
                // 2, 2] mark b and c read locally and yield [b, c].
                for (int i = 0; i < values.length; i++) {
                    // server status 2: read
                    if (values[i] == 2) {
                        userRepository.getDataBase().chatMessageV2Dao().markRead(msgIds.get(i));
                        readMsgIDList.add(msgIds.get(i));
                    }
                }
                return Single.just(readMsgIDList);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new EmptySingleObserver<List<String>>() {
            @Override
            public void onSuccess(@NonNull final List<String> readMsgIDList) {
                // An empty list is delivered when no status equals 2. A listener set after the
                // request started still receives the result.
                if (onReadListener != null) {
                    onReadListener.onReadChanged(readMsgIDList);
                }
            }
        });
    }

    /**
     * Only C2C messages that have arrived and are not read, recalled or deleted qualify. An
     * arrived, unread C2C message returns true, and a non-C2C message returns false whatever its
     * status.
     */
    private boolean shouldUpdateStatus(ChatMessageV2PO messagePO) {
        // only single chats
        if (messagePO.getChatType() != ChatType.C2C) {
            return false;
        }
        MessageStatus status = messagePO.getStatus();
        if (status.isRead()) {
            return false;
        }
        if (status.isRecall()) {
            return false;
        }
        if (status.isDelete()) {
            return false;
        }
        return status.isArrive();
    }

    /**
     * Called with the ids that were just marked read locally.
     */
    public interface OnReadListener {
        void onReadChanged(List<String> msgIds);
    }
}
