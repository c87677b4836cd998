/*
 * Shows a work screen with a time-of-day greeting, a tab strip holding one page per distinct class
 * in the user's class list, a draggable floating button and a popup menu for class actions.
 * initViews builds the views and the first set of tabs. afterViewCreated then observes the
 * user-model live data, refreshing the greeting and pages on every change, and listens for a
 * broadcast that puts coloured dots on matching tabs. resetTabFragments keeps classIdList parallel
 * to the pager pages, and the floating button reads the class id at the current page index. A scan
 * result comes back through launcher, which takes the class id out of the scanned text and opens
 * the join screen.
 */
package com.obvetec.school.module.work_study.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.lifecycle.Observer;
import androidx.viewpager.widget.ViewPager;

import com.flyco.tablayout.SlidingTabLayout;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.obvetec.school.MyLocalUserRepository;
import com.obvetec.school.R;
import com.obvetec.school.base.utils.ActivityUtils;
import com.obvetec.school.common.Constants;
import com.obvetec.school.http.repository.model.MyUserModel;
import com.obvetec.school.module.main.fragment.TaskMenuListFragment;
import com.obvetec.school.module.my.activity.BindJobNumberActivity;
import com.obvetec.school.module.work_study.activity.ScanCodeActivity;
import com.obvetec.school.module.work_study.widget.DragFloatActionButton;
import com.obvetec.sdk.base.fragment.BaseTitleBarFragment;
import com.obvetec.sdk.base.mvp.CommonFragmentActivity;
import com.obvetec.sdk.base.utils.DateUtil;
import com.obvetec.sdk.base.utils.Dimens;
import com.obvetec.sdk.base.widget.CommonMenuView;
import com.obvetec.sdk.base.widget.OnIntervalClickListener;
import com.obvetec.sdk.base.widget.dialog.CustomerDialog;
import com.obvetec.sdk.im.common.im.broadcast.AppBroadcastManager;
import com.obvetec.sdk.im.module.contact.widget.EasyPopup;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Implements OnTabSelectListener so that both tab taps and page swipes end in onTabSelect, which
 * restyles the titles.
 */
public class WorkFragment extends BaseTitleBarFragment implements OnTabSelectListener {
    /**
     * Created in code rather than from the layout, then added to the fragment's root view in
     * initViews.
     */
    private DragFloatActionButton DragPostButton;
    private SlidingTabLayout mTopTab;
    private ViewPager mViewPager;
    /**
     * Index of the selected page. It is updated from onPageSelected and after a pager rebuild, and
     * the notice receiver reads it to choose dot margins.
     */
    private int mCurrentPosition;
    /**
     * Taken from the repository in initViews and replaced on each live-data change. The floating
     * button, the notice receiver and resetTabFragments all read it.
     */
    private MyUserModel mMyUserModel;
    protected TextView tvWelTeacher;
    protected TextView tvWelDate;
    private ImageView mIvMoreMenu;
    /**
     * Built lazily on the first menu tap and set back to null on dismiss, so the next tap builds a
     * new popup that re-reads the bind status.
     */
    protected EasyPopup mMenuPopupDialog;
    /**
     * Non-null while the bind prompt is on screen, which stops a second prompt from stacking on
     * top.
     */
    private CustomerDialog customerDialog;
    /**
     * Replaced by a new adapter each time initTopTabLayout runs.
     */
    private MyPagerAdapter mMyPagerAdapter;

