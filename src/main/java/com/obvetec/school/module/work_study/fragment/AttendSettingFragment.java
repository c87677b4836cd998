/*
 * Shows and edits a class's attendance settings. After the view is created it asks the presenter
 * for the settings, and onResponseAttendInfo fills the morning and afternoon time rows, the WiFi
 * and address labels and the two switches, or switches to an empty layout. User edits go out
 * through the presenter (time popups, switch toggles) or through two result launchers (WiFi and
 * location pickers). The presenter's callbacks then write the confirmed values back into the same
 * fields and views. The click handlers that need the loaded settings do nothing until the first
 * successful response has set mAttendInfoModel.
 */
package com.obvetec.school.module.work_study.fragment;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.obvetec.school.R;
import com.obvetec.school.module.work_study.contract.AttendSettingContract;
import com.obvetec.school.module.work_study.entity.model.AttendAddressModel;
import com.obvetec.school.module.work_study.entity.model.AttendInfoModel;
import com.obvetec.school.module.work_study.popup.SelectTimePopupWindow;
import com.obvetec.school.module.work_study.presenter.AttendSettingPresenter;
import com.obvetec.school.module.work_study.widget.SwitchButton;
import com.obvetec.sdk.base.fragment.BaseTitleBarFragment;
import com.obvetec.sdk.base.mvp.CommonFragmentActivity;
import com.obvetec.sdk.base.widget.CommonMenuView;
import com.obvetec.sdk.base.widget.EmptyLayout;
import com.obvetec.sdk.base.widget.OnIntervalClickListener;
import com.obvetec.sdk.base.widget.utils.TipHelper;

/**
 * Acts as the MVP view for AttendSettingContract: the presenter performs the requests, and the
 * onResponse* methods below receive their results.
 */
public class AttendSettingFragment extends BaseTitleBarFragment<AttendSettingPresenter> implements AttendSettingContract.MvpView {


    /**
     * Type codes sent as the type argument of doRequestUpdateAttWifiStatus and matched again in
     * onResponseUpdateAttWifiStatus to pick which switch to update.
     */
    private static final int TYPPE_LOCTION = 0, TYPPE_WIFI = 1;
    /**
     * Tags a time update as the sign-begin row (morning range) or the sign-end row (afternoon
     * range); the presenter echoes it back in onResponseUpdateAttTime.
     */
    private static final int SIGN_BEGIN = 0, SIGN_END = 1;
    private static final int STATUS_CLOSE = 0, STATUS_OPEN = 1; // 是否使用;

    /**
     * Bundle key shared by redirectTo and onViewCreated; both sides must use the same key for the
     * class id to arrive.
     */
    private static String EXTRA_CLASSID = "EXTRA_CLASSID";
    public final static String EXTRA_WIFI = "EXTRA_WIFI";
    public final static String EXTRA_ADDRESS = "EXTRA_ADDRESS";
    public final static String EXTRA_ADDRESS_VALUE = "EXTRA_ADDRESS_VALUE";
    public final static String EXTRA_ADDRESS_LAT = "EXTRA_ADDRESS_LAT";
    public final static String EXTRA_ADDRESS_LOG = "EXTRA_ADDRESS_LOG";

    /**
     * Opens this fragment in a CommonFragmentActivity with the class id packed into the arguments
     * bundle that onViewCreated reads.
     */
    public static void redirectTo(Activity activity, int classId) {
        Bundle bundle = new Bundle();
        bundle.putInt(EXTRA_CLASSID, classId);
        CommonFragmentActivity.startFragment(activity, AttendSettingFragment.class, bundle, false);
    }

    // 地址打卡;
    private int mDistance = 0;
    /**
     * Latitude and longitude as strings, taken from the loaded settings or the location picker
     * result, and passed back into the next location picker intent.
     */
    private String mLat = "", mLog = "";

