/*
 * Checks that the create-class form stops on a missing grade and then on a missing name without
 * creating a class. With a name but no grade, tapping create shows 请选择学段. After the name is
 * cleared and 初二 is picked from the grade dialog, the tap shows 请输入班级昵称. The store's class count
 * taken at the start is unchanged at the end, and the form is still shown.
 */
package com.obvetec.school.module.work_study.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import com.obvetec.school.R;
import com.obvetec.school.host.AppTestRunner;
import com.obvetec.school.host.Device;
import com.obvetec.school.host.server.TestServer;
import com.obvetec.school.host.Flows;
import com.obvetec.school.module.main.activity.MainActivity;
import com.obvetec.school.module.work_study.Screens;
import com.obvetec.school.module.work_study.WorkSteps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import stubserver.Store;

/** Rules of creating a class (4.23): the form asks for the grade, then the name, before any request. */
@RunWith(AppTestRunner.class)
public class ClassCreateRulesTest {

    @Test
    public void formAsksForGradeThenName() {
        Store store = TestServer.get().store();
        // Counted before the UI runs so the end can show that no class was added.
        int classes = store.classes().size();
        Device device = new Device();
        MainActivity main = Flows.loginAsTeacher(device);
        WorkSteps.studioOf(device, main, 101);
        WorkSteps.workMenu(device, main, R.id.cm_create_cls);
        View form = WorkSteps.waitFor(device, ClassCreateFragment.class).getView();

        ((EditText) form.findViewById(R.id.et_class_title)).setText("书法兴趣班");
        Screens.click(device, form.findViewById(R.id.btn_class_create));
        assertEquals("请选择学段", WorkSteps.toast());

        ((EditText) form.findViewById(R.id.et_class_title)).setText("");
        // The name is cleared before the grade is picked, so the second tap has a grade but no
        // name and reaches the name check.
        form.findViewById(R.id.tv_choose_grade).performClick();
        device.run(300);
        View grades = ShadowDialog.getLatestDialog().findViewById(R.id.rv_grade_info);
        assertTrue(device.runUntil(() -> WorkSteps.showsText(grades, "初二"), 5000));
        // Taps the grade's text view itself; ClassCreateTest taps its parent row instead.
        WorkSteps.tap(WorkSteps.withText(grades, "初二"));
        device.run(600);
        Screens.click(device, form.findViewById(R.id.btn_class_create));
        assertEquals("请输入班级昵称", WorkSteps.toast());

        // Both refusals happen before any class reaches the store.
        assertEquals(classes, store.classes().size());
        assertTrue(WorkSteps.shown(device, ClassCreateFragment.class) != null);
    }
}
