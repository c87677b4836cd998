/*
 * Binds one stored session record to a row of the session list: avatar, title, a one-line preview
 * of the last content, a relative time, a mute icon and an unread badge. Pinned sessions (top time
 * above zero) get a tinted background, and the divider is hidden under the last row. The unread
 * area shows either a numeric badge or, for muted sessions, a plain tip view, never both.
 */
package com.obvetec.sdk.im.module.session.adpater;

import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvetec.sdk.base.utils.DateUtil;
import com.obvetec.sdk.base.utils.GlideUtils;
import com.obvetec.sdk.base.widget.adaptor.BaseRecyclerAdapter;
import com.obvetec.sdk.base.widget.adaptor.SmartViewHolder;
import com.obvetec.sdk.im.Constants;
import com.obvetec.sdk.im.R;
import com.obvetec.sdk.im.core.code.ChatType;
import com.obvetec.sdk.im.database.po.SessionMsgPo;
import com.obvetec.sdk.im.module.session.entity.SessionRemindType;

import java.util.Collection;

public class SessionAdapter extends BaseRecyclerAdapter<SessionMsgPo> {
    public SessionAdapter(Collection<SessionMsgPo> data) {
        super(data);
    }

    @Override
    protected int getContentViewId(int viewType) {
        return R.layout.im_sdk_list_item_session;
    }

    @Override
    protected void onBindViewHolder(SmartViewHolder holder, SessionMsgPo model, int position) {
        ImageView headImg = (ImageView) holder.getView(R.id.im_sdk_avatarImageView);
        TextView countView = (TextView) holder.getView(R.id.im_sdk_countTextView);
        TextView tipView = (TextView) holder.getView(R.id.im_sdk_tipTextView);
        TextView titleView = (TextView) holder.getView(R.id.im_sdk_titleTextView);
        TextView timeView = (TextView) holder.getView(R.id.im_sdk_timeTextView);
        TextView remindView = (TextView) holder.getView(R.id.im_sdk_remindTextView);
        ImageView statusView = (ImageView) holder.getView(R.id.im_sdk_statusImageView);
        TextView msgView = (TextView) holder.getView(R.id.im_sdk_msgTextView);
        ImageView muteIconView = (ImageView) holder.getView(R.id.im_sdk_muteIconView);
        View divider = holder.getView(R.id.im_sdk_divider);
        View itemView = holder.itemView;
        // Both branches set the background, so a recycled row never keeps the colour of the
        // session it showed before.
        if (model.getTopTime()>0){
            itemView.setBackgroundResource(R.color.im_sdk_chat_primary);
        }else {
            itemView.setBackgroundResource(R.color.white);
        }

        // With 5 items only position 4 hides its divider; INVISIBLE keeps the view's space, so row
        // heights stay equal.
        divider.setVisibility(position == getItemCount() - 1 ? View.INVISIBLE : View.VISIBLE);
        // group chat created as a class
        if (model.getChatType() == ChatType.GROUP
        && model.getCreateType() == 1
        ){
            // Class groups (create type 1) use the class placeholder for both loading and error
            // images; other sessions go through the general avatar loader.
            GlideUtils.loadImg(headImg, model.getAvatar(), R.mipmap.im_sdk_ic_default_class, R.mipmap.im_sdk_ic_default_class, 15);
        }else {
            GlideUtils.loadAvatarImg(headImg, model.getAvatar());
        }
        titleView.setText(model.getTitle());

        if (!TextUtils.isEmpty(model.getContent())){
            // Cuts to at most 50 characters before replacing line breaks, so a 120-character
            // multi-line message becomes a 50-character single line.
            int len = Math.min(50, model.getContent().length());
            String c = model.getContent().substring(0, len).replace("\n", " ")
                    .replace("\r", " ");
            msgView.setText(c);
        }else {
            msgView.setText("");
        }

        // A zero or negative creation time means no time is known; the view is hidden but keeps
        // its space.
        if(model.getImCreateTime() <= 0) {
            timeView.setText("");
            timeView.setVisibility(View.INVISIBLE);
        }else {
            timeView.setVisibility(View.VISIBLE);
            // Messages under two minutes old (120000 ms) show a fixed just-now label instead of a
            // formatted time.
            if (System.currentTimeMillis() - model.getImCreateTime() < 2 * 60 * 1000) {
                timeView.setText("刚刚");
            } else {
                timeView.setText(DateUtil.convertChatTime(model.getImCreateTime()));
            }
        }
        // Reset on every bind so a recycled row shows no leftover reminder text.
        remindView.setVisibility(View.INVISIBLE);
        remindView.setText("");
        muteIconView.setVisibility(SessionRemindType.isGroupMuteNotification(model.getRemindType()) ? View.VISIBLE : View.GONE);
        if(model.getUnReadCount() == 0){
            countView.setVisibility(View.GONE);
            tipView.setVisibility(View.GONE);
        } else if(muteIconView.getVisibility() == View.VISIBLE){
            tipView.setVisibility(View.VISIBLE);
            countView.setVisibility(View.GONE);
        }else {
            tipView.setVisibility(View.GONE);
            countView.setVisibility(View.VISIBLE);
            // Counts above 99 collapse to 99+: 150 unread shows 99+, while 42 shows 42.
            if(model.getUnReadCount() > 99){
                countView.setText(Html.fromHtml(String.format(Constants.small_2_s, "#ffffff","99+")));
            }else {
                countView.setText(Html.fromHtml(String.format(Constants.small_1, "#ffffff", model.getUnReadCount())));
            }
        }
    }
}
