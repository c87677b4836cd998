/*
 * Exercises the attendance place editor for class 101. System properties supply a device location
 * and a places file. The test then opens the map screen from the settings screen, picks a place on
 * the search screen, changes the radius with a wheel picker, and saves. The saved address,
 * coordinates and radius are checked on the Attendance record from the stub server's store. Once
 * the map screen hands back its result, the new address is also checked on the settings screen.
 */
package com.obvetec.school.module.work_study.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obvetec.school.R;
import com.obvetec.school.host.AppTestRunner;
import com.obvetec.school.host.Device;
import com.obvetec.school.host.server.TestServer;
import com.obvetec.school.host.Flows;
import com.obvetec.school.module.main.activity.MainActivity;
import com.obvetec.school.module.work_study.WorkSteps;
import com.obvetec.sdk.picker.wheelview.view.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.File;

import stubserver.Model;

/**
 * The head teacher moves the attendance place to a place found by the search and sets
 * the radius on the map screen, whose picker starts on the saved radius.
 */
@RunWith(AppTestRunner.class)
public class AttendLocationTest {

    @Test
    public void placeFromTheSearchAndRadiusAreSaved() {
        // Set first, before any screen opens; the address given here is the text later expected as
        // the device's own location.
        System.setProperty("amap.location.lat", "30.2745");
        System.setProperty("amap.location.lng", "120.1551");
        System.setProperty("amap.location.address", "杭州市下城区晨光路1号");
        System.setProperty("amap.places.file", new File("stubs/server/places.json").getAbsolutePath());
        // Seeding range 200 gives the radius picker a known start, which is asserted below as item
        // 3.
        Model.Attendance settings = TestServer.get().store().attendanceOfClass(101);
        settings.range = 200;
        Device device = new Device();
        // Both location permissions are granted before login, ahead of the map screen that shows
        // the device location.
        shadowOf(device.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        MainActivity main = Flows.loginAsTeacher(device);
        WorkSteps.studioOf(device, main, 101).getView().findViewById(R.id.ct_attend).performClick();
        View settingsView = WorkSteps.waitFor(device, AttendSettingFragment.class).getView();
        assertTrue(device.runUntil(() -> WorkSteps.showsText(settingsView, "晨光实验中学教学楼"), 5000));

        settingsView.findViewById(R.id.rl_select_address).performClick();
        View map = WorkSteps.waitFor(device, AttendLocationFragment.class).getView();
        // Kept so the radius picker can be found under this activity's content, and so its result
        // can be delivered back to the settings screen at the end.
        Activity mapScreen = device.current();
        TextView here = map.findViewById(R.id.tv_self_address);
        assertTrue("device location", device.runUntil(() -> "杭州市下城区晨光路1号".contentEquals(here.getText()), 5000));

        map.findViewById(R.id.ll_search).performClick();
        View search = WorkSteps.waitFor(device, AttendSearchFragment.class).getView();
        // The search screen's activity, needed to hand the chosen place back to the map screen.
        Activity searchScreen = device.current();
        ((EditText) search.findViewById(R.id.searchContent)).setText("体育馆");
        RecyclerView places = search.findViewById(R.id.searchListview);
        // The query 体育馆 must match exactly one place, giving a single row.
        assertTrue(device.runUntil(() -> places.getChildCount() == 1, 5000));
        assertTrue(WorkSteps.showsText(places, "晨光实验中学体育馆"));
        places.getChildAt(0).performClick();
        // The chosen place reaches the map screen only through this delivery; the address check
        // below waits on it.
        WorkSteps.deliverResult(device, searchScreen);

        TextView address = map.findViewById(R.id.tv_address);
        // The expected address is the device address directly followed by the place name, with no
        // separator.
        assertTrue(device.runUntil(() -> "杭州市下城区晨光路1号晨光实验中学体育馆".contentEquals(address.getText()), 5000));

        map.findViewById(R.id.ct_distance).performClick();
        // Gives the picker time to show before it is searched for; the predicate accepts any
        // WheelView, so the first one found is used.
        device.run(300);
        View content = mapScreen.findViewById(android.R.id.content);
        WheelView wheel = WorkSteps.first(content, WheelView.class, w -> true);
        // With range 200 seeded, the wheel starts at item 3, and choosing item 4 then shows 500米
        // and saves 500.
        assertEquals("the saved radius is preselected", 3, wheel.getCurrentItem());
        wheel.setCurrentItem(4);
        WorkSteps.withText(content, "确定").performClick();
        device.run(600);
        // The map screen shows the new radius once it is confirmed, before anything is saved.
        assertTrue(WorkSteps.showsText(map, "500米"));

        map.findViewById(R.id.tv_save).performClick();
        // Waits on the range only, then reads the address and coordinates from the same record.
        assertTrue(device.runUntil(() -> settings.range == 500, 5000));
        assertEquals("杭州市下城区晨光路1号晨光实验中学体育馆", settings.address);
        assertEquals("30.275", settings.lat);
        assertEquals("120.1562", settings.lng);
        // Returning the map screen's result updates the address shown on the settings screen.
        WorkSteps.deliverResult(device, mapScreen);
        assertTrue(WorkSteps.showsText(settingsView, "杭州市下城区晨光路1号晨光实验中学体育馆"));
    }
}
