/*
 * Lets the user pick an attendance location on a map, choose a radius from five fixed distances,
 * and save both through the presenter. Arguments from getBundle supply the old address,
 * coordinates and distance. afterViewCreated sets up the map and centres on the old point when
 * both coordinates are present, and on chooseNewLocation() otherwise. Location fixes, search
 * results and the use-my-location button each move the chosen point through chooseNewLocation, and
 * reGeocoder writes the resolved address into mTvAddress. Saving copies the text and mChooseLatLng
 * into the mChoose string fields, calls doRequestEditAttendInfo, and on success returns the values
 * to the caller as the activity result.
 */
package com.obvetec.school.module.work_study.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.Fragment;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.obvetec.school.BaseApp;
import com.obvetec.school.MyLocalUserRepository;
import com.obvetec.school.R;
import com.obvetec.school.module.work_study.contract.AttendLocationContract;
import com.obvetec.school.module.work_study.presenter.AttendLocationPresenter;
import com.obvetec.sdk.base.mvp.CommonFragmentActivity;
import com.obvetec.sdk.base.widget.CommonMenuView;
import com.obvetec.sdk.base.widget.OnIntervalClickListener;
import com.obvetec.sdk.base.widget.dialog.CustomerDialog;
import com.obvetec.sdk.base.widget.utils.TipHelper;
import com.obvetec.sdk.picker.pickerview.builder.OptionsPickerBuilder;
import com.obvetec.sdk.picker.pickerview.view.OptionsPickerView;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * -- 考勤地点的设置
 * 可以搜索或点击地图选点
 * 默认需先获取当前位置
 * <p>
 * 可设置需要的范围 距离
 */
