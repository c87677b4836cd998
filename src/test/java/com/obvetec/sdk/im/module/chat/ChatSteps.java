package com.obvetec.sdk.im.module.chat;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.obvetec.school.R;
import org.robolectric.shadows.ShadowActivity;
import com.obvetec.school.host.Device;
import com.obvetec.school.module.im.fragment.IMFragment;
import com.obvetec.school.module.main.activity.MainActivity;
import com.obvetec.sdk.base.widget.adaptor.BaseRecyclerAdapter;
import com.obvetec.sdk.im.database.po.ChatMessageV2PO;
import com.obvetec.sdk.im.database.po.SessionMsgPo;
import com.obvetec.sdk.im.module.chat.ui.chat.view.ChatMessageListView;
import com.obvetec.sdk.im.module.chat.ui.chat.view.message.BaseMessageView;
import com.obvetec.sdk.im.module.chat.ui.chat.view.message.SDKMessageView;

/** Steps on the messages tab and in a chat that several chat tests share. */
public final class ChatSteps {

    private ChatSteps() {
    }

    /** Taps the messages tab and returns its fragment once the session list shows rows. */
    public static IMFragment messagesTab(Device device, MainActivity main) {
        main.findViewById(R.id.btn_tab_msg).performClick();
        device.run(300);
        IMFragment im = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof IMFragment) {
                im = (IMFragment) f;
            }
        }
        assertNotNull("messages tab", im);
        final IMFragment tab = im;
        assertTrue("sessions", device.runUntil(() -> sessionList(tab).getChildCount() > 0, 20000));
        return tab;
    }

    public static RecyclerView sessionList(IMFragment im) {
        return im.getView().findViewById(R.id.sdk_recyclerView);
    }

    /** The session row with this title, or null. */
    public static View sessionRow(IMFragment im, String title) {
        RecyclerView list = sessionList(im);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView t = row.findViewById(R.id.im_sdk_titleTextView);
            if (t != null && title.contentEquals(t.getText())) {
                return row;
            }
        }
        return null;
    }

    /** Scrolls the session list to the row with this title; false when there is none. */
    public static boolean scrollToSession(Device device, IMFragment im, String title) {
        RecyclerView list = sessionList(im);
        BaseRecyclerAdapter<?> adapter = (BaseRecyclerAdapter<?>) list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (title.equals(((SessionMsgPo) adapter.getItem(i)).getTitle())) {
                list.scrollToPosition(i);
                device.run(200);
                return sessionRow(im, title) != null;
            }
        }
        return false;
    }

    /** Opens the chat of a session row by tapping it. */
    public static ChatActivity openSession(Device device, IMFragment im, String title) {
        assertTrue("session " + title, device.runUntil(() -> scrollToSession(device, im, title), 10000));
        sessionRow(im, title).performClick();
        assertTrue("chat opens", device.runUntil(() -> device.current() instanceof ChatActivity, 5000));
        device.run(1500);
        return (ChatActivity) device.current();
    }

    public static ChatMessageListView messageList(Activity chat) {
        return chat.findViewById(R.id.messageListView);
    }

    /** Types into the input bar and taps send. */
    public static void send(Device device, Activity chat, String text) {
        EditText input = chat.findViewById(R.id.inputView);
        input.setText(text);
        device.run(900);
        chat.findViewById(R.id.sendButton).performClick();
        device.run(500);
    }

    /** The shown message row whose message matches, or null. */
    public static View row(Activity chat, java.util.function.Predicate<ChatMessageV2PO> test) {
        ChatMessageListView list = messageList(chat);
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            if (child instanceof SDKMessageView) {
                ChatMessageV2PO m = ((SDKMessageView) child).getChatMessageInfo();
                if (m != null && test.test(m)) {
                    return child;
                }
            }
        }
        return null;
    }

    /** The shown bubble of a message with this text, or null. */
    public static BaseMessageView textRow(Activity chat, String text) {
        View row = row(chat, m -> text.equals(m.getText()));
        return row instanceof BaseMessageView ? (BaseMessageView) row : null;
    }

    /** Presses and holds on the message's bubble until the long press fires. */
    public static void longPress(Device device, Activity chat, BaseMessageView row) {
        press(device, chat, row, 800, 200);
    }

    /** Taps a tap on the message's bubble. */
    public static void tap(Device device, Activity chat, BaseMessageView row) {
        press(device, chat, row, 50, 500);
    }

    /** Touches the message's bubble, holds it for the given time, lifts, and lets the app run. */
    private static void press(Device device, Activity chat, BaseMessageView row, long hold, long after) {
        ChatMessageListView list = messageList(chat);
        View content = row.getContentView();
        int[] listAt = new int[2];
        int[] contentAt = new int[2];
        list.getLocationInWindow(listAt);
        content.getLocationInWindow(contentAt);
        float x = contentAt[0] - listAt[0] + content.getWidth() / 2f;
        float y = contentAt[1] - listAt[1] + Math.min(content.getHeight() / 2f, 20);
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        device.run(hold);
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        device.run(after);
    }

    /** Taps the item of the message menu that shows now. */
    public static void tapMenu(Device device, Activity chat, String name) {
        PopupWindow popup = shadowOf(chat.getApplication()).getLatestPopupWindow();
        assertTrue("message menu shows", popup != null && popup.isShowing());
        View item = find(popup.getContentView(), name);
        assertNotNull("menu item " + name, item);
        while (item.getParent() != popup.getContentView()) {
            item = (View) item.getParent();
        }
        item.performClick();
        device.run(500);
    }

    /** The view whose text is the name, or null. */
    public static View find(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = find(g.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Hands the result of an activity the app started for a result back to the activity below it,
     * as Android does when the started one finishes (the test host only pops it off the stack).
     */
    public static void deliverResult(Device device, Activity finished, Activity caller) {
        assertTrue("activity finished", device.runUntil(() -> device.current() != finished, 5000));
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
        device.run(500);
    }

    /** Taps an item of the input bar's more-menu (相册, 拍摄, 文件). */
    public static void tapMoreMenu(Device device, Activity chat, String name) {
        chat.findViewById(R.id.moreButton).performClick();
        device.run(300);
        View item = find(chat.findViewById(R.id.chatBottomMenuLayout), name);
        assertNotNull("more-menu item " + name, item);
        ((View) item.getParent()).performClick();
        device.run(300);
    }

    /**
     * Answers the permission request the activity made last, as the user does in the system's
     * dialog: grants (or denies) them all and hands the answer to the activity.
     */
    public static void answerPermissions(Device device, Activity activity, boolean grant) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertNotNull("permissions requested", request);
        int[] results = new int[request.requestedPermissions.length];
        for (int i = 0; i < results.length; i++) {
            results[i] = grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        }
        if (grant) {
            shadowOf(device.app()).grantPermissions(request.requestedPermissions);
        }
        // the system's permission dialog was started for a result: its answer goes back as that
        // result, so the activity also ends the request (it allows one request at a time)
        ShadowActivity.IntentForResult dialog;
        ShadowActivity.IntentForResult last = null;
        while ((dialog = shadowOf(activity).peekNextStartedActivityForResult()) != null
                && "android.content.pm.action.REQUEST_PERMISSIONS".equals(dialog.intent.getAction())) {
            last = shadowOf(activity).getNextStartedActivityForResult();
        }
        assertNotNull("the system's permission dialog", last);
        Intent answer = new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.requestedPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
        shadowOf(activity).receiveResult(last.intent, Activity.RESULT_OK, answer);
        device.run(300);
    }
}
