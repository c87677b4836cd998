package com.obvetec.school.module.im.fragment;

import androidx.fragment.app.FragmentActivity;

import com.obvetec.school.module.main.activity.MainActivity;
import com.obvetec.sdk.im.core.client.RealIMClient;
import com.obvetec.sdk.im.database.po.SessionMsgPo;
import com.obvetec.sdk.im.module.session.SessionFragment;
import com.obvetec.sdk.im.module.session.entity.SessionRemindType;
import com.obvetec.sdk.im.module.session.presenter.SessionPresenter;

import java.util.List;

public class IMFragment extends SessionFragment {

    @Override
    protected SessionPresenter createPresenter() {
        return new SessionPresenter();
    }

    @Override
    public void onResume() {
        super.onResume();
        RealIMClient.getInstance().connect();
    }

    @Override
    public void onLoadData() {
        super.onLoadData();
    }


    @Override
    public void onResponseSessionList(boolean success, List<SessionMsgPo> sessionList) {
        super.onResponseSessionList(success, sessionList);
        updateUnreadMsgCount(sessionList);
    }

    private void updateUnreadMsgCount(List<SessionMsgPo> sessionList) {
        int count = 0;
        for (SessionMsgPo item : sessionList) {
            if (SessionRemindType.isGroupMuteNotification(item.getRemindType())) {
                continue;
            }
            count += item.getUnReadCount();
        }
        FragmentActivity activity = getActivity();
        if (activity instanceof MainActivity) {
            ((MainActivity) activity).updateUnreadMsgCount(count);
        }
    }
}
