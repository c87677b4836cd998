/*
 * Shows search results as rows with a nickname and an avatar, all in one layout. Tapping a row
 * sends its SearchContactModel to the IAddFriendClick given to the constructor.
 */
package com.obvetec.sdk.im.module.contact.adapter;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvetec.sdk.base.utils.GlideUtils;
import com.obvetec.sdk.base.widget.adaptor.BaseRecyclerAdapter;
import com.obvetec.sdk.base.widget.adaptor.SmartViewHolder;
import com.obvetec.sdk.im.R;
import com.obvetec.sdk.im.repository.model.SearchContactModel;

import java.util.List;

public class SearchContactAdapter extends BaseRecyclerAdapter<SearchContactModel> {

    private Context mContext;
    private IAddFriendClick mIAddFriendClick;

    public interface IAddFriendClick {
        void onInfoItem(SearchContactModel searchContactModel);
    }

    public SearchContactAdapter(Context context, List<SearchContactModel> dataList, IAddFriendClick iAddFriendClick) {
        super(dataList);
        mContext = context;
        this.mIAddFriendClick = iAddFriendClick;
    }

    @Override
    protected int getContentViewId(int viewType) {
        return R.layout.im_sdk_list_item_add_friend;
    }


    @Override
    protected void onBindViewHolder(SmartViewHolder holder, SearchContactModel model, int position) {

        LinearLayout llContent = holder.getView(R.id.llContent);
        // The listener is set again on every bind so a recycled row reports its current model; the
        // callback is called without a null check, so the constructor needs a non-null one.
        llContent.setOnClickListener(v -> {
            mIAddFriendClick.onInfoItem(model);
        });
        ImageView headImg = holder.getView(R.id.iconView);
        //默认图标
        headImg.setImageResource(R.mipmap.im_sdk_ic_notify);
        TextView name = holder.getView(R.id.nameTextView);
        name.setText(model.getNickname());

        // The avatar comes from getAvater, spelled as in the model.
        GlideUtils.loadAvatarImg(headImg, model.getAvater());


    }

}
