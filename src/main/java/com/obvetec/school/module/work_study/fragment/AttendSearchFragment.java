/*
 * Lets the user search places by keyword on a map screen and hand the chosen place back to the
 * launching activity. The launcher passes an optional reference latitude and longitude through
 * buildIntent, and initViews reads them before the list adapter is built. The adapter and the
 * distance sorting both need that point. Each non-blank edit of the search box is passed to
 * setInputtips, with search switched on and location off in afterViewCreated. Results come back
 * through the LocationSearchListener callbacks, where searchResult turns them into LocalModel rows
 * sorted by distance. A tapped row is returned with RESULT_OK and its name, address and
 * coordinates.
 */
package com.obvetec.school.module.work_study.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.help.Tip;
import com.obvetec.school.R;
import com.obvetec.school.module.work_study.adapter.AttendSearchAdapter;
import com.obvetec.school.module.work_study.entity.LocalModel;
import com.obvetec.school.utils.AMapUtil;
import com.obvetec.sdk.base.mvp.CommonFragmentActivity;
import com.obvetec.sdk.base.utils.device.QMUIDisplayHelper;
import com.obvetec.sdk.base.widget.EmptyLayout;
import com.obvetec.sdk.base.widget.OnIntervalClickListener;
import com.obvetec.sdk.base.widget.adaptor.OnAdapterItemClickListener;
import com.obvetec.sdk.base.widget.utils.TipHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AttendSearchFragment extends AbstractMapFragment implements AbstractMapFragment.LocationListener, AbstractMapFragment.LocationSearchListener {

    /**
     * These keys name both the launch arguments and the result extras. In the launch Bundle the
     * lat and long keys hold strings. In the result Intent they hold whatever LocalModel getLat
     * and getLog return.
     */
    public static final String EXTRA_ADDRESS = "EXTRA_ADDRESS";
    public static final String EXTRA_ADDRESS_DETAIL = "EXTRA_ADDRESS_DETAIL";
    public static final String EXTRA_LAT = "EXTRA_LAT";
    public static final String EXTRA_LONG = "EXTRA_LONG";
    private View mContainer;
    private EmptyLayout mEmptyLayout;
    private EditText mSearchContent;
    private MapView mMapView;
    private RecyclerView mRecyclerView;
    private AttendSearchAdapter mAttendSearchAdapter;
    /**
     * Reference point for distances. It stays null when no latitude argument was given, and then
     * every result gets distance -1.
     */
    private LatLng mLatLng;
    /**
     * Reused across searches: it is cleared and refilled on every searchResult call and then
     * handed to the adapter.
     */
    private ArrayList<LocalModel> mList;
    private ImageView mIvBack;

    public static Intent buildIntent(Fragment launcher, String lat, String longitude) {

        return CommonFragmentActivity.buildStartIntent(launcher, AttendSearchFragment.class, getBundle(lat, longitude), true);
    }

    public static Bundle getBundle(String lat, String longitude) {
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_LAT, lat);
        bundle.putString(EXTRA_LONG, longitude);
        return bundle;
    }

    @Override
    protected void initViews() {
        super.initViews();
        // Stretches the top background to the full screen height plus the status bar height.
        getTopBgView().getLayoutParams().height = QMUIDisplayHelper.getScreenHeight(getContext()) + QMUIDisplayHelper.getStatusBarHeight(getContext());
        // initArguments must run before init, because init passes mLatLng to the adapter
        // constructor. Reversing them would give the adapter a null point even when coordinates
        // were supplied.
        initArguments();
        init();
        initListener();
    }

    private void init() {
        mContainer = mCacheView.findViewById(R.id.container);
        mSearchContent = (EditText) mCacheView.findViewById(R.id.searchContent);
        mEmptyLayout = (EmptyLayout) mCacheView.findViewById(R.id.empty_view);
        mMapView = (MapView) mCacheView.findViewById(R.id.mapView);
        mIvBack = (ImageView) mCacheView.findViewById(R.id.iv_back);
        mRecyclerView = (RecyclerView) mCacheView.findViewById(R.id.searchListview);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.setAdapter(mAttendSearchAdapter = new AttendSearchAdapter(getActivity(), new ArrayList<>(),mLatLng));
        mEmptyLayout.setNoDataContent("暂无地址~");
        mEmptyLayout.setEmptyResId(R.mipmap.ic_empty_class);
        mEmptyLayout.setErrorType(3);
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.dialog_bottom_enter);
        mContainer.setAnimation(animation);
    }

    private void initArguments() {

        String lat = getArguments().getString(EXTRA_LAT);
        String longitude = getArguments().getString(EXTRA_LONG);
        // Only lat is tested for emptiness. When lat is present, longitude must also be a numeric
        // string, or Double.valueOf throws while the views are being set up.
        if (!TextUtils.isEmpty(lat)) {
            mLatLng = new LatLng(Double.valueOf(lat), Double.valueOf(longitude));
        }
    }

    private void initListener() {
        mIvBack.setOnClickListener(new OnIntervalClickListener() {
            @Override
            public void doClick(View v) {
                getActivity().finish();
            }
        });

        mAttendSearchAdapter.setOnItemClickListener(new OnAdapterItemClickListener() {
            @Override
            public void onItemClick(View view, int position, long id) {

                Intent intent = new Intent();
                // All four extras are read from the same adapter item at the tapped position, so
                // they describe one place.
                intent.putExtra(EXTRA_ADDRESS,mAttendSearchAdapter.getItem(position).getName());
                intent.putExtra(EXTRA_ADDRESS_DETAIL,mAttendSearchAdapter.getItem(position).getAddress());
                intent.putExtra(EXTRA_LAT,mAttendSearchAdapter.getItem(position).getLat());
                intent.putExtra(EXTRA_LONG,mAttendSearchAdapter.getItem(position).getLog());
                // The launcher receives these extras with RESULT_OK. The back button finishes
                // without calling setResult, so backing out returns no place.
                requireActivity().setResult(Activity.RESULT_OK,intent);
                requireActivity().finish();
            }

            @Override
            public boolean onItemLongClick(View view, int position, long id) {

                return false;
            }
        });

        mSearchContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                // The text is trimmed first. Empty or whitespace-only input starts no search, so
                // clearing the box leaves the last results on screen.
                String newText = charSequence.toString().trim();
                if (!AMapUtil.IsEmptyOrNullString(newText)) {
                    setInputtips(newText);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    @Override
    protected void afterViewCreated(View view, Bundle savedInstanceState) {

        // Device location is off and keyword search is on. Registering this fragment as both
        // listeners routes search outcomes into searchEmpty and searchResult.
        setUpMap(AbstractMapFragment.LocationBuilder.builder()
                .setOpenLocation(false)
                .setOpenSearch(true)
                .addLocationListener(this)
                .addLocationSearchListener(this), mMapView, savedInstanceState);
    }

    @Override
    public void onLocationSuccess(AMapLocation aMapLocation) {

    }

    @Override
    public void onLocationFailure(int errorCode, String errorInfo) {

        // Shows the provider's error text as a toast; nothing else changes.
        TipHelper.showToast(errorInfo);
    }

    @Override
    public void beginSearch() {

    }

    @Override
    public void searchEmpty() {

        // Shows the empty view but leaves the adapter's items untouched, so they reappear if the
        // list is made visible again.
        mEmptyLayout.setVisibility(View.VISIBLE);
        mRecyclerView.setVisibility(View.GONE);
    }

    @Override
    public void searchError(int errorCode) {

    }

    @Override
    public void searchResult(List<Tip> tipList) {

        // The old rows are dropped before the visibility switch, so an empty result shows only the
        // empty view.
        mAttendSearchAdapter.getList().clear();
        if (tipList.isEmpty()) {
            mEmptyLayout.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.GONE);
        } else {
            mEmptyLayout.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);
        }
        if (mList == null) {
            mList = new ArrayList<>();
        }
        mList.clear();
        for (Tip tip : tipList) {
            // -1 when there is no reference position to measure from
            float distance =-1;
            if (mLatLng != null) {
                // Straight-line distance in metres from the reference point to the tip's point,
                // for example 120.5 for a place about 120 metres away.
                distance = AMapUtils.calculateLineDistance(mLatLng, new LatLng(tip.getPoint().getLatitude(), tip.getPoint().getLongitude()));
            }
            LocalModel localModel = new LocalModel(distance, tip.getAddress(), tip.getName(), tip.getPoint().getLatitude(), tip.getPoint().getLongitude());
            mList.add(localModel);
        }
        // Ascending order by distance. Distances 350, 120 and -1 end up as -1, 120, 350. When
        // there is no reference point every value is -1, and the stable sort keeps the provider's
        // order.
        Collections.sort(mList, new Comparator<LocalModel>() {
            @Override
            public int compare(LocalModel localModel, LocalModel t1) {

                return Float.compare(localModel.getDistance(), t1.getDistance());
            }
        });
        // The adapter is refreshed with the shared mList, which is cleared again on the next
        // result.
        mAttendSearchAdapter.refresh(mList);
    }

    @Override
    public void onLoadData() {

    }

    @Override
    protected int getContentViewId() {
        return R.layout.fragment_attend_search;
    }

    @Override
    protected int getTitleBarBgResId() {
        return R.mipmap.ic_work_studio_bg;
    }

    @Override
    protected int getRootBgResId() {
        return R.color.transparent;
    }

    @Override
    protected boolean isStatusBarTranslucent() {
        return false;
    }

    @Override
    protected boolean isShowTitleBar() {
        return false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Plays the bottom exit animation on the container as the view goes away. The null check
        // covers a view whose init never ran.
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.dialog_bottom_exit);
        if (mContainer != null) {
            mContainer.setAnimation(animation);
        }
    }
}