    /**
     * Times stored as HHMM integers: the StartTime pair holds the morning start and end, and the
     * EndTime pair holds the afternoon start and end. For example, "08:30" is stored as 830.
     */
    private int mTimeStartTime1 = 0, mTimeStartTime2 = 0, mTimeEndTime1 = 0, mTimeEndTime2 = 0;

    private CommonMenuView mCommonTvSignBegin, mCommonTvSignEnd;         //签到签退
    private TextView mTvWifi, mTvAddress, mTvAdminUrl;
    private RelativeLayout mRlSelectAddress, mRlSelectWifi;
    private SwitchButton mSwitchWiFi, mSwitchLocation;

    private EmptyLayout emptyLayout;                                     //空布局
    private FrameLayout mFlBottom;


    private SelectTimePopupWindow startTimePopupWindow, endTimePopupWindow;
    private AttendInfoModel mAttendInfoModel;
    private AttendAddressModel mAttendAddressModel;
    private int mClassId;

    @Override
    protected int getContentViewId() {
        return R.layout.fragment_attend_home_setting;
    }

    @Override
    protected boolean isStatusBarTranslucent() {
        return true;
    }

    @Override
    protected int getTopBgResId() {
        return R.mipmap.ic_work_studio_bg;
    }

    @Override
    protected int getSkinType() {
        return 1;
    }

    @Override
    protected String getTitleBarText() {
        return "考勤";
    }

    @Override
    protected boolean isShowTitleBar() {
        return true;
    }

    @Override
    protected void initViews() {
        super.initViews();
        // mCacheView is the inflated content view; these lookups must finish before init() and
        // initListener() attach listeners to the views.
        mCommonTvSignBegin = mCacheView.findViewById(R.id.tv_sign_begin);
        mCommonTvSignEnd = mCacheView.findViewById(R.id.tv_sign_end);
        mTvAddress = mCacheView.findViewById(R.id.tv_address_value);
        mRlSelectAddress = mCacheView.findViewById(R.id.rl_select_address);
        mTvWifi = mCacheView.findViewById(R.id.tv_wifi_value);
        mRlSelectWifi = mCacheView.findViewById(R.id.rl_select_wifi);
        mSwitchWiFi = mCacheView.findViewById(R.id.sw_wifi);
        mSwitchLocation = mCacheView.findViewById(R.id.sw_location);
        init();
        initListener();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showLoading();
        // Expects an arguments bundle such as the one redirectTo builds; Bundle.getInt returns 0
        // when the key is absent.
        mClassId = getArguments().getInt(EXTRA_CLASSID);
        // The loading state shown above is replaced once the presenter calls onResponseAttendInfo
        // or onResponseAttendInfoFailure.
        if (getPresenter() != null) {
            getPresenter().doRequestAttendInfo(mClassId);
        }
    }

    private void init() {
        mCommonTvSignBegin.getMenuNameTextView().setTextColor(Color.parseColor("#333333"));
        mCommonTvSignBegin.getMenuNameTextView().setTextSize(13);
        mCommonTvSignBegin.getRightText().setTextColor(Color.parseColor("#999999"));
        mCommonTvSignBegin.getRightText().setTextSize(13);

        mCommonTvSignEnd.getMenuNameTextView().setTextColor(Color.parseColor("#333333"));
        mCommonTvSignEnd.getMenuNameTextView().setTextSize(13);
        mCommonTvSignEnd.getRightText().setTextColor(Color.parseColor("#999999"));
        mCommonTvSignEnd.getRightText().setTextSize(13);

        mCommonTvSignBegin.setOnClickListener(new OnIntervalClickListener() {
            @Override
            public void doClick(View v) {
                showPopupWindowStartTime();
            }
        });

        mCommonTvSignEnd.setOnClickListener(new OnIntervalClickListener() {
            @Override
            public void doClick(View v) {
                showPopupWindowEndTime();
            }
        });

        mRlSelectAddress.setOnClickListener(new OnIntervalClickListener() {
            @Override
            public void doClick(View v) {
                // The picker intent carries the current label text and the cached coordinates and
                // range, so the location screen opens on the current setting; the result comes
                // back in launcherLocation.
                if (mAttendInfoModel != null) {
                    launcherLocation.launch(AttendLocationFragment.buildIntent(AttendSettingFragment.this, mAttendInfoModel.getId(), mTvAddress.getText().toString(), mLat, mLog, mDistance));
                }
            }
        });

        mRlSelectWifi.setOnClickListener(new OnIntervalClickListener() {
            @Override
            public void doClick(View v) {
                // The result of the WiFi picker comes back in launcherWifi.
                if (mAttendInfoModel != null) {
                    launcherWifi.launch(AttendWifiFragment.buildIntent(AttendSettingFragment.this, mAttendInfoModel.getId()));
                }
            }
        });

    }

