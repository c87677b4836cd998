/*
 * Binds school notices to one row layout whatever their type, filling in the time, title, content
 * and sender text of each row.
 */
package com.obvetec.sdk.im.module.notice.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import com.obvetec.sdk.base.utils.DateUtil;
import com.obvetec.sdk.base.widget.adaptor.BaseRecyclerAdapter;
import com.obvetec.sdk.base.widget.adaptor.SmartViewHolder;
import com.obvetec.sdk.im.R;
import com.obvetec.sdk.im.database.po.NoticePO;

import java.util.Collection;

/**
 * <pre>
 *     desc   : 通知-校园通知列表
 * </pre>
 */
public class NoticeSchoolAdapter  extends BaseRecyclerAdapter<NoticePO> {

    public NoticeSchoolAdapter(Collection<NoticePO> data) {
        super(data);
    }

    @Override
    protected int getContentViewId(int viewType) {
        return R.layout.im_sdk_notice_list_item_school;
    }

    @Override
    protected void onBindViewHolder(SmartViewHolder holder, NoticePO model, int position) {
        TextView tvNoticeTime = (TextView) holder.getView(R.id.tv_notice_time);
        // The stored creation time is turned into display text by DateUtil.convertMediaListTime.
        tvNoticeTime.setText(DateUtil.convertMediaListTime(model.getNoticeCreateTime()));
        ImageView ivHead = (ImageView) holder.getView(R.id.iv_head);
        TextView tvTitle = (TextView) holder.getView(R.id.tv_title);
        tvTitle.setText(model.getTitle());
        TextView tvContent = (TextView) holder.getView(R.id.tv_content);
        tvContent.setText(model.getContent());
        // The sender line is set for every row, so a recycled row never keeps the previous
        // notice's sender.
        TextView tvFrom = (TextView) holder.getView(R.id.tv_from);
        tvFrom.setText(model.getFrom());
    }
}
