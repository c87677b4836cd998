/*
 * Shows notices in a list with two row styles chosen from each notice's type. System notices show
 * time, title and content, and invitation notices show an icon for the reply. getContentViewType
 * turns the notice type into a view type, getContentViewId picks the layout for it, and
 * onBindViewHolder fills the views by switching on that same view type, so all three must use the
 * same numbers.
 */
package com.obvetec.sdk.im.module.notice.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvetec.sdk.base.utils.DateUtil;
import com.obvetec.sdk.base.widget.adaptor.BaseRecyclerAdapter;
import com.obvetec.sdk.base.widget.adaptor.SmartViewHolder;
import com.obvetec.sdk.im.R;
import com.obvetec.sdk.im.database.po.NoticePO;

import java.util.Collection;

/**
 * <pre>
 *     desc   : 通知列表
 * </pre>
 */
public class NoticeAdapter extends BaseRecyclerAdapter<NoticePO> {

    public NoticeAdapter(Collection<NoticePO> data) {
        super(data);
    }

    @Override
    protected int getContentViewId(int viewType) {
        // The system layout is also the fallback for any view type other than 2, including the
        // base class's TYPE_NORMAL.
        int layoutId = R.layout.im_sdk_notice_list_item_system;
        switch (viewType) {
            case 1: //系统通知
                layoutId = R.layout.im_sdk_notice_list_item_system;
                break;
            case 2: //邀请通知
                layoutId = R.layout.im_sdk_notice_list_item_invite;
                break;
        }
        return layoutId;
    }

    @Override
    public int getContentViewType(int position) {
        // Only notice types 1 and 2 get their own view type; any other type keeps TYPE_NORMAL.
        int type = TYPE_NORMAL;
        if (getItem(position).getType() == 1) {
            type = 1;
        } else if (getItem(position).getType() == 2) {
            type = 2;
        }
        return type;
    }

    @Override
    protected void onBindViewHolder(SmartViewHolder holder, NoticePO model, int position) {
        int type = holder.getItemViewType();
        // A view type that matches neither case leaves the row's views unbound.
        switch (type) {
            case 1: //系统通知
                TextView tvNoticeTime = (TextView) holder.getView(R.id.tv_notice_time);
                tvNoticeTime.setText(DateUtil.convertMediaListTime(model.getNoticeCreateTime()));
                TextView tvTitle = (TextView) holder.getView(R.id.tv_title);
                tvTitle.setText(model.getTitle());
                TextView tvContent = (TextView) holder.getView(R.id.tv_content);
                tvContent.setText(model.getContent());
                break;
            case 2: //邀请通知
                LinearLayout llContent = (LinearLayout) holder.getView(R.id.ll_content);
                View viewNewNotice = holder.getView(R.id.view_new_notice);
                ImageView ivInviteStatus = (ImageView) holder.getView(R.id.iv_invite_status);

                // A flag of 1 replaces the new-notice marker with the reply icon: agree status 0
                // shows the agree image and any other value shows the refuse image. Any other flag
                // shows the marker and hides the icon.
                if (model.getIsNewNotice() == 1) {
                    viewNewNotice.setVisibility(View.GONE);
                    ivInviteStatus.setVisibility(View.VISIBLE);
                    if (model.getAgreeStatus() == 0) {
                        ivInviteStatus.setImageResource(R.mipmap.im_sdk_ic_notice_invite_agree);
                    } else {
                        ivInviteStatus.setImageResource(R.mipmap.im_sdk_ic_notice_invite_refuse);
                    }
                } else {
                    viewNewNotice.setVisibility(View.VISIBLE);
                    ivInviteStatus.setVisibility(View.GONE);
                }
                break;
        }
    }
}
