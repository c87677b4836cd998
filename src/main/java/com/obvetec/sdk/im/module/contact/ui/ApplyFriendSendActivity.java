/*
 * Opens the friend-request screen for one user: redirectTo puts the user id into the intent extras
 * and starts this activity, which hosts a new ApplyFriendSendFragment under a translucent status
 * bar with the dark flag set.
 */
package com.obvetec.sdk.im.module.contact.ui;

import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.obvetec.sdk.base.mvp.BaseFragmentActivity;
import com.obvetec.sdk.im.module.contact.ui.fragment.ApplyFriendSendFragment;

public class ApplyFriendSendActivity extends BaseFragmentActivity {

    public ApplyFriendSendActivity() {
    }

    @Override
    protected Fragment createFragment() {
        return new ApplyFriendSendFragment();
    }

    public static void redirectTo(Context context, String imid) {
        Intent intent = new Intent(context, ApplyFriendSendActivity.class);
        // Uses the fragment's own key constant, the same key the fragment reads its target id by.
        intent.putExtra(ApplyFriendSendFragment.EXTRA_USER_IMID, imid);
        context.startActivity(intent);
    }

    @Override
    protected boolean isStatusBarTranslucent() {
        return true;
    }

    @Override
    protected boolean isStatusBarDark() {
        return true;
    }

}
