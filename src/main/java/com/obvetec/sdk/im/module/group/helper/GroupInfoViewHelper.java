/*
 * Static helpers for group rows: the row layout id, binding a GroupInfoPo's cover and name into a
 * holder, and drawing a divider under a row.
 */
package com.obvetec.sdk.im.module.group.helper;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvetec.sdk.base.utils.Dimens;
import com.obvetec.sdk.base.utils.GlideUtils;
import com.obvetec.sdk.base.widget.adaptor.SmartViewHolder;
import com.obvetec.sdk.im.R;
import com.obvetec.sdk.im.database.po.GroupInfoPo;

public class GroupInfoViewHelper {

    public static int getContentViewId() {
        return R.layout.im_sdk_list_item_group_chat;
    }

    public static void displayGroupInfo(SmartViewHolder holder, GroupInfoPo groupInfoPo,int position) {
        ImageView ivCover = holder.getView(R.id.iv_cover);
        TextView tvName = holder.getView(R.id.tv_name);

        // A null model leaves both views untouched, so a recycled row keeps whatever it last
        // showed.
        if (groupInfoPo != null) {
            GlideUtils.loadAvatarImg(ivCover,groupInfoPo.getCover());
            tvName.setText(groupInfoPo.getName());
        }
    }

    public static void drawItemDecoration(View itemView, Canvas canvas, Paint dividePaint, SmartViewHolder holder) {
        // The line starts 70 dp from the left, converted to pixels, and runs to the row's right
        // edge. It is raised by the stroke width to stay within the row: with bottom 200 px and a
        // 2 px stroke, y is 198.
        canvas.drawLine(Dimens.dpToPx(70.0F),
                itemView.getBottom() - dividePaint.getStrokeWidth(),
                itemView.getRight(),
                itemView.getBottom() - dividePaint.getStrokeWidth(),
                dividePaint);
    }
}
