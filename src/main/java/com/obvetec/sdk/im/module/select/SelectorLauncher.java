/*
 * Static entry points that open a selector screen. Each builds a fresh SelectArgument with an
 * action code, plus a group id where the action needs one, stores it in a Bundle under
 * EXTRA_SELECT and starts the matching fragment through CommonFragmentActivity. newChat and invite
 * open the contact selector; removeGroupMember opens the group-member selector.
 */
package com.obvetec.sdk.im.module.select;

import android.app.Activity;
import android.os.Bundle;

import com.obvetec.sdk.base.mvp.CommonFragmentActivity;
import com.obvetec.sdk.im.module.select.contact.SelectContactFragment;
import com.obvetec.sdk.im.module.select.groupMember.SelectGroupMemberFragment;

public class SelectorLauncher {

    private final SelectArgument arguments;

    public static final String RESPONSE_GROUP_SELECT_MEMBER_IMID = "RESPONSE_GROUP_SELECT_MEMBER_IMID";
    public static final String RESPONSE_GROUP_SELECT_MEMBER_NAME = "RESPONSE_GROUP_SELECT_MEMBER_NAME";

    /**
     * Private, so instances come only from the static methods, each with its own new
     * SelectArgument.
     */
    private SelectorLauncher() {
        arguments = new SelectArgument();
    }

    public static void newChat(Activity activity) {
        SelectorLauncher launcher = new SelectorLauncher();
        // No group id is set, so it stays null; this action makes the fragment show the
        // picked-items strip.
        launcher.arguments.setAction(SelectArgument.ACTION_NEW_CHAT);
        Bundle param = new Bundle();
        param.putParcelable(SelectArgument.EXTRA_SELECT, launcher.arguments);
        CommonFragmentActivity.startFragment(activity, SelectContactFragment.class, param, true);
    }

    public static void invite(Activity activity, String groupId) {
        SelectorLauncher launcher = new SelectorLauncher();
        // Invite also shows the strip, and the group id tells the selector which group the
        // contacts are for.
        launcher.arguments.setAction(SelectArgument.ACTION_INVITE);
        launcher.arguments.setGroupId(groupId);
        Bundle param = new Bundle();
        param.putParcelable(SelectArgument.EXTRA_SELECT, launcher.arguments);
        CommonFragmentActivity.startFragment(activity, SelectContactFragment.class, param, true);
    }

    public static void removeGroupMember(Activity activity, String groupId) {
        SelectorLauncher launcher = new SelectorLauncher();
        // This action does not turn on the strip, so the member list appears without it.
        launcher.arguments.setAction(SelectArgument.ACTION_REMOVE_GROUP_MEMBER);
        launcher.arguments.setGroupId(groupId);
        Bundle param = new Bundle();
        param.putParcelable(SelectArgument.EXTRA_SELECT, launcher.arguments);
        CommonFragmentActivity.startFragment(activity, SelectGroupMemberFragment.class, param, true);
    }
}
