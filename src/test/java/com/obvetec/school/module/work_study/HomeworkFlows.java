package com.obvetec.school.module.work_study;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.flyco.tablayout.SlidingTabLayout;
import com.obvetec.school.R;
import com.obvetec.school.host.Device;
import com.obvetec.school.host.Flows;
import com.obvetec.school.module.work_study.fragment.HomeWorkChildListFragment;
import com.obvetec.school.module.work_study.fragment.HomeWorkInfoFragment;
import com.obvetec.school.module.work_study.fragment.HomeWorkListFragment;
import com.obvetec.school.module.work_study.fragment.HomeWorkSendFragment;
import com.obvetec.school.module.work_study.fragment.WorkFragment;
import com.obvetec.school.module.work_study.fragment.WorkStudioFragment;
import com.obvetec.school.module.work_study.widget.DragFloatActionButton;
import com.obvetec.sdk.im.database.LocalDBManager;
import com.obvetec.sdk.im.database.po.GroupMemberPO;
import com.obvetec.sdk.picker.wheelview.view.WheelView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Homework steps that several tests share, done through the app's screens. */
public final class HomeworkFlows {

    private HomeworkFlows() {
    }

    /** Logs the seeded teacher in; the workbench (Work tab) shows. */
    public static WorkFragment workbench(Device device) {
        Flows.loginAsTeacher(device);
        return Screens.awaitFragment(device, WorkFragment.class, 10000);
    }

    /**
     * Taps the class's tab on the workbench and waits for its task feed; the task cards are
     * folded away (the user's "收起") so the feed has the room.
     */
    public static RecyclerView classFeed(Device device, WorkFragment work, int tab, int classId) {
        SlidingTabLayout tabs = work.getView().findViewById(R.id.tl_work_studio_class_title);
        Screens.click(device, tabs.getTitleView(tab));
        WorkStudioFragment page = page(device, work, classId);
        View cards = page.getView().findViewById(R.id.ll_work_studio_task_content);
        if (cards.getVisibility() == View.VISIBLE) {
            Screens.click(device, page.getView().findViewById(R.id.ll_look_more));
        }
        RecyclerView feed = page.getRecyclerView();
        assertTrue("the class's task feed loads", device.runUntil(() -> feed.getAdapter().getItemCount() > 0, 10000));
        device.run(300);
        return feed;
    }

    /** The workbench page of the class. */
    public static WorkStudioFragment page(Device device, WorkFragment work, int classId) {
        WorkStudioFragment[] found = new WorkStudioFragment[1];
        assertTrue("workbench page of class " + classId, device.runUntil(() -> {
            for (Fragment f : work.getChildFragmentManager().getFragments()) {
                if (f instanceof WorkStudioFragment && f.getView() != null && f.getArguments() != null
                        && f.getArguments().getInt("CLASSID") == classId) {
                    found[0] = (WorkStudioFragment) f;
                    return true;
                }
            }
            return false;
        }, 10000));
        return found[0];
    }

    /** From the workbench: the class's "作业" card; the homework list shows. */
    public static HomeWorkListFragment homeworkList(Device device, WorkFragment work, int classId) {
        WorkStudioFragment page = page(device, work, classId);
        Screens.click(device, page.getView().findViewById(R.id.ct_homework));
        return Screens.awaitFragment(device, HomeWorkListFragment.class, 10000);
    }

    /** The list of the homework list's tab of the given type (0 all, 2 in progress), once loaded. */
    public static RecyclerView homeworkTab(Device device, HomeWorkListFragment list, int type) {
        RecyclerView[] found = new RecyclerView[1];
        assertTrue("homework of type " + type, device.runUntil(() -> {
            for (Fragment f : list.getChildFragmentManager().getFragments()) {
                if (f instanceof HomeWorkChildListFragment && f.getArguments().getInt("EXTRA_TYPE") == type
                        && ((HomeWorkChildListFragment) f).getRecyclerView().getAdapter().getItemCount() > 0) {
                    found[0] = ((HomeWorkChildListFragment) f).getRecyclerView();
                    return true;
                }
            }
            return false;
        }, 10000));
        device.run(300);
        return found[0];
    }

    /** In the homework list: taps the homework's content; its detail shows. */
    public static HomeWorkInfoFragment openHomework(Device device, RecyclerView list, String title) {
        View row = Screens.row(device, list, title);
        assertNotNull(title, row);
        Screens.click(device, row.findViewById(R.id.ll_work_studio_content));
        HomeWorkInfoFragment info = Screens.awaitFragment(device, HomeWorkInfoFragment.class, 10000);
        assertTrue("detail loads", device.runUntil(() -> Screens.texts(info.getView()).contains(title), 10000));
        return info;
    }

    /** Taps the floating publish button of the workbench. */
    public static void tapPublishButton(Device device, WorkFragment work) {
        DragFloatActionButton fab = Screens.first(work.getView(), DragFloatActionButton.class);
        assertNotNull("publish button", fab);
        Screens.click(device, fab);
    }

    /** From the workbench: the publish button, then "布置作业" in the sheet; the form shows. */
    public static HomeWorkSendFragment openSendForm(Device device, WorkFragment work) {
        tapPublishButton(device, work);
        assertNotNull("publish sheet", Screens.dialog());
        Screens.click(device, Screens.dialog().findViewById(R.id.tv_study_task));
        HomeWorkSendFragment form = Screens.awaitFragment(device, HomeWorkSendFragment.class, 10000);
        device.run(500);
        return form;
    }

    /**
     * Waits until the app's IM sync after login (actions 2001/2002) has stored the members of the
     * class's group in its database, as the homework form lists them from there.
     */
    public static void classGroupSynced(Device device, String groupId, String... imids) {
        assertTrue("class group synced", device.runUntil(() -> {
            List<GroupMemberPO> members = new ArrayList<>();
            Thread t = new Thread(() -> members.addAll(
                    LocalDBManager.getInstance().groupMemberDao().getMemberListOrderByImid(groupId)));
            t.start();
            try {
                t.join();
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            List<String> synced = new ArrayList<>();
            for (GroupMemberPO m : members) {
                synced.add(m.getImId());
            }
            return synced.containsAll(Arrays.asList(imids));
        }, 10000));
    }

    /**
     * In the date picker that shows (its days start today): turns the day wheel to the day the
     * given number of days from today, keeps the time of day, and confirms.
     */
    public static void pickDay(Device device, ViewGroup screen, int daysFromToday) {
        WheelView day = screen.getRootView().findViewById(com.obvetec.sdk.base.R.id.sdk_day);
        assertNotNull("date picker", day);
        day.setCurrentItem(daysFromToday);
        device.run(100);
        Screens.click(device, Screens.text(screen.getRootView(), "确定"));
    }

    /** The homework the server stored last. */
    public static stubserver.Model.Homework newestHomework(stubserver.Store store) {
        stubserver.Model.Homework newest = null;
        for (stubserver.Model.Homework h : store.homeworkList()) {
            if (newest == null || h.homeworkId > newest.homeworkId) {
                newest = h;
            }
        }
        return newest;
    }
}
