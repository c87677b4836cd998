/*
 * Records which stretches of message-history time have been synced, as one flat long array in
 * ascending order, e.g. [10,20,-1,30,40]. Each interval is a start,end pair, and consecutive
 * intervals are separated by a -1 slot. updateRange folds a new range into that array, rebuilding
 * it and passing the result through merge. merge joins neighbours whose start equals or is one
 * past the previous end. The query methods read the same layout to find the first, last or
 * second-to-last interval, test membership, or clip a range against the interval that holds its
 * end; toDBValue and the String constructor turn the array to and from JSON.
 */
package com.obvetec.sdk.im.database.po;

import android.text.TextUtils;

import com.obvetec.sdk.base.utils.ConvertGson;

/**
 * 消息历史同步 算法设计:
 * <pre>
 *     1,同步区间 [startTime,endTime]
 *     同步区间值有可能不连续，不连续的区间之间以删除标志 -1 分隔;
 *
 * </pre>
 */

public class SyncMessageSectionPO {
    /**
     * Shared zero-length result returned by the getters and queries when there is nothing to
     * report.
     */
    public static final long[] EMPTY_ARRAY = new long[0];
    /**
     * Length is 0, or 2 + 3·(k−1) for k intervals; values are non-negative so they never clash
     * with the -1 separator.
     */
    private long[] syncSection;

    public SyncMessageSectionPO() {
        syncSection = new long[0];
    }

    /**
     * Stores the given array as is, without running checkSection on it.
     */
    public SyncMessageSectionPO(long[] syncSection) {
        this.syncSection = syncSection;
    }

    /**
     * TextUtils.isEmpty treats null and "" alike, so either yields no intervals; otherwise the
     * JSON written by toDBValue is parsed back into the array.
     */
    public SyncMessageSectionPO(String value) {
        if (TextUtils.isEmpty(value)) {
            syncSection = new long[0];
        } else {
            syncSection = ConvertGson.fromJson(value, long[].class);
        }
    }

