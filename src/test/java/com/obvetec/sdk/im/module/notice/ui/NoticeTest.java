package com.obvetec.sdk.im.module.notice.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import com.obvetec.school.host.AppTestRunner;
import com.obvetec.school.host.Device;
import com.obvetec.school.host.server.TestServer;
import com.obvetec.school.jobs.Flows;
import com.obvetec.sdk.base.widget.adaptor.BaseRecyclerAdapter;
import com.obvetec.sdk.im.database.LocalDBManager;
import com.obvetec.sdk.im.database.po.SessionMsgPo;
import com.obvetec.sdk.im.module.session.SessionFragment;
import com.obvetec.sdk.im.steps.ImSteps;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * Job 7.25: notice sessions (type 1 school, type 2 system) open the notice screens, which show
 * the lists their code builds. Nothing in the app makes such a session, so the test stores them.
 */
@RunWith(AppTestRunner.class)
public class NoticeTest {

    @Test
    public void noticeSessionsOpenTheirNoticeLists() {
        TestServer.get();
        Device device = new Device();
        Flows.loginAsTeacher(device);
        ImSteps.db(() -> {
            LocalDBManager.getInstance().sessionMsgDao().insertOrUpdate(session("school", 1, "学校通知"));
            LocalDBManager.getInstance().sessionMsgDao().insertOrUpdate(session("system", 2, "系统通知"));
            return null;
        });
        SessionFragment messages = ImSteps.openMessages(device);
        RecyclerView list = messages.getRecyclerView();
        assertTrue(device.runUntil(() -> position(list, 1) >= 0 && position(list, 2) >= 0, 8000));

        tapSession(device, list, 1);
        SchoolNoticeFragment school = ImSteps.waitFor(device, SchoolNoticeFragment.class);
        assertTrue(device.runUntil(() -> ImSteps.shows(device, "厦门小学教务处（宣）"), 5000));
        assertEquals(3, school.getRecyclerView().getAdapter().getItemCount());
        assertEquals(3, ImSteps.textViews(device.current().getWindow().getDecorView(), "放假通知").size());

        device.back();
        tapSession(device, ImSteps.fragment(device, SessionFragment.class).getRecyclerView(), 2);
        NoticeFragment notice = ImSteps.waitFor(device, NoticeFragment.class);
        assertTrue(device.runUntil(() -> ImSteps.shows(device, "新版本6.1推出更多功能，请及更新"), 5000));
        assertEquals(5, notice.getRecyclerView().getAdapter().getItemCount());
        assertTrue(ImSteps.shows(device, "系统通知1"));
    }

    private static SessionMsgPo session(String id, int type, String title) {
        SessionMsgPo s = new SessionMsgPo();
        s.setChatType(3);
        s.setChatId(id);
        s.setType(type);
        s.setTitle(title);
        s.setImCreateTime(System.currentTimeMillis());
        return s;
    }

    private static int position(RecyclerView list, int type) {
        BaseRecyclerAdapter<?> adapter = (BaseRecyclerAdapter<?>) list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof SessionMsgPo && ((SessionMsgPo) item).getType() == type) {
                return i;
            }
        }
        return -1;
    }

    private static void tapSession(Device device, RecyclerView list, int type) {
        int pos = position(list, type);
        list.scrollToPosition(pos);
        device.run(300);
        list.findViewHolderForAdapterPosition(pos).itemView.performClick();
        device.run(500);
    }
}
