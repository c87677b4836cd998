/*
 * Keeps the chosen contacts as a row of 40 dp round avatars. The caller adds and removes entries
 * as selection changes elsewhere, and tapping an avatar removes it and reports it to the
 * OnItemClickListener. A DataProcessor supplies both the equality used to find entries and the
 * avatar string for each one; without it, equals is used and no avatar is loaded.
 */
package com.obvetec.sdk.im.module.select.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.obvetec.sdk.base.utils.Dimens;
import com.obvetec.sdk.base.utils.GlideUtils;
import com.obvetec.sdk.base.widget.OnIntervalClickListener;
import com.obvetec.sdk.im.module.chat.ui.chat.view.ChatCircleImageView;

import java.util.ArrayList;
import java.util.List;

public class SelectedContactAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    // 用于存储选择的联系人数据
    private final List<T> selectList= new ArrayList<>();

    private OnItemClickListener<T> onItemClickListener;
    // 数据处理的接口
    private DataProcessor<T> mDataProcessor;


    public interface OnItemClickListener<T>{
        void onItemClick(T data);
    }
    public void setOnItemClickListener(OnItemClickListener<T> onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * 添加联系人
     * @param data 联系人数据
     */
    public void addContact(T data){
        // The old size is the new item's index: with three contacts, the new one is inserted at 3
        // and the item at 2, the former last, is rebound with payload 0. There is no duplicate
        // check, so the same contact can be added twice.
        int size = selectList.size();
        selectList.add(data);
        notifyItemInserted(size);
        // 刷新最后一个Item
        notifyItemChanged(size-1,0);
    }

    /**
     * 移除联系人
     * @param data 联系人数据
     */
    public void removeContact(T data){
        // Only the first matching entry is removed; nothing happens when none matches.
        int findPosition = -1;
        for (int i = 0; i<selectList.size();i++){
            T t = selectList.get(i);
            if (isEquals(t,data)){
                findPosition = i;
                break;
            }
        }
        if (findPosition != -1 ){
            // 已被选择
            selectList.remove(findPosition);
            notifyItemRemoved(findPosition);
            // After the removal, the item that moved into findPosition is rebound with payload 0.
            notifyItemChanged(findPosition,0);
        }
    }



    public void setDataProcessor(DataProcessor<T> dataProcessor) {
        mDataProcessor = dataProcessor;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each row is just the round image view itself, sized 40 by 40 dp and cropped to fill.
        ChatCircleImageView imageView = new ChatCircleImageView(parent.getContext());

        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

        imageView.setLayoutParams(new ViewGroup.LayoutParams(Dimens.dpToPx(parent.getContext(),40),
                Dimens.dpToPx(parent.getContext(),40)));

        RecyclerView.ViewHolder recyclerViewHolder = new RecyclerView.ViewHolder(imageView) {
        };

        // 设置点击事件，对选择的联系人进行移出操作
        imageView.setOnClickListener(new OnIntervalClickListener() {
            @Override
            public void doClick(View v) {

                // Position is read at tap time because earlier removals shift items. The removal
                // runs before the listener call, so the listener already sees a list without data.
                int adapterPosition = recyclerViewHolder.getAdapterPosition();
                if (adapterPosition == RecyclerView.NO_POSITION) return;
                T data = selectList.get(adapterPosition);
                removeContact(data);
                if (onItemClickListener != null)
                    onItemClickListener.onItemClick(data);
            }
        });

        return recyclerViewHolder;

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        ImageView imageView = (ImageView) holder.itemView;

        // Without a DataProcessor nothing is loaded, so a recycled view keeps the avatar of its
        // previous item.
        if (mDataProcessor != null){
            GlideUtils.loadAvatarImg(imageView,mDataProcessor.getAvatar(selectList.get(position)));
        }

    }

    @Override
    public int getItemCount() {
        return selectList.size();
    }


    /**
     * 数据处理接口
     */
    public interface DataProcessor<T>{
        /**
         * Used by removeContact to find entries; getAvatar yields the string handed to GlideUtils
         * for each bound item.
         */
        boolean isEquals(T o1, T o2);

        String getAvatar(T data);
    }

    /**
     * Same fallback as SelectableAdapter: a null oldT never matches anything.
     */
    protected boolean isEquals(T oldT, T newT) {
        if ( mDataProcessor != null) {
            return mDataProcessor.isEquals(oldT, newT);
        } else {
            if (oldT != null)
                return oldT.equals(newT);
            else
                return false;
        }
    }

}
