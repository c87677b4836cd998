/*
 * Shows a list of items, optionally split into named groups, each row with a checkbox, and keeps
 * two selection lists. The free selection is toggled by tapping rows. The fixed selection is set
 * by the caller and shown checked but dimmed and disabled. Every membership test goes through
 * isEquals, which uses a pluggable DataEquals comparator or falls back to equals. Row binding
 * reads the select-mode flag and both lists; a tap updates the free list through setSelect,
 * enforces the limit and reports to the OnSelectableListener, and after new data is loaded the
 * stored selections are swapped for the matching objects of the new list.
 */
package com.obvetec.sdk.im.module.select.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obvetec.sdk.base.utils.CollectionUtils;
import com.obvetec.sdk.base.utils.GlideUtils;
import com.obvetec.sdk.base.widget.OnIntervalClickListener;
import com.obvetec.sdk.base.widget.adaptor.AbstractSelectAdapter;
import com.obvetec.sdk.base.widget.adaptor.BaseRecyclerAdapter;
import com.obvetec.sdk.base.widget.adaptor.SmartViewHolder;
import com.obvetec.sdk.im.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * @Description: java类作用描述:加选择功能的适配器
 */
public class SelectableAdapter<T> extends AbstractSelectAdapter<T> {

    /**
     * Reason code passed to selectFailed when a tap would push the free selection past mLimit; it
     * shares the value 0 with SELECT_TYPE_NONE, but the two are used in separate places.
     */
    public static final int SELECT_ERROR_EXCEEDS_LIMIT = 0;
    /**
     * 未选择
     */
    public static final int SELECT_TYPE_NONE = 0;
    /**
     * 不可操作的选择
     */
    public static final int SELECT_TYPE_FIX_SELECT = 1;
    /**
     * 选择
     */
    public static final int SELECT_TYPE_SELECT = 2;
    /**
     * Receives row taps and limit failures; when null, both callbacks are skipped.
     */
    private OnSelectableListener<T> selectableListener;
    /**
     * When null, isEquals falls back to equals on its first argument.
     */
    private DataEquals<T> mDataEquals;
    /**
     * 选择个数的最大值
     */
    private int mLimit = Integer.MAX_VALUE;
    /**
     * Read on each bind to show or hide the checkbox; changed through setOpenSelectMode, which
     * rebinds all rows.
     */
    private boolean isSelectMode = false;
    /**
     * Free selection in tap order; only these entries count toward mLimit, the fixed ones do not.
     */
    private final List<T> mSelectList = new ArrayList<>();

    /**
     * Items shown checked but locked; replaced wholesale by updateFixSelect.
     */
    private final List<T> mFixSelectList = new ArrayList<>();
    /**
     * Held only so getViewHolder can look up bound rows; may be null.
     */
    private RecyclerView mRecyclerView;

    /**
     * The limit given here replaces the default maximum; the collection goes straight to the base
     * adapter.
     */
    public SelectableAdapter(RecyclerView mRecyclerView, Collection collection, int limit) {
        super(collection);
        this.mRecyclerView = mRecyclerView;
        mLimit = limit;
    }

    public SelectableAdapter(RecyclerView mRecyclerView, Collection collection) {
        this(mRecyclerView, collection, Integer.MAX_VALUE);
    }

    @Override
    protected int getItemViewId() {
        return R.layout.im_sdk_view_select_list_item_contact;
    }

    @Override
    protected void displayItemView(SmartViewHolder holder, Object model, int position) {
        // Checkbox visibility is reset on every bind because a recycled holder may carry the state
        // of another row or mode.
        setSelectVisible(holder, isSelectMode);
        T data = (T) model;
        updateCheckStatus(data, holder);
        holder.itemView.setOnClickListener(new OnIntervalClickListener() {
            @Override
            public void doClick(View v) {
                // Position is read at tap time rather than captured at bind, since rows can move
                // after binding; a holder being removed reports NO_POSITION and the tap is
                // ignored.
                int adapterPosition = holder.getAdapterPosition();
                if (adapterPosition == RecyclerView.NO_POSITION) return;
                T data = (T) mList.get(adapterPosition);
                if (data != null) {
                    // isSelect holds the state before the tap, so the !isSelect passed to
                    // onItemClick is the new state.
                    boolean isSelect = isSelect(data);
                    if (isSelect) {
                        // 取消选择
                        setSelect(data, false, adapterPosition);
                    } else {
                        // Only the free count is compared: with mLimit 3, two fixed and three free
                        // items selected, a fourth free tap fails although the total is five.
                        // Deselecting is never blocked, and on failure onItemClick is not called.
                        if (getSelectCount() >= mLimit) {
                            if (selectableListener != null)
                                selectableListener.selectFailed(SELECT_ERROR_EXCEEDS_LIMIT);
                            return;
                        }

                        // 设置选择
                        setSelect(data, true, adapterPosition);
                    }
                    if (selectableListener != null)
                        selectableListener.onItemClick(data, adapterPosition, !isSelect);
                }


            }
        });
    }