    @Override
    protected void initViews() {
        mTopTab = (SlidingTabLayout) findViewById(R.id.tl_work_studio_class_title);
        mViewPager = (ViewPager) findViewById(R.id.vp_work_studio_content);
        // Must be read before updateWelcome and resetTabFragments run, because resetTabFragments
        // dereferences it without a null check.
        mMyUserModel = MyLocalUserRepository.getInstance().getUserInfo();
        tvWelTeacher = (TextView) findViewById(R.id.tv_welcome_teacher);
        tvWelDate = (TextView) findViewById(R.id.tv_welcome_date);
        mIvMoreMenu = (ImageView) findViewById(R.id.iv_create_class);
        DragPostButton = new DragFloatActionButton(getContext());
        updateWelcome();
        // initTopTabLayout has to come before resetTabFragments, which calls methods on the
        // adapter it creates.
        initTopTabLayout();
        resetTabFragments();
        ((ViewGroup) mCacheView).addView(DragPostButton);
        initEvent();
        DragPostButton.setOnClickListener(new OnIntervalClickListener() {
            @Override
            public void doClick(View v) {
                // A non-empty position list opens the task menu for the current class; an empty
                // one shows the bind prompt instead.
                if (mMyUserModel.getPositionList().size() > 0) {
                    int currentItem = mViewPager.getCurrentItem();
                    // The pager index lines up with classIdList because both are filled in the
                    // same order. With no classes, the list holds a single 0 for the "全部" page.
                    int classId = classIdList.get(currentItem);
                    TaskMenuListFragment dialogPortal = new TaskMenuListFragment();
                    dialogPortal.setClassId(classId);
                    dialogPortal.setStyle(DialogFragment.STYLE_NORMAL, R.style.MyDialogStyle);
                    // showNow commits the dialog transaction immediately instead of queueing it.
                    dialogPortal.showNow(getChildFragmentManager(), "dialog");
                } else {
                    bindSchoolDialog();
                }
            }
        });
    }