    private void initListener() {
        mSwitchWiFi.setOnChangedListener(new SwitchButton.OnChangedListener() {
            @Override
            public void OnChanged(View v, boolean checkState) {
                // Toggling is refused while the WiFi label text is empty, and switching on while it
                // is the placeholder. setCheck(!checkState) puts the switch back to where it was
                // before the user touched it.
                if (TextUtils.isEmpty(mTvWifi.getText().toString()) || (checkState && "WIfI未设置".equals(mTvWifi.getText().toString()))) {
                    TipHelper.showToast("请先设置打卡WiFi后再进行操作");
                    mSwitchWiFi.setCheck(!checkState);
                    return;
                }
                // The switch is not final here; onResponseUpdateAttWifiStatus sets it again to the
                // server-confirmed state once the request returns.
                if (checkState) {
                    getPresenter().doRequestUpdateAttWifiStatus(mClassId, STATUS_OPEN, TYPPE_WIFI);
                } else {
                    getPresenter().doRequestUpdateAttWifiStatus(mClassId, STATUS_CLOSE, TYPPE_WIFI);
                }
            }
        });


        mSwitchLocation.setOnChangedListener(new SwitchButton.OnChangedListener() {
            @Override
            public void OnChanged(View v, boolean checkState) {
                // Same guard as the WiFi switch. "地址未设置" must match the placeholder text written
                // in onResponseAttendInfo, or the guard stops recognising the unset state.
                if (TextUtils.isEmpty(mTvAddress.getText().toString()) || (checkState && "地址未设置".equals(mTvAddress.getText().toString()))) {
                    TipHelper.showToast("请先设置打卡地点后再进行操作");
                    mSwitchLocation.setCheck(!checkState);
                    return;
                }
                if (checkState) {
                    getPresenter().doRequestUpdateAttWifiStatus(mClassId, STATUS_OPEN, TYPPE_LOCTION);
                } else {
                    getPresenter().doRequestUpdateAttWifiStatus(mClassId, STATUS_CLOSE, TYPPE_LOCTION);
                }
            }
        });
    }

    /**
     * The popup is built once, with the morning times held at that moment. Later calls only show
     * it again, and a call made while it is already visible is ignored.
     */
    public void showPopupWindowStartTime() {
        if (startTimePopupWindow != null && startTimePopupWindow.isShowing()) {
            return;
        }
        if (startTimePopupWindow != null && !startTimePopupWindow.isShowing()) {
            startTimePopupWindow.showAtLocation((View) mCacheView.findViewById(R.id.container), Gravity.CENTER, 0, 0);
            return;
        }
        // The final true argument marks this popup as the begin-time picker; the end-time popup
        // passes false.
        startTimePopupWindow = new SelectTimePopupWindow(getActivity(), "签到时间不能大于等于结束时间", mTimeStartTime1, mTimeStartTime2, true);
        startTimePopupWindow.setSureOnclickListener(new SelectTimePopupWindow.SureOnclickListener() {
            @Override
            public void onSureOnclick(String time, String Stime1, String Stime2, int timeNum1, int timeNum2) {
                if (mAttendInfoModel != null) {
                    getPresenter().doRequestUpdateAttTime(time, mAttendInfoModel.getId(), Stime1, Stime2, SIGN_BEGIN, timeNum1, timeNum2);
                }
            }
        });
        startTimePopupWindow.showAtLocation((View) mCacheView.findViewById(R.id.container), Gravity.CENTER, 0, 0);
    }

