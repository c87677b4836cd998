/*
 * Logs in, moves the main pager to page 2 without animation, finds the InformationWebFragment and
 * calls its WebView's AndroidJs bridge the way a page script would, asking it to open an article.
 * The new WebX5Activity has to load that URL and show the given title. Its own bridge then sets a
 * title from another thread and asks for orientation 0, which is landscape. Going back returns to
 * the main activity.
 */
package com.obvetec.sdk.im.core.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.view.View;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.obvetec.school.R;
import com.obvetec.school.host.AppTestRunner;
import com.obvetec.school.host.Device;
import com.obvetec.school.host.server.TestServer;
import com.obvetec.school.host.Flows;
import com.obvetec.school.module.information.InformationWebFragment;
import com.obvetec.school.module.main.activity.MainActivity;
import com.obvetec.school.module.work_study.WorkSteps;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.concurrent.CompletableFuture;

import stubserver.StubServer;

/**
 * A page of the information tab opens another page in a new screen, which takes the
 * title (asked for off the UI thread) and orientation the page asks for.
 */
@RunWith(AppTestRunner.class)
public class WebX5ActivityTest {

    @Test
    public void pageOpensAnotherPageInANewScreen() {
        StubServer server = TestServer.get();
        Device device = new Device();
        MainActivity main = Flows.loginAsTeacher(device);
        ((ViewPager) main.findViewById(R.id.fl_vp)).setCurrentItem(2, false);
        device.run(300);
        Fragment info = null;
        // Scans the fragment manager's fragments for the information fragment shown on page 2.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof InformationWebFragment) {
                info = f;
            }
        }
        // The predicate accepts any WebView, so this takes the first one under the fragment's
        // view.
        WebView tabPage = WorkSteps.first(info.getView(), WebView.class, w -> true);
        // The URL is built on the stub server's base URL, so the URL the new screen loads can be
        // compared exactly.
        String article = server.baseUrl() + "site/information?school_id=1#news-1";
        ((WebX5Fragment.InJavaScriptLocalObj) shadowOf(tabPage).getJavascriptInterface("AndroidJs")).openNewWebView(article, "校园新闻");

        assertTrue(device.runUntil(() -> device.current() instanceof WebX5Activity, 5000));
        WebX5Activity screen = (WebX5Activity) device.current();
        View view = WorkSteps.waitFor(device, WebX5Fragment.class).getView();
        WebView page = WorkSteps.first(view, WebView.class, w -> true);
        assertEquals(article, shadowOf(page).getLastLoadedUrl());
        assertTrue(WorkSteps.showsText(view, "校园新闻"));

        WebX5Fragment.InJavaScriptLocalObj bridge = (WebX5Fragment.InJavaScriptLocalObj) shadowOf(page).getJavascriptInterface("AndroidJs");
        // a web view calls its bridge on a thread of its own
        CompletableFuture.runAsync(() -> bridge.webSetTitle("秋季运动会通知")).join();
        bridge.setWindowOrientation(0);
        // Running 300 lets the main thread apply the title and orientation requests before they
        // are asserted.
        device.run(300);
        assertTrue(WorkSteps.showsText(view, "秋季运动会通知"));
        // Orientation 0 passed to the bridge equals ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, screen.getRequestedOrientation());

        device.back();
        // Back closes the web screen, and the main activity becomes current again.
        assertTrue(device.runUntil(() -> device.current() == main, 5000));
    }
}
