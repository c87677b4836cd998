/*
 * Hosts the profile screen of another user in a single fragment and supplies the intents that open
 * it. Both launchers pass the user's IM id, and the group-chat launcher also adds a group id when
 * one is given. The launched screen sets a dark, translucent status bar.
 */
package com.obvetec.sdk.im.module.contact;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.obvetec.sdk.base.mvp.BaseFragmentActivity;

public class OtherProfileActivity extends BaseFragmentActivity {
    public static void redirectTo(Context ctx, String imId) {
        Intent intent = new Intent(ctx, OtherProfileActivity.class);
        intent.putExtra("EXTRA_USER_IMID", imId);
        ctx.startActivity(intent);
    }

    public static void redirectToGroupChat(Context ctx, String imId, String groupId) {
        Intent intent = new Intent(ctx, OtherProfileActivity.class);
        intent.putExtra("EXTRA_USER_IMID", imId);
        // An empty or null group id is not added at all, so the screen sees no group extra rather
        // than an empty one.
        if (!TextUtils.isEmpty(groupId)) {
            intent.putExtra("EXTRA_GROUP_ID", groupId);
        }
        ctx.startActivity(intent);
    }

    @Override
    protected Fragment createFragment() {
        // The intent extras are not passed to the fragment here.
        return OtherProfileFragment.createInstance();
    }

    @Override
    protected boolean isStatusBarDark() {
        return true;
    }

    @Override
    protected boolean isStatusBarTranslucent() {
        return true;
    }
}
