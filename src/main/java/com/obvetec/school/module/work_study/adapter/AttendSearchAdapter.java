/*
 * Recycler adapter for place search results in which each row shows a name, an address and, when
 * known, a formatted distance, with the divider hidden under the last row. It also stores a map
 * coordinate given at construction and a class id that the owner sets.
 */
package com.obvetec.school.module.work_study.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps.model.LatLng;
import com.obvetec.school.R;
import com.obvetec.school.module.work_study.contract.OnExamAdapterListener;
import com.obvetec.school.module.work_study.entity.LocalModel;
import com.obvetec.sdk.base.widget.adaptor.BaseRecyclerAdapter;
import com.obvetec.sdk.base.widget.adaptor.SmartViewHolder;

import java.util.Collection;

public class AttendSearchAdapter extends BaseRecyclerAdapter<LocalModel> {
    private Activity mActivity;
    private OnExamAdapterListener mOnExamAdapterListener;
    private int mClassId;

    public int getClassId() {
        return mClassId;
    }

    public void setClassId(int classId) {
        this.mClassId = classId;
    }

    public AttendSearchAdapter(Activity activity, Collection<LocalModel> list, LatLng latLng) {
        super(list);
        mActivity = activity;
        mLat = latLng;
    }

    private LatLng mLat;

    @Override
    protected int getContentViewId(int viewType) {
        return R.layout.item_attend_search;
    }

    @Override
    protected void onBindViewHolder(SmartViewHolder holder, LocalModel model, int position) {
        // Hides the divider only on the last row; the else branch shows it again because holders
        // are recycled between positions.
        if (position == getList().size() - 1) {
            holder.getView(R.id.line).setVisibility(View.GONE);
        } else {
            holder.getView(R.id.line).setVisibility(View.VISIBLE);
        }
        ((TextView) holder.getView(R.id.tv_address)).setText(model.getAddress());
        ((TextView) holder.getView(R.id.tv_name)).setText(model.getName());
        // A distance of exactly -1 means no distance and hides the label; any other value,
        // including 0, is shown.
        if (model.getDistance() != -1.0f) {
            holder.getView(R.id.tv_distance).setVisibility(View.VISIBLE);
            ((TextView) holder.getView(R.id.tv_distance)).setText(distanceFormat(model.getDistance()));
            holder.getView(R.id.tv_distance).setVisibility(View.VISIBLE);
        } else {
            holder.getView(R.id.tv_distance).setVisibility(View.GONE);
        }
    }

    /**
     * Values under 1000 print in metres and larger ones in kilometres, both with two decimals: 850
     * gives 850.00m and 1500 gives 1.50km. The default locale decides the decimal mark.
     */
    public static String distanceFormat(double val) {
        String unit = "m";
        if (val >= 1000.0D) {
            val /= 1000.0D;
            unit = "km";
        }
        return String.format("%.2f%s", val, unit);
    }

    public void setExamAdapterListener(OnExamAdapterListener listener) {
        this.mOnExamAdapterListener = listener;
    }
}
