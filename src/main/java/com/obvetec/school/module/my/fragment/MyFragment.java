/*
 * Builds the profile tab: the avatar, nickname, school name and a set of menu rows. Each row,
 * along with the avatar and edit icon, uses this fragment as its single click listener. The
 * displayed user data comes from observing the local user repository's live model, so any change
 * there refreshes the header without the fragment polling. onLoadData only asks the presenter to
 * fetch data. onClick maps the clicked view's id to the screen to open, using early returns so at
 * most one branch handles a click.
 */
package com.obvetec.school.module.my.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvetec.school.MyLocalUserRepository;
import com.obvetec.school.R;
import com.obvetec.school.module.my.activity.AboutActivity;
import com.obvetec.school.module.my.activity.CustomerServiceActivity;
import com.obvetec.school.module.my.contract.MyContract;
import com.obvetec.school.module.my.presenter.MyPresenter;
import com.obvetec.sdk.base.fragment.BaseTitleBarFragment;
import com.obvetec.sdk.base.mvp.CommonFragmentActivity;
import com.obvetec.sdk.base.utils.GlideUtils;

/**
 * Hides the standard title bar and supplies its own top background image through getTopBgResId.
 */
public class MyFragment extends BaseTitleBarFragment<MyPresenter> implements MyContract.MvpView, View.OnClickListener {
    private ImageView ivMyHead;
    private TextView tvName, tvRemark;

    @Override
    protected boolean isShowTitleBar() {
        return false;
    }

    @Override
    protected void initViews() {
        super.initViews();

        // Views are looked up on mCacheView, the layout the base fragment keeps for this fragment,
        // after super.initViews has run.
        tvName = mCacheView.findViewById(R.id.tv_name);
        tvRemark = mCacheView.findViewById(R.id.tv_des);
        ivMyHead = mCacheView.findViewById(R.id.iv_my_head);
        ivMyHead.setOnClickListener(this);
        ImageView ivModify = mCacheView.findViewById(R.id.iv_my_modify);
        ivModify.setOnClickListener(this);

        LinearLayout linearPoint = mCacheView.findViewById(R.id.linear_point);
        linearPoint.setOnClickListener(this);
        LinearLayout linearMyHonor = mCacheView.findViewById(R.id.linear_my_honer);
        linearMyHonor.setOnClickListener(this);
        LinearLayout llHonor = mCacheView.findViewById(R.id.linear_honor);
        llHonor.setOnClickListener(this);
        LinearLayout llShare = mCacheView.findViewById(R.id.linear_share);
        llShare.setOnClickListener(this);
        LinearLayout linearCustomer = mCacheView.findViewById(R.id.linear_customer);
        linearCustomer.setOnClickListener(this);
        LinearLayout linearSetting = mCacheView.findViewById(R.id.linear_setting);
        linearSetting.setOnClickListener(this);
        LinearLayout linearInfo = mCacheView.findViewById(R.id.linear_my_info);
        linearInfo.setOnClickListener(this);

        // Loads the avatar with a null address before any user data arrives, so the image starts
        // in whatever state GlideUtils gives a missing avatar.
        GlideUtils.loadAvatarImg(ivMyHead, null);

        // The observer is tied to the fragment's lifecycle. A null model is ignored, which leaves
        // the current header as it is.
        MyLocalUserRepository.getInstance().getUserModelLiveData().observe(this, model -> {

            if (model != null) {
                tvName.setText(model.getNickname());
                // The school line is only overwritten when a school name is present. Otherwise it
                // keeps whatever text it already had.
                if (model.getSchoolName() != null) {
                    tvRemark.setText(model.getSchoolName());
                }
                GlideUtils.loadAvatarImg(ivMyHead, model.getAvatar());
            }
        });
    }

    @Override
    protected void afterViewCreated(View view, Bundle savedInstanceState) {

    }

    @Override
    public int getContentViewId() {
        return R.layout.fragment_my;
    }

    @Override
    protected int getTopBgResId() {
        return R.mipmap.ic_mine_bg;
    }

    @Override
    public void onLoadData() {
        // Fetching is left to the presenter. In this class the views change only through the
        // repository observer registered in initViews.
        getPresenter().getData();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.iv_my_head) {
            CommonFragmentActivity.startFragment(getActivity(), AvatarModifyFragment.class, null, true);
            return;
        }
        if (view.getId() == R.id.linear_point) {
            return;
        }
        if (view.getId() == R.id.linear_my_honer) {
            return;
        }
        if (view.getId() == R.id.linear_share) {
            AboutActivity.redirectTo(getActivity());
            return;
        }

        if (view.getId() == R.id.linear_customer) {
            CustomerServiceActivity.redirectTo(getActivity());
            return;
        }
        if (view.getId() == R.id.linear_setting) {
            CommonFragmentActivity.startFragment(getActivity(), SettingFragment.class, null, false);
            return;
        }

        // Both the info row and the small edit icon open the same personal-settings screen.
        if (view.getId() == R.id.linear_my_info || view.getId() == R.id.iv_my_modify) {
            CommonFragmentActivity.startFragment(requireActivity(), MySettingFragment.class, null, false);
        }
    }
}
