/*
 * Opens class 101's management screen as its head teacher and checks the header and the member
 * list loaded from the stub server. The members list is a RecyclerView with group labels that
 * carry counts. It is scrolled to its end to bring the last student into view, then back to the
 * top before a teacher row is tapped. The profile screen is checked by its type, by the IM id
 * passed in its intent, and by its title text.
 */
package com.obvetec.school.module.work_study.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.obvetec.school.R;
import com.obvetec.school.host.AppTestRunner;
import com.obvetec.school.host.Device;
import com.obvetec.school.host.server.TestServer;
import com.obvetec.school.host.Flows;
import com.obvetec.school.module.main.activity.MainActivity;
import com.obvetec.school.module.work_study.WorkSteps;
import com.obvetec.sdk.im.module.contact.OtherProfileActivity;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The head teacher opens the class's management screen, sees its teachers and
 * students, and opens a teacher's profile card (the way to a chat with them).
 */
@RunWith(AppTestRunner.class)
public class ClassDetailTest {

    @Test
    public void membersOfTheClassAndAProfile() {
        // Called for its effect on the shared stub server; the return value is not used here.
        TestServer.get();
        Device device = new Device();
        MainActivity main = Flows.loginAsTeacher(device);
        WorkSteps.studioOf(device, main, 101).getView().findViewById(R.id.btn_manage).performClick();

        View detail = WorkSteps.waitFor(device, ClassDetailFragment.class).getView();
        RecyclerView members = detail.findViewById(R.id.rv_member);
        assertTrue(device.runUntil(() -> WorkSteps.showsText(members, "老师(2)"), 5000));
        assertTrue(WorkSteps.showsText(detail, "初一1班"));
        assertTrue(WorkSteps.showsText(detail, "学校创建"));
        assertTrue(WorkSteps.showsText(detail, "班主任：王丽"));
        assertTrue(WorkSteps.showsText(members, "学生(3)"));
        assertTrue(WorkSteps.showsText(members, "我"));
        // A RecyclerView only binds rows near the screen, so the list is scrolled to its last item
        // to bring 周杰 into view.
        members.scrollToPosition(members.getAdapter().getItemCount() - 1);
        device.run(300);
        assertTrue(WorkSteps.showsText(members, "周杰"));
        // Scrolled back so the 李强 row is bound again before it is looked up.
        members.scrollToPosition(0);
        device.run(300);

        WorkSteps.tap(WorkSteps.withText(members, "李强"));
        assertTrue(device.runUntil(() -> device.current() instanceof OtherProfileActivity, 5000));
        // The profile receives the tapped teacher's IM id as the EXTRA_USER_IMID string extra.
        assertEquals("10002", device.current().getIntent().getStringExtra("EXTRA_USER_IMID"));
        assertTrue(WorkSteps.showsText(device.current().getWindow().getDecorView(), "名片"));
    }
}