    public void showPopupWindowEndTime() {
        if (endTimePopupWindow != null && endTimePopupWindow.isShowing()) {
            return;
        }
        if (endTimePopupWindow != null && !endTimePopupWindow.isShowing()) {
            endTimePopupWindow.showAtLocation((View) mCacheView.findViewById(R.id.container), Gravity.CENTER, 0, 0);
            return;
        }
        // Seeded with the afternoon pair, so the sign-end row edits the afternoon range.
        endTimePopupWindow = new SelectTimePopupWindow(getActivity(), "签退时间不能大于等于结束时间", mTimeEndTime1, mTimeEndTime2, false);
        endTimePopupWindow.setSureOnclickListener(new SelectTimePopupWindow.SureOnclickListener() {
            @Override
            public void onSureOnclick(String time, String Etime1, String Etime2, int timeNum1, int timeNum2) {
                if (mAttendInfoModel != null) {
                    getPresenter().doRequestUpdateAttTime(time, mAttendInfoModel.getId(), Etime1, Etime2, SIGN_END, timeNum1, timeNum2);
                }
            }
        });
        endTimePopupWindow.showAtLocation((View) mCacheView.findViewById(R.id.container), Gravity.CENTER, 0, 0);
    }

    @Override
    public void onLoadData() {

    }

    @Override
    protected View createEmptyView() {
        View mEmptyView = View.inflate(getContext(), R.layout.layout_attend_home_setting_empty, null);
        emptyLayout = mEmptyView.findViewById(R.id.empty_view);
        mFlBottom = mEmptyView.findViewById(R.id.fl_bottom);
        mTvAdminUrl = mEmptyView.findViewById(R.id.tv_admin_address);
        mEmptyView.findViewById(R.id.tv_copy).setOnClickListener(new OnIntervalClickListener() {
            @Override
            public void doClick(View v) {
                ClipboardManager cmb = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                // The admin URL exists only after settings have loaded; before that, the copy
                // button does nothing.
                if (mAttendInfoModel != null) {
                    cmb.setText(mAttendInfoModel.getWebUrl());
                    TipHelper.showToast("内容已复制");
                }
            }
        });

        emptyLayout.setOnClickListener(new OnIntervalClickListener() {
            @Override
            public void doClick(View v) {
                // Responds only when the layout reports error state 1.
                if (emptyLayout.getErrorState() == 1) {
                    onLoadData();
                }
            }
        });
        emptyLayout.setEmptyResId(R.mipmap.ic_empty_class);
        emptyLayout.setNoDataContent("该班级暂无课程，请前往后台添加~");
        emptyLayout.setErrorType(2);
        return mEmptyView;
    }

