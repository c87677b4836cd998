/*
 * Binds a mixed collection of ContactPO rows and String group headers using one item layout.
 * Drawing is delegated to ContactInfoViewHelper and ContactGroupViewHelper.
 */
package com.obvetec.sdk.im.module.contact.adapter;

import com.obvetec.sdk.base.widget.adaptor.AbstractSelectAdapter;
import com.obvetec.sdk.base.widget.adaptor.OnAdapterItemClickListener;
import com.obvetec.sdk.base.widget.adaptor.SmartViewHolder;
import com.obvetec.sdk.im.database.po.ContactPO;
import com.obvetec.sdk.im.module.contact.ui.ContactGroupViewHelper;
import com.obvetec.sdk.im.module.contact.ui.ContactInfoViewHelper;

import java.util.Collection;

/**
 * 通用数据适配器
 */
public class BaseContactAdapter extends AbstractSelectAdapter {

    public BaseContactAdapter(Collection collection) {
        super(collection);
    }

    public BaseContactAdapter(Collection collection, OnAdapterItemClickListener mOnAdapterItemClickListener) {
        super(collection, mOnAdapterItemClickListener);
    }

    @Override
    protected int getItemViewId() {
        // Contacts and headers share this single layout.
        return ContactInfoViewHelper.getContentViewId();
    }

    @Override
    protected void displayItemView(SmartViewHolder holder, Object _data, int _position) {
        // Contact rows are enabled; every other item must be a String, is drawn as a group header
        // and is disabled so it reacts as a non-selectable row.
        if (_data instanceof ContactPO) {
            ContactInfoViewHelper.displayContactInfo(holder, (ContactPO) _data, _position);
            holder.itemView.setEnabled(true);
        } else {
            ContactGroupViewHelper.displayContactGroup(holder, (String) _data, _position);
            holder.itemView.setEnabled(false);
        }
    }


}
