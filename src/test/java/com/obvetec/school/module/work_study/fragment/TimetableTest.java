/*
 * Checks the class timetable in three states: this week with one changed course, week 5 picked on
 * the filter dialog's seek bar, and the teacher's own courses after the filter's second option.
 * Changed courses are found by their change-mark view and named through the mark's parent cell.
 * The week label is read in each state to show which week the grid is displaying.
 */
package com.obvetec.school.module.work_study.fragment;

import static com.obvetec.school.module.work_study.ExamScheduleSteps.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.obvetec.school.R;
import com.obvetec.school.host.AppTestRunner;
import com.obvetec.school.host.Device;
import com.obvetec.school.host.server.TestServer;
import com.obvetec.school.host.Flows;
import com.obvetec.school.module.work_study.ExamScheduleSteps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

/**
 * The class timetable of this week with its course change, another week picked in the
 * filter, then the teacher's own courses in all classes.
 */
@RunWith(AppTestRunner.class)
public class TimetableTest {

    /** The subject names of the changed courses (the ones with the change mark), in grid order. */
    private static List<String> changed(View schedule) {
        // Collects one name per change mark, in the order ExamScheduleSteps.shown yields the
        // views; an empty list means no cell is marked.
        List<String> out = new ArrayList<>();
        for (View v : ExamScheduleSteps.shown(schedule, View.class)) {
            if (v.getId() == R.id.iv_bg) {
                // The mark and the subject name are siblings in one cell, so the name is looked up
                // through the mark's parent.
                out.add(((TextView) ((View) v.getParent()).findViewById(R.id.tv_name)).getText().toString());
            }
        }
        return out;
    }

    /**
     * ShadowDialog.getLatestDialog returns the most recently shown dialog, so it is read right
     * after the tap on iv_select; the assertion fails if the filter did not open.
     */
    private static Dialog openFilter(Device device) {
        tap(device, device.current().findViewById(R.id.iv_select));
        Dialog filter = ShadowDialog.getLatestDialog();
        assertTrue(filter.isShowing());
        return filter;
    }

    @Test
    public void classWeekAndMineTimetables() {
        TestServer.get();
        Device device = new Device();
        Flows.loginAsTeacher(device);
        ExamScheduleSteps.openClassCard(device, "初一(1)班", R.id.ct_schedule);
        View screen = device.current().getWindow().getDecorView();
        View schedule = screen.findViewById(R.id.scv_content);
        TextView week = screen.findViewById(R.id.tv_schedule_week);
        // The label for the current week ends with " 第4周"; the full text is the failure message.
        assertTrue(week.getText().toString(), week.getText().toString().endsWith(" 第4周"));

        // this week Wednesday's first English lesson became maths
        assertEquals(Arrays.asList("数学"), changed(schedule));
        // Taps each marked cell; with the single change above there is one tap, so the latest
        // dialog is that cell's detail.
        for (View v : ExamScheduleSteps.shown(schedule, View.class)) {
            if (v.getId() == R.id.iv_bg) {
                tap(device, (View) v.getParent());
            }
        }
        Dialog detail = ShadowDialog.getLatestDialog();
        assertTrue(ExamScheduleSteps.texts(detail.getWindow().getDecorView()).contains("原 英语课 调成 数学课"));
        // Closes the detail dialog with its positive button before the filter is opened.
        Flows.tapDialog(device, R.id.btn_pos);

        // week 5: Monday's and Tuesday's first lessons swapped
        Dialog filter = openFilter(device);
        // Sliding with 5 and 20 is expected to land on week 5, as the tv_choose_week text confirms
        // before the choice is applied.
        ExamScheduleSteps.slide(device, filter.findViewById(R.id.seek_bar), 5, 20);
        assertEquals("5", ((TextView) filter.findViewById(R.id.tv_choose_week)).getText().toString());
        tap(device, filter.findViewById(R.id.tv_sure));
        device.run(1000);
        assertTrue(week.getText().toString().endsWith(" 第5周"));
        // With week 5 shown, the current-week view becomes visible.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tv_schedule_current_week).getVisibility());
        // Two changed cells: the swapped first lessons of Monday and Tuesday.
        assertEquals(Arrays.asList("数学", "语文"), changed(schedule));

        // the teacher's own courses of week 5 in both classes: Chinese only, with class names
        filter = openFilter(device);
        // The second radio option reveals the class list, which is asserted to be shown before
        // confirming.
        tap(device, filter.findViewById(R.id.rb_2));
        assertTrue(filter.findViewById(R.id.ll_class_content).isShown());
        tap(device, filter.findViewById(R.id.tv_sure));
        device.run(1000);
        // TreeSets drop duplicates and sort, so the asserted strings depend neither on grid order
        // nor on how many lessons each class has.
        TreeSet<String> names = new TreeSet<>();
        TreeSet<String> classes = new TreeSet<>();
        for (View v : ExamScheduleSteps.shown(schedule, View.class)) {
            if (v.getId() == R.id.tv_name) {
                names.add(((TextView) v).getText().toString());
                classes.add(((TextView) ((View) v.getParent()).findViewById(R.id.tv_detail)).getText().toString());
            }
        }
        assertEquals("[语文]", names.toString());
        assertEquals("[初一1班, 初一2班]", classes.toString());
        // Week 5 is kept after switching to the teacher's own courses.
        assertTrue(week.getText().toString().endsWith(" 第5周"));
    }
}
