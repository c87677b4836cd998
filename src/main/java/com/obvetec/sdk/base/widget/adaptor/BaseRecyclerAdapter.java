/*
 * Generic RecyclerView adapter that keeps items in mList, tracks a selection in mSelectItemList,
 * and can frame the items with a head view at position 0 and a footer at the last position. With a
 * head view, adapter positions and list indices differ by one, and onBindViewHolder applies that
 * offset before handing the item to the subclass. Subclasses supply a layout per view type and
 * bind content rows; data and selection changes redraw the whole list with notifyDataSetChanged.
 */
package com.obvetec.sdk.base.widget.adaptor;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Negative so they cannot clash with content types from getContentViewType, which default to
     * 0.
     */
    public int TYPE_HEAD = -1;
    public int TYPE_FOOTER = -2;
    public int TYPE_NORMAL = 0;
    protected View mHeadView, mFooterView;
    protected boolean isHasFooterView, isHasHeadView;
    protected boolean isMultiple;
    private OnAdapterItemClickListener mListener;
    protected List<T> mList;
    protected List<T> mSelectItemList= new ArrayList<>();

    /**
     * Items are copied into a new ArrayList, so later changes to the caller's collection do not
     * show; null gives an empty list.
     */
    public BaseRecyclerAdapter(Collection<T> data) {
        setHasStableIds(false);
        mList = new ArrayList<>();
        if (data != null)
            mList.addAll(data);
    }

    public BaseRecyclerAdapter(Collection<T> data, OnAdapterItemClickListener onItemClickListener) {
        setHasStableIds(false);
        setOnItemClickListener(onItemClickListener);
        mList = new ArrayList<>();
        if (data != null)
            mList.addAll(data);
    }

    public BaseRecyclerAdapter(Collection<T> data, boolean isMultiple) {
        this.isMultiple = isMultiple;
        setHasStableIds(false);
        mList = new ArrayList<>();
        if (data != null)
            mList.addAll(data);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_FOOTER) {
            return new BottomViewHolder(mFooterView);
        } else if (viewType == TYPE_HEAD) {
            return new HeadViewHolder(mHeadView);
        }
        return new SmartViewHolder(this, LayoutInflater.from(parent.getContext()).inflate(getContentViewId(viewType), parent, false), mListener);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (isHasFooterView && position == getItemCount() - 1)
            return;
        if (isHasHeadView && position == 0)
            return;
        int index = isHasHeadView ? position - 1 : position;
        onBindViewHolder((SmartViewHolder) holder, index < mList.size() ? mList.get(index) : null, position);
    }

    protected abstract void onBindViewHolder(SmartViewHolder helper, T item, int position);

    protected abstract int getContentViewId(int viewType);

    /**
     * 设置item点击事件
     */
    public BaseRecyclerAdapter<T> setOnItemClickListener(OnAdapterItemClickListener listener) {
        this.mListener = listener;
        return this;
    }

    /**
     * 移除单个元素
     */
    public BaseRecyclerAdapter<T> remove(T object) {
        mList.remove(object);
        notifyDataSetChanged();
        return this;
    }


    /**
     * 添加单个元素
     */
    public BaseRecyclerAdapter<T> addItem(T object) {
        // Duplicates are found by equals; a new item goes to the front.
        if (mList.contains(object))
            return this;
        else {
            mList.add(0, object);
            notifyDataSetChanged();
        }
        return this;
    }

    /**
     * 添加单个元素 放最后
     */
    public BaseRecyclerAdapter<T> addItemToLast(T object) {
        if (mList.contains(object))
            return this;
        else {
            mList.add(object);
            notifyDataSetChanged();
        }
        return this;
    }

    /**
     * 刷新（与[加载更多]区别：这里不判断数据是否存在，直接覆盖以前的值）
     */
    public BaseRecyclerAdapter<T> refresh(Collection<T> data) {
        mList.clear();
        if (data != null)
            mList.addAll(data);
        notifyDataSetChanged();
        return this;
    }

    /**
     * 替换单个元素
     */
    public void replaceItem(T data) {
        if (data == null)
            return;
        for (int i = 0; i < mList.size(); i++) {
            // Matches by equals and stores the given object, so an equal but updated instance
            // replaces the old one; only the first match changes.
            if (mList.get(i).equals(data)) {
                mList.set(i, data);
                notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * 跟[刷新 refresh] 的区别，这里要判断数据是否已存在，只追加新的
     */
    public BaseRecyclerAdapter<T> loadmore(Collection<T> data) {
        if (data == null || data.isEmpty())
            return this;

        // Swaps in a new list, so a list obtained earlier from getList no longer tracks the
        // adapter.
        mList = appendAbsent(mList, data);
        notifyDataSetChanged();
        return this;
    }

    /**
     * Keeps the old order and appends entries not in oldData. Entries of newData are not checked
     * against each other: old [a, b] with new [b, c, c] gives [a, b, c, c].
     */
    public List<T> appendAbsent(Collection<T> oldData, Collection<T> newData) {
        List<T> result = new ArrayList<>(oldData);
        Set<T> check = new HashSet<>(oldData);
        for (T item : newData) {
            if (!check.contains(item)) {
                result.add(item);
            }
        }
        return result;
    }

    @Override
    public int getItemViewType(int position) {
        if (isHasFooterView && position == getItemCount() - 1) {
            return TYPE_FOOTER;
        }
        if (isHasHeadView && position == 0) {
            return TYPE_HEAD;
        }
        return getContentViewType(position);
    }

    public int getContentViewType(int position) {
        return TYPE_NORMAL;
    }

    public int getViewTypeCount() {
        if (isHasFooterView && isHasHeadView) {
            return 3;
        } else if (!isHasFooterView && !isHasHeadView) {
            return 1;
        } else {
            return 2;
        }
    }

    /**
     * 判断列表是否为空
     */
    public boolean isEmpty() {
        // Counts head and footer, so an adapter with only a head view is not empty.
        return getItemCount() == 0;
    }

    public T getItem(int position) {
        // Indexes mList directly, with no head offset.
        if (position >= 0 && mList.size() > position)
            return mList.get(position);
        return null;
    }

    @Override
    public int getItemCount() {
        if (isHasFooterView && isHasHeadView) {
            return mList.size() + 2;
        } else if (!isHasFooterView && !isHasHeadView) {
            return mList.size();
        } else {
            return mList.size() + 1;
        }
    }

    public List<T> getList() {
        return mList;
    }

    /**
     * 设置选中条目
     */
    public void setSelectItem(int position) {
        // The position is a list index. A selected item is deselected; otherwise single mode
        // clears first. With A selected in single mode, selecting B leaves [B], and selecting B
        // again leaves [].
        T t = mList.get(position);
        if (mSelectItemList.contains(t)) {
            mSelectItemList.remove(t);
        } else {
            if (!isMultiple) {
                mSelectItemList.clear();//单选只能有一个
            }
            mSelectItemList.add(t);
        }
        notifyDataSetChanged();
    }

    public boolean isSelectItem(T t) {
        if (t == null) return false;
        return mSelectItemList.contains(t);
    }

    public List<T> getSelectItemList() {
        return mSelectItemList;
    }

    public boolean isChoiceAll() {
        // Compares sizes only.
        return mSelectItemList.size() == mList.size();
    }

    /**
     * In single mode only the first element of tList is kept; null or empty clears the selection.
     */
    public void setSelectItemList(List<T> tList) {
        mSelectItemList.clear();
        if (tList != null) {
            if (isMultiple) {
                mSelectItemList.addAll(tList);
            } else if (!tList.isEmpty()) {
                mSelectItemList.add(tList.get(0));
            }
        }
        notifyDataSetChanged();
    }

    public boolean isMultiple() {
        return isMultiple;
    }

    public void setMultiple(boolean multiple) {
        // Neither trims the current selection nor redraws.
        isMultiple = multiple;
    }

    public static class HeadViewHolder extends RecyclerView.ViewHolder {

        public HeadViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static class BottomViewHolder extends RecyclerView.ViewHolder {
        public BottomViewHolder(View itemView) {
            super(itemView);
        }
    }

    //<editor-fold desc="Header Footer">
    public void setFooterView(View footerView) {
        this.mFooterView = footerView;
        this.isHasFooterView = true;
        notifyDataSetChanged();
    }

    public void removeFooterView() {
        this.mFooterView = null;
        this.isHasFooterView = false;
        notifyDataSetChanged();
    }

    public void setHeadView(View headView) {
        this.mHeadView = headView;
        this.isHasHeadView = true;
        notifyDataSetChanged();
    }

    public void removeHeadView() {
        this.mHeadView = null;
        this.isHasHeadView = false;
        notifyDataSetChanged();
    }
    //</editor-fold>
}
