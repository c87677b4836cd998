/*
 * Opens the add menu from the contacts tab and searches twice. An unknown account must show
 * 该用户不存在, and a known account must open OtherProfileActivity for its id. search is shared with the
 * profile and request tests, so changes to its waits affect them too.
 */
package com.obvetec.sdk.im.module.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.PopupWindow;

import com.obvetec.school.host.AppTestRunner;
import com.obvetec.school.host.Device;
import com.obvetec.school.host.server.TestServer;
import com.obvetec.school.host.Flows;
import com.obvetec.sdk.base.widget.SearchInputView;
import com.obvetec.sdk.im.R;
import com.obvetec.sdk.im.module.contact.ui.fragment.SearchContactFragment;
import com.obvetec.sdk.im.steps.ImSteps;

import org.junit.Test;
import org.junit.runner.RunWith;

/** Search a user by account from the contacts' add menu. */
@RunWith(AppTestRunner.class)
public class SearchContactTest {

    /**
     * Types into the search view's EditText, waits 600 ms, clicks the search icon and waits 500
     * ms. It reads device.current(), so the search screen must be the current activity when this
     * is called.
     */
    static void search(Device device, String text) {
        SearchInputView input = device.current().findViewById(R.id.sdk_search_view);
        input.getEditText().setText(text);
        device.run(600);
        input.findViewById(R.id.sdk_img_search).performClick();
        device.run(500);
    }

    @Test
    public void anAccountFindsItsUserAndAnUnknownOneSaysSo() {
        TestServer.get();
        Device device = new Device();
        Flows.loginAsTeacher(device);
        BaseContactFragment contacts = ImSteps.openContacts(device);
        ImSteps.tapRightMenu(device, contacts);
        PopupWindow menu = shadowOf(device.app()).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.cm_add_friend).performClick();
        ImSteps.waitFor(device, SearchContactFragment.class);

        // an unknown account: the screen says there is no such user
        search(device, "nobody");
        // The not-found text appears on the same screen, which stays current for the next search.
        assertTrue(device.runUntil(() -> ImSteps.shows(device, "该用户不存在"), 5000));

        // one user found by account: its card opens at once
        ImSteps.pause(device); // the search button drops a second tap within 500 ms
        search(device, "liqiang");
        assertTrue(device.runUntil(() -> device.current() instanceof OtherProfileActivity, 5000));
        // The card's intent carries the found user's id under
        // OtherProfileFragment.EXTRA_USER_IMID.
        assertEquals("10002", device.current().getIntent().getStringExtra(OtherProfileFragment.EXTRA_USER_IMID));
        // The card shows the name and the 发送消息 button together, with no accept step.
        assertTrue(device.runUntil(() -> ImSteps.shows(device, "李老师") && ImSteps.shows(device, "发送消息"), 5000));
    }
}
