/*
 * Runs the app's main screen, with four pages in a non-swipeable ViewPager that are switched only
 * from a bottom tab bar. A tab click sets the pager page. A page change updates the tab highlight
 * and the status bar shade, which is dark only on page 1. On data load it passes the stored user
 * and MQTT details to the IM SDK and starts contact, friend-apply and group syncs. Unread message
 * counts reach the message tab badge through updateUnreadMsgCount.
 */
package com.obvetec.school.module.main.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.obvetec.school.MyLocalUserRepository;
import com.obvetec.school.R;
import com.obvetec.school.common.Constants;
import com.obvetec.school.module.im.fragment.IMFragment;
import com.obvetec.school.module.information.InformationWebFragment;
import com.obvetec.school.module.login.activity.LoginActivity;
import com.obvetec.school.module.my.fragment.MyFragment;
import com.obvetec.school.module.work_study.fragment.WorkFragment;
import com.obvetec.school.module.work_study.widget.NoScrollViewPager;
import com.obvetec.sdk.base.common.MMKVUtils;
import com.obvetec.sdk.base.mvp.BaseActivity;
import com.obvetec.sdk.base.widget.tab.BottomTabButton;
import com.obvetec.sdk.base.widget.tab.BottomTabLayout;
import com.obvetec.sdk.im.IMSdkManager;
import com.obvetec.sdk.im.core.entity.QIMLoginInfo;
import com.obvetec.sdk.im.repository.model.MqttInfo;
import com.obvetec.sdk.im.repository.model.UserModel;
import com.obvetec.sdk.im.service.sync.SyncService;

import java.util.ArrayList;

public class MainActivity extends BaseActivity {
    /**
     * List order fixes page indexes (0 work, 1 IM, 2 information, 3 my), which tab indexes and
     * updateStatusBarColor rely on; filled once in initViews and read by MyPagerAdapter.
     */
    private ArrayList<Fragment> mFragments = new ArrayList<>();
    /**
     * 控制切换时状态栏是否是深色的
     */
    protected boolean isStatusBarDark;
    private NoScrollViewPager mViewPager;
    private MyPagerAdapter mAdapter;
    private BottomTabLayout mBottomTabView;
    protected BottomTabButton mBtnTabMsg;

    /**
     * The flags clear any existing task, so MainActivity starts alone in a new task that is kept
     * out of recents; NEW_TASK also lets a non-activity context start it.
     */
    public static void redirectTo(Context ctx) {
        Intent intent = new Intent(ctx, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        ctx.startActivity(intent);
    }

    @Override
    public boolean isStatusBarDark() {
        return isStatusBarDark;
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_main;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        Uri uri = intent.getData();
        // When opened with a data URI and no user is stored, the login screen is started and this
        // activity finishes; super.onCreate still runs afterwards, as Activity requires.
        if (uri != null) {
            if (MyLocalUserRepository.getInstance().loadUserInfo() == null) {
                Intent intent1 = new Intent(getBaseContext(), LoginActivity.class);
                startActivity(intent1);
                finish();
            }
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Status bar shade is reapplied on every resume so it matches the page shown.
        updateStatusBarColor();
    }

    @Override
    protected void initViews() {
        mFragments.add(new WorkFragment());
        mFragments.add(new IMFragment());
        // The stored site value is handed to the information page when it is created.
        String data = MMKVUtils.instance().getStringValue(Constants.SP_INFORMATION_WEB_SITE);
        mFragments.add(InformationWebFragment.getInstance(data));
        mFragments.add(new MyFragment());
        mViewPager = findViewById(R.id.fl_vp);
        // Swiping is turned off, so pages change only through setCurrentItem from the tab
        // listener.
        mViewPager.setNoScroll(true);
        mAdapter = new MyPagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mAdapter);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                mBottomTabView.updateState(position);
                updateStatusBarColor();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        mBottomTabView = findViewById(R.id.bottom_layout);
        mBottomTabView.setOnClickListener(new BottomTabLayout.OnTabLayoutListener() {
            @Override
            public void onSelectTabAction(int tabIndex) {
                mViewPager.setCurrentItem(tabIndex, false);
            }
        });

        // The first tab highlight is posted so it runs after the rest of initialization has
        // finished.
        mBottomTabView.post(new Runnable() {
            @Override
            public void run() {
                mBottomTabView.updateState(0);
            }
        });
        mBtnTabMsg = findViewById(R.id.btn_tab_msg);
        // A limit of 4 covers the other three pages, so every page fragment stays alive and none
        // is rebuilt on a tab switch.
        mViewPager.setOffscreenPageLimit(4); // 设置 ViewPager 离屏页面限制数
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // IM login info is set before the syncs are started.
        initIm();
        // Flags are combined with bitwise OR to request contacts and friend applications in one
        // call.
        SyncService.getInstance().sync(SyncService.FLAG_CONTACT | SyncService.FLAG_FRIEND_APPLY);
        SyncService.getInstance().syncGroup(null);
    }

    protected void initIm() {
        UserModel userInfo = MyLocalUserRepository.getInstance().getUserInfo();
        if (userInfo == null) {
            return;
        }
        MqttInfo mqttInfo = MyLocalUserRepository.getInstance().getMqttInfo();
        QIMLoginInfo loginInfo = new QIMLoginInfo();
        loginInfo.setUserAccount(userInfo.getAccount());
        loginInfo.setImid(userInfo.getImid());
        loginInfo.setNickname(userInfo.getNickname());
        loginInfo.setAvatar(userInfo.getAvatar());
        if (mqttInfo != null) {
            loginInfo.setHostUrl("tcp://" + mqttInfo.getUrl());
            loginInfo.setAccessKey(mqttInfo.getToken());
            loginInfo.setApiHostUrl(mqttInfo.getApiUrl());
        }
        IMSdkManager.getInstance().setLoginInfo(loginInfo);
    }

    protected void updateStatusBarColor() {

        // True only on page 1; changeStatusBar then applies it, and isStatusBarDark() returns this
        // field.
        isStatusBarDark = (mViewPager.getCurrentItem() == 1);
        changeStatusBar();
    }

    @Override
    protected boolean isStatusBarTranslucent() {
        return true;
    }

    /**
     * mBtnTabMsg is set in initViews, so this must not be called before then.
     */
    public void updateUnreadMsgCount(int count) {
        mBtnTabMsg.setTipsNum(count);
    }

    /**
     * Serves the prebuilt fragments from mFragments, so a page position equals its tab index.
     */
    private class MyPagerAdapter extends FragmentPagerAdapter {

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Pages have no titles; the bottom tab bar labels them.
            return null;
        }
    }
}
