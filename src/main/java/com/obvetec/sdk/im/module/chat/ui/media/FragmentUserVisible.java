package com.obvetec.sdk.im.module.chat.ui.media;

/**
 * <pre>
 *      desc  :    跟踪Fragment对用户是否可见
 * </pre>
 */
public abstract class FragmentUserVisible {

    /**
     * Stays true until the first setVisibleToUser call, so an onStart before that reports isFirst
     * as true.
     */
    private boolean isFirst = true;
    private boolean isVisibleToUser  = false;
    private boolean isStart          = false;
    private boolean isPause          = false;

    /**
     * 设置当前的Fragment是否对用户可见
     *
     * @param isVisibleToUser the fragment user visible state to set.
     */
    public void setVisibleToUser(boolean isVisibleToUser) {
        this.isVisibleToUser = isVisibleToUser;
        // While not started, a visibility change is only stored. The next onStart reports it.
        if (isStart) {
            onUserVisibleChanged(isFirst, isVisibleToUser, isPause);
        }
        isFirst = false;
    }

    /**
     * 需要在的Fragment onStart 被调用
     */
    public void onStart() {
        isStart = true;
        isPause = false;
        onUserVisibleChanged(isFirst, isVisibleToUser, false);
    }


    /**
     * 需要在的Fragment onPause 被调用
     */
    public void onPause() {
        isStart = false;
        isPause = true;
        // Pause always reports, with the pause flag true, even when visibility did not change.
        onUserVisibleChanged(isFirst, isVisibleToUser, true);
    }

    /**
     * 用户可见改变
     *
     * @param isFirst            是否首次创建Fragment
     * @param isVisibleToUser    是否对用户可见
     * @param isCallByActivePause 是否被onPause调用
     */
    public abstract void onUserVisibleChanged(boolean isFirst, boolean isVisibleToUser, boolean isCallByActivePause);
}
