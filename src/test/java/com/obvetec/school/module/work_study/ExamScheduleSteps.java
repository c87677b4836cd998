package com.obvetec.school.module.work_study;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.flyco.tablayout.SlidingTabLayout;
import com.obvetec.school.R;
import com.obvetec.school.host.Device;
import com.obvetec.sdk.im.database.LocalDBManager;
import com.obvetec.sdk.picker.wheelview.view.WheelView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

/** Steps on the exam, results and timetable screens that several tests share. */
public final class ExamScheduleSteps {
    private ExamScheduleSteps() {
    }

    /**
     * Taps a view as a user would (the touch goes to it or the nearest clickable view holding it),
     * after the app's double-tap guard has passed.
     */
    public static void tap(Device device, View view) {
        assertNotNull("view to tap", view);
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        assertTrue("tappable: " + view, view.isShown() && view.isEnabled());
        device.tapPastGuard(view::performClick);
        frames(device, 400);
    }

    /**
     * Lets the app run while its window draws frames, as a display would (Robolectric draws no
     * frames by itself, so a pager's page change or a scroll would stay half way).
     */
    public static void frames(Device device, long millis) {
        for (long t = 0; t < millis; t += 50) {
            device.run(50);
            Activity a = device.current();
            if (a == null) {
                return;
            }
            View root = a.getWindow().getDecorView();
            if (root.getWidth() > 0 && root.getHeight() > 0) {
                root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
            }
        }
    }

    /**
     * On the main screen's work tab: picks the class tab with this title (e.g. "初一(2)班") and
     * returns that class's page.
     */
    public static View openClassTab(Device device, String classTab) {
        Activity main = device.current();
        SlidingTabLayout tabs = main.findViewById(R.id.tl_work_studio_class_title);
        int index = -1;
        for (int i = 0; i < tabs.getTabCount(); i++) {
            if (classTab.contentEquals(tabs.getTitleView(i).getText())) {
                index = i;
            }
        }
        assertTrue("class tab " + classTab, index >= 0);
        ViewPager pager = main.findViewById(R.id.vp_work_studio_content);
        if (pager.getCurrentItem() != index) {
            tap(device, (View) tabs.getTitleView(index).getParent());
            frames(device, 500);
        }
        View page = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            if (child.getLeft() == pager.getCurrentItem() * pager.getWidth()) {
                page = child;
            }
        }
        assertNotNull("page of " + classTab, page);
        return page;
    }

    /** Picks a class on the work tab and taps a card (e.g. R.id.ct_test) of its page. */
    public static void openClassCard(Device device, String classTab, int cardId) {
        View page = openClassTab(device, classTab);
        Activity before = device.current();
        tap(device, page.findViewById(cardId));
        assertTrue("card opens a screen", device.runUntil(() -> device.current() != before, 5000));
        device.run(1000);
    }

    /** The shown views of a type under a root, in layout order. */
    public static <T extends View> List<T> shown(View root, Class<T> type) {
        List<T> out = new ArrayList<>();
        collect(root, type, out);
        return out;
    }

    private static <T extends View> void collect(View v, Class<T> type, List<T> out) {
        if (!v.isShown()) {
            return;
        }
        if (type.isInstance(v)) {
            out.add(type.cast(v));
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), type, out);
            }
        }
    }

    /** The first shown TextView under a root whose text is exactly this, or null. */
    public static TextView text(View root, String text) {
        for (TextView tv : shown(root, TextView.class)) {
            if (text.contentEquals(tv.getText())) {
                return tv;
            }
        }
        return null;
    }

    /** All texts shown under a root, joined by "|" (for assertions on what the user reads). */
    public static String texts(View root) {
        StringBuilder sb = new StringBuilder();
        for (TextView tv : shown(root, TextView.class)) {
            sb.append(tv.getText()).append('|');
        }
        return sb.toString();
    }

    /** The shown list of a visible fragment of the current screen (a ViewPager shows one page). */
    public static RecyclerView list(Device device) {
        View root = device.current().getWindow().getDecorView();
        for (RecyclerView rv : shown(root, RecyclerView.class)) {
            if (onScreen(rv)) {
                return rv;
            }
        }
        throw new AssertionError("no list shows");
    }

    /**
     * Scrolls through a list and returns each row's text of the view with this id (e.g. the rows'
     * titles), top to bottom.
     */
    public static List<String> rowTexts(Device device, RecyclerView list, int textId) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            out.add(((TextView) row(device, list, i).findViewById(textId)).getText().toString());
        }
        return out;
    }

    /** Scrolls a list to a row and returns its view. */
    public static View row(Device device, RecyclerView list, int position) {
        list.scrollToPosition(position);
        device.run(100);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("row " + position, holder);
        return holder.itemView;
    }

    /** Scrolls a list to the row whose view with this id shows the text, and returns the row. */
    public static View row(Device device, RecyclerView list, int textId, String text) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = row(device, list, i);
            if (text.contentEquals(((TextView) row.findViewById(textId)).getText())) {
                return row;
            }
        }
        throw new AssertionError("no row " + text);
    }

    /** The fragment of a type that shows on the current screen. */
    public static <F extends Fragment> F fragment(Device device, Class<F> type) {
        for (Fragment f : ((FragmentActivity) device.current()).getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.isVisible()) {
                return type.cast(f);
            }
            for (Fragment c : f.getChildFragmentManager().getFragments()) {
                if (type.isInstance(c) && c.isVisible() && onScreen(c.getView())) {
                    return type.cast(c);
                }
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " shows");
    }

    private static boolean onScreen(View v) {
        int[] at = new int[2];
        v.getLocationOnScreen(at);
        int width = v.getRootView().getWidth();
        return at[0] >= 0 && at[0] < width;
    }

    /**
     * Lets the app run until its chat sync has stored the members of a class group (the exam form
     * counts the class's students from them).
     */
    public static void waitForClassGroup(Device device, String groupId) {
        assertTrue("members of " + groupId + " synced", device.runUntil(() -> {
            try {
                return Executors.newSingleThreadExecutor().submit(() -> LocalDBManager.getInstance()
                        .groupMemberDao().getMemberJoinContactListByRole(groupId, 1).size()).get() > 0;
            } catch (Exception e) {
                return false;
            }
        }, 30000));
    }

    /**
     * Slides a week bar (min 1) to a value: a touch and drag on the track where the value lies.
     * The thumb's radius (10 dp) keeps it off both ends of the track.
     */
    public static void slide(Device device, View bar, int value, int max) {
        float edge = 10 * bar.getResources().getDisplayMetrics().density;
        float left = bar.getPaddingLeft() + edge;
        float right = bar.getWidth() - bar.getPaddingRight() - edge;
        float x = left + (value - 1) * (right - left) / (max - 1);
        float y = bar.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < actions.length; i++) {
            MotionEvent e = MotionEvent.obtain(t, t + 30 * i, actions[i], x, y, 0);
            bar.dispatchTouchEvent(e);
            e.recycle();
        }
        device.run(200);
    }

    /** In an open date picker: turns the day wheel to today + days and confirms. */
    public static void pickDay(Device device, int days) {
        View root = device.current().getWindow().getDecorView();
        WheelView day = root.findViewById(com.obvetec.sdk.base.R.id.sdk_day);
        assertTrue("date picker shows", day != null && day.isShown());
        day.setCurrentItem(days);
        ViewGroup panel = (ViewGroup) day.getParent().getParent();
        String confirm = device.app().getString(com.obvetec.sdk.base.R.string.pickerview_submit);
        tap(device, text(panel, confirm));
    }
}
