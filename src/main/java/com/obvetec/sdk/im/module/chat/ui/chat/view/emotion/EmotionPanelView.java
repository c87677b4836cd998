/*
 * Builds a chat emotion panel: a horizontal strip of tabs above a ViewPager, with one page for
 * each tab. Tab 0 is always the built-in emoji page. Tabs from 1 up are rebuilt from the groups of
 * a StickerAdapter, so pager position p shows group p - 1. Choosing a tab moves the pager, and
 * swiping the pager moves the tab highlight; both read the one tab list owned by the tab adapter.
 * Clicks inside any page go to a single OnEventListener, and the IPanelView methods expose the
 * trigger id and toggle flag read from XML.
 */
package com.obvetec.sdk.im.module.chat.ui.chat.view.emotion;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;
import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.effective.android.panel.view.panel.IPanelView;
import com.obvetec.sdk.base.utils.Dimens;
import com.obvetec.sdk.base.widget.OnIntervalClickListener;
import com.obvetec.sdk.im.R;
import com.obvetec.sdk.im.module.chat.ui.chat.emoji.EmojiEntity;

import java.util.ArrayList;
import java.util.List;

public class EmotionPanelView extends LinearLayoutCompat
        implements IPanelView {

    /**
     * Id of the view bound as this panel's trigger. The constructor replaces this initial 0 with
     * -1 when the cus_panel_trigger attribute is absent, and assertView rejects -1.
     */
    @IdRes
    private int triggerViewId = 0;
    /**
     * Returned by isTriggerViewCanToggle; stays true unless the cus_panel_toggle attribute sets it
     * to false.
     */
    private boolean isToggle = true;
    private final ViewPager panelContainer;
    private final ContainerPagerAdapter mPanelContainerAdapter;
    private final RecyclerView tabListView;
    private final TabAdapter tabAdapter;
    /**
     * Read each time a page event fires; while it is null, events are dropped.
     */
    private OnEventListener mOnEventListener;

    public EmotionPanelView(final Context context) {
        this(context, null);
    }

    public EmotionPanelView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EmotionPanelView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, 0);
        setOrientation(VERTICAL);
        // Inflation must come first, because both findViewById calls below look up children of
        // this layout.
        inflate(context, R.layout.im_sdk_view_emotion_panel, this);

        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.CusPanelView, defStyleAttr, 0);
        triggerViewId = array.getResourceId(R.styleable.CusPanelView_cus_panel_trigger, -1);
        isToggle = array.getBoolean(R.styleable.CusPanelView_cus_panel_toggle, isToggle);
        array.recycle();

        tabListView = findViewById(R.id.tabListView);
        tabListView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
        // Tab spacing, with 5dp as paddingH and 3dp as interval: the first tab gets 5 on the left
        // and 3 on the right, middle tabs get 3 on the right, and the last tab gets 5 on the
        // right. A lone tab counts as the first, so it ends with 3 rather than 5.
        tabListView.addItemDecoration(new RecyclerView.ItemDecoration() {
            private final int paddingH = Dimens.dpToPx(context, 5.0F);
            private final int interval = Dimens.dpToPx(context, 3.0F);

            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                final int childAdapterPosition = parent.getChildAdapterPosition(view);
                if (childAdapterPosition == 0) {
                    outRect.left = paddingH;
                    outRect.right = interval;
                } else if (childAdapterPosition == tabAdapter.getItemCount() - 1) {
                    outRect.left = 0;
                    outRect.right = paddingH;
                } else {
                    outRect.left = 0;
                    outRect.right = interval;
                }
            }
        });
        tabAdapter = new TabAdapter();
        // The emoji tab is added once, here. notifyDataSetChanged never removes index 0, so
        // sticker tabs always start at 1.
        tabAdapter.tabList.add(new TabItem(R.drawable.im_sdk_ic_emoji, null, TabItem.TYPE_EMOJI));
        tabListView.setAdapter(tabAdapter);

        mPanelContainerAdapter = new ContainerPagerAdapter();
        panelContainer = findViewById(R.id.panelContainer);
        panelContainer.setAdapter(mPanelContainerAdapter);
        // Keeps the tab highlight in step when the user swipes between pages.
        panelContainer.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                tabAdapter.setSelectIndex(position);
            }
        });
        // Up to 5 pages on each side of the current one stay instantiated, so moving among nearby
        // tabs does not rebuild their grids.
        panelContainer.setOffscreenPageLimit(5);

        // Starts with the emoji tab highlighted and its page shown.
        setSelectTab(0);
    }

    public void setOnEventListener(OnEventListener listener) {
        this.mOnEventListener = listener;
    }

    private StickerAdapter<?, ?> adapter;

    /**
     * Links the adapter back to this view so its notifySetChanged can reach here, then rebuilds
     * the tabs. Passing null leaves only the emoji tab.
     */
    public void setStickerAdapter(StickerAdapter<?, ?> adapter) {
        this.adapter = adapter;
        if (adapter != null) {
            adapter.setView(this);
        }
        notifyDataSetChanged();
    }

    @SuppressLint("NotifyDataSetChanged")
    void notifyDataSetChanged() {
        if (tabAdapter.tabList.size() > 1) {
            tabAdapter.tabList.subList(1, tabAdapter.tabList.size()).clear();
        }
        if (adapter != null) {
            int size = adapter.getGroupSize();
            for (int i = 0; i < size; i++) {
                StickerTabItem emotionTabItem = new StickerTabItem(adapter.getGroup(i));

                tabAdapter.tabList.add(emotionTabItem);
            }
        }
        tabAdapter.notifyDataSetChanged();

        // The pager adapter reports POSITION_NONE for every page, so this destroys and re-creates
        // every page against the new tab list.
        mPanelContainerAdapter.notifyDataSetChanged();
    }

    @SuppressLint("NotifyDataSetChanged")
    private void setSelectTab(int index) {
        tabAdapter.setSelectIndex(index);
        panelContainer.setCurrentItem(index, false);
    }

    private int getTabCount() {
        return tabAdapter.tabList.size();
    }

    private TabItem getTabItem(int index){
        return tabAdapter.tabList.get(index);
    }

    @IdRes
    @Override
    public int getBindingTriggerViewId() {
        return triggerViewId;
    }

    @Override
    public boolean isShowing() {
        // Counts as showing only when this view and its ancestors are visible and it still has a
        // parent.
        return this.isShown() && this.getParent() != null;
    }

    @Override
    public boolean isTriggerViewCanToggle() {
        return isToggle;
    }

    @Override
    public void assertView() {
        // -1 is the fallback getResourceId returned because the trigger attribute was not given.
        if (triggerViewId == -1) {
            throw new RuntimeException("PanelView -- you must set 'panel_layout' and panel_trigger by Integer id");
        }
    }

    /**
     * The tab list here is also read by the pager adapter for its page count and page types, so
     * the two adapters are notified together in notifyDataSetChanged.
     */
    private class TabAdapter extends RecyclerView.Adapter<TabHolder> {

        private final List<TabItem> tabList = new ArrayList<>();
        /**
         * -1 means no tab is highlighted; the constructor's setSelectTab(0) sets the first real
         * index.
         */
        private int mSelectIndex = -1;

        @SuppressLint("NotifyDataSetChanged")
        private void setSelectIndex(int index) {
            // Rebinds only the old and new tabs. For example, selecting 2 while 0 is highlighted
            // refreshes positions 0 and 2; a -1 on either side is skipped.
            int temp = mSelectIndex;
            mSelectIndex = index;

            if ((temp != -1)) {
                notifyItemChanged(temp);
            }

            if ((mSelectIndex != -1)) {
                notifyItemChanged(mSelectIndex);
            }
        }

        @Override
        public TabHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            TabHolder tabHolder = new TabHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.im_sdk_item_emotion_tab, parent, false));
            tabHolder.itemView.setOnClickListener(new OnIntervalClickListener() {

                @Override
                public void doClick(View view) {
                    // Uses the holder's current position, so a tab still maps to its page after
                    // the list is rebuilt.
                    setSelectTab(tabHolder.getAdapterPosition());
                }
            });
            return tabHolder;
        }

        @Override
        public void onBindViewHolder(@NonNull TabHolder holder, int position) {
            TabItem item = tabList.get(position);
            // A drawable resource takes priority. A sticker group returning -1 from
            // getGroupIconRes is shown from getGroupIcon through Glide instead.
            if (item.getIconRes() != -1) {
                holder.iconView.setImageResource(item.getIconRes());
            } else {
                Glide.with(holder.iconView).load(item.getIcon()).into(holder.iconView);
            }
            // The selected state follows mSelectIndex, so each rebind also clears it on the tab
            // that was highlighted before.
            holder.itemView.setSelected(mSelectIndex == position);
        }

        @Override
        public int getItemCount() {
            return tabList.size();
        }
    }

    /**
     * Holds an icon and a type; the type decides which kind of page the pager builds for the tab.
     */
    static class TabItem {

        public static final int TYPE_EMOJI = 1;
        public static final int TYPE_STICKER = 2;

        int iconRes;
        Uri icon;
        private int type;

        public TabItem(){

        }

        public TabItem(@DrawableRes int iconRes, Uri icon, int type) {
            this.iconRes = iconRes;
            this.icon = icon;
            this.type = type;
        }

        public int getIconRes() {
            return iconRes;
        }

        public Uri getIcon() {
            return icon;
        }

        public int getType() {
            return type;
        }
    }

    //贴图TAB
    static class StickerTabItem extends TabItem {
        private final StickerGroupModel<?> stickerGroup;

        /**
         * Relies on the no-argument TabItem constructor and overrides every getter, so the
         * inherited fields stay unset and all values are read live from the group.
         */
        public StickerTabItem(final StickerGroupModel<?> group) {
            this.stickerGroup = group;
        }

        @Override
        public int getIconRes() {
            return stickerGroup.getGroupIconRes();
        }

        @Override
        public Uri getIcon() {
            return stickerGroup.getGroupIcon();
        }

        @Override
        public int getType() {
            return TYPE_STICKER;
        }
    }

    static class TabHolder extends RecyclerView.ViewHolder {

        private final ImageView iconView;

        public TabHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.sdk_iconView);
        }
    }

    //容器ViewPage 适配器
    private class ContainerPagerAdapter extends PagerAdapter {
        /**
         * One page per tab, read from the shared tab list.
         */
        @Override
        public int getCount() {
            return getTabCount();
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        /**
         * Maps a pager position to a sticker group index: position 1 is group 0, because position
         * 0 is the emoji page.
         */
        private int getStickerTabIndex(int position){
            return position - 1;
        }

        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // Builds the page for the tab's type and adds it to the container here. The returned
            // view is the key that isViewFromObject compares against.
            int type = getTabItem(position).getType();
            switch (type) {

                case TabItem.TYPE_EMOJI: {
                    EmojiPanelLayout emojiPanelLayout = new EmojiPanelLayout(container.getContext());

                    // The listener field is read when an event fires, not when the page is built,
                    // so a listener set later still receives events.
                    emojiPanelLayout.setOnEventListener(new EmojiPanelLayout.OnEventListener() {
                        @Override
                        public void onEmojiItemClick(EmojiEntity entity) {
                            if (mOnEventListener != null) {
                                mOnEventListener.onEmojiItemClick(entity);
                            }
                        }

                        @Override
                        public void onDeleteClick() {
                            if (mOnEventListener != null) {
                                mOnEventListener.onDeleteClick();
                            }
                        }
                    });
                    // The height copies the pager's own layout-params height value, so every page
                    // follows whatever height the layout gave the pager.
                    emojiPanelLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, container.getLayoutParams().height));
                    container.addView(emojiPanelLayout);
                    return emojiPanelLayout;
                }
                case TabItem.TYPE_STICKER: {
                    StickerPanelLayout stickerPanelLayout = new StickerPanelLayout(container.getContext());
                    stickerPanelLayout.setOnEventListener(new StickerPanelLayout.OnEventListener() {
                        @Override
                        public void onStickerAddClick() {
                            if (mOnEventListener != null) {
                                mOnEventListener.onStickerAddClick();
                            }
                        }

                        @Override
                        public void onStickerItemClick(int groupIndex, int stickerIndex) {
                            if (mOnEventListener != null) {
                                mOnEventListener.onStickerItemClick(groupIndex, stickerIndex);
                            }
                        }

                        @Override
                        public void onStickerLongClick(int groupIndex, int stickerIndex) {
                            if (mOnEventListener != null) {
                                mOnEventListener.onStickerLongItemClick(groupIndex, stickerIndex);
                            }
                        }

                    });
                    stickerPanelLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, container.getLayoutParams().height));
                    // The data source and group index are both set before addView, because the
                    // grid's item count depends on them and these setters do not notify its
                    // adapter. For example, position 3 shows group 2.
                    stickerPanelLayout.setAdapter(adapter);
                    stickerPanelLayout.setGroupIndex(getStickerTabIndex(position));
                    container.addView(stickerPanelLayout);
                    return stickerPanelLayout;
                }


                // Any other type falls back to the base PagerAdapter implementation.
                default:
                    break;
            }

            return super.instantiateItem(container, position);
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // Reporting every page as gone makes each notifyDataSetChanged rebuild all pages, so
            // no page keeps a stale group index after the groups change.
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }
    }


    /**
     * Receives emoji and sticker events from every page. Sticker indexes are group and child
     * positions in the StickerAdapter, with the add cell already excluded.
     */
    public interface OnEventListener {
        void onDeleteClick();

        void onEmojiItemClick(EmojiEntity entity);

        void onStickerAddClick();

        void onStickerItemClick(int groupIndex, int stickerIndex);

        void onStickerLongItemClick(int groupIndex, int stickerIndex);
    }
}