    /**
     * 更新 同步区间；
     *
     * @param startTime 同步区间 首值；
     * @param endTime   同步区间 尾值；
     */
    public void updateRange(long startTime, long endTime) {
        // Ranges are inclusive, a single point (start equal to end) is allowed, and zero is a
        // valid start here; both checks throw with an empty message.
        if (startTime > endTime) {
            throw new IllegalStateException("");
        }
        if (startTime < 0) {
            throw new IllegalStateException("");
        }
        if (syncSection.length == 0) {//1,空同步区间
            syncSection = new long[]{startTime, endTime};

        } else if (startTime > syncSection[syncSection.length - 1]) {//区间合并
            // Range lies wholly after the last end, so the separator and pair are appended before
            // merging; e.g. [10,20] with 21-30 becomes [10,20,-1,21,30] and merges to [10,30].
            long[] newSection = new long[syncSection.length + 3];
            newSection[syncSection.length] = DELETE_FLAG;
            newSection[syncSection.length + 1] = startTime;
            newSection[syncSection.length + 2] = endTime;
            System.arraycopy(syncSection, 0, newSection, 0, syncSection.length);
            syncSection = merge(newSection);

        } else if (endTime < syncSection[0]) {//区间合并
            // Range lies wholly before the first start; [10,20] with 5-8 stays two intervals
            // because 8 + 1 is not 10, but 5-9 merges into [5,20].
            long[] newSection = new long[syncSection.length + 3];
            newSection[0] = startTime;
            newSection[1] = endTime;
            newSection[2] = DELETE_FLAG;
            System.arraycopy(syncSection, 0, newSection, 3, syncSection.length);
            syncSection = merge(newSection);

        } else {//插入序列 startTime<=child<=endTime

            // Neither index can be -1 here, because startTime <= last end and endTime >= first
            // start. leftIndex is the first boundary >= startTime and rightIndex the last boundary <=
            // endTime.
            int leftIndex = ensureLeftBound(startTime);
            int rightIndex = ensureRightBound(endTime);
            // Exactly one boundary falls inside the range, so the array keeps its length and only
            // that boundary moves. The final end is raised to endTime, a start is lowered to
            // startTime, or an inner end is raised to endTime. E.g. [10,20,-1,30,40] with 25-35
            // turns 30 into 25, and with 15-25 turns 20 into 25.
            if (leftIndex == rightIndex) {
                long[] newSection = new long[syncSection.length];
                System.arraycopy(syncSection, 0, newSection, 0, newSection.length);
                if (leftIndex == syncSection.length - 1) {
                    newSection[leftIndex] = endTime;
                } else {
                    if (newSection[leftIndex + 1] != SyncMessageSectionPO.DELETE_FLAG) {
                        newSection[leftIndex] = startTime;
                    } else {
                        newSection[rightIndex] = endTime;
                    }
                }
                syncSection = merge(newSection);
            } else {


                // startTime is at or below the first start, so every pair before rightIndex is
                // absorbed.
                if (leftIndex == 0) //ensureLeftBound 0下标 合并开始节点
                {

                    // rightIndex is the final end and startTime is at or below the first start, so
                    // the range covers every interval and the array collapses to one pair.
                    if (rightIndex == syncSection.length - 1)//merge all
                    {
                        syncSection = merge(new long[]{startTime, endTime});
                    } else {//ensureLeftBound Rebound 不是相邻

                        // rightIndex is a start, so its end and everything after it are kept; e.g.
                        // [10,20,-1,30,40] with 5-35 gives [5,40].
                        if (syncSection[rightIndex + 1] != DELETE_FLAG)//Rebound 值相连,或 Rebound是最大值
                        {
                            // The size covers startTime, that end, and the slots after rightIndex + 1.
                            long size = syncSection.length + 2 - (rightIndex + 2);
                            long[] newSection = new long[(int) size];
                            newSection[0] = startTime;
                            newSection[1] = syncSection[rightIndex + 1];
                            // When that end is the last slot nothing follows it, and the result is
                            // just the two values.
                            if (rightIndex + 1 == syncSection.length - 1) {
                                newSection = new long[]{startTime, syncSection[rightIndex + 1]};
                            } else {
                                System.arraycopy(syncSection, rightIndex + 2, newSection, 2, syncSection.length - (rightIndex + 2));
                            }
                            syncSection = merge(newSection);

                        } else {
                            // rightIndex is an end, so endTime is used and everything from the
                            // following separator on is kept.
                            long size = syncSection.length + 2 - (rightIndex + 1);
                            long[] newSection = new long[(int) size];//删除 Rebound
                            newSection[0] = startTime;
                            newSection[1] = endTime;
                            System.arraycopy(syncSection, rightIndex + 1, newSection, 2, syncSection.length - (rightIndex + 1));
                            syncSection = merge(newSection);
                        }

                    }


                } else {//ensureLeftBound 不是 0

                    // leftIndex is a start, so startTime falls in a gap; the prefix up to and
                    // including that separator is kept.
                    if (syncSection[leftIndex - 1] == DELETE_FLAG) {//ensureLeftBound Lebound 不相连

                        // rightIndex is the final end, so the new pair replaces everything from
                        // leftIndex on; e.g. [10,20,-1,30,40] with 25-50 gives [10,20,-1,25,50].
                        if (rightIndex == syncSection.length - 1) {//合并到后面
                            long size = leftIndex + 2;
                            long[] newSection = new long[(int) size];
                            System.arraycopy(syncSection, 0, newSection, 0, leftIndex);
                            newSection[leftIndex] = startTime;
                            newSection[leftIndex + 1] = endTime;
                            syncSection = merge(newSection);
                        } else {//ensureLeftBound Rebound 还有多余元素
                            if (syncSection[rightIndex + 1] != DELETE_FLAG)//不相连 或 最后元素
                            {


                                // rightIndex is a start, so the joined interval takes that start's
                                // own end and the slots after it are kept; e.g.
                                // [10,20,-1,30,40,-1,50,60] with 25-55 gives [10,20,-1,25,60].
                                long size = leftIndex + 2 + syncSection.length - (rightIndex + 2);
                                long[] newSection = new long[(int) size];
                                System.arraycopy(syncSection, 0, newSection, 0, leftIndex);
                                newSection[leftIndex] = startTime;
                                newSection[leftIndex + 1] = syncSection[rightIndex + 1];
                                System.arraycopy(syncSection, rightIndex + 2, newSection, leftIndex + 2, syncSection.length - (rightIndex + 2));
                                syncSection = merge(newSection);
                            } else {
                                // Also reached when the range sits wholly in a gap, with
                                // rightIndex the end before it and leftIndex the start after it;
                                // e.g. [10,20,-1,30,40] with 22-28 gives size 8 and
                                // [10,20,-1,22,28,-1,30,40].
                                long size = leftIndex + 2 + syncSection.length - (rightIndex + 1);
                                long[] newSection = new long[(int) size];//删除 Rebound
                                System.arraycopy(syncSection, 0, newSection, 0, leftIndex);
                                newSection[leftIndex] = startTime;
                                newSection[leftIndex + 1] = endTime;
                                System.arraycopy(syncSection, rightIndex + 1, newSection, leftIndex + 2, syncSection.length - (rightIndex + 1));
                                syncSection = merge(newSection);
                            }
                        }
                    } else {//ensureLeftBound Lebound相连


                        // leftIndex is an end, so startTime lies inside the interval starting at
                        // leftIndex - 1, and that start is kept. When leftIndex - 1 == rightIndex, the range
                        // sits inside that interval and nothing changes, e.g. [10,40] with 20-30.
                        if (leftIndex - 1 != rightIndex) {
                            // Nothing follows rightIndex, so the interval starting at leftIndex -
                            // 1 simply runs to endTime; e.g. [10,20,-1,30,40] with 15-50 gives
                            // [10,50].
                            if (rightIndex + 1 == syncSection.length) {//merge all
                                long size = leftIndex + 1;
                                long[] newSection = new long[(int) size];
                                System.arraycopy(syncSection, 0, newSection, 0, leftIndex);
                                newSection[(int) (size - 1)] = endTime;
                                syncSection = merge(newSection);
                            } else if (syncSection[rightIndex + 1] != DELETE_FLAG) {//Rebound 值相连


                                // rightIndex is a start, so the joined interval ends at that start's
                                // own end.
                                long size = leftIndex - 1 + 1 + 1 + syncSection.length - (rightIndex + 2);
                                // E.g. [10,20,-1,30,40,-1,50,60] with 15-55: leftIndex is 1 and
                                // rightIndex 6, the size is 2, and the result is [10,60].
                                long[] newSection = new long[(int) size];
                                System.arraycopy(syncSection, 0, newSection, 0, leftIndex - 1);//copy 0 => leftIndex-1
                                newSection[leftIndex - 1] = syncSection[leftIndex - 1];
                                newSection[leftIndex - 1 + 1] = syncSection[rightIndex + 1];
                                System.arraycopy(syncSection, rightIndex + 2, newSection, leftIndex - 1 + 1 + 1, syncSection.length - (rightIndex + 2));
                                syncSection = merge(newSection);
                            } else {


                                // rightIndex is an end, so endTime becomes the end and everything from
                                // the following separator on is kept.
                                long size = leftIndex - 1 + 1 + 1 + syncSection.length - (rightIndex + 1);
                                // E.g. [10,20,-1,30,40,-1,50,60] with 15-45: leftIndex is 1 and
                                // rightIndex 4, the size is 5, and the result is [10,45,-1,50,60].
                                long[] newSection = new long[(int) size];
                                System.arraycopy(syncSection, 0, newSection, 0, leftIndex - 1);//copy 0 => leftIndex-1
                                newSection[leftIndex - 1] = syncSection[leftIndex - 1];
                                newSection[leftIndex - 1 + 1] = endTime;
                                System.arraycopy(syncSection, rightIndex + 1, newSection, leftIndex - 1 + 1 + 1, syncSection.length - (rightIndex + 1));
                                syncSection = merge(newSection);
                            }


                        }
                    }
                }

            }
        }

    }