    /**
     * Builds the right-hand popup. Each menu action dismisses the popup after navigating, and the
     * dismiss listener then clears mMenuPopupDialog.
     */
    private EasyPopup createMenuDialog() {
        return (EasyPopup) EasyPopup.create()
                .setContext(getContext())
                .setContentView(R.layout.popup_school_right_menus)
                .setAnimationStyle(R.style.RightTop2PopAnim)
                .setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        mMenuPopupDialog = null;
                    }
                })
                .setOnViewListener(new EasyPopup.OnViewListener() {
                    @Override
                    public void initViews(View view, EasyPopup basePopup) {
                        // One shared set of layout params, full width and 40dp tall, is applied to
                        // every menu label so the entries look the same.
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Dimens.dpToPx(40));
                        CommonMenuView createClassMenu = (CommonMenuView) view.findViewById(R.id.cm_create_cls);
                        createClassMenu.getMenuNameTextView().setGravity(Gravity.CENTER);
                        createClassMenu.getMenuNameTextView().setLayoutParams(layoutParams);
                        createClassMenu.getMenuNameTextView().setTextColor(Color.parseColor("#666666"));
                        createClassMenu.setOnClickListener(new OnIntervalClickListener() {
                            @Override
                            public void doClick(View v) {
                                ClassCreateFragment.redirectTo(requireActivity());
                                basePopup.dismiss();
                            }
                        });
                        CommonMenuView joinClassMenu = (CommonMenuView) view.findViewById(R.id.cm_join_cls);
                        joinClassMenu.getMenuNameTextView().setGravity(Gravity.CENTER);
                        joinClassMenu.getMenuNameTextView().setLayoutParams(layoutParams);
                        joinClassMenu.getMenuNameTextView().setTextColor(Color.parseColor("#666666"));
                        joinClassMenu.setOnClickListener(new OnIntervalClickListener() {
                            @Override
                            public void doClick(View v) {
                                CommonFragmentActivity.startFragment(getActivity(), CommandJoinClassFragment.class, null, false);
                                basePopup.dismiss();
                            }
                        });

                        CommonMenuView bindSchoolMenu = (CommonMenuView) view.findViewById(R.id.cm_bind_school);
                        // The bind-school entry appears only when isBind is 0. The value is read
                        // when the popup is built, and since the popup is rebuilt after every
                        // dismiss, it follows the current status.
                        if (MyLocalUserRepository.getInstance().getUserInfo().getIsBind() == 0) {
                            bindSchoolMenu.setVisibility(View.VISIBLE);
                            bindSchoolMenu.getMenuNameTextView().setGravity(Gravity.CENTER);
                            bindSchoolMenu.getMenuNameTextView().setLayoutParams(layoutParams);
                            bindSchoolMenu.getMenuNameTextView().setTextColor(Color.parseColor("#666666"));
                            bindSchoolMenu.setOnClickListener(new OnIntervalClickListener() {
                                @Override
                                public void doClick(View v) {
                                    BindJobNumberActivity.redirectTo(getActivity());
                                    basePopup.dismiss();
                                }
                            });
                        } else {
                            bindSchoolMenu.setVisibility(View.GONE);
                        }

                        CommonMenuView scanMenu = (CommonMenuView) view.findViewById(R.id.cn_scan);
                        scanMenu.getMenuNameTextView().setGravity(Gravity.CENTER);
                        scanMenu.getMenuNameTextView().setLayoutParams(layoutParams);
                        scanMenu.getMenuNameTextView().setTextColor(Color.parseColor("#666666"));
                        scanMenu.setOnClickListener(new OnIntervalClickListener() {
                            @Override
                            public void doClick(View v) {
                                // The scan result is handled by the launcher field at the end of
                                // the class.
                                launcher.launch(ScanCodeActivity.redirectTo(getActivity(), "打开启智宝APP扫一扫进班"));
                                basePopup.dismiss();
                            }
                        });
                    }
                })
                .setFocusAndOutsideEnable(true)
                .setWidth(Dimens.dpToPx(110))
                .apply();
    }

    private void initEvent() {
        mIvMoreMenu.setOnClickListener(new OnIntervalClickListener() {
            @Override
            public void doClick(View v) {
                // A popup that has not been dismissed is reused as it is.
                if (mMenuPopupDialog == null) {
                    mMenuPopupDialog = createMenuDialog();
                }
                mMenuPopupDialog.showAsDropDown(mIvMoreMenu);
            }
        });
    }

    @Override
    protected void afterViewCreated(View contentView, Bundle savedInstanceState) {
        // isBind is captured once, when the view is created. The check below compares against the
        // last seen value, so the tab layout is rebuilt only when the bind status changes.
        int isBind = MyLocalUserRepository.getInstance().getUserInfo().getIsBind();
        // Tied to the view lifecycle owner, so updates stop once the view is destroyed and resume
        // on a recreated view.
        MyLocalUserRepository.getInstance().getUserModelLiveData().observe(getViewLifecycleOwner(), new Observer<MyUserModel>() {
            private int lastBind = isBind;

            @Override
            public void onChanged(final MyUserModel myUserModel) {
                mMyUserModel = myUserModel;
                if (lastBind != myUserModel.getIsBind()) {
                    lastBind = myUserModel.getIsBind();
                    // Creates a new, empty adapter. resetTabFragments below then finds no page to
                    // reuse by title and rebuilds every page from scratch.
                    initTopTabLayout();
                }
                updateWelcome();
                // When the bind status is unchanged, this reuses existing pages whose titles still
                // match and rebuilds the pager only if the title list differs.
                resetTabFragments();
            }
        });

        AppBroadcastManager.registerBroadcast(this, Constants.ACTION_CLASS_NEW_NOTICE_TIP, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A missing extra falls back to 0 for both the class id and the notice type.
                int classId = intent.getIntExtra(Constants.EXTRA_STRING_READ_NOTICE_CLASSID, 0);
                int classType = intent.getIntExtra(Constants.EXTRA_STRING_READ_NOTICE_CLASSTYPE, 0);
                String subName = "";
                // Builds the tab title with the same rule resetTabFragments uses, so the text
                // comparison below can find the tab. The loop does not stop at a match, so the
                // last matching position wins, and with no match the title stays empty.
                for (MyUserModel.PositionModel positionModel : mMyUserModel.getPositionList()) {
                    if (positionModel.getClassId() == classId) {
                        if (positionModel.getSelfBuildStatus() == 0) {
                            subName = positionModel.getTotalClassName(true);
                        } else {
                            subName = positionModel.getClassName();
                        }
                    }
                }
                for (int i = 0; i < mTopTab.getTabCount(); i++) {
                    if (TextUtils.equals(mTopTab.getTitleView(i).getText(), subName)) {
                        // Type 1 shows an orange dot and type 2 a red one; type 0 and any other
                        // value hide the message view.
                        switch (classType) {
                            case 1:
                                mTopTab.showDot(i);
                                mTopTab.getMsgView(i).setBackgroundColor(Color.parseColor("#FF9A26"));
                                break;
                            case 2:
                                mTopTab.showDot(i);
                                mTopTab.getMsgView(i).setBackgroundColor(Color.parseColor("#FF4545"));
                                break;
                            case 0:
                            default:
                                mTopTab.hideMsg(i);
                                break;
                        }
                    }
                    // Uses the same margins as onTabSelect (5 for the selected tab, -3 for the
                    // others), so the dots stay aligned however the tab was reached.
                    if (i == mCurrentPosition) {
                        mTopTab.setMsgMargin(i, 5, 0);
                    } else {
                        mTopTab.setMsgMargin(i, -3, 0);
                    }
                }
            }
        });
    }

    @Override
    public int getContentViewId() {
        return R.layout.fragment_work_studio;
    }

    @Override
    protected boolean isShowNavigate() {
        return false;
    }

    @Override
    protected boolean isShowTitleBar() {
        return false;
    }

    @Override
    protected int getTopBgResId() {
        return R.mipmap.ic_work_studio_bg;
    }

    /**
     * Picks the greeting by hour of day: 0–5, 6–10, 11–12, 13–17 and 18 onward. For example, hour
     * 14 fails the first three checks and passes "< 18", giving "下午好,".
     */
    protected void updateWelcome() {
        String timeStr = "";
        if (DateUtil.now().getHours() < 6) {
            timeStr = "凌晨好,";
        } else if (DateUtil.now().getHours() < 11) {
            timeStr = "上午好,";
        } else if (DateUtil.now().getHours() < 13) {
            timeStr = "中午好,";
        } else if (DateUtil.now().getHours() < 18) {
            timeStr = "下午好,";
        } else if (DateUtil.now().getHours() <= 24) {
            timeStr = "晚上好,";
        }
        StringBuffer tb = new StringBuffer();
        // With no model or an empty teacher name, the greeting is followed by "老师~" alone.
        if (mMyUserModel != null && !TextUtils.isEmpty(mMyUserModel.getTeacherName())) {
            tb.append(timeStr).append(mMyUserModel.getTeacherName()).append("老师~");
        } else {
            tb.append(timeStr).append("老师~");
        }
        tvWelTeacher.setText(tb);

        // The pattern "MM-dd (E)" gives month and day followed by the short weekday name.
        tvWelDate.setText("今天是" + DateUtil.date2Str(new Date(), "MM-dd (E)"));
    }

    /**
     * setViewPager links the tab strip to the pager. Page changes store mCurrentPosition and call
     * onTabSelect, so swiping restyles the titles the same way tapping does.
     */
    protected void initTopTabLayout() {
        mMyPagerAdapter = new MyPagerAdapter(getChildFragmentManager());
        mViewPager.setAdapter(mMyPagerAdapter);
        mTopTab.setViewPager(mViewPager);
        mTopTab.setSnapOnTabClick(true);
        mTopTab.setOnTabSelectListener(WorkFragment.this);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                mCurrentPosition = position;
                onTabSelect(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * Deduplicates classes by id, keeping the first entry. For example, ids 5, 7, 5 give two tabs,
     * 5 and 7, using the first entry for id 5.
     */
    protected void resetTabFragments() {
        // one tab per class id, in first-seen order
        Map<Integer, MyUserModel.PositionModel> map = new LinkedHashMap<>();

        if (mMyUserModel.getClassList() != null && mMyUserModel.getClassList().size() > 0) {
            for (int i = 0; i < mMyUserModel.getClassList().size(); i++) {
                MyUserModel.PositionModel positionModel = mMyUserModel.getClassList().get(i);
                if (!map.containsKey(positionModel.getClassId())) {
                    map.put(positionModel.getClassId(), positionModel);
                }
            }
        }
        List<Fragment> fragments = new ArrayList<>();
        List<String> titles = new ArrayList<>();
        classIdList.clear();
        // With no classes there is a single "全部" page. It is created with class id 0 when isBind
        // is 1, and -1 otherwise.
        if (map.isEmpty()) {
            titles.add("全部");
            classIdList.add(0);
            if (mMyUserModel.getIsBind() == 1) {
                fragments.add(WorkStudioFragment.createInstance(0, "", 0, ""));
            } else {
                fragments.add(WorkStudioFragment.createInstance(-1, "", 0, ""));
            }
        } else {
            for (Map.Entry<Integer, MyUserModel.PositionModel> entry : map.entrySet()) {
                MyUserModel.PositionModel positionModel = entry.getValue();
                String totalClsName = "";
                if (positionModel.getSelfBuildStatus() == 0) {
                    totalClsName = positionModel.getTotalClassName(true);
                } else {
                    totalClsName = positionModel.getClassName();
                }
                titles.add(totalClsName);
                // Reusing the fragment that already has this title keeps that page's state across
                // model updates.
                Fragment item = mMyPagerAdapter.getItemByTitle(totalClsName);
                if (item == null) {
                    item = WorkStudioFragment.createInstance(positionModel.getClassId(), positionModel.getClassName(), positionModel.getSelfBuildStatus(), positionModel.getHeadmasterName());
                }
                classIdList.add(positionModel.getClassId());
                fragments.add(item);
            }
        }

        // The strip is hidden when the only page is the "全部" fallback.
        if (titles.size() > 0 && !TextUtils.equals(titles.get(0), "全部")) {
            mTopTab.setVisibility(View.VISIBLE);
        } else {
            mTopTab.setVisibility(View.GONE);
        }

        // Asks the pager to keep every other page alive; ViewPager raises any value below 1 to 1.
        mViewPager.setOffscreenPageLimit(mTopTab.getTabCount() - 1);
        // The pager is rebuilt only when the title list changes, including a change of order, so
        // the pages stay parallel to classIdList.
        if (mMyPagerAdapter.getTitleList().size() != titles.size() || !mMyPagerAdapter.getTitleList().equals(titles)) {
            mMyPagerAdapter.updateList(fragments, titles);
            mTopTab.notifyDataSetChanged();
            // After the rebuild, the strip's current tab is read back and reapplied, and its title
            // is enlarged to match the selected style from onTabSelect.
            mCurrentPosition = mTopTab.getCurrentTab();
            mTopTab.setCurrentTab(mCurrentPosition);
            mTopTab.getTitleView(mCurrentPosition).setTextSize(16);
        }
        // Caps each title at 20 ems on a single line, ending in an ellipsis, so long class names
        // do not stretch the strip.
        for (int i = 0; i < titles.size(); i++) {
            TextView titleView = mTopTab.getTitleView(i);
            titleView.setMaxEms(20);
            titleView.setSingleLine(true);
            titleView.setEllipsize(TextUtils.TruncateAt.END);
        }
    }

    /**
     * Sets the selected title to 16 and the others to 14, and moves dot margins to 5 for the
     * selected tab and -3 for the rest.
     */
    @Override
    public void onTabSelect(int position) {
        for (int i = 0; i < mMyPagerAdapter.getCount(); i++) {
            if (position == i) {
                mTopTab.getTitleView(i).setTextSize(16);
                mTopTab.setMsgMargin(i, 5, 0);
            } else {
                mTopTab.getTitleView(i).setTextSize(14);
                mTopTab.setMsgMargin(i, -3, 0);
            }
        }
    }

    @Override
    public void onTabReselect(int position) {

    }

    /**
     * getItemPosition returns POSITION_NONE, so every notifyDataSetChanged makes the pager drop
     * and re-add all pages from the new lists.
     */
    private static class MyPagerAdapter extends FragmentStatePagerAdapter {
        private List<Fragment> fragmentList = new ArrayList<>();
        private List<String> mTitleList = new ArrayList<>();

        public MyPagerAdapter(@NonNull FragmentManager fm) {
            super(fm);
        }

        public void updateList(List<Fragment> fragmentList, List<String> mTitleList) {
            this.fragmentList.clear();
            this.mTitleList.clear();
            // The lists are kept only when both are non-null and the same size; otherwise the
            // adapter is left empty, which keeps titles and fragments paired by index.
            if (fragmentList != null && mTitleList != null && fragmentList.size() == mTitleList.size()) {
                this.fragmentList.addAll(fragmentList);
                this.mTitleList.addAll(mTitleList);
            }

            notifyDataSetChanged();
        }

        public List<String> getTitleList() {
            return mTitleList;
        }

        @Override
        public int getCount() {
            return fragmentList != null ? fragmentList.size() : 0;
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            return POSITION_NONE;
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            if (position < mTitleList.size()) {
                return mTitleList.get(position);
            }
            // A blank title is returned for any position past the title list.
            return " ";
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            return fragmentList.get(position);
        }

        /**
         * Returns the fragment at the first index whose title matches, or null when there is none.
         * With duplicate titles, the first one wins.
         */
        public Fragment getItemByTitle(String title) {
            for (int i = 0; i < mTitleList.size(); i++) {
                if (TextUtils.equals(title, mTitleList.get(i))) {
                    return fragmentList.get(i);
                }
            }
            return null;
        }
    }

    @Override
    public void onLoadData() {

    }

    /**
     * Both buttons clear the field, so a later tap on the floating button can show the prompt
     * again.
     */
    private void bindSchoolDialog() {
        if (customerDialog != null) {
            return;
        }
        customerDialog = new CustomerDialog(getContext());
        customerDialog.setCancelable(false);
        customerDialog.setTitle("温馨提示");
        customerDialog.setMessage("您还未绑定学校或加入自建班级，要先绑定学校或加入自建班级才能使用此功能哦~");
        customerDialog.setPositiveButton("确定", new OnIntervalClickListener() {
            @Override
            public void doClick(View v) {
                // The positive button opens the job-number binding screen.
                ActivityUtils.goToNextPage(getActivity(), BindJobNumberActivity.class);
                customerDialog = null;
            }
        });
        customerDialog.setNegativeButton("取消", new OnIntervalClickListener() {
            @Override
            public void doClick(View v) {
                customerDialog = null;
            }
        });
        customerDialog.show();
    }

    /**
     * One entry per pager page, in page order. resetTabFragments clears and refills it, and the
     * floating button reads it.
     */
    private List<Integer> classIdList = new ArrayList<>();

    /**
     * Registered as a field initializer, so it exists before the fragment is created, as the
     * activity-result API requires.
     */
    ActivityResultLauncher<Intent> launcher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
        if (result.getResultCode() == Activity.RESULT_OK) {
            Intent data = result.getData();
            if (data != null) {
                String result2 = data.getStringExtra(Constants.EXTRA_STR_CLASS_COMMAND);
                if (result2 != null) {
                    // the class id follows the scheme prefix in the scanned text
                    Pattern pattern = Pattern.compile("(?<=scheme://school/classid/).+");
                    Matcher m = pattern.matcher(result2);
                    while (m.find()) {
                        JoinClassFragment.redirectTo(getActivity(), m.group());
                    }
                }
            }
        }
    });
}
