/*
 * Lists friend applications mixed with String section titles. getContentViewType returns 1 for an
 * ApplyFriendPo, and getContentViewId maps 1 to the application layout and any other type to the
 * group header layout. Application rows show buttons according to the request status and hand
 * accept or refuse clicks to IApplyAddFriendClick. The nested ItemDecoration draws a separator
 * under each application row.
 */
package com.obvetec.sdk.im.module.contact.adapter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obvetec.sdk.base.utils.Dimens;
import com.obvetec.sdk.base.utils.GlideUtils;
import com.obvetec.sdk.base.widget.OnIntervalClickListener;
import com.obvetec.sdk.base.widget.ThemeButton;
import com.obvetec.sdk.base.widget.adaptor.BaseRecyclerAdapter;
import com.obvetec.sdk.base.widget.adaptor.SmartViewHolder;
import com.obvetec.sdk.im.R;
import com.obvetec.sdk.im.database.po.ApplyFriendPo;

import java.util.List;

public class NewFriendAdapter extends BaseRecyclerAdapter<Object> {

    private Context mContext;
    private IApplyAddFriendClick mApplyAddFriendClick;

    /**
     * The caller handles the actual request; the adapter passes back only the ApplyFriendPo bound
     * to the clicked row.
     */
    public interface IApplyAddFriendClick {
        void onClickAccept(ApplyFriendPo data);

        void onClickRefuse(ApplyFriendPo data);
    }

    public NewFriendAdapter(Context context, List<Object> dataList, IApplyAddFriendClick iApplyAddFriendClick) {
        super(dataList);
        mContext = context;
        this.mApplyAddFriendClick = iApplyAddFriendClick;
    }

    @Override
    protected int getContentViewId(int viewType) {
        // Type 1 must match the value returned by getContentViewType for ApplyFriendPo items.
        if (viewType == 1) {
            return R.layout.im_sdk_list_item_apply_friend;
        } else {
            return R.layout.im_sdk_list_item_expand_group;
        }
    }

    @Override
    public int getContentViewType(int position) {
        Object object = getItem(position);
        if (object instanceof ApplyFriendPo) {
            return 1;
        }
        // Everything that is not an application uses the base type, so it gets the group header
        // layout.
        return TYPE_NORMAL;
    }

    @Override
    protected void onBindViewHolder(SmartViewHolder holder, Object model, int position) {
        if (model instanceof ApplyFriendPo) {
            displayNewFriendApplyModel(holder, (ApplyFriendPo) model);
        } else if (model instanceof String) {
            TextView title = holder.getView(R.id.im_sdk_tvName);
            title.setText((String) model);
        }

    }

    protected void displayNewFriendApplyModel(SmartViewHolder holder, ApplyFriendPo _data) {
        ImageView headImg = holder.getView(R.id.im_sdk_iv_avatar);
        TextView name = holder.getView(R.id.im_sdk_tv_name);
        TextView reason = holder.getView(R.id.im_sdk_tv_reason);

        name.setText(_data.getNickname());
        reason.setText(_data.getReason());

        GlideUtils.loadAvatarImg(headImg, _data.getAvatar());

        ThemeButton btn_accept = holder.getView(R.id.im_sdk_btn_accept);
        TextView btn_refuse = holder.getView(R.id.im_sdk_btn_refuse);

        // Statuses 2, 3 and 4 disable accept, relabel it and hide refuse. Any other status
        // restores enabled buttons, visible refuse and fresh listeners, which a recycled row needs
        // after showing a final state.
        switch (_data.getStatus()) {
            case 2:
                //已同意
                btn_accept.setEnabled(false);
                btn_accept.setText("已添加");
                btn_refuse.setVisibility(View.GONE);
                break;

            case 3:
                //已拒绝
                btn_accept.setEnabled(false);
                btn_accept.setText("已拒绝");
                btn_refuse.setVisibility(View.GONE);
                break;

            case 4:
                //已过期
                btn_accept.setEnabled(false);
                btn_accept.setText("已过期");
                btn_refuse.setVisibility(View.GONE);
                break;

            default:
                //给按钮赋值
                btn_accept.setEnabled(true);
                btn_accept.setText("同意");
                btn_accept.setOnClickListener(new OnIntervalClickListener() {
                    @Override
                    public void doClick(View view) {
                        // The callback may be null, in which case the click does nothing.
                        if (mApplyAddFriendClick != null) {
                            mApplyAddFriendClick.onClickAccept(_data);
                        }
                    }
                });

                btn_refuse.setVisibility(View.VISIBLE);
                btn_refuse.setText("拒绝");
                btn_refuse.setOnClickListener(new OnIntervalClickListener() {
                    @Override
                    public void doClick(View view) {
                        if (mApplyAddFriendClick != null) {
                            mApplyAddFriendClick.onClickRefuse(_data);
                        }
                    }
                });
        }
    }


    /**
     * Draws a horizontal line at the foot of each visible application row, starting at the name's
     * left edge and ending at the row's right edge.
     */
    public final static class ItemDecoration extends RecyclerView.ItemDecoration {
        private Paint mPaint = new Paint();
        private int onePx;

        public ItemDecoration(Context context) {
            mPaint.setColor(Color.BLACK);
            // The stroke is 1 dp in pixels; at a density where dpToPx gives 3, lines are 3 px
            // thick.
            onePx = Dimens.dpToPx(context, 1.0F);
            mPaint.setStrokeWidth(onePx);
        }

        @Override
        public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
            // Without an adapter there are no items to test, so nothing is drawn.
            BaseRecyclerAdapter adapter = (BaseRecyclerAdapter) parent.getAdapter();
            if (adapter == null) {
                return;
            }
            //获取每个孩子
            int childSize = parent.getChildCount();
            for (int i = 0; i < childSize; i++) {

                View childView = parent.getChildAt(i);
                RecyclerView.ViewHolder holder = parent.getChildViewHolder(childView);
                // Only holders of the adapter's own type can be asked for the name view.
                if (!(holder instanceof SmartViewHolder)) {
                    continue;
                }
                SmartViewHolder smartViewHolder = (SmartViewHolder) holder;
                Object itemData = adapter.getItem(smartViewHolder.getAdapterPosition());
                // Section titles get no line.
                if (!(itemData instanceof ApplyFriendPo)) {
                    continue;
                }

                //获取姓名填充区域,绘制底部线
                TextView name = smartViewHolder.getView(R.id.im_sdk_tv_name);
                // The line sits one stroke width above the row bottom, so it is drawn inside the
                // row; e.g. bottom 300 and stroke 3 puts it at y 297.
                c.drawLine(name.getLeft(), smartViewHolder.itemView.getBottom() - mPaint.getStrokeWidth(), smartViewHolder.itemView.getRight(), smartViewHolder.itemView.getBottom() - mPaint.getStrokeWidth(), mPaint);
            }
        }
    }
}
