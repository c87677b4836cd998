/*
 * Lets the user choose which Wi-Fi networks count for one attendance id, then saves that choice
 * through the presenter. initViews sets up the list and may show a one-time location-permission
 * dialog, depending on a stored flag. onLoadData checks permission and asks the presenter for the
 * saved networks. onResponseWifis marks the saved networks as selected and shows them, then
 * startScanWifiList merges in networks from a scan. Saving sends the selection, and on success it
 * returns the first selected name to the calling activity.
 */
package com.obvetec.school.module.work_study.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obvetec.school.R;
import com.obvetec.school.common.Constants;
import com.obvetec.school.http.repository.OnSimpleTaskListener;
import com.obvetec.school.module.work_study.adapter.AttendWifiAdapter;
import com.obvetec.school.module.work_study.contract.AttendWifiContract;
import com.obvetec.school.module.work_study.entity.model.WifiModel;
import com.obvetec.school.module.work_study.presenter.AttendWifiPresenter;
import com.obvetec.school.utils.WifiManagerUtils;
import com.obvetec.sdk.base.common.MMKVUtils;
import com.obvetec.sdk.base.fragment.BaseTitleBarFragment;
import com.obvetec.sdk.base.mvp.BaseActivity;
import com.obvetec.sdk.base.mvp.CommonFragmentActivity;
import com.obvetec.sdk.base.rx.task.ControllerTaskFactory;
import com.obvetec.sdk.base.utils.PermissionManagement;
import com.obvetec.sdk.base.utils.device.QMUIDisplayHelper;
import com.obvetec.sdk.base.widget.EmptyLayout;
import com.obvetec.sdk.base.widget.OnIntervalClickListener;
import com.obvetec.sdk.base.widget.adaptor.OnAdapterItemClickListener;
import com.obvetec.sdk.base.widget.utils.TipHelper;

import io.reactivex.rxjava3.core.Single;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import pub.devrel.easypermissions.EasyPermissions;
import pub.devrel.easypermissions.PermissionRequest;

public class AttendWifiFragment extends BaseTitleBarFragment<AttendWifiPresenter> implements AttendWifiContract.MvpView, BaseActivity.OnPermissionCallBack {
    /**
     * Bundle key for the attendance id; getBundle and redirectTo write it, and initArguments reads
     * it back.
     */
    private final static String EXTRA_ATTEND_ID = "EXTRA_ATTEND_ID";
    /**
     * Request code shared by both permission paths; the permission callbacks only act on this
     * code.
     */
    private final static int PERMISSION_REQUEST_CODE = 10015;
    /**
     * checkPermission needs every entry here granted before the page loads on API 26 and above.
     */
    private final static String[] NEEDED_PERMISSIONS = new String[]{
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION
    };
    private boolean mHasPermission;
    private int mAttendId;

    /**
     * Hosts this fragment inside CommonFragmentActivity with the attendance id bundle, for callers
     * that start it from a fragment.
     */
    public static Intent buildIntent(Fragment fragment, int attendId) {
        return CommonFragmentActivity.buildStartIntent(fragment, AttendWifiFragment.class, getBundle(attendId), true);
    }


    public static Bundle getBundle(int attendid) {
        Bundle bundle = new Bundle();
        bundle.putInt(EXTRA_ATTEND_ID, attendid);
        return bundle;
    }

    /**
     * Builds the same bundle as getBundle but starts the page directly, passing false where
     * buildIntent passes true.
     */
    public static void redirectTo(Activity activity, int attendid) {
        Bundle bundle = new Bundle();
        bundle.putInt(EXTRA_ATTEND_ID, attendid);
        CommonFragmentActivity.startFragment(activity, AttendWifiFragment.class, bundle, false);
    }

    private EmptyLayout emptyLayout;

