package com.obvetec.school.module.work_study.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.PopupWindow;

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

/**
 * The publish sheet (floating button) sends a subject teacher to the homework form and
 * refuses a class she only heads; the top-right menu leads to joining a class.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class PublishMenuTest {

    @Test
    public void publishSheetAndTopRightMenu() {
        TestServer.get();
        Device device = new Device();
        WorkFragment work = HomeworkFlows.workbench(device);
        SlidingTabLayout tabs = work.getView().findViewById(R.id.tl_work_studio_class_title);

        // class 101: head teacher without a subject there, so no homework from the sheet
        HomeworkFlows.tapPublishButton(device, work);
        Screens.click(device, Screens.dialog().findViewById(R.id.tv_study_task));
        assertEquals("您已绑定学校,但暂无发布作业权限,请先添加任职科目!", Screens.toast());
        assertNotNull("the sheet stays", Screens.dialog());
        Screens.click(device, Screens.dialog().findViewById(R.id.tv_read_task));
        assertEquals("该功能暂未开放!", Screens.toast());
        Screens.click(device, Screens.dialog().findViewById(R.id.cl_root));

        // class 102: she teaches 语文 there
        Screens.click(device, tabs.getTitleView(1));
        HomeWorkSendFragment form = HomeworkFlows.openSendForm(device, work);
        CommonMenuView className = form.getView().findViewById(R.id.cv_class_name);
        assertEquals("初一(2)班", className.getRightText().getText().toString());
        device.back();

        // the top-right menu: join a class
        assertTrue(device.runUntil(() -> work.isResumed(), 5000));
        Screens.click(device, work.getView().findViewById(R.id.iv_create_class));
        PopupWindow menu = shadowOf(device.app()).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        View join = menu.getContentView().findViewById(R.id.cm_join_cls);
        Screens.click(device, join);
        Screens.awaitFragment(device, CommandJoinClassFragment.class, 5000);
    }
}