    /**
     * Drops the first matching entry from the free selection before delegating, so a removed item
     * no longer counts toward the limit; the fixed list is untouched.
     */
    @Override
    public BaseRecyclerAdapter remove(Object o) {
        int realPosition=-1;
        for (int i = 0; i<mSelectList.size();i++){
            T t = mSelectList.get(i);
            if (isEquals((T) o,t)){
                realPosition = i;
                break;
            }
        }
        if (realPosition != -1)
            mSelectList.remove(realPosition);
        return super.remove(o);
    }


    /**
     * Flattens the map into one list: each group for which isNotEmpty holds contributes a Group
     * header built from its key, followed by its members, in the map's iteration order. Other
     * groups are left out, header included. Example: {"A":[a1,a2],"B":[]} gives [Group(A), a1,
     * a2].
     */
    public void refresh(Map<String, List<T>> data) {
        List list = new ArrayList();
        for (Map.Entry<String, List<T>> groupEntity : data.entrySet()) {
            List<T> members = groupEntity.getValue();
            if (CollectionUtils.isNotEmpty(members)) {
                list.add(new Group(groupEntity.getKey(), members));
                list.addAll(members);
            }
        }
        refresh(list);
    }

    /**
     * Once the base list is replaced, stored selections are swapped for their equal counterparts
     * in the new data, so getSelectList and getTotalSelectList return the objects now in the list.
     */
    @Override
    public BaseRecyclerAdapter refresh(Collection collection) {
        super.refresh(collection);

        updateSelectList();
        return this;
    }



    public int getLimit() {
        return mLimit;
    }

    public void setLimit(int mLimit) {
        this.mLimit = mLimit;
    }

    /**
     * 通过原始的下标拿到对应的ViewHolder
     * @param realPosition 原始的下标
     */
    private SmartViewHolder getViewHolder(int realPosition){
        // Returns null when there is no RecyclerView, the position is negative, or no
        // SmartViewHolder is currently bound at that position, such as for an off-screen row.
        if (mRecyclerView == null) return null;
        if (realPosition < 0) return null;
        RecyclerView.ViewHolder viewHolder = mRecyclerView.findViewHolderForAdapterPosition(realPosition);
        if (!(viewHolder instanceof SmartViewHolder)) return null;
        return (SmartViewHolder) viewHolder;
    }

    /**
     * 找到数据对应的原始下标
     */
    public int findDataRealPosition(T data){
        // Linear scan over the whole list, group headers included, returning the first index that
        // isEquals matches, or -1.
        for (int i = 0;i< mList.size();i++){
            T t = (T) mList.get(i);
            try {
                // An exception thrown by the comparison is swallowed, and that index simply counts
                // as no match.
                if(isEquals(t,data)){
                    return i;
                }
            }catch (Exception e){

            }

        }
        return -1;
    }

    public void setOpenSelectMode(boolean open) {
        isSelectMode = open;
        // The value passed to updateGroupMarginStart is 11 with select mode on and 18 with it off;
        // the full rebind that follows updates every visible checkbox.
        updateGroupMarginStart(isSelectMode?11: 18);
        notifyDataSetChanged();
    }

    public void setCheckboxSelect(SmartViewHolder holder, int selectType) {
        ImageView checkbox = holder.getView(R.id.checkbox);
        switch (selectType) {
            // The default branch also covers SELECT_TYPE_NONE and any unknown value, so those rows
            // render unchecked and enabled.
            default:
                checkbox.setSelected(false);
                checkbox.setAlpha(1f);
                holder.itemView.setEnabled(true);
                break;
            case SELECT_TYPE_FIX_SELECT:
                checkbox.setSelected(true);
                checkbox.setAlpha(0.3f);
                // A disabled item view does not run its click listener, so fixed rows cannot be
                // toggled by tapping.
                holder.itemView.setEnabled(false);
                break;
            case SELECT_TYPE_SELECT:
                checkbox.setSelected(true);
                checkbox.setAlpha(1f);
                holder.itemView.setEnabled(true);
                break;
        }
    }


