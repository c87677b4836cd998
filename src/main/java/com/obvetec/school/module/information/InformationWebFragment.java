package com.obvetec.school.module.information;

import android.os.Bundle;

import com.obvetec.school.R;
import com.obvetec.sdk.im.core.web.WebX5Fragment;

public class InformationWebFragment extends WebX5Fragment {
    private static final String TAG = "InformationWebFragment";

    public static InformationWebFragment getInstance(final String loadUrl) {
        InformationWebFragment fragment = new InformationWebFragment();
        Bundle bundle = new Bundle();
        bundle.putString("EXTRA_OPEN_URL", loadUrl);
        fragment.setArguments(bundle);
        return fragment;
    }

    public InformationWebFragment() {
    }

    @Override
    protected String getTitleBarText() {
        return getString(R.string.tab_information);
    }

    @Override
    protected boolean isShowTitleBar() {
        return false;
    }
}