public class AttendLocationFragment extends AbstractMapFragment<AttendLocationPresenter> implements
        AbstractMapFragment.LocationListener, AttendLocationContract.MvpView {
    /**
     * Argument keys shared by getBundle and initArguments; EXTRA_ADDRESS also keys the address in
     * the result intent built by onResponseEditAttendInfo.
     */
    private static final String EXTRA_ADDRESS = "EXTRA_ADDRESS";
    private static final String EXTRA_LAT = "EXTRA_LAT";
    private static final String EXTRA_LOG = "EXTRA_LOG";
    private static final String EXTRA_DISTANCE = "EXTRA_DISTANCE";
    private static final String EXTRA_ATTEND_ID = "EXTRA_ATTEND_ID";

    private MapView mMapView;

    private TextView mSelfAddress, mTvAddress, mTvSave;
    // 默认值的时候可以传递处理
    private String mChooseLat, mChooseLog, mChooseAddress;
    /**
     * mAttendId is sent with every save request; mOldDistance is the radius from the arguments,
     * applied once through setDistance in afterViewCreated.
     */
    private int mAttendId, mOldDistance;

    // 如搜索跳转回来需要
    ActivityResultLauncher<Intent> launcher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
        // The search screen returns boxed Double coordinates under EXTRA_LAT and EXTRA_LONG, which
        // are literal keys and not the EXTRA_LOG constant; a RESULT_OK intent must carry both,
        // since they are unboxed into double.
        if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null) {
            String address = (String) result.getData().getSerializableExtra("EXTRA_ADDRESS");
            String addressDetail = (String) result.getData().getSerializableExtra("EXTRA_ADDRESS_DETAIL");
            double lat = (Double) result.getData().getSerializableExtra("EXTRA_LAT");
            double log = (Double) result.getData().getSerializableExtra("EXTRA_LONG");
            // Address and detail are joined with no separator, e.g. "A" and "B" give "AB".
            mTvAddress.setText(address + addressDetail);
            // mTvAddress 更新数据
            chooseNewLocation(new LatLng(lat, log));
        }
    });

    private TextView mTvUseAddress;

    private LinearLayout mLlSearch;
    private ImageView mIvBack;
    private CommonMenuView mCommonDisntace;
    /**
     * Values from the arguments; isChange compares the chosen coordinates with mOldlat and mOldlog
     * as strings.
     */
    private String mOldlat, mOldlog, mOldAddress;
    /**
     * Non-null while the save dialog is open, so showSaveDialog builds at most one; either dialog
     * button sets it back to null.
     */
    CustomerDialog mCustomerDialog;
    /**
     * Avatar URL from the user LiveData, used when the first location fix draws the user marker.
     */
    private String mUserIconUrl;
    private SensorManager mSensorManager;
    private SensorEventListener mSensorEventListener;

    /**
     * Builds the intent that opens this fragment in CommonFragmentActivity with the getBundle
     * arguments; lat and log travel as strings and are parsed with Double.valueOf in
     * afterViewCreated, so any non-empty value must be numeric.
     */
    public static Intent buildIntent(Fragment fragment, int attendId, String address, String lat, String log, int distance) {
        Bundle bundle = getBundle(attendId, address, lat, log, distance);
        return CommonFragmentActivity.buildStartIntent(fragment, AttendLocationFragment.class, bundle, true);
    }

    public static Bundle getBundle(int attendId, String address, String lat, String log, int distance) {
        Bundle bundle = new Bundle();
        bundle.putInt(EXTRA_ATTEND_ID, attendId);
        bundle.putString(EXTRA_ADDRESS, address);
        bundle.putString(EXTRA_LAT, lat);
        bundle.putString(EXTRA_LOG, log);
        bundle.putInt(EXTRA_DISTANCE, distance);
        return bundle;
    }

    @Override
    protected int getContentViewId() {
        return R.layout.fragment_attend_location;
    }

    @Override
    protected int getRootBgResId() {
        return R.color.transparent;
    }

    @Override
    protected int getTitleBarBgResId() {
        return R.color.transparent;
    }

    @Override
    protected boolean isShowTitleBar() {
        return false;
    }

    @Override
    protected boolean isStatusBarTranslucent() {
        return false;
    }

    @Override
    protected void initViews() {
        super.initViews();
        // Views are bound before initArguments, which writes the old address into mTvAddress, and
        // before initListener, which attaches handlers to them.
        mMapView = mCacheView.findViewById(R.id.mapView);
        mTvUseAddress = mCacheView.findViewById(R.id.tv_use_location_address);
        mTvAddress = mCacheView.findViewById(R.id.tv_address);
        mCommonDisntace = mCacheView.findViewById(R.id.ct_distance);
        mIvBack = mCacheView.findViewById(R.id.iv_back);
        mLlSearch = mCacheView.findViewById(R.id.ll_search);
        mTvSave = mCacheView.findViewById(R.id.tv_save);
        mSelfAddress = mCacheView.findViewById(R.id.tv_self_address);

        initArguments();
        initListener(); // 使用地点

        mSensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);

        // Rotates the user marker to follow the device heading. Events within 500 ms of the last
        // applied change are dropped, the azimuth is offset by the screen rotation and wrapped,
        // and changes under 3 degrees are skipped. lastTime is reset only when a rotation is
        // applied, so skipped events do not delay the next update.
        mSensorEventListener = new SensorEventListener() {
            @Override
            public void onSensorChanged(SensorEvent event) {
                //系统时间当前时间与上次变化时间
                if (System.currentTimeMillis() - lastTime < 500) {
                    return;
                }

                //获取当前传感器角度变化值
                if (event.sensor.getType() == Sensor.TYPE_ORIENTATION) {

                    //获取偏移量补正
                    float degree = (event.values[0] + getScreenRotationOnPhone(getActivity())) % 360;
                    //偏移量过滤
                    if (degree > 180) {
                        // Worked example: azimuth 300 at rotation 0 gives 300, which wraps to -60;
                        // azimuth 10 at ROTATION_270 gives (10 - 90) % 360 = -80, which is left as
                        // it is.
                        degree -= 360;
                    } else if (degree < -180) {
                        degree += 360;
                    }

                    //偏移变化
                    if (Math.abs(mAngle - degree) < 3) {
                        return;
                    }

                    //变化角度记录
                    mAngle = Float.isNaN(degree) ? 0 : degree;

                    //改变图标角度
                    if (null != mCurrentMarker) {
                        // The marker angle is 510 - mAngle; for mAngle -60 that gives 570.
                        mCurrentMarker.setRotateAngle(360 - (mAngle) - 30 + 180);
                    }

                    //系统时间变化
                    lastTime = System.currentTimeMillis();
                }
            }

            @Override
            public void onAccuracyChanged(Sensor sensor, int accuracy) {

            }
        };

        //注册角度传感器
        mSensorManager.registerListener(mSensorEventListener, mSensorManager.
                getDefaultSensor(Sensor.TYPE_ORIENTATION), SensorManager.SENSOR_DELAY_FASTEST);
    }

    /**
     * Converts the default display rotation to degrees that are added to the sensor azimuth;
     * ROTATION_270 maps to -90 rather than 270, and an unrecognised value gives 0.
     */
    public static int getScreenRotationOnPhone(Context context) {
        final Display display = ((WindowManager) context.getSystemService(Context.
                WINDOW_SERVICE)).getDefaultDisplay();
        switch (display.getRotation()) {
            case Surface.ROTATION_0:
                return 0;

            case Surface.ROTATION_90:
                return 90;

            case Surface.ROTATION_180:
                return 180;

            case Surface.ROTATION_270:
                return -90;
        }
        return 0;
    }

    private void initListener() {
        // Tracks the avatar for as long as this fragment's lifecycle is active; a null model is
        // ignored, so the previous URL is kept.
        MyLocalUserRepository.getInstance().getUserModelLiveData().observe(this, userModel -> {
            if (null != userModel) {
                mUserIconUrl = userModel.getAvatar();
            }
        });
        mTvUseAddress.setOnClickListener(new OnIntervalClickListener() {
            @Override
            public void doClick(View view) {
                // userLatLng holds the position from the latest onLocationSuccess.
                if (checkPermission()) {
                    chooseNewLocation(userLatLng);
                } else {
                    showMissingPermissionDialog();
                }
            }
        });

        mIvBack.setOnClickListener(new OnIntervalClickListener() {
            @Override
            public void doClick(View view) {
                // Back asks to save only when isChange reports new coordinates; otherwise it
                // closes the host activity at once.
                if (isChange()) {
                    showSaveDialog();
                } else {
                    getActivity().finish();
                }
            }
        });

        mLlSearch.setOnClickListener(new OnIntervalClickListener() {
            @Override
            public void doClick(View view) {
                // The search screen is started with the current chosen point as strings, so
                // mChooseLatLng must be non-null here.
                launcher.launch(AttendSearchFragment.buildIntent(AttendLocationFragment.this, mChooseLatLng.latitude + "", mChooseLatLng.longitude + ""));
            }
        });

        mCommonDisntace.setOnClickListener(new OnIntervalClickListener() {
            @Override
            public void doClick(View view) {
                // 选择距离
                showDistance();
            }
        });

        mTvSave.setOnClickListener(new OnIntervalClickListener() {
            @Override
            public void doClick(View view) {
                // canSubmit also copies the text and coordinates into the mChoose fields that are
                // sent, so it must run before the request.
                if (canSubmit()) {
                    getPresenter().doRequestEditAttendInfo(
                            mChooseAddress,
                            mAttendId,
                            mChooseLat,
                            mChooseLog,
                            mDistance
                    );
                }
            }
        });
    }

    private float mAngle;
    private float currentDegree = 0.0F;
    private long lastTime = 0;

    private void initArguments() {
        // Bundle.getInt gives 0 for a missing key and getString gives null; isChange turns null
        // coordinates into empty strings, and afterViewCreated treats empty ones as absent.
        mAttendId = getArguments().getInt(EXTRA_ATTEND_ID);
        mOldAddress = getArguments().getString(EXTRA_ADDRESS);
        mOldlat = getArguments().getString(EXTRA_LAT);
        mOldlog = getArguments().getString(EXTRA_LOG);
        mOldDistance = getArguments().getInt(EXTRA_DISTANCE);
        if (!TextUtils.isEmpty(mOldAddress)) {
            mTvAddress.setText(mOldAddress + "");
        }
    }

    /**
     * 是否有改变
     */
    private boolean isChange() {
        // 需要更新 冲掉值 重新设置
        mChooseAddress = mTvAddress.getText().toString();
        // Refreshing the mChoose fields here is a side effect that the dialog's save button relies
        // on, because the dialog is shown only after this call.
        if (null != mChooseLatLng) {
            mChooseLat = mChooseLatLng.latitude + "";
            mChooseLog = mChooseLatLng.longitude + "";
        }
        if (!TextUtils.isEmpty(mChooseAddress) && (null != mChooseLatLng)) {
            // Null old coordinates become empty strings, so any chosen point counts as a change.
            if (null == mOldlat) {
                mOldlat = "";
            }

            if (null == mOldlog) {
                mOldlog = "";
            }
            // 不同
            if (
                    !mOldlat.equals(mChooseLatLng.latitude + "") ||
                            !mOldlog.equals(mChooseLatLng.longitude + "")
            ) {
                // Only the coordinates are compared, as the string forms of the doubles: an old
                // "30.5" matches 30.5 + "", but "30.50" does not. A new distance or address at the
                // same point reports no change.
                return true;
            }
        }
        return false;
    }

    private void showSaveDialog() {
        if (null != mCustomerDialog) {
            return;
        }
        mCustomerDialog = new CustomerDialog(getActivity());
        mCustomerDialog.setCancelable(false);
        mCustomerDialog.setTitle("提示");
        mCustomerDialog.setMessage("当前设置未保存，是否直接返回上级页面?");
        // Saving here does not finish the activity; onResponseEditAttendInfo finishes it once the
        // presenter reports success.
        mCustomerDialog.setPositiveButton("保存并返回", new OnIntervalClickListener() {
            @Override
            public void doClick(View view) {
                getPresenter().doRequestEditAttendInfo(
                        mChooseAddress,
                        mAttendId,
                        mChooseLat,
                        mChooseLog,
                        mDistance
                );
                mCustomerDialog = null;
            }
        });
        mCustomerDialog.setNegativeButton("放弃", new OnIntervalClickListener() {
            @Override
            public void doClick(View view) {
                getActivity().finish();
                mCustomerDialog = null;
            }
        });
        mCustomerDialog.show();
    }

    private boolean canSubmit() {
        mChooseAddress = mTvAddress.getText().toString();
        if (null != mChooseLatLng) {
            mChooseLat = mChooseLatLng.latitude + "";
            mChooseLog = mChooseLatLng.longitude + "";
        }
        // An empty address or empty coordinates block saving with a toast; the coordinate strings
        // stay null, which counts as empty, until mChooseLatLng is set.
        if (TextUtils.isEmpty(mChooseAddress) || TextUtils.isEmpty(mChooseLat) || TextUtils.isEmpty(mChooseLog)
        ) {
            TipHelper.showToast("请选择正确的定位地址");
            return false;
        }
        return true;
    }

    @Override
    protected void afterViewCreated(View view, Bundle savedInstanceState) {
        // Enables location and search on the map and registers this fragment for the location
        // callbacks below.
        LocationBuilder locationBuilder =
                LocationBuilder.builder()
                        .setOpenLocation(true)
                        .setOpenSearch(true)
                        .addLocationListener(this);

        setUpMap(locationBuilder, mMapView, savedInstanceState);

        // The old radius is applied before the map is centred.
        setDistance(mOldDistance);

        if (!TextUtils.isEmpty(mOldlat)
                && !TextUtils.isEmpty(mOldlog)) {
            // Both old coordinates must parse; Double.valueOf throws NumberFormatException on any
            // other text.
            mChooseLatLng = new LatLng(Double.valueOf(mOldlat), Double.valueOf(mOldlog));
            chooseNewLocation(mChooseLatLng);
        } else {
            chooseNewLocation();
        }
    }

    /**
     * 判断是否有刘海屏
     */
    public static boolean hasNotchAtXiaoMi() {
        // Only a property value of exactly 1 counts; getInt returns 0 on other manufacturers and
        // on any reflection failure.
        return getInt("ro.miui.notch") == 1 ? true : false;
    }

    /**
     * 判断是否有刘海屏
     */
    public static boolean hasNotchAtOPPO() {
        // Checks a vendor feature flag through the package manager.
        return BaseApp.getInstance().getPackageManager()
                .hasSystemFeature("com.oppo.feature.screen.heteromorphism");
    }

    /**
     * Calls SystemProperties.getInt(String, int) through reflection with a default of 0, and only
     * when Build.MANUFACTURER matches case-insensitively. The Class object is passed as the
     * receiver, which Method.invoke ignores for a static method. Any exception is printed and 0 is
     * returned.
     */
    public static int getInt(String key) {
        int result = 0;
        if (Build.MANUFACTURER.equalsIgnoreCase("Xiaomi")) {
            try {
                ClassLoader classLoader = BaseApp.getInstance().getClassLoader();
                @SuppressWarnings("rawtypes")
                Class SystemProperties = classLoader.loadClass("android.os.SystemProperties");
                //参数类型
                @SuppressWarnings("unchecked")
                Class[] paramTypes = new Class[2];
                paramTypes[0] = String.class;
                paramTypes[1] = int.class;
                Method getInt = SystemProperties.getMethod("getInt", paramTypes);
                //参数
                Object[] params = new Object[2];
                params[0] = new String(key);
                params[1] = new Integer(0);
                result = (Integer) getInt.invoke(SystemProperties, params);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public int getHeight() {
        // Looks up a framework dimen by name; getIdentifier returns 0 when it does not exist, so
        // the height falls back to 0.
        int identifier = getContext().getResources().getIdentifier("notch_height", "dimen", "android");
        if (identifier > 0) {
            return getContext().getResources().getDimensionPixelSize(identifier);
        }
        return 0;
    }

    @Override
    public void reGeocoder(String formatAddress, LatLonPoint latLonPoint) {
        // An empty geocoder result keeps the previous address text.
        if (!TextUtils.isEmpty(formatAddress)) {
            mTvAddress.setText(formatAddress);
        }
    }

    /**
     * Stays true until the first successful fix draws the user marker, so the marker is drawn
     * once.
     */
    boolean isFirsLocation = true;
    private LatLng userLatLng;

    @Override
    public void onLocationSuccess(AMapLocation mapLocation) {
        userLatLng = new LatLng(mapLocation.getLatitude(), mapLocation.getLongitude());
        mSelfAddress.setText(mapLocation.getAddress());
        // 需更新这个
        if (TextUtils.isEmpty(mOldAddress) || TextUtils.isEmpty(mOldlat)) {
            // Unless both the old address and the old latitude are present, every fix moves the
            // chosen point to the user; otherwise the old address text is restored.
            chooseNewLocation(userLatLng);
        } else {
            mTvAddress.setText(mOldAddress);
        }
        if (isFirsLocation) {
            // A null avatar URL is replaced with an empty string before drawing.
            if (TextUtils.isEmpty(mUserIconUrl)) {
                mUserIconUrl = "";
            }
            drawLocaitonMarket(userLatLng, mUserIconUrl);
            isFirsLocation = false;
        }
    }

    @Override
    public void onLocationFailure(int errorCode, String errMsg) {

    }

    /**
     * Offers five fixed radii. The picker index maps to metres in the listener and back through
     * getSelectIndex, so the label list and both switches must stay in the same order.
     */
    public void showDistance() {
        List<String> distances = new ArrayList<>();
        distances.add("20米");
        distances.add("50米");
        distances.add("100米");
        distances.add("200米");
        distances.add("500米");

        OptionsPickerView pvOptions = new OptionsPickerBuilder(requireContext(),
                (options1, options2, options3, v) -> {
                    switch (options1) {
                        case 0:
                            mDistance = 20;
                            break;
                        case 1:
                            mDistance = 50;
                            break;
                        case 2:
                            mDistance = 100;
                            break;
                        case 3:
                            mDistance = 200;
                            break;
                        case 4:
                            mDistance = 500;
                            break;
                    }
                    // e.g. index 3 sets mDistance to 200 and the label to "200米" before the radius
                    // is applied and the map recentred.
                    mCommonDisntace.setMenuNameText(mDistance + "米");
                    // 设置中心位置和半径
                    setDistance(mDistance);
                    chooseNewLocation();
                }
        ).setTitleText("选择距离")
                .setContentTextSize(20)
                .setSelectOptions(0)
                .isRestoreItem(true)
                .isCenterLabel(true)
                .build();
        pvOptions.setPicker(distances);//设置选择数据
        // Preselects the current distance, overriding the setSelectOptions(0) given to the
        // builder.
        pvOptions.setSelectOptions(getSelectIndex());  // 可以选择
        pvOptions.show();
    }

    public int getSelectIndex() {
        // Any distance not in the list falls to the default branch and preselects 100米 at index 2.
        switch (mDistance) {
            default:
            case 100:
                return 2;
            case 20:
                return 0;
            case 50:
                return 1;
            case 200:
                return 3;
            case 500:
                return 4;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the listener registered in initViews; the null check covers a fragment destroyed
        // before initViews ran.
        if (null != mSensorManager) {
            mSensorManager.unregisterListener(mSensorEventListener);
        }
    }

    @Override
    public void onResponseEditAttendInfo() {
        TipHelper.showToast("设置成功");

        // 关闭页面 需要将数据传递回上级去
        Intent intent = new Intent();
        // The caller reads EXTRA_ADDRESS and three literal keys: the address goes in as the
        // TextView's CharSequence, the coordinates as strings and the distance as an int.
        intent.putExtra(EXTRA_ADDRESS, mTvAddress.getText());
        intent.putExtra("EXTRA_ADDRESS_LAT", mChooseLat);
        intent.putExtra("EXTRA_ADDRESS_LOG", mChooseLog);
        intent.putExtra("EXTRA_ADDRESS_VALUE", mDistance);
        requireActivity().setResult(Activity.RESULT_OK, intent);

        getActivity().finish();
    }

    @Override
    public void onLoadData() {

    }
}
