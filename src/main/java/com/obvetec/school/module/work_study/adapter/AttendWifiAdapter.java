/*
 * List of Wi-Fi choices in which each row shows the network name and the value from getBsssiD. The
 * select icon's selected state follows isSelectItem from the base adapter, so the icon updates
 * whenever the row is bound again.
 */
package com.obvetec.school.module.work_study.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import com.obvetec.school.R;
import com.obvetec.school.module.work_study.entity.model.WifiModel;
import com.obvetec.sdk.base.widget.adaptor.BaseRecyclerAdapter;
import com.obvetec.sdk.base.widget.adaptor.SmartViewHolder;

import java.util.Collection;

public class AttendWifiAdapter extends BaseRecyclerAdapter<WifiModel> {
    public AttendWifiAdapter(Collection<WifiModel> list) {
        super(list, true);
    }

    @Override
    protected int getContentViewId(int viewType) {
        return R.layout.item_attend_wifi_select;
    }

    @Override
    protected void onBindViewHolder(SmartViewHolder holder, WifiModel model, int position) {
        ((ImageView) holder.getView(R.id.iv_select)).setSelected(isSelectItem(model));
        ((TextView) holder.getView(R.id.tv_wifi_name)).setText(model.getWifiName());
        ((TextView) holder.getView(R.id.tv_wifi_mac)).setText(model.getBsssiD());
    }
}