    /**
     * Scans from the front for the first non-separator slot whose value is at least startTime;
     * returns -1 when every boundary is smaller.
     */
    private int ensureLeftBound(long startTime) {
        for (int i = 0; i < syncSection.length; i++) {
            if (syncSection[i] != DELETE_FLAG && startTime <= syncSection[i]) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Scans from the back for the last non-separator slot whose value is at most endTime; returns
     * -1 when every boundary is larger.
     */
    private int ensureRightBound(long endTime) {
        for (int i = syncSection.length - 1; i >= 0; i--) {
            if (syncSection[i] != DELETE_FLAG && endTime >= syncSection[i]) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 根据 消息时间戳找到 最邻近的时间戳；
     * 情况：
     * 1,如果在同步区间内，则返回该时间戳；
     * 2,如果不在同步区间内，以下：
     * 2.1,比同步区间大，则没有区间值，返回 -1
     * 2.2,比同步区间小，则返回同步区间最邻近的时间戳；
     */
    public long nextSynTime(long time) {
        if (syncSection.length == 0) {
            return -1;
        }
        // pos is found as in ensureLeftBound; a slot at index 0 or right after -1 is a start, any
        // other is an end. With [10,20,-1,30,40], 15 returns 15, 25 returns 30, 5 returns 10 and
        // 50 returns -1.
        int pos = -1;
        for (int i = 0; i < syncSection.length; i++) {
            if (syncSection[i] != DELETE_FLAG && time <= syncSection[i]) {
                pos = i;
                break;
            }
        }
        if (pos != -1) {
            if (time == syncSection[pos])//2,value in
            {

                return time;
            } else {
                if (pos - 1 >= 0)//value not legal
                {
                    if (syncSection[pos - 1] != DELETE_FLAG)//value in
                    {
                        return time;
                    } else {

                        return syncSection[pos];

                    }
                } else {
                    return syncSection[pos];
                }


            }
        } else//value dont legal
        {
            return -1;
        }
    }

    /**
     * 获得第一个同步区间
     */
    public long[] getFirstSection() {
        if (syncSection.length == 0) {
            return EMPTY_ARRAY;
        }
        // Returns a new two-element array, so callers changing it leave syncSection untouched.
        return new long[]{syncSection[0], syncSection[1]};
    }

    /**
     * 获得最后一个 同步区间；
     */
    public long[] getEndSection() {
        if (syncSection.length == 0) {
            return EMPTY_ARRAY;
        }
        return new long[]{syncSection[syncSection.length - 2], syncSection[syncSection.length - 1]};
    }

    /**
     * 获得倒数第二个 同步区间；
     */
    public long[] getClosestEndSection() {
        if (syncSection.length == 0) {
            return EMPTY_ARRAY;
        } else {
            int syncSize = getSyncSize();
            if (syncSize > 1) {
                // With at least two intervals the second-to-last pair sits five and four slots
                // from the end, just before the last separator: [10,20,-1,30,40] gives [10,20].
                return new long[]{syncSection[syncSection.length - 5], syncSection[syncSection.length - 4]};

            } else {
                return EMPTY_ARRAY;
            }
        }
    }

    /**
     * 查询同步区间是否 在endSection之内 endSection[0]=>endSection[1]；
     */
    public boolean isSerialSectionFromEnd(long startTime, long endTime) {
        // Only the last interval counts: with [10,20,-1,30,40], 32-38 is true but 12-18 is false;
        // unlike updateRange, a start of 0 throws here.
        if (startTime > endTime) {
            throw new IllegalStateException("common section . endTime> startTime");
        }
        if (startTime <= 0) {
            throw new IllegalStateException("common section . but startTime<=0");
        }
        if (syncSection.length == 0) {
            return false;
        }
        long[] endSection = getEndSection();
        return startTime >= endSection[0] && endTime <= endSection[1];

    }

    /**
     * 是否存在同步记录
     */
    public boolean isExistSync() {
        return syncSection.length > 0;
    }

    /**
     * 同步区间个数
     */
    public int getSyncSize() {
        int syncSize = 0;
        if (syncSection.length > 0) {
            // Each interval after the first adds three slots, so lengths 2, 5 and 8 give 1, 2 and
            // 3 intervals.
            syncSize = syncSection.length / 3 + 1;
        }
        return syncSize;
    }


    /**
     * 以最大范围值为基准值
     * 查询一个区间的同步范围;
     * 1,不存在交集 空值
     * 2,存在部分交集 部分交集
     * 3,存在全部交集
     * 3.1,相等计算值 相等计算值
     * 3.2,subInterval 子区间
     * 3.3,superInterval 父区间
     */
    public long[] commonSectionByEndTime(long startTime, long endTime) {
        if (startTime > endTime) {
            throw new IllegalStateException("common section . endTime> startTime");
        }
        if (startTime <= 0) {
            throw new IllegalStateException("common section . but startTime<=0");
        }
        if (syncSection.length == 0) {
            return EMPTY_ARRAY;
        }
        // Only the interval containing endTime is considered: leftIndex is the first boundary at
        // or above endTime, and when the slot before it is a start, the result is that interval
        // clipped to the range.
        int leftIndex = ensureLeftBound(endTime);
        if (leftIndex != -1) {

            if (leftIndex > 0) {
                long value = syncSection[leftIndex - 1];
                if (value != DELETE_FLAG) {//相交集合
                    // With [10,20,-1,30,40], 15-35 gives [30,35] and 35-38 gives [35,38].
                    if (value >= startTime) {
                        return new long[]{value, endTime};
                    } else {//超集
                        return new long[]{startTime, endTime};
                    }

                } else {//不相交;
                    // endTime sits in a gap or on a start, and only an exact hit on that start
                    // yields a one-point result; with [10,20,-1,30,40], 15-30 gives [30,30] while
                    // 15-25 gives empty.
                    return syncSection[leftIndex] == endTime ? new long[]{endTime, endTime} : EMPTY_ARRAY;
                }
            } else {
                // leftIndex == 0 means endTime is at or below the first start.
                return syncSection[0] == endTime ? new long[]{endTime, endTime} : EMPTY_ARRAY;
            }
        } else {
            // endTime lies beyond the last end; e.g. with [10,20], 15-25 gives empty.
            return EMPTY_ARRAY;
        }

    }


    /**
     * Works as a separator because updateRange accepts no negative values.
     */
    private static final long DELETE_FLAG = -1;

    /**
     * Rebuilds the array left to right, checking the layout first and returning arrays of length 0
     * or 2 as given. At each separator it compares the next start with the current last end. If
     * the start equals that end or is exactly one more, the end is extended; otherwise a separator
     * and the pair are appended. E.g. [10,20,-1,20,30] and [10,20,-1,21,30] both become [10,30],
     * while [10,20,-1,22,30] is kept.
     */
    public static long[] merge(long[] section) {
        checkSection(section);
        if (section.length == 2 || section.length == 0) {
            return section;
        } else {
            long[] newArray;
            newArray = new long[]{section[0], section[1]};

            for (int i = 2; i < section.length; i++) {
                if (section[i] == DELETE_FLAG) {//获得第一个删除标志
                    if (newArray[newArray.length - 1] != section[i + 1] && 1 + newArray[newArray.length - 1] != section[i + 1]) {
                        long[] tempArray = newArray;
                        newArray = new long[newArray.length + 3];
                        newArray[newArray.length - 1 - 2] = DELETE_FLAG;
                        newArray[newArray.length - 1 - 1] = section[i + 1];
                        newArray[newArray.length - 1] = section[i + 2];
                        System.arraycopy(tempArray, 0, newArray, 0, tempArray.length);
                    } else {
                        newArray[newArray.length - 1] = section[i + 2];
                    }
                    // Skips the pair just handled, so the loop's own increment lands on the
                    // following separator.
                    i = i + 2;

                }
            }
            return checkSection(newArray);
        }
    }

    public static long[] checkSection(long[] section) {
        if (section.length == 0) {//空区间
            return section;
        }
        if (section.length == 2) {

            if (section[0] != DELETE_FLAG && section[1] != DELETE_FLAG) {
                return section;
            } else {
                throw new IllegalStateException("syncSection error. ");
            }
        } else {
            // Any other length must be 2 plus a multiple of 3; length 1 throws too, since -1 % 3
            // is -1 in Java, and slot contents are not checked here.
            if ((section.length - 2) % 3 != 0) {
                throw new IllegalStateException("syncSection error. ");
            }
            return section;
        }
    }

    /**
     * 同步值,是否在同步范围之内；
     */
    public boolean isSyncValue(long time) {
        if (syncSection.length == 0) {
            return false;
        }
        // Same search as nextSynTime, but answers whether time lies inside an interval, ends
        // included: with [10,20,-1,30,40], 20 and 35 are true, 25 and 5 are false.
        int pos = -1;
        for (int i = 0; i < syncSection.length; i++) {
            if (syncSection[i] != DELETE_FLAG && time <= syncSection[i]) {
                pos = i;
                break;
            }
        }
        if (pos != -1) {
            if (time == syncSection[pos])//2,value in
            {

                return true;
            } else {
                if (pos - 1 >= 0)//value not legal
                {
                    if (syncSection[pos - 1] != DELETE_FLAG)//value in
                    {
                        return true;
                    } else {

                        return false;

                    }
                } else {
                    return false;
                }


            }
        } else//value dont legal
        {
            return false;
        }
    }

    /**
     * 同步值,是否在最后一个同步区间之内；
     */
    public boolean isEndSyncValue(long time) {
        if (syncSection.length == 0) {
            return false;
        }
        // Reads the last pair directly, and time counts when it lies between them, ends included.
        long startTime = syncSection[syncSection.length - 2];
        long endTime = syncSection[syncSection.length - 1];
        return time >= startTime && time <= endTime;
    }


    public String toDBValue() {

        // Written as a JSON array of numbers, the format the String constructor parses back.
        return ConvertGson.toJson(syncSection);
    }
}
