package com.obvetec.school.module.login.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.obvetec.school.R;
import com.obvetec.school.base.entity.TabEntity;
import com.obvetec.school.common.Constants;
import com.obvetec.school.module.login.fragment.LoginCodeFragment;
import com.obvetec.school.module.login.fragment.LoginPassFragment;
import com.obvetec.sdk.base.common.MMKVUtils;
import com.obvetec.sdk.base.mvp.BaseActivity;
import com.obvetec.sdk.base.user.BaseWebFragment;
import com.obvetec.sdk.base.widget.OnIntervalClickListener;
import com.obvetec.sdk.base.widget.dialog.CustomerDialog;

import java.util.ArrayList;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private ViewPager mViewPager;
    private String[] mTitles = {"验证码登录/注册", "密码登录"};
    private ArrayList<Fragment> mFragments = new ArrayList<>();
    private ArrayList<CustomTabEntity> mTabEntities = new ArrayList<>();
    private View mDecorView;
    private ImageView mIvChoose;
    CustomerDialog mPrivacyCustomerDialog;

    public static void redirectTo(Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_login;
    }

    @Override
    protected void initViews() {
        ImageView imageView = findViewById(R.id.iv_login);
        findViewById(R.id.tv_login_user_agreement).setOnClickListener(this);
        findViewById(R.id.tv_login_privacy).setOnClickListener(this);

        Glide.with(this)
                .asBitmap()
                .load(R.mipmap.ic_login_background)
                .apply(new RequestOptions().placeholder(R.mipmap.ic_login_background))
                .into(imageView);
        final CommonTabLayout commonTabLayout = findViewById(R.id.tl_login);

        for (int i = 0; i < mTitles.length; i++) {
            mTabEntities.add(new TabEntity(mTitles[i], 0, 0));
        }

        mFragments.add(new LoginCodeFragment());
        mFragments.add(new LoginPassFragment());

        mDecorView = getWindow().getDecorView();
        mIvChoose = findViewById(R.id.iv_choose);
        findViewById(R.id.tv_login_agreement).setOnClickListener(this);
        mViewPager = mDecorView.findViewById(R.id.vp_login);
        mViewPager.setAdapter(new MyPagerAdapter(getSupportFragmentManager()));

        commonTabLayout.setTabData(mTabEntities);
        commonTabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                mViewPager.setCurrentItem(position);
            }

            @Override
            public void onTabReselect(int position) {

            }
        });
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                commonTabLayout.setCurrentTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        mIvChoose.setOnClickListener(this);
        if (!MMKVUtils.instance().getBooleanValue(Constants.FIRST_LOGIN_TIP)) {
            showPrivacyConfirmDialog();
            MMKVUtils.instance().putBooleanValue(Constants.FIRST_LOGIN_TIP, true);
        } else {
            mIvChoose.setSelected(MMKVUtils.instance().getBooleanValue(Constants.FIRST_LOGIN_AGREE));
        }
    }

    public boolean isCheckedAgreement() {
        return mIvChoose.isSelected();
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    protected boolean isStatusBarDark() {
        return true;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_login_agreement) {
            clickChoose();
        }
        if (v.getId() == R.id.tv_login_user_agreement) {
            BaseWebFragment.startFragment(this, "file:///android_asset/UserAgreement.html", getString(R.string.sdk_title_user_agreement));
        } else if (v.getId() == R.id.tv_login_privacy) {
            BaseWebFragment.startFragment(this, "file:///android_asset/PrivacyPolicy.html", getString(R.string.sdk_title_privacy));
        } else if (v.getId() == R.id.iv_choose) {
            clickChoose();
        }
    }

    public void clickChoose() {
        if (mIvChoose.isSelected()) {
            mIvChoose.setSelected(false);
        } else {
            mIvChoose.setSelected(true);
        }
    }

    private class MyPagerAdapter extends FragmentPagerAdapter {

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mTitles[position];
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }
    }


    /**
     * 隐私确认弹窗
     */
    public void showPrivacyConfirmDialog() {
        if (mPrivacyCustomerDialog != null) {
            return;
        }
        mPrivacyCustomerDialog = new CustomerDialog(this);
        String title = "提示";
        mPrivacyCustomerDialog.setTitle(title);
        mPrivacyCustomerDialog.setMessage("");
        TextView tvMessage = mPrivacyCustomerDialog.getMessageView();
        String tip1 = "登录启智宝APP,请先阅读并同意启智宝《用户协议》";
        SpannableString str1 = createSpanStr(tip1,
                6,
                Color.parseColor("#55b0ff"),
                new OnIntervalClickListener() {
                    @Override
                    public void doClick(View view) {
                        BaseWebFragment.startFragment(LoginActivity.this, "file:///android_asset/UserAgreement.html",
                                getString(R.string.sdk_title_user_agreement));
                    }
                });
        String tip2 = "和《隐私政策》";
        SpannableString str2 = createSpanStr(tip2,
                6,
                Color.parseColor("#55b0ff"),
                new OnIntervalClickListener() {
                    @Override
                    public void doClick(View view) {
                        BaseWebFragment.startFragment(LoginActivity.this, "file:///android_asset/PrivacyPolicy.html",
                                getString(R.string.sdk_title_privacy));
                    }
                });

        tvMessage.setMovementMethod(LinkMovementMethod.getInstance());
        tvMessage.append(str1);
        tvMessage.append(str2);

        mPrivacyCustomerDialog.setPositiveButton("同意", new OnIntervalClickListener() {
            @Override
            public void doClick(View view) {
                MMKVUtils.instance().putBooleanValue(Constants.FIRST_LOGIN_AGREE, true);
                mIvChoose.setSelected(true);
                mPrivacyCustomerDialog.dismiss();
                mPrivacyCustomerDialog = null;
            }
        });

        mPrivacyCustomerDialog.setNegativeButton("拒绝", new OnIntervalClickListener() {
            @Override
            public void doClick(View view) {
                MMKVUtils.instance().putBooleanValue(Constants.FIRST_LOGIN_AGREE, false);
                mIvChoose.setSelected(false);
                mPrivacyCustomerDialog.dismiss();
                mPrivacyCustomerDialog = null;
            }
        });

        mPrivacyCustomerDialog.show();
    }

    private SpannableString createSpanStr(String content, int linkSize, int linkColor, OnIntervalClickListener onIntervalClickListener) {
        SpannableString spannableString = new SpannableString(content);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(linkColor);
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(View widget) {
                if (onIntervalClickListener != null) {
                    onIntervalClickListener.onClick(widget);
                }
            }
        };
        spannableString.setSpan(clickableSpan, content.length() - linkSize, content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }
}
