/*
 * Declares the callbacks a session screen receives: the session list with a success flag, and the
 * pending friend-apply count.
 */
package com.obvetec.sdk.im.module.session.contract;

import com.obvetec.sdk.base.mvp.IMvpView;
import com.obvetec.sdk.im.database.po.SessionMsgPo;

import java.util.List;

public interface SessionContract {
    interface MvpView extends IMvpView {
        void onResponseSessionList(boolean success, List<SessionMsgPo> sessionMsgPos);

        void onResponseApplyCount(int count);

    }
}