    @Override
    protected View createEmptyView() {
        // The empty view serves as both the error screen and the permission prompt, and its click
        // branches on the state. State 1, set by onResponseWifisError, retries the load.
        // Otherwise, if the system says a rationale should be shown, permission is requested
        // again. In any other case the user is sent to the app settings.
        View inflate = View.inflate(getContext(), R.layout.layout_attend_wifi_empty, null);
        emptyLayout = inflate.findViewById(R.id.empty_view);
        emptyLayout.setEmptyResId(R.mipmap.ic_empty_class);
        emptyLayout.setNoDataContent("WIFi设置需要定位权限，点击去设置");
        // State 3 is the permission-missing state; onLoadData sets it again whenever permission is
        // absent.
        emptyLayout.setErrorType(3);
        emptyLayout.setOnClickListener(new OnIntervalClickListener() {
            @Override
            public void doClick(View v) {
                if (emptyLayout.getErrorState() == 1) {
                    onLoadData();
                } else if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)) {
                    requestPermission();
                } else {
                    PermissionManagement.goToSetting(getActivity());
                }
            }

        });
        return inflate;
    }

    private boolean isSelectAll;
    private RecyclerView mRecycleView;
    private AttendWifiAdapter mAttendWifiAdapter;
    private WifiManager mWifi;
    private WifiManager mWifiMgr;
    private ImageView ivSelectAll;
    private TextView mTvSave;

    @Override
    protected void initViews() {
        super.initViews();
        // Stretches the top background to the full screen height behind the translucent status
        // bar.
        getTopBgView().getLayoutParams().height = QMUIDisplayHelper.getScreenHeight(getContext());
        mTvSave = mCacheView.findViewById(R.id.tv_save);
        // Starts empty; onResponseWifis and the scan result fill it.
        mAttendWifiAdapter = new AttendWifiAdapter(null);
        // Two handles to the same service: mWifi is used to scan and read results, and mWifiMgr to
        // turn Wi-Fi on.
        mWifi = (WifiManager) getActivity().getSystemService(Context.WIFI_SERVICE);
        mWifiMgr = (WifiManager) getActivity().getSystemService(Context.WIFI_SERVICE);
        mRecycleView = mCacheView.findViewById(R.id.recyclerView);
        ivSelectAll = mCacheView.findViewById(R.id.iv_select_all);
        mRecycleView.setAdapter(mAttendWifiAdapter);
        mRecycleView.setLayoutManager(new LinearLayoutManager(getContext()));

        ((BaseActivity) getActivity()).setPermissionsCallBack(this);
        if (!checkPermission()) {
            // A stored value of 0 means no grant or denial has been recorded yet. Once a callback
            // stores 1 or 2, this dialog is not shown again, and the empty-view click becomes the
            // way to ask.
            if (MMKVUtils.instance().getIntValue(Constants.SP_ATTEND_WIFI_AUTH) == 0) {
                EasyPermissions.requestPermissions(new PermissionRequest.Builder((BaseActivity) getActivity(), PERMISSION_REQUEST_CODE, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION).setRationale("此功能需要申请WIFI权限").setPositiveButtonText("确定").setNegativeButtonText("取消").build());
            }
        }
        initArguments();
        initListener();
    }

    private void initArguments() {
        mAttendId = getArguments().getInt(EXTRA_ATTEND_ID);
    }

    private void initListener() {
        mAttendWifiAdapter.setOnItemClickListener(new OnAdapterItemClickListener() {
            @Override
            public void onItemClick(View view, int position, long id) {
                // After each item tap, the select-all icon mirrors whether the adapter reports
                // every item chosen.
                ivSelectAll.setSelected(mAttendWifiAdapter.isChoiceAll());
            }

            @Override
            public boolean onItemLongClick(View view, int position, long id) {
                return false;
            }
        });
        findViewById(R.id.ll_select_all).setOnClickListener(new OnIntervalClickListener() {
            @Override
            public void doClick(View v) {
                // This flag only changes here; item taps update the icon but not the flag, so the
                // next click flips from the flag's last value.
                isSelectAll = !isSelectAll;
                if (isSelectAll) {
                    // Selecting all passes the adapter's whole list as the selection, and null
                    // clears it.
                    mAttendWifiAdapter.setSelectItemList(mAttendWifiAdapter.getList());
                } else {
                    mAttendWifiAdapter.setSelectItemList(null);
                }
                ivSelectAll.setSelected(isSelectAll);
            }
        });

        mTvSave.setOnClickListener(new OnIntervalClickListener() {
            @Override
            public void doClick(View v) {
                doSave();
            }
        });
    }

    /**
     * The selection may be empty, and it is still sent; the outcome arrives in
     * onResponseUpdateAttWifi.
     */
    private void doSave() {
        List<WifiModel> selectItemList = mAttendWifiAdapter.getSelectItemList();
        getPresenter().doRequestUpdateAttWifi(mAttendId, selectItemList);

    }

    @Override
    protected int getContentViewId() {
        return R.layout.fragment_attend_wifi;
    }

    @Override
    protected int getTitleBarBgResId() {
        return R.mipmap.ic_work_studio_bg;
    }

    @Override
    protected String getTitleBarText() {
        return "WIfI设置";
    }

    @Override
    protected boolean isStatusBarTranslucent() {
        return true;
    }

    @Override
    protected boolean isShowTitleBar() {
        return true;
    }

    @Override
    protected void afterViewCreated(View view, Bundle savedInstanceState) {
    }

    /**
     * Called from the empty view; the result goes to the host activity under the same request
     * code.
     */
    private void requestPermission() {
        ActivityCompat.requestPermissions(getActivity(), NEEDED_PERMISSIONS, PERMISSION_REQUEST_CODE);
    }

    /**
     * Holds the saved networks from the server; it is reused across loads and cleared on each
     * response.
     */
    ArrayList<WifiModel> mWifiModelArrayList;


    /**
     * 扫描Wifi列表
     */
    private void startScanWifiList() {

        ///先开启Wifi
        mWifiMgr.setWifiEnabled(true);
        // Wi-Fi is switched on first so the scan below can return results. The callable merges the
        // scan with the current selection, and onNext refreshes the list.
        ControllerTaskFactory.create(this, Single.fromCallable(new Callable<List<WifiModel>>() {
            @Override
            public List<WifiModel> call() throws Exception {

                //1.开始扫描
                WifiManagerUtils.startScanWifi(mWifi);

                //2.获取扫描结果
                List<ScanResult> scanResult;
                // Reads the scan once. Null counts as an empty scan, so the list is built from the
                // current selection alone.
                scanResult = WifiManagerUtils.getScanResult(mWifi);
                if (scanResult == null) {
                    scanResult = new ArrayList<>();
                }

                ////开始处理数据
                List<WifiModel> madeList = new ArrayList<>();
                // Starts from the current selection, so saved networks stay listed even when out
                // of range. Scan entries are added only if WifiModel.equals finds no match already
                // in the list.
                madeList.addAll(mAttendWifiAdapter.getSelectItemList());
                for (int i = 0; i < scanResult.size(); i++) {
                    // Networks with a null or empty SSID are skipped, since they have no name to
                    // show or save.
                    if (scanResult.get(i).SSID != null && !TextUtils.isEmpty(scanResult.get(i).SSID)) {
                        WifiModel wifiEntityInfo = new WifiModel();
                        wifiEntityInfo.setWifiName(scanResult.get(i).SSID);
                        wifiEntityInfo.setBsssiD(scanResult.get(i).BSSID);
                        if (!madeList.contains(wifiEntityInfo)) {
                            madeList.add(wifiEntityInfo);
                        }
                    }
                }

                // Orders names with a Chinese-locale collator, so Chinese names sort by that
                // locale's rules rather than raw character codes; the server list is sorted the
                // same way.
                Collator collator = Collator.getInstance(Locale.CHINA);
                Collections.sort(madeList, new Comparator<WifiModel>() {
                    @Override
                    public int compare(WifiModel o1, WifiModel o2) {
                        return collator.compare(o1.getWifiName(), o2.getWifiName());
                    }
                });


                return madeList;
            }
        })).execute(new OnSimpleTaskListener<List<WifiModel>, Throwable>() {
            @Override
            public void onNext(List<WifiModel> value) {
                // Replaces the adapter contents with the merged list. The icon is recomputed
                // because newly added scan entries start unselected, which can end an all-selected
                // state.
                if (value != null) {
                    mAttendWifiAdapter.refresh(value);
                    ivSelectAll.setSelected(mAttendWifiAdapter.isChoiceAll());
                }
            }
        });

    }

    @Override
    public void onLoadData() {
        // The permission gate only runs on API 26 and above; older versions go straight to the
        // request.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mHasPermission = checkPermission();
            if (!mHasPermission) {
                emptyLayout.setNoDataContent("WIFi设置需要定位权限，点击去设置");
                emptyLayout.setErrorType(3);
                showEmpty();
                return;
            }
        }

        // Moves the empty view out of the permission state before asking for the saved networks of
        // this attendance id.
        emptyLayout.setErrorType(2);
        getPresenter().doRequestWifis(mAttendId);

    }

    /**
     * Returns false at the first permission not granted, and true only when all are granted.
     */
    private boolean checkPermission() {
        for (String permission : NEEDED_PERMISSIONS) {
            if (ActivityCompat.checkSelfPermission(getActivity(), permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onResponseUpdateAttWifi(boolean isSuccess) {
        // On failure nothing happens and the page stays open.
        if (isSuccess) {
            TipHelper.showToast("保存成功");
            Intent intent = new Intent();
            // Only the first selected network's name is returned as EXTRA_WIFI, or an empty string
            // when nothing is selected. For example, with two networks saved, the caller receives
            // just the first one's name.
            if (mAttendWifiAdapter.getSelectItemList().isEmpty()) {
                intent.putExtra("EXTRA_WIFI", "");
            } else {
                WifiModel wifiModel = mAttendWifiAdapter.getSelectItemList().get(0);
                intent.putExtra("EXTRA_WIFI", wifiModel.getWifiName());
            }
            requireActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();
        }

    }

    @Override
    public void onResponseWifis(ArrayList<WifiModel> models) {
        // Created lazily, then cleared and refilled, so a null response leaves an empty list
        // rather than old data.
        if (mWifiModelArrayList == null) {
            mWifiModelArrayList = new ArrayList<>();
        }
        mWifiModelArrayList.clear();
        if (models != null) {
            mWifiModelArrayList.addAll(models);
        }

        showContentView();
        // Saved networks become the selection before they are shown, so each appears checked.
        mAttendWifiAdapter.setSelectItemList(mWifiModelArrayList);

        Collator collator = Collator.getInstance(Locale.CHINA);
        Collections.sort(mWifiModelArrayList, new Comparator<WifiModel>() {
            @Override
            public int compare(WifiModel o1, WifiModel o2) {
                return collator.compare(o1.getWifiName(), o2.getWifiName());
            }
        });
        mAttendWifiAdapter.refresh(mWifiModelArrayList);
        // The scan runs only after the selection is set, because the merge starts from the
        // adapter's selected items.
        startScanWifiList();
    }

    @Override
    public void onResponseWifisError() {
        // State 1 makes the next empty-view click retry onLoadData.
        emptyLayout.setErrorType(1);
        showError();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void permissionsGranted(int requestCode, List<String> perms) {
        // A grant stores 1, so initViews will not show the dialog again.
        if (perms != null && perms.size() > 0) {
            switch (requestCode) {
                case PERMISSION_REQUEST_CODE:
                    MMKVUtils.instance().putIntValue(Constants.SP_ATTEND_WIFI_AUTH, 1);
                    break;
            }
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        if (perms != null && perms.size() > 0) {
            switch (requestCode) {
                case PERMISSION_REQUEST_CODE:
                    // A denial stores 2; like a grant, this stops the initViews dialog, leaving
                    // the empty view's click path.
                    MMKVUtils.instance().putIntValue(Constants.SP_ATTEND_WIFI_AUTH, 2);
                    break;
            }
        }
    }
}
