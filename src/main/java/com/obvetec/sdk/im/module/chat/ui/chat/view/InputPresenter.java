/*
 * Keeps a list of "@nickname " mentions in step with the text of an EditText, so callers can read
 * which users are mentioned and where. The presenter registers itself as the field's TextWatcher.
 * Each onTextChanged call is sorted into an insert, replace or delete, and the matching handler
 * shifts, drops or checks the mention ranges. insertMentionUser and the trailing-space delete also
 * edit the text themselves, and they set isOp first so that the callback fired by their own edit
 * is skipped. Listeners hear when a mention is inserted and when a lone '@' is typed.
 */
package com.obvetec.sdk.im.module.chat.ui.chat.view;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class InputPresenter implements TextWatcher {

    //region static=================================================================================

    private static final String TAG = "InputPresenter";

    private static final boolean DEBUG = false;

    //endregion======================================================================================

    //region 成员变量===============================================================================

    private final EditText inputView;

    private final List<Mention> mentionList = new ArrayList<>();

    /**
     * Set just before this class edits the text, and consumed by the next onTextChanged, which
     * then returns early so the presenter's own edit is not counted twice. It must be set before
     * the edit, because the watcher is called during the edit itself.
     */
    private boolean isOp; //是否是主动编辑

    private List<OnInputListener> inputListeners = new ArrayList<>();

    //endregion======================================================================================


    //region 构造方法===============================================================================

    public InputPresenter(EditText inputView) {
        this.inputView = inputView;
        // Removing before adding keeps this instance registered on the field at most once.
        inputView.removeTextChangedListener(this);
        inputView.addTextChangedListener(this);
    }

    static InputPresenter bind(EditText inputView) {
        return new InputPresenter(inputView);
    }

    //endregion======================================================================================


    //region 监听输入框事件=========================================================================

    public void addInputListener(OnInputListener inputListener) {
        inputListeners.add(inputListener);
    }

    public void removeInputListener(OnInputListener inputListener) {
        inputListeners.remove(inputListener);
    }

    //endregion======================================================================================


    //region 获取输入内容============================================================================
    public String getText() {
        Editable editable = inputView.getText();
        // An absent Editable is reported as an empty string.
        return editable != null ? editable.toString() : "";
    }

    /**
     * Empties the field and then drops every tracked mention, so no range outlives the text.
     */
    public void clearText() {
        inputView.setText("");
        mentionList.clear();
    }

    /**
     * Returns the internal list itself, so its entries keep changing as the text is edited.
     */
    public List<Mention> getMentionList() {
        return mentionList;
    }

    //endregion======================================================================================


    //region @人操作================================================================================

    public void insertMentionUser(String userId, String nickname) {
        int selectionStart = inputView.getSelectionStart();

        // With nickname "Bob", showText is "@Bob " and length is 5; the single-character delete
        // handler looks for the trailing space.
        Mention mention = new Mention();
        mention.nickname = nickname;
        mention.userId = userId;
        mention.showText = "@" + mention.nickname + " ";
        mention.length = mention.showText.length();

        Editable editable = inputView.getText();


        // If the character just before the cursor is an '@' that findMention accepts, that '@' is
        // replaced by showText, so later mentions move by length - 1; otherwise showText is
        // inserted at the cursor and later mentions move by the full length. For example, text "hi
        // @" with the cursor at 4 and nickname "Bob" gives mStart 3 and mEnd 8, and later mentions
        // shift by 4. The shift runs before the new mention is added, so the new mention is not
        // moved itself.
        int insertPos = -1;
        //在当前光标位置， 往前 找到 "@" 符号 , 如果找到 标识为命中
        boolean findMention = selectionStart - 1 >= 0 && findMention(editable, selectionStart - 1);

        //如果找到命中命中的 点
        if (findMention) {
            //开始点为命中的 @ 符号
            mention.mStart = selectionStart - 1;
            //结束点为 命中的@ 符合 加上显示的文本的长度
            mention.mEnd = mention.mStart + mention.length;
            //更新mentionList 以命中点为计算基准
            updateMentionListByLength(mention.mStart, mention.length - 1);
            //添加用户到列表
            mentionList.add(mention);
            logd("insertMentionUser: " + mentionList);
            //修改标识
            isOp = true;
            //修改数据
            editable.replace(mention.mStart, mention.mStart + 1, mention.showText);
        } else {
            // No usable '@' before the cursor, so the mention starts exactly at the cursor.
            insertPos = selectionStart;
            mention.mStart = insertPos;
            mention.mEnd = mention.mStart + mention.length;
            updateMentionListByLength(mention.mStart, mention.length);
            mentionList.add(mention);
            logd("insertMentionUser: " + mentionList);
            isOp = true;
            editable.insert(mention.mStart, mention.showText);
        }
        // Listeners are told only after both the list and the text are updated.
        notifyInsertMentionUser();
    }


    //endregion======================================================================================


    //region TextWatcher============================================================================

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Skips the callback caused by this class's own edit and clears the flag for the next one.
        if (isOp) {
            isOp = false;
            logd("onTextChanged: 有操作,消耗");
            return;
        }
        // count is the number of new characters and before is the number replaced. Typing one
        // character gives count 1 and before 0, which is an insert. Pasting 2 characters over a
        // 3-character selection gives before 3 and count 2, which is a replace. A backspace gives
        // count 0 and before 1, which is a delete.
        if (count > 0) {
            if (before > 0) {
                notifyChangedByReplace(s, start, before, count);
            } else {
                notifyChangedByInsert(s, start, count);
            }
        } else {
            if (before > 0) {
                notifyChangedByDelete(s, start, before);
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    //endregion======================================================================================

    //region 文本改变===============================================================================

    private void notifyChangedByInsert(CharSequence s, int opStart, int count) {
        // Mentions starting at or after opStart move right by count, and a mention that the
        // insertion splits is dropped.
        updateMentionListByLength(opStart, count);

        // Only a single typed '@' raises onFindMention; pasted text containing '@' does not.
        if (count == 1 && findMention(s, opStart)) {
            notifyFindMention();
        }
        logd("notifyChangedByInsert: " + mentionList);
    }

    private void notifyChangedByReplace(CharSequence s, int opStart, int before, int count) {
        // s already holds the new text. Mentions starting at or after the end of the replaced span
        // (opStart + before) move by count - before; replacing 3 characters with 2 moves them left
        // by 1.
        Iterator<Mention> iteratorMove = mentionList.iterator();
        int start = opStart + before;
        int end = s.length();
        //移动数组
        int len = count - before;
        while (iteratorMove.hasNext()) {
            Mention mentionAfter = iteratorMove.next();
            if (start <= mentionAfter.mStart) {
                mentionAfter.mStart += len;
                mentionAfter.mEnd += len;
            }
        }

        //判断删除
        Iterator<Mention> iteratorDel = mentionList.iterator();
        // Every remaining mention is then checked against the new text. It is dropped if its range
        // runs past the text end or if its characters no longer equal showText, which removes any
        // mention the replacement touched.
        while (iteratorDel.hasNext()) {
            Mention item = iteratorDel.next();
            if (item.mStart > end || item.mEnd > end) {
                iteratorDel.remove();
            } else {
                boolean equals = TextUtils.equals(s.subSequence(item.mStart, item.mEnd).toString(), item.showText);
                if (!equals) {
                    iteratorDel.remove();
                }
            }
        }
        if (count == 1 && findMention(s, opStart)) {
            notifyFindMention();
        }
        logd("notifyChangedByInsert: " + mentionList);
    }

    /**
     * Deleting only the last character of a mention (its trailing space) removes the whole
     * mention. Other deletions drop any mention they touch and shift later mentions.
     */
    private void notifyChangedByDelete(CharSequence s, int opStart, int count) {
        // A single-character delete at mEnd - 1 means the mention's trailing space was removed.
        // Example: in "@Bob x", deleting index 4 matches mention [0,5). The text becomes "@Bobx",
        // deleting 0..4 leaves "x", and later mentions move back by 5 in total: the one character
        // already deleted plus four more.
        if (count == 1) {
            Mention result = null;
            int pos = opStart;
            Iterator<Mention> iterator = mentionList.iterator();
            while (iterator.hasNext()) {
                Mention mention = iterator.next();
                if (mention.mEnd - 1 == pos) {
                    iterator.remove();
                    result = mention;
                    break;
                }
            }
            if (result == null) {
                // No trailing space was hit, so later mentions move back by one. A mention
                // containing the deleted character is dropped by updateMentionListByLength.
                updateMentionListByLength(pos + count, -count);
            } else {
                Editable editable = inputView.getText();
                // Must be set before editable.delete, so that the callback from this second
                // deletion is ignored.
                isOp = true;
                updateMentionListByLength(pos + count, -result.length);
                editable.delete(result.mStart, result.mEnd - 1);
            }
        } else {
            // For a multi-character delete, any mention overlapping [opStart, delEnd) is dropped,
            // then mentions at or after delEnd move back by count.
            int delEnd = opStart + count;
            Iterator<Mention> iterator = mentionList.iterator();
            while (iterator.hasNext()) {
                Mention mention = iterator.next();
                if (mention.mStart < delEnd && mention.mEnd > opStart) {
                    iterator.remove();
                }
            }
            updateMentionListByLength(delEnd, -count);
        }
        logd("notifyChangedByDelete: " + mentionList);
    }

    //endregion======================================================================================


    //region 检测@==================================================================================

    private boolean findMention(CharSequence s, int start) {
        // An '@' counts as a mention trigger only at the start of the text or after a character
        // that is not an ASCII letter or digit. So "hi @" matches, but the '@' in "a@b" does not.
        char item = s.charAt(start);
        boolean find = item == '@';
        if (!find) return false;
        start--;
        if (start < 0) {
            //空串
            return true;
        } else {
            char pre = s.charAt(start);
            return !((pre >= '0' && pre <= '9') || (pre >= 'A' && pre <= 'Z') || (pre >= 'a' && pre <= 'z'));
        }
    }

    //endregion======================================================================================


    //region 通知输入监听事件=======================================================================

    private void notifyInsertMentionUser() {
        for (OnInputListener item : inputListeners) {
            item.onInsertMentionUser();
        }
    }

    private void notifyFindMention() {
        for (OnInputListener item : inputListeners) {
            item.onFindMention();
        }
    }

    //endregion======================================================================================



    //region 修改@数组索引==========================================================================

    private void updateMentionListByLength(int opStart, int len) {
        // Shifts each mention that starts at or after opStart by len, which is negative for
        // deletions. It removes any mention that opStart falls strictly inside. Example with
        // mention [5,10): opStart 3 and len 2 give [7,12); opStart 7 removes it; opStart 10 leaves
        // it unchanged.
        Iterator<Mention> iterator = mentionList.iterator();
        while (iterator.hasNext()) {
            Mention mention = iterator.next();
            if (opStart <= mention.mStart) {
                mention.mStart += len;
                mention.mEnd += len;
            } else if ((opStart > mention.mStart) && (opStart < mention.mEnd)) {
                iterator.remove();
            }
        }
    }

    //endregion======================================================================================

    //region info====================================================================================
    public static class Mention {
        /**
         * Start index, inclusive, of the mention's showText in the field text; mEnd is exclusive,
         * as the subSequence check in notifyChangedByReplace relies on.
         */
        public int mStart;
        public int mEnd;
        public String userId;
        public String nickname;
        public String showText;
        /**
         * Length of showText, used as the shift amount when the mention is inserted or deleted as
         * a whole.
         */
        public int length;

        @Override
        public String toString() {
            return "Mention{" +
                    "\nmStart=" + mStart +
                    "\n, mEnd=" + mEnd +
                    "\n, nickname='" + nickname +
                    "\n, showText='" + showText +
                    "\n}";
        }
    }
    //endregion

    //region=========================================================================================

    public interface OnInputListener {
        /**
         * Called when a single '@' is typed or replaced in and findMention accepts it.
         */
        void onFindMention();

        /**
         * Called after insertMentionUser has updated both the text and the mention list.
         */
        void onInsertMentionUser();
    }

    //endregion

    //region debug==================================================================================

    private static void logd(String msg) {
    }
    //endregion
}