    public void setSelectVisible(SmartViewHolder holder, boolean isVisible) {
        ImageView checkbox = holder.getView(R.id.checkbox);
        checkbox.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    public void setShowDivider(SmartViewHolder holder, boolean isShow) {
        View divider = holder.getView(R.id.divider);
        divider.setVisibility(isShow ? View.VISIBLE : View.INVISIBLE);
    }

    public void setShowContentText(SmartViewHolder holder, boolean isShow) {
        TextView contentTextView = holder.getView(R.id.contentTextView);
        contentTextView.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    public void setNameText(SmartViewHolder holder, String name) {
        TextView contentTextView = holder.getView(R.id.nameTextView);
        contentTextView.setText(name);
    }

    public void setContentText(SmartViewHolder holder, String name) {
        TextView contentTextView = holder.getView(R.id.contentTextView);
        contentTextView.setText(name);
    }

    public void loadAvatar(SmartViewHolder holder, String avatar) {
        ImageView iconView = holder.getView(R.id.sdk_iconView);
        GlideUtils.loadAvatarImg(iconView, avatar);
    }

    /**
     * Each stored entry is looked up in the new list and replaced by the object found there;
     * entries for which getItemData returns null are kept as they were.
     */
    private void updateSelectList() {
        for (int i = 0;i<mSelectList.size();i++){
            T selectData = mSelectList.get(i);
            int realPosition = findDataRealPosition(selectData);
            T itemData = getItemData(realPosition);
            if (itemData!=null){
                mSelectList.set(i,itemData);
            }
        }
        for (int i = 0;i<mFixSelectList.size();i++){
            T fixSelectData = mFixSelectList.get(i);
            int realPosition = findDataRealPosition(fixSelectData);
            T itemData = getItemData(realPosition);
            if (itemData!=null){
                mFixSelectList.set(i,itemData);
            }
        }
    }


    private void updateCheckStatus(T data, SmartViewHolder viewHolder) {
        // The free selection is checked first, so an item present in both lists is drawn as freely
        // selected and stays tappable.
        if (isSelect(data)) {
            setCheckboxSelect(viewHolder, SELECT_TYPE_SELECT);
        } else if (isFixSelect(data)) {
            setCheckboxSelect(viewHolder, SELECT_TYPE_FIX_SELECT);
        } else {
            setCheckboxSelect(viewHolder, SELECT_TYPE_NONE);
        }
    }


    /**
     * The first argument decides the fallback: a null oldT never equals anything, not even another
     * null.
     */
    protected boolean isEquals(T oldT, T newT) {
        if (mDataEquals != null) {
            return mDataEquals.isEquals(oldT, newT);
        } else {
            if (oldT != null)
                return oldT.equals(newT);
            else
                return false;
        }
    }

    public boolean isFixSelect(T data) {
        for (T t : mFixSelectList) {
            if (isEquals(data, t)) {
                return true;
            }
        }
        return false;
    }

    public boolean isSelect(T data) {
        for (T t : mSelectList) {
            if (isEquals(data, t)) {
                return true;
            }
        }
        return false;
    }

    public List<T> getSelectList() {

        // Returns a copy, so callers can change the result without touching the adapter's
        // selection.
        return new ArrayList<>(mSelectList);
    }

    /**
     * 所有已选择的人
     */
    public List<T> getTotalSelectList(){
        // Fixed items come first, then free ones in tap order; an item in both lists appears twice
        // here and is counted twice by getTotalSelectCount.
        List<T> list = new ArrayList<>();
        list.addAll(mFixSelectList);
        list.addAll(mSelectList);
        return list;
    }

    /**
     * 获取自由选择的个数
     */
    public int getSelectCount() {
        return mSelectList.size();
    }

    /**
     * 已选择的总个数（包括固定的和自由选择的）
     */
    public int getTotalSelectCount(){
        return mSelectList.size()+mFixSelectList.size();
    }

    /**
     * 更新固定被选中的人
     */
    public void updateFixSelect(List<T> list){
        // A null list clears the fixed selection; the full rebind redraws every checkbox for the
        // new set.
        mFixSelectList.clear();
        if (list!=null){
            mFixSelectList.addAll(list);
        }
        notifyDataSetChanged();
    }

    /**
     * Adds or removes data in the free selection without checking mLimit, which only the row tap
     * enforces. Adding an already selected item or removing an absent one changes nothing, yet the
     * row at realPosition is still notified with payload 0 so its checkbox is redrawn.
     */
    public void setSelect(T data, boolean select,int realPosition) {
        int findPosition = -1;
        for (int i = 0; i<mSelectList.size();i++){
            T t = mSelectList.get(i);
            if (isEquals(data,t)){
                findPosition = i;
                break;
            }
        }
        if (select){
            // 设为选择
            if (findPosition == -1){
                // 未被选择
                mSelectList.add(data);
            }
        }else{
            // 设为未选择
            if (findPosition != -1 ){
                // 已被选择
                mSelectList.remove(findPosition);

            }
        }
        notifyItemChanged(realPosition,0);
    }

    public void setSelectableListener(SelectableAdapter.OnSelectableListener<T> selectableListener) {
        this.selectableListener = selectableListener;
    }

    /**
     * Rebinds all rows because checkbox states depend on the comparator.
     */
    public void setDataEquals(DataEquals<T> dataEquals) {
        this.mDataEquals = dataEquals;
        notifyDataSetChanged();
    }

    /**
     * Lets callers match items by something other than equals; arguments are passed through
     * without null checks.
     */
    public interface DataEquals<T> {
        boolean isEquals(T o1, T o2);
    }

    public interface OnSelectableListener<T> {


        void onItemClick(T data, int position, boolean isSelect);

        /**
         * In this adapter the only reason sent is SELECT_ERROR_EXCEEDS_LIMIT.
         */
        void selectFailed(int reason);
    }
}
