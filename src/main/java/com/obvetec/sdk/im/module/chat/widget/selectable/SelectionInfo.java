/*
 * Holds a selection's start and end offsets and keeps start no greater than end; a negative
 * argument to update leaves that bound unchanged.
 */
package com.obvetec.sdk.im.module.chat.widget.selectable;

public class SelectionInfo {
    public int mStart;
    public int mEnd;

    public void update(int start, int end) {
        if (start >= 0) mStart = start;
        if (end >= 0) mEnd = end;
        if (mStart > mEnd) {
            int temp = mStart;
            mStart = mEnd;
            mEnd = temp;
        }
    }

    public int length() {
        return mEnd - mStart;
    }
}
