package com.obvetec.school.scratch;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.obvetec.school.R;
import com.obvetec.school.host.AppTestRunner;
import com.obvetec.school.host.Device;
import com.obvetec.school.host.server.TestServer;
import com.obvetec.school.jobs.Flows;
import com.obvetec.school.module.main.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ScratchImTest {
    static void dump(View v, String indent) {
        String id = "";
        try { if (v.getId() > 0) id = v.getResources().getResourceEntryName(v.getId()); } catch (Exception e) {}
        String txt = v instanceof android.widget.TextView ? " '" + ((android.widget.TextView) v).getText() + "'" : "";
        System.out.println(indent + v.getClass().getSimpleName() + " #" + id + " vis=" + v.getVisibility() + " " + v.getWidth() + "x" + v.getHeight() + txt);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), indent + "  ");
        }
    }

    @Test
    public void explore() {
        System.setProperty("stubserver.log","true");
        org.robolectric.shadows.ShadowLog.stream = System.out;
        TestServer.get();
        Device device = new Device();
        MainActivity main = Flows.loginAsTeacher(device);
        File dir = new File("target/scratch");
        main.findViewById(R.id.btn_tab_msg).performClick();
        ((androidx.viewpager.widget.ViewPager) main.findViewById(R.id.fl_vp)).setCurrentItem(1, false);
        device.run(5000);
        device.screenshot(dir, "sessions");
        Fragment im = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) if (f.getClass().getSimpleName().equals("IMFragment")) im = f;
        RecyclerView rv = im.getView().findViewById(com.obvetec.sdk.im.R.id.sdk_recyclerView);
        View row = null;
        for (int i = 0; i < rv.getChildCount(); i++) {
            android.widget.TextView t = rv.getChildAt(i).findViewById(com.obvetec.sdk.im.R.id.im_sdk_titleTextView);
            System.out.println("ROW " + t.getText());
            if (t.getText().toString().equals("李老师")) row = rv.getChildAt(i);
        }
        row.performClick();
        device.run(3000);
        System.out.println("NOW " + device.describe());
        device.screenshot(dir, "chat");
        Activity chat = device.current();
        dump(chat.getWindow().getDecorView(), "");
        android.widget.EditText input = chat.findViewById(com.obvetec.sdk.im.R.id.inputView);
        input.setText("你好，李老师");
        device.run(1000);
        chat.findViewById(com.obvetec.sdk.im.R.id.sendButton).performClick();
        device.run(3000);
        device.screenshot(dir, "sent");
        System.out.println("STORE " + TestServer.get().store().chatMessages("u:10001:10002").size());
        chat.findViewById(com.obvetec.sdk.im.R.id.emojiButton).performClick();
        device.run(1000);
        device.screenshot(dir, "emoji");
        chat.findViewById(com.obvetec.sdk.im.R.id.moreButton).performClick();
        device.run(1000);
        device.screenshot(dir, "more");
    }
}
