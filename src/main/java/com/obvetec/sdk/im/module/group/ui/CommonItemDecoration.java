/*
 * Draws 1 dp light grey separators over a RecyclerView's rows, choosing the style per row from the
 * type of the adapter item shown. Only rows backed by a SmartViewHolder are considered, and the
 * cast requires a BaseRecyclerAdapter. Session and chat message rows get no line. Group rows, and
 * contacts followed by another contact, delegate to ContactInfoViewHelper. Join-result rows get a
 * full-width line at their bottom.
 */
package com.obvetec.sdk.im.module.group.ui;

import android.graphics.Canvas;
import android.graphics.Paint;

import androidx.recyclerview.widget.RecyclerView;

import com.obvetec.sdk.base.utils.Dimens;
import com.obvetec.sdk.base.widget.adaptor.BaseRecyclerAdapter;
import com.obvetec.sdk.base.widget.adaptor.SmartViewHolder;
import com.obvetec.sdk.im.database.po.ChatMessageV2PO;
import com.obvetec.sdk.im.database.po.ContactPO;
import com.obvetec.sdk.im.database.po.GroupInfoPo;
import com.obvetec.sdk.im.database.po.GroupMemberJoinResult;
import com.obvetec.sdk.im.database.po.SessionMsgPo;
import com.obvetec.sdk.im.module.contact.ui.ContactInfoViewHelper;

public class CommonItemDecoration extends RecyclerView.ItemDecoration {
    private Paint mPaint;

    public CommonItemDecoration() {
        mPaint = new Paint();
        mPaint.setColor(0xffe9e9e9);
        mPaint.setStrokeWidth(Dimens.dpToPx(1f));
    }

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(canvas, parent, state);
        BaseRecyclerAdapter adapter = (BaseRecyclerAdapter) parent.getAdapter();
        if (adapter == null) {
            return;
        }
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            RecyclerView.ViewHolder viewHolder = parent.getChildViewHolder(parent.getChildAt(i));
            if (!(viewHolder instanceof SmartViewHolder)) {
                continue;
            }
            SmartViewHolder smartViewHolder = (SmartViewHolder) viewHolder;
            Object item = adapter.getItem(smartViewHolder.getAdapterPosition());
            if (item instanceof SessionMsgPo) {
                continue;
            } else if (item instanceof ContactPO) {
                // Looks one position ahead, so the last contact before an item of another type
                // gets no separator.
                Object itemNext = adapter.getItem(smartViewHolder.getAdapterPosition() + 1);
                if (itemNext instanceof ContactPO) {
                    ContactInfoViewHelper.drawItemDecoration(parent.getChildAt(i), canvas, mPaint, smartViewHolder);
                }
            } else if (item instanceof GroupInfoPo) {
                ContactInfoViewHelper.drawItemDecoration(parent.getChildAt(i), canvas, mPaint, smartViewHolder);
            } else if (item instanceof ChatMessageV2PO) {
                continue;
            } else if (item instanceof GroupMemberJoinResult) {
                // The line is raised one stroke width above the row's bottom, which keeps it
                // within the row's bounds.
                canvas.drawLine(0, parent.getChildAt(i).getBottom() - mPaint.getStrokeWidth(),
                        parent.getChildAt(i).getRight(), parent.getChildAt(i).getBottom() - mPaint.getStrokeWidth(),
                        mPaint);
            }
        }
    }
}
