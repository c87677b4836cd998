/*
 * Opens feedback from the My tab, types text, reads the length counter and submits. Success is
 * judged by the app leaving for MainActivity and by the latest toast.
 */
package com.obvetec.school.module.my.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obvetec.school.R;
import com.obvetec.school.host.AppTestRunner;
import com.obvetec.school.host.Device;
import com.obvetec.school.host.server.TestServer;
import com.obvetec.school.host.Flows;
import com.obvetec.school.module.main.activity.MainActivity;
import com.obvetec.school.module.my.MyTab;

import org.junit.Test;
import org.junit.runner.RunWith;

/** Feedback from the My tab: typed text counts its length, submit thanks and closes. */
@RunWith(AppTestRunner.class)
public class CustomerServiceActivityTest {

    @Test
    public void feedbackIsSubmitted() {
        TestServer.get();
        Device device = new Device();
        Flows.loginAsTeacher(device);
        MyTab.tap(device, MyTab.open(device), R.id.linear_customer);
        assertTrue(device.runUntil(() -> device.current() instanceof CustomerServiceActivity, 3000));
        // Submit starts disabled, and MyTab.tap asserts that a view is enabled, so the later tap
        // fails if typing does not enable it.
        assertFalse(device.current().findViewById(R.id.btn_customer_submit).isEnabled());

        MyTab.type(device, R.id.et_customer_content, "希望增加夜间模式");
        // The counter shows the number of characters typed: the eight characters above give "8".
        assertEquals("8", MyTab.text(device, R.id.tv_customer_length));
        MyTab.tap(device, R.id.btn_customer_submit);
        // The toast is read only after MainActivity is current, so it is the one shown on submit.
        assertTrue(device.runUntil(() -> device.current() instanceof MainActivity, 3000));
        assertEquals("提交成功", MyTab.toast());
    }
}
