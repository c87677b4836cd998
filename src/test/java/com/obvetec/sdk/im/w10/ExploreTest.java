package com.obvetec.sdk.im.w10;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.luck.picture.lib.PictureDoodleActivity;
import com.luck.picture.lib.entity.LocalMedia;
import com.obvetec.school.host.AppTestRunner;
import com.obvetec.school.host.Device;
import com.obvetec.school.host.server.TestServer;
import com.obvetec.school.jobs.Flows;
import com.obvetec.sdk.im.module.contact.BaseContactFragment;
import com.obvetec.sdk.im.module.group.ui.GroupMemberListFragment;
import com.obvetec.sdk.im.module.session.SessionFragment;
import com.obvetec.sdk.im.steps.ImSteps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ExploreTest {
    static void dump(View v, String indent) {
        String id = "";
        try { if (v.getId() > 0) id = v.getResources().getResourceEntryName(v.getId()); } catch (Exception e) { }
        String txt = v instanceof android.widget.TextView ? " '" + ((android.widget.TextView) v).getText() + "'" : "";
        System.out.println(indent + v.getClass().getSimpleName() + " " + id + " vis=" + v.getVisibility() + " " + v.getWidth() + "x" + v.getHeight() + txt);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), indent + "  ");
        }
    }

    static View find(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) { View r = find(g.getChildAt(i), text); if (r != null) return r; }
        }
        return null;
    }

    static void click(Device d, String text) {
        View v = find(d.current().getWindow().getDecorView(), text);
        System.out.println("CLICK " + text + " -> " + v);
        while (v != null && !v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
        if (v != null) v.performClick();
        d.run(1000);
    }

    void shot(Device d, String name) {
        System.out.println("SHOT " + name + ": " + d.describe());
        d.screenshot(new File("target/w10shots"), name);
    }

    interface Step { void run() throws Exception; }
    void step(String name, Step s) {
        try { s.run(); } catch (Throwable t) { System.out.println("STEP FAILED " + name); t.printStackTrace(System.out); }
    }

    @Test
    public void explore() {
        TestServer.get();
        Device device = new Device();
        Flows.loginAsTeacher(device);
        Activity main = device.current();
        device.run(3000);
        step("chat", () -> {
            ImSteps.openContacts(device);
            device.run(1000);
            click(device, "李老师");
            device.run(3000);
            shot(device, "chat");
            click(device, "相册");
            device.run(2000);
            shot(device, "album");
            while (!(device.current() instanceof com.obvetec.school.module.main.activity.MainActivity)) device.back();
        });
        step("groupinfo", () -> {
            ImSteps.openContacts(device);
            click(device, "群聊");
            click(device, "初一教研组");
            device.run(3000);
            shot(device, "groupchat");
            click(device, "更多");
            device.run(2000);
            shot(device, "groupinfo");
            dump(device.current().getWindow().getDecorView(), "");
        });
        step("notices", () -> {
            SessionFragment.redirectToSchoolNotice(device.current());
            device.run(1500);
            shot(device, "schoolnotice");
            device.back();
            SessionFragment.redirectToNotice(device.current());
            device.run(1500);
            shot(device, "notice");
            device.back();
        });
        step("members", () -> {
            GroupMemberListFragment.startFragment(device.current(), "cg1001");
            device.run(2000);
            shot(device, "members");
            device.back();
        });
        step("doodle", () -> {
            File f = new File(device.app().getFilesDir(), "pic.png");
            Bitmap b = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
            b.eraseColor(Color.rgb(40, 120, 200));
            try (FileOutputStream o = new FileOutputStream(f)) { b.compress(Bitmap.CompressFormat.PNG, 100, o); }
            LocalMedia m = new LocalMedia();
            m.setPath(f.getPath());
            m.setRealPath(f.getPath());
            m.setMimeType("image/png");
            device.start(new Intent(device.app(), PictureDoodleActivity.class).putExtra("media", m));
            device.run(3000);
            shot(device, "doodle");
            dump(device.current().getWindow().getDecorView(), "");
            click(device, "文字");
            device.run(1000);
            shot(device, "doodletext");
            device.back();
            device.back();
        });
    }
}