    /***
     * 获取打卡信息;
     * @param attendInfoModel
     */
    @Override
    public void onResponseAttendInfo(AttendInfoModel attendInfoModel) {
        mAttendInfoModel = attendInfoModel;
        // Fills the admin URL label, which belongs to the empty view built in createEmptyView.
        mTvAdminUrl.setText("管理后台：" + mAttendInfoModel.getWebUrl());
        mSwitchLocation.setCheck(attendInfoModel.getIsOpenAddress() == 1);
        mSwitchWiFi.setCheck(attendInfoModel.getIsOpenWifi() == 1);

        mLat = attendInfoModel.getLat();
        mLog = attendInfoModel.getLng();
        mDistance = attendInfoModel.getRange();

        // Both morning times must be present, otherwise the empty setting layout is shown. The
        // return skips the afternoon times, the WiFi label and the address label, but the switches
        // and mLat/mLog/mDistance are already set from this response.
        if (TextUtils.isEmpty(attendInfoModel.getAmStartTime()) || TextUtils.isEmpty(attendInfoModel.getAmEndTime())) {
            showEmptySetting();
            return;
        }

        String amStartTime = attendInfoModel.getAmStartTime();
        String amEndTime = attendInfoModel.getAmEndTime();
        // Removing the colon turns the time into an integer, for example "08:30" becomes "0830"
        // and then 830. Integer.valueOf throws NumberFormatException if anything other than digits
        // remains.
        mTimeStartTime1 = Integer.valueOf(amStartTime.replace(":", ""));
        mTimeStartTime2 = Integer.valueOf(amEndTime.replace(":", ""));

        mCommonTvSignBegin.setRightText(amStartTime + "-" + amEndTime);

        // The morning row is already updated when a missing afternoon time triggers this empty
        // layout.
        if (TextUtils.isEmpty(attendInfoModel.getPmStartTime()) || TextUtils.isEmpty(attendInfoModel.getPmEndTime())) {
            showEmptySetting();
            return;
        }
        String pmStartTime = attendInfoModel.getPmStartTime();
        String pmEndTime = attendInfoModel.getPmEndTime();
        mTimeEndTime1 = Integer.valueOf(pmStartTime.replace(":", ""));
        mTimeEndTime2 = Integer.valueOf(pmEndTime.replace(":", ""));
        mCommonTvSignEnd.setRightText(pmStartTime + "-" + pmEndTime);

        // 设置打卡WiFi;
        if (attendInfoModel.getWifiInfo() != null && attendInfoModel.getWifiInfo().size() > 0) {
            // Only the first WiFi entry's name is shown. Blue text marks a configured value and
            // grey marks the placeholder.
            mTvWifi.setText(attendInfoModel.getWifiInfo().get(0).getWifiName());
            mTvWifi.setTextColor(Color.parseColor("#3D7EFF"));
        } else {
            // This placeholder text is also tested by the switch guard in initListener and written
            // again in launcherWifi; all three must stay identical.
            mTvWifi.setText("WIfI未设置");
            mTvWifi.setTextColor(Color.parseColor("#999999"));
        }

        // 设置地点打卡;
        if (!TextUtils.isEmpty(attendInfoModel.getAddress())) {
            mTvAddress.setText(attendInfoModel.getAddress());
            mTvAddress.setTextColor(Color.parseColor("#3D7EFF"));
        } else {
            mTvAddress.setText("地址未设置");
            mTvAddress.setTextColor(Color.parseColor("#999999"));
        }

        // An id of -1 sends the view to the "no course" empty layout instead. Otherwise, if both
        // modes are off, the unrestricted-check-in toast is shown once per fragment instance,
        // guarded by mIsFirstLoad.
        if (mAttendInfoModel.getId() != -1) {
            if (attendInfoModel.getIsOpenAddress() == 0 && attendInfoModel.getIsOpenWifi() == 0 && mIsFirstLoad) {
                TipHelper.showToast("当前未设置打卡方式，用户打卡地点将不受限制");
                mIsFirstLoad = false;
            }
        } else {
            //班级暂无课程空布局;
            showEmptyCls();
        }
    }

    private void showEmptyCls() {
        // Shows the bottom bar, which holds the admin URL and copy button, together with the
        // no-course message.
        mFlBottom.setVisibility(View.VISIBLE);
        emptyLayout.setNoDataContent("该班级暂无课程，请前往后台添加~");
        emptyLayout.setErrorType(3);
        showEmpty();
    }

    private void showEmptySetting() {
        // Same layout as showEmptyCls but with the attendance-not-enabled message; both use error
        // type 3.
        mFlBottom.setVisibility(View.VISIBLE);
        emptyLayout.setNoDataContent("该班级暂未开启考勤,请前往后台添加~");
        emptyLayout.setErrorType(3);
        showEmpty();
    }

    @Override
    public void onResponseAttendInfoFailure() {
        // Hides the bottom bar, because without loaded settings there is no admin URL to show or
        // copy.
        emptyLayout.setErrorType(1);
        mFlBottom.setVisibility(View.GONE);
        showError();
    }

