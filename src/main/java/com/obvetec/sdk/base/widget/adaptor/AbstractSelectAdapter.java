/*
 * Shows one flat list mixing three kinds of rows: header menu entries kept at the top, Group rows
 * shown as section titles, and data items that subclasses bind. The first menuPos entries of mList
 * are HeaderMenu objects; addHeaderMenu grows that block and refresh replaces only what follows
 * it. The row type comes from each entry's class, and getItemData filters out the rows that are
 * not data.
 */
package com.obvetec.sdk.base.widget.adaptor;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvetec.sdk.base.R;
import com.obvetec.sdk.base.utils.Dimens;

import java.util.Collection;
import java.util.List;

public abstract class AbstractSelectAdapter<T> extends BaseRecyclerAdapter {
    private static final int HEADER = 0;
    private static final int GROUP = 1;
    private static final int ITEM = 2;

    /**
     * Count of HeaderMenu entries at the front of mList, and the index where the next one goes.
     */
    private int menuPos = 0;
    /**
     * Given in dp and converted to pixels at bind time.
     */
    private int groupMarginStart = 18;// dp

    protected abstract int getItemViewId();

    public AbstractSelectAdapter(Collection data) {
        super(data);
    }

    public AbstractSelectAdapter(Collection data, OnAdapterItemClickListener onItemClickListener) {
        super(data, onItemClickListener);
    }

    /**
     * Inserting at menuPos keeps menus in the order added, ahead of all data. The returned menu
     * lets the caller set its unread count; a new count shows once the row is bound again.
     */
    public HeaderMenu addHeaderMenu(int icon, String name, View.OnClickListener clickListener) {
        HeaderMenu headerMenu = new HeaderMenu(icon, name, clickListener);
        mList.add(menuPos, headerMenu);
        notifyItemInserted(menuPos);
        menuPos++;
        return headerMenu;
    }

    protected void updateGroupMarginStart(int dp) {
        this.groupMarginStart = dp;
    }

    @Override
    public BaseRecyclerAdapter refresh(Collection data) {
        // Clears only what follows the header menus, so refreshed data never drops them.
        mList.subList(menuPos, mList.size()).clear();
        if (data != null)
            mList.addAll(data);
        notifyDataSetChanged();
        return this;
    }

    @Override
    protected int getContentViewId(int viewType) {
        if (viewType == HEADER)
            return R.layout.sdk_view_list_item_header_menu;
        else if (viewType == GROUP)
            return R.layout.sdk_view_list_item_select_group;
        return getItemViewId();
    }

    @Override
    protected void onBindViewHolder(SmartViewHolder helper, Object item, int position) {
        // Reads the entry straight from mList, since the list holds menus and groups as well as
        // items.
        Object obj = mList.get(position);
        if (obj instanceof HeaderMenu) {
            HeaderMenu headerMenu = (HeaderMenu) obj;
            ImageView iconView = helper.getView(R.id.sdk_iconView);
            TextView nameTextView = helper.getView(R.id.sdk_nameTextView);
            View divider = helper.getView(R.id.sdk_divider);
            TextView tipTextView = helper.getView(R.id.sdk_iconTipTextView);
            nameTextView.setText(headerMenu.name);
            iconView.setImageResource(headerMenu.icon);
            helper.itemView.setOnClickListener(headerMenu.onClickListener);
            Object nextData = nextData(position);
            // The divider is hidden when a group title follows, so the group row does the
            // separating.
            if (nextData instanceof Group) {
                divider.setVisibility(View.INVISIBLE);
            } else {
                divider.setVisibility(View.VISIBLE);
            }
            if (headerMenu.unreadCount > 0) {
                tipTextView.setVisibility(View.VISIBLE);
                // Counts above 99 show as "99+".
                tipTextView.setText(headerMenu.unreadCount > 99 ? "99+" :
                        String.valueOf(headerMenu.unreadCount));
            } else {
                tipTextView.setVisibility(View.GONE);
            }
        } else if (obj instanceof Group) {
            Group group = (Group) obj;
            TextView nameTextView = helper.getView(R.id.sdk_nameTextView);
            nameTextView.setText(group.key);
            ViewGroup.MarginLayoutParams lp =
                    (ViewGroup.MarginLayoutParams) nameTextView.getLayoutParams();
            lp.setMarginStart(Dimens.dpToPx(groupMarginStart));
            nameTextView.setLayoutParams(lp);
        } else {
            displayItemView(helper, item, position);
        }
    }

    /**
     * Returns null for the last position, so a final header keeps its divider.
     */
    public final Object nextData(int pos) {
        if (mList.size() - 1 == pos)
            return null;
        return mList.get(pos + 1);
    }

    protected abstract void displayItemView(SmartViewHolder helper, Object item, int pos);

    /**
     * Returns null out of range and for menu or group rows; otherwise the entry is cast unchecked
     * to T.
     */
    public final T getItemData(int position) {
        if (position < 0 || position >= mList.size())
            return null;
        Object obj = mList.get(position);
        if (obj instanceof HeaderMenu || obj instanceof Group)
            return null;
        return (T) obj;
    }

    @Override
    public int getItemViewType(int position) {
        Object obj = mList.get(position);
        if (obj instanceof HeaderMenu)
            return HEADER;
        else if (obj instanceof Group)
            return GROUP;
        else
            return ITEM;
    }

    public static class HeaderMenu {
        private final int icon;
        private final String name;
        private final View.OnClickListener onClickListener;
        private int unreadCount = 0;

        public HeaderMenu(int icon, String name, View.OnClickListener onClickListener) {
            this.icon = icon;
            this.name = name;
            this.onClickListener = onClickListener;
        }

        public int getUnreadCount() {
            return unreadCount;
        }

        public void setUnreadCount(final int unreadCount) {
            this.unreadCount = unreadCount;
        }
    }

    public static class Group<T> {
        private final String key;
        private final List<T> dataList;

        public Group(String key, List<T> list) {
            this.key = key;
            this.dataList = list;
        }
    }

}
