/*
 * Declares the session service. Listeners added or removed here receive the initial session list,
 * later changed lists and the ids of deleted sessions. The other methods start and stop message
 * listening, clear history, read, refresh, pin and delete sessions, with several of them returning
 * a Single of a string.
 */
package com.obvetec.sdk.im.service.inter;

import com.obvetec.sdk.im.database.po.SessionMsgPo;

import io.reactivex.rxjava3.core.Single;

import java.util.List;

public interface ISessionService {

    /**
     * onDeleteSession receives a numeric session id, unlike the chat type plus string id pair used
     * by refresh, read and pin.
     */
    interface OnSessionListener {
        void onInitSession(List<SessionMsgPo> list);

        void onSessionChanged(List<SessionMsgPo> list);

        void onDeleteSession(long sessionId);

    }

    void addSessionListener(OnSessionListener listener);

    void removeSessionListener(OnSessionListener listener);

    /**
     * 在初始化阶段dispatch当前的会话列表信息，
     * 内部使用
     */
    void notifyInitSession();

    /**
     * 刷新会话 通知监听器，内部使用
     */
    void notifySessionChanged();

    /**
     * 开始监听会话相关消息变化
     */
    void startMessageListen();

    /**
     * 停止监听会话和消息变化
     */
    void endMessageListen();

    Single<String> updateMsgKeepTime(int oldKeepTime);


    Single<String> clearHistoryMessage(int sessionType, String sessionId);

    /**
     * 清除所有历史消息
     */
    Single<String> clearHistoryMessage();

    /**
     * 刷新会话列表
     */
    void refreshSession(int chatType, String sessionId);

    void readSession(int chatType, String sessionId);

    /**
     * 根据配置按时间清除消息
     */
    void clearMessageByKeepTime();

    /**
     * 设置会话置顶
     */
    void setTopSession(int chatType, String sessionId, boolean isTop);

    /**
     * 删除会话
     */
    Single<String> deleteSession(long sessionId);

}
