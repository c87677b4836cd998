/*
 * Tracks the messages picked in multi-select mode, keyed by message id. Beyond listing and
 * counting the selection, it returns the ids in conversation order and reports whether any picked
 * message is of a type that cannot be favourited or forwarded.
 */
package com.obvetec.sdk.im.module.chat.ui.chat;

import com.obvetec.sdk.im.database.po.ChatMessageV2PO;
import com.obvetec.sdk.im.module.chat.message.ChatMessageManager;
import com.obvetec.sdk.im.module.chat.ui.chat.view.SelectMessageManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DefaultSelectMessageManager implements SelectMessageManager {

    /**
     * Keyed by message id, so selecting the same message twice replaces the entry and size()
     * counts distinct ids.
     */
    private final Map<String, ChatMessageV2PO> selectMap = new HashMap<>();

    public boolean isNotEmpty() {
        return !selectMap.isEmpty();
    }

    public int size() {
        return selectMap.size();
    }

    /**
     * The ids come out in HashMap order, not message order. Use getSortSelectedMessageIds when
     * order matters.
     */
    public ArrayList<String> getSelectedMessageIds() {
        return new ArrayList<>(selectMap.keySet());
    }

    public ArrayList<String> getSortSelectedMessageIds() {
        if(selectMap.isEmpty()) return new ArrayList<>();

        List<ChatMessageV2PO> list = new ArrayList<>(selectMap.values());
        // Sorts ascending by seqId and breaks ties by time. For example, seqIds 5 and 3 give [3,
        // 5], and two messages with equal seqId are ordered by their timestamps.
        Collections.sort(list, (o1, o2) -> {
            int rect = Long.compare(o1.getSeqId(),o2.getSeqId());
            if(rect==0){
                rect = Long.compare(o1.getTime(),o2.getTime());
            }
            return rect;
        });

        ArrayList<String> arrayList = new ArrayList<>();
        for (ChatMessageV2PO messageV2PO : list) {
            arrayList.add(messageV2PO.getMsgId());
        }

        return arrayList;
    }

    public void clear() {
        selectMap.clear();
    }

    public void selectMessage(ChatMessageV2PO message) {
        selectMap.put(message.getMsgId(), message);
    }

    /**
     * Returns true as soon as any selected message type is rejected by ChatMessageManager. An
     * empty selection returns false.
     */
    public boolean containNonsupportFavourite() {
        if (isNotEmpty()) {
            for (Map.Entry<String, ChatMessageV2PO> entry : selectMap.entrySet()) {
                if (ChatMessageManager.nonsupportFavorite(entry.getValue().getMsgType())) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean containNonsupportForward() {
        if (isNotEmpty()) {
            for (Map.Entry<String, ChatMessageV2PO> entry : selectMap.entrySet()) {
                if (ChatMessageManager.nonsupportForward(entry.getValue().getMsgType())) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean isSelectMessage(String msgId) {
        return selectMap.containsKey(msgId);
    }

    public boolean remove(String messageId) {
        // Returns true only when the id was actually selected, so the caller can tell whether
        // anything changed.
        return selectMap.remove(messageId) != null;
    }
}
