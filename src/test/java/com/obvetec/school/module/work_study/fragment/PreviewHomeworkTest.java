/*
 * Fills in the homework form for class 102 and checks that the preview screen repeats every field.
 * The class group is synced with two members first, so the recipient row reads as the whole class
 * of two. The preview button stays hidden until the form has content. The title and deadline are
 * read back from the form itself, so the preview is compared with whatever default and picked day
 * the form produced.
 */
package com.obvetec.school.module.work_study.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.flyco.tablayout.SlidingTabLayout;
import com.obvetec.school.R;
import com.obvetec.school.host.AppTestRunner;
import com.obvetec.school.host.Device;
import com.obvetec.school.host.server.TestServer;
import com.obvetec.school.module.work_study.HomeworkFlows;
import com.obvetec.school.module.work_study.Screens;
import com.obvetec.sdk.base.widget.CommonMenuView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/** Before sending, the teacher previews the homework as filled in. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class PreviewHomeworkTest {

    @Test
    public void previewShowsTheFilledInForm() {
        // Called only to have the stub server ready; the returned server is not needed in this
        // test.
        TestServer.get();
        Device device = new Device();
        WorkFragment work = HomeworkFlows.workbench(device);
        HomeworkFlows.classGroupSynced(device, "g102", "20004", "20005");
        SlidingTabLayout tabs = work.getView().findViewById(R.id.tl_work_studio_class_title);
        // Title index 1 is the second class tab, the class whose group was just synced and whose
        // subject the preview must show.
        Screens.click(device, tabs.getTitleView(1));
        HomeWorkSendFragment form = HomeworkFlows.openSendForm(device, work);
        ViewGroup screen = (ViewGroup) form.getView();
        View preview = screen.findViewById(R.id.btn_pre_task);
        assertEquals("nothing to preview yet", View.GONE, preview.getVisibility());

        ((EditText) screen.findViewById(R.id.et_task_content)).setText("抄写生字两遍。");
        Screens.click(device, screen.findViewById(R.id.cv_submit_way));
        Screens.click(device, Screens.text(Screens.dialog().getWindow().getDecorView(), "图片"));
        Screens.click(device, screen.findViewById(R.id.cv_task_end_time));
        HomeworkFlows.pickDay(device, screen, 2);
        // The title is not typed by the test, so its expected value is whatever the form filled
        // in.
        String title = ((EditText) screen.findViewById(R.id.et_task_title)).getText().toString();
        String deadline = ((CommonMenuView) screen.findViewById(R.id.cv_task_end_time)).getRightText().getText().toString();
        assertEquals(View.VISIBLE, preview.getVisibility());

        Screens.click(device, preview);
        PreWorkSendFragment shown = Screens.awaitFragment(device, PreWorkSendFragment.class, 5000);
        View p = shown.getView();
        assertEquals(title, ((EditText) p.findViewById(R.id.et_task_title)).getText().toString());
        assertEquals("抄写生字两遍。", ((EditText) p.findViewById(R.id.et_task_content)).getText().toString());
        assertEquals("语文", right(p, R.id.cv_subject_name));
        assertEquals("图片", right(p, R.id.cv_submit_way));
        assertEquals("立即发布", right(p, R.id.cv_homework_release_time));
        assertEquals(deadline, right(p, R.id.cv_task_end_time));
        assertEquals("全班同学(2)", right(p, R.id.cv_task_choice_recipient));
        // The deadline must have a four-digit year, then two-digit month, day, hour and minute,
        // separated as in the pattern.
        assertTrue(deadline.matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}"));
    }

    /**
     * Reads the right-hand value text of a CommonMenuView row on the given screen; every preview
     * row checked above keeps its value there.
     */
    private static String right(View screen, int row) {
        return ((CommonMenuView) screen.findViewById(row)).getRightText().getText().toString();
    }
}
