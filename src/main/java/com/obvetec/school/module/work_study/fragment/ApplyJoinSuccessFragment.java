/*
 * Shows a confirmation page after a request to join a class, with a white title bar and a single
 * button that closes the hosting activity. It has no presenter logic of its own and loads no data.
 */
package com.obvetec.school.module.work_study.fragment;

import com.obvetec.sdk.base.mvp.BasePresenter;
import android.os.Bundle;
import android.view.View;

import com.obvetec.school.R;
import com.obvetec.sdk.base.fragment.BaseTitleBarFragment;
import com.obvetec.sdk.base.widget.OnIntervalClickListener;
import com.obvetec.sdk.base.widget.ThemeButton;

public class ApplyJoinSuccessFragment extends BaseTitleBarFragment<BasePresenter> {

    @Override
    protected void afterViewCreated(View cacheView, Bundle savedInstanceState) {

    }

    @Override
    protected int getContentViewId() {
        return R.layout.fragment_apply_success_class;
    }

    @Override
    protected int getTitleBarBgResId() {
        return R.color.white;
    }

    @Override
    protected String getTitleBarText() {
        return "加入班级";
    }
    @Override
    protected void initViews() {
        super.initViews();
        ThemeButton btnSure = findViewById(R.id.btn_sure);
        // The handler calls doClick rather than onClick, and closes the whole activity rather than
        // only this fragment.
        btnSure.setOnClickListener(new OnIntervalClickListener() {
            @Override
            public void doClick(View v) {
                getActivity().finish();
            }
        });
    }

}
