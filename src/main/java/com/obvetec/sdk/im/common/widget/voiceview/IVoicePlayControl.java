/*
 * Playback contract that VoicePlayView drives: play, pause, seek, loop, position queries and
 * progress-tick scheduling, plus the integer status codes that getPlayStatus returns.
 */
package com.obvetec.sdk.im.common.widget.voiceview;

public interface IVoicePlayControl {


    public final static int IDEL = 0;
    public final static int PLAYING = 1;
    public final static int PAUSE = 2;
    public final static int UNKNOW = 4;

    public void play();

    public void pause();

    public void seekTo(int pos);

    public boolean isPlayIng();

    public void setLoop(boolean loop);

    public int getPlayStatus();

    public int getPlayDuration();

    public int currentDuration();

    public void schedule();

    public void cancelSchedule();

}
