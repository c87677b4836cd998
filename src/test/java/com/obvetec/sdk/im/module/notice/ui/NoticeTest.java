package com.obvetec.sdk.im.module.notice.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.obvetec.school.host.AppTestRunner;
import com.obvetec.school.host.Device;
import com.obvetec.school.host.server.TestServer;
import com.obvetec.school.host.Flows;
import com.obvetec.sdk.im.R;
import com.obvetec.sdk.im.module.session.SessionFragment;
import com.obvetec.sdk.im.steps.ImSteps;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The school and the system notice screens show the lists their code builds. A session
 * row of type 1 or 2 opens them through SessionFragment's redirects; no session of those types
 * can reach the list (nothing makes one, and the list's query does not read the type), so the
 * test takes the redirects from the Messages tab.
 */
@RunWith(AppTestRunner.class)
public class NoticeTest {

    @Test
    public void theNoticeScreensShowTheirLists() {
        TestServer.get();
        Device device = new Device();
        Flows.loginAsTeacher(device);
        ImSteps.openMessages(device);

        SessionFragment.redirectToSchoolNotice(device.current());
        SchoolNoticeFragment school = ImSteps.waitFor(device, SchoolNoticeFragment.class);
        assertTrue(device.runUntil(() -> ImSteps.shows(device, "厦门小学教务处（宣）"), 5000));
        assertEquals(3, school.getRecyclerView().getAdapter().getItemCount());
        assertTrue(ImSteps.shows(device, "放假通知"));
        assertEquals(View.VISIBLE, school.getView().findViewById(R.id.sdk_refreshLayout).getVisibility());

        device.back();
        SessionFragment.redirectToNotice(device.current());
        NoticeFragment notice = ImSteps.waitFor(device, NoticeFragment.class);
        assertTrue(device.runUntil(() -> ImSteps.shows(device, "新版本6.1推出更多功能，请及更新"), 5000));
        assertEquals(5, notice.getRecyclerView().getAdapter().getItemCount());
        assertTrue(ImSteps.shows(device, "系统通知1"));
    }
}