    @Override
    public void onResponseAttendUpdate() {

        if (getPresenter() != null) {
            getPresenter().doRequestAttendInfo(mClassId);
        }
    }

    @Override
    public void onResponseUpdateAttTime(int type, String time, int num1, int num2) {
        // Any type other than SIGN_BEGIN updates the afternoon pair. The stored numbers are kept
        // in step with the row text, but an existing popup was seeded when it was built and does
        // not receive them.
        if (type == SIGN_BEGIN) {
            mTimeStartTime1 = num1;
            mTimeStartTime2 = num2;
            mCommonTvSignBegin.setRightText(time);
        } else {
            mTimeEndTime1 = num1;
            mTimeEndTime2 = num2;
            mCommonTvSignEnd.setRightText(time);
        }
    }

    // 打卡方式;
    @Override
    public void onResponseUpdateAttWifiStatus(int type, int status, boolean isSuccess, String message) {
        if (type == TYPPE_WIFI) {
            if (!isSuccess) {
                TipHelper.showToast(TextUtils.isEmpty(message) ? "设置失败" : message);
                if (status == STATUS_OPEN) {
                    mSwitchWiFi.setCheck(false);
                } else {
                    mSwitchWiFi.setCheck(true);
                }
            } else {
                if (status == STATUS_OPEN) {
                    mSwitchWiFi.setCheck(true);
                    TipHelper.showToast("WiFi打卡已开启");
                } else {
                    mSwitchWiFi.setCheck(false);
                }
            }
        } else {
            if (!isSuccess) {
                TipHelper.showToast(TextUtils.isEmpty(message) ? "设置失败" : message);
                if (status == STATUS_OPEN) {
                    mSwitchLocation.setCheck(false);
                } else {
                    mSwitchLocation.setCheck(true);
                }
            } else {
                if (status == STATUS_OPEN) {
                    mSwitchLocation.setCheck(true);
                    TipHelper.showToast("地点打卡已开启");
                } else {
                    mSwitchLocation.setCheck(false);
                }
            }
        }
    }

    /**
     * Lets the "no check-in mode set" toast in onResponseAttendInfo appear at most once; it stays
     * false after the first time it is shown.
     */
    boolean mIsFirstLoad = true;


    /**
     * Registered in a field initializer, so it exists before the fragment is created, as
     * registerForActivityResult requires. A cancelled result or one without data leaves the label
     * unchanged.
     */
    ActivityResultLauncher<Intent> launcherWifi = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null) {
                    mTvWifi.setText((String) result.getData().getSerializableExtra(EXTRA_WIFI));
                    // A missing or empty EXTRA_WIFI leaves the label empty. That case turns the
                    // WiFi switch off and restores the grey placeholder, which the switch guard
                    // checks for.
                    if (!TextUtils.isEmpty(mTvWifi.getText().toString())) {
                        mTvWifi.setTextColor(Color.parseColor("#3D7EFF"));
                    } else {
                        mSwitchWiFi.setCheck(false);
                        mTvWifi.setText("WIfI未设置");
                        mTvWifi.setTextColor(Color.parseColor("#999999"));
                    }
                }
            }
    );

    /**
     * Stores the picked address, range (0 when absent) and coordinates, which the next location
     * picker launch receives. The label turns blue even if the returned address is empty.
     */
    ActivityResultLauncher<Intent> launcherLocation = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null) {
                    mTvAddress.setText((String) result.getData().getSerializableExtra(EXTRA_ADDRESS));
                    mDistance = result.getData().getIntExtra(EXTRA_ADDRESS_VALUE, 0);
                    mLat = (String) result.getData().getSerializableExtra(EXTRA_ADDRESS_LAT);
                    mLog = (String) result.getData().getSerializableExtra(EXTRA_ADDRESS_LOG);
                    mTvAddress.setTextColor(Color.parseColor("#3D7EFF"));
                }
            }
    );

}
