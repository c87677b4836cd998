package com.obvetec.school.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.test.core.app.ApplicationProvider;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The host's part of running the app under Robolectric, as Android would: starts activities that
 * the app asks for, keeps the back stack, lets the main looper and the clock run, and draws the
 * screen. No project logic.
 */
public class Device {
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private long lastGuardedTap;
    private int shots;

    public Application app() {
        return ApplicationProvider.getApplicationContext();
    }

    /** Starts the manifest's MAIN/LAUNCHER activity. */
    public Activity launch() {
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        if (launch == null) {
            throw new IllegalStateException("no MAIN/LAUNCHER activity in the manifest");
        }
        return start(launch);
    }

    /** Starts an activity from an explicit intent, as if another app or the system sent it. */
    public Activity start(Intent intent) {
        ComponentName c = intent.getComponent();
        Class<? extends Activity> cls;
        try {
            cls = Class.forName(c.getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        boolean clearTask = (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0;
        if (!stack.isEmpty()) {
            ActivityController<? extends Activity> top = stack.get(stack.size() - 1);
            if (!top.get().isFinishing()) {
                top.pause().stop();
            }
        }
        if (clearTask) {
            for (ActivityController<? extends Activity> old : stack) {
                if (!old.get().isDestroyed()) {
                    old.get().finish();
                    old.destroy();
                }
            }
            stack.clear();
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
        controller.create();
        if (controller.get().isFinishing()) {
            // finished in onCreate: Android destroys it without showing it
            controller.destroy();
            return controller.get();
        }
        stack.add(controller);
        controller.start().postCreate(null).resume().visible();
        return controller.get();
    }

    /** Recreates the top activity from its saved state, as a rotation does. */
    public Activity recreate() {
        ActivityController<? extends Activity> top = stack.get(stack.size() - 1);
        top.recreate();
        run(300);
        return top.get();
    }

    /** The activity on top of the back stack, or null when none is left. */
    public Activity current() {
        settleStack();
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /** Lets the app run for the given simulated time, starting the activities it asks for. */
    public void run(long millis) {
        long step = 50;
        for (long t = 0; t < millis; t += step) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step));
            startRequested();
            settleStack();
            try {
                // real time for the app's background threads (network, database)
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /**
     * Does a tap on a control that drops a second tap within 500 ms of the wall clock (the app's
     * OnIntervalClickListener; System.currentTimeMillis runs on real time here): waits until 600 ms
     * of real time have passed since the last tap done through here, taps, and notes the time.
     */
    public void tapPastGuard(Runnable tap) {
        long wait = lastGuardedTap + 600 - System.currentTimeMillis();
        if (wait > 0) {
            try {
                Thread.sleep(wait);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        tap.run();
        lastGuardedTap = System.currentTimeMillis();
    }

    /** Runs the app until the condition holds, at most the given simulated time (and as much real time). */
    public boolean runUntil(BooleanSupplier condition, long maxMillis) {
        for (long t = 0; t < maxMillis; t += 100) {
            if (condition.getAsBoolean()) {
                return true;
            }
            run(100);
        }
        // on a loaded machine the background threads may need more real time: the clock stays
        for (long t = 0; t < maxMillis && !condition.getAsBoolean(); t += 20) {
            shadowOf(Looper.getMainLooper()).idle();
            startRequested();
            settleStack();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
        }
        return condition.getAsBoolean();
    }

    private void startRequested() {
        Intent next;
        while ((next = shadowOf(app()).getNextStartedActivity()) != null) {
            ComponentName c = next.getComponent();
            if (c == null || !c.getPackageName().equals(app().getPackageName())) {
                System.out.println("[host] not started (no activity of this app): " + next);
                continue;
            }
            try {
                Class.forName(c.getClassName());
            } catch (ClassNotFoundException e) {
                System.out.println("[host] not started (no such class): " + c.getClassName());
                continue;
            }
            start(next);
        }
    }

    private void settleStack() {
        boolean changed = false;
        while (!stack.isEmpty() && stack.get(stack.size() - 1).get().isFinishing()) {
            ActivityController<? extends Activity> top = stack.remove(stack.size() - 1);
            if (!top.get().isDestroyed()) {
                top.pause().stop().destroy();
            }
            changed = true;
        }
        if (changed && !stack.isEmpty()) {
            ActivityController<? extends Activity> top = stack.get(stack.size() - 1);
            if (!top.get().isDestroyed()) {
                top.restart().resume();
            }
        }
    }

    /** Presses the back key on the current activity. */
    public void back() {
        Activity a = current();
        if (a != null) {
            a.onBackPressed();
            run(300);
        }
    }

    /** What shows now: the activity, its visible fragments and a showing dialog. */
    public String describe() {
        Activity a = current();
        if (a == null) {
            return "(no activity)";
        }
        StringBuilder sb = new StringBuilder(a.getClass().getName());
        if (a instanceof FragmentActivity) {
            for (Fragment f : ((FragmentActivity) a).getSupportFragmentManager().getFragments()) {
                if (f.isVisible()) {
                    sb.append(" / ").append(f.getClass().getSimpleName());
                }
            }
        }
        Dialog d = ShadowDialog.getLatestDialog();
        if (d != null && d.isShowing()) {
            sb.append(" + dialog");
        }
        return sb.toString();
    }

    /** Draws the current activity's window (and a showing dialog over it) to dir/NN-name.png. */
    public File screenshot(File dir, String name) {
        Activity a = current();
        if (a == null) {
            return null;
        }
        shadowOf(Looper.getMainLooper()).idle();
        View root = a.getWindow().getDecorView();
        int w = Math.max(1, root.getWidth()), h = Math.max(1, root.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        Dialog d = ShadowDialog.getLatestDialog();
        if (d != null && d.isShowing() && d.getWindow() != null) {
            View dv = d.getWindow().getDecorView();
            canvas.save();
            canvas.translate((w - dv.getWidth()) / 2f, (h - dv.getHeight()) / 2f);
            dv.draw(canvas);
            canvas.restore();
        }
        dir.mkdirs();
        File out = new File(dir, String.format("%02d-%s.png", ++shots, name));
        try (FileOutputStream fos = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return out;
    }
}
