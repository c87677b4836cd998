package com.obvetec.school.module.work_study;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obvetec.school.host.Device;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/** Finding what the user sees on the work-study screens (views, fragments, list rows). */
public final class Screens {

    private Screens() {
    }

    /** The first fragment of the type in the activity, searching child fragment managers too. */
    public static <T extends Fragment> T fragment(Activity activity, Class<T> type) {
        if (!(activity instanceof FragmentActivity)) {
            return null;
        }
        return find(((FragmentActivity) activity).getSupportFragmentManager(), type);
    }

    private static <T extends Fragment> T find(FragmentManager fm, Class<T> type) {
        for (Fragment f : fm.getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
            if (f.isAdded()) {
                T inner = find(f.getChildFragmentManager(), type);
                if (inner != null) {
                    return inner;
                }
            }
        }
        return null;
    }

    /** Waits until the current activity holds a fragment of the type with its view created. */
    public static <T extends Fragment> T awaitFragment(Device device, Class<T> type, long maxMillis) {
        assertTrue("shows " + type.getSimpleName(), device.runUntil(() -> {
            T f = fragment(device.current(), type);
            return f != null && f.getView() != null;
        }, maxMillis));
        return fragment(device.current(), type);
    }

    /** The visible views under root matching the test, in drawing order. */
    public static List<View> views(View root, Predicate<View> test) {
        List<View> out = new ArrayList<>();
        collect(root, test, out);
        return out;
    }

    private static void collect(View v, Predicate<View> test, List<View> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (test.test(v)) {
            out.add(v);
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), test, out);
            }
        }
    }

    public static <T extends View> T first(View root, Class<T> type) {
        List<View> all = views(root, type::isInstance);
        return all.isEmpty() ? null : type.cast(all.get(0));
    }

    /** The visible text view under root whose text is exactly the given one. */
    public static TextView text(View root, String text) {
        List<View> all = views(root, v -> v instanceof TextView && text.contentEquals(((TextView) v).getText()));
        return all.isEmpty() ? null : (TextView) all.get(0);
    }

    /** The texts of the visible text views under root, joined with spaces. */
    public static String texts(View root) {
        StringBuilder sb = new StringBuilder();
        for (View v : views(root, v -> v instanceof TextView)) {
            sb.append(((TextView) v).getText()).append(' ');
        }
        return sb.toString();
    }

    /** The row of the list whose texts contain the given text (the list is scrolled to it). */
    public static View row(Device device, RecyclerView list, String text) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            device.run(100);
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            if (holder != null && texts(holder.itemView).contains(text)) {
                return holder.itemView;
            }
        }
        return null;
    }

    /**
     * Taps the view as a finger would: the tap goes to the view, or, when the view takes no taps,
     * to the nearest enclosing view that does. Taps come at a person's pace, at least 600 ms of
     * wall-clock time apart (the app ignores a second tap on a screen within 500 ms, timed by the
     * wall clock). Then the app runs for 600 ms.
     */
    public static void click(Device device, View v) {
        assertNotNull("view to tap", v);
        View target = v;
        while (!target.isClickable() && target.getParent() instanceof View) {
            target = (View) target.getParent();
        }
        device.tapPastGuard(target::performClick);
        device.run(600);
    }

    public static Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }
    /**
     * After an activity started for a result has finished: hands its result to the activity that
     * started it, as Android does when the caller comes back.
     */
    public static void returnResult(Device device, Activity caller, Activity started) {
        assertTrue("result given", started.isFinishing());
        assertTrue(device.runUntil(() -> device.current() == caller, 5000));
        org.robolectric.shadows.ShadowActivity result = org.robolectric.Shadows.shadowOf(started);
        org.robolectric.Shadows.shadowOf(caller).receiveResult(started.getIntent(), result.getResultCode(), result.getResultIntent());
        device.run(300);
    }
}
