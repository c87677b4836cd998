package com.obvetec.sdk.im.common.widget.zzbox;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obvetec.sdk.base.widget.OnIntervalClickListener;
import com.obvetec.sdk.im.R;
import com.obvetec.sdk.im.common.widget.VideoPlayView;
import com.obvetec.sdk.im.common.widget.voiceview.IVoiceMediaPlayImp;
import com.obvetec.sdk.im.common.widget.voiceview.MediaUtil;
import com.obvetec.sdk.im.common.widget.voiceview.VoicePlayView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Grid of the resources attached to a task: pictures, or one voice, or one video, followed by the
 * add buttons that are switched on. Pictures and the video are square cells that open the preview
 * screen when tapped; a voice is a player bar across the whole row. With openUploadAble(true) the
 * add buttons and delete marks go through a DefaultResourceClickListener, which picks, uploads and
 * inserts the files.
 */
public class ZzResourceBox extends RecyclerView {

    private static final int THEME_GREEN_TYPE = 1;
    private static final int DEFAULT_MAX_COUNT = 9;
    private static final int DEFAULT_ONE_LINE_COUNT = 3;
    private static final int DEFAULT_MAX_SECOND = 60;

    private static final int VIEW_ICON = 1;
    private static final int VIEW_VOICE = 2;
    private static final int VIEW_VIDEO = 3;
    private static final int VIEW_ADD_ICON = 4;
    private static final int VIEW_ADD_VOICE = 5;
    private static final int VIEW_ADD_VIDEO = 6;

    /**
     * Keys of the Bundle handed to OnResourceClickListener.
     */
    private static final String ARG_TYPE = "type";
    private static final String ARG_STR = "strArg";

    /**
     * Reads media durations off the main thread.
     */
    private static final ExecutorService DURATION_EXECUTOR = Executors.newSingleThreadExecutor();

    public enum ZzResourceBoxType {
        EMPTY, ICON_TYPE, VOICE_TYPE, VIDEO_TYPE
    }

    /**
     * Which kinds the box's add buttons offer: all three (one kind at a time), or only one.
     */
    public enum ZzResourceAddMode {
        ALL_ADD, SINGLE_ICON_ADD, SINGLE_VOICE_ADD, SINGLE_VIDEO_ADD
    }

    public interface OnChangeListener {
        /**
         * A resource was inserted or removed.
         */
        void onChange();
    }

    public interface OnResourceClickListener {
        void onAddIcon();

        void onAddVoice();

        void onAddVideo();

        void onResourceClick(int index, String path, Bundle args);

        void onResourceLongPress(int index, String path, Bundle args);

        void onDeleteClick(int index, String url, Bundle args);
    }

    public static class IconBean {
        private final String url;

        public IconBean(String url) {
            this.url = url;
        }
    }

    public static class VoiceBean {
        private final String url;

        public VoiceBean(String url) {
            this.url = url;
        }
    }

    public static class VideoBean {
        private final String url;

        public VideoBean(String url) {
            this.url = url;
        }
    }

    /**
     * One resource: the url it is shown and previewed from, and the string given back to the
     * server for it.
     */
    private static final class Item {
        final ZzResourceBoxType type;
        final String url;
        final String strArg;
        int duration = -1;

        Item(ZzResourceBoxType type, String value) {
            this.type = type;
            this.strArg = value;
            this.url = value.trim();
        }
    }

    private final List<Item> items = new ArrayList<>();
    private final List<OnChangeListener> onChangeListeners = new ArrayList<>();
    private final Adapter adapter = new Adapter();
    private final Map<String, IVoiceMediaPlayImp> voiceControls = new HashMap<>();
    private OnResourceClickListener onResourceClickListener;
    private final ZzResourceAddMode addMode;
    private boolean themeGreen;
    private boolean addIconable;
    private boolean addVoiceable;
    private boolean addVideoable;
    private boolean deletable = true;
    private boolean previewable = true;
    private int maxCount;
    private int oneLineCount;
    private int voiceMaxSecond;
    private int videoMaxSecond;
    private int spacing;

    public ZzResourceBox(@NonNull Context context) {
        this(context, null);
    }

    public ZzResourceBox(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ZzResourceBox(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ZzResourceBox, defStyle, 0);
        themeGreen = ta.getInteger(R.styleable.ZzResourceBox_theme_type, 0) == THEME_GREEN_TYPE;
        int mode = ta.getInt(R.styleable.ZzResourceBox_zz_add_mode, 0);
        ZzResourceAddMode[] modes = ZzResourceAddMode.values();
        addMode = mode >= 0 && mode < modes.length ? modes[mode] : ZzResourceAddMode.ALL_ADD;
        maxCount = ta.getInt(R.styleable.ZzResourceBox_zz_max_count, DEFAULT_MAX_COUNT);
        oneLineCount = Math.max(1, ta.getInt(R.styleable.ZzResourceBox_zz_one_line_count, DEFAULT_ONE_LINE_COUNT));
        voiceMaxSecond = ta.getInt(R.styleable.ZzResourceBox_zz_voice_max_second, DEFAULT_MAX_SECOND);
        videoMaxSecond = ta.getInt(R.styleable.ZzResourceBox_zz_video_max_second, DEFAULT_MAX_SECOND);
        ta.recycle();

        setNestedScrollingEnabled(false);
        setLayoutManager(new GridLayoutManager(context, oneLineCount));
        addItemDecoration(new ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull State state) {
                int half = spacing / 2;
                outRect.set(half, half, spacing - half, spacing - half);
            }
        });
        setAdapter(adapter);
    }

    /**
     * Voice rows span the whole width of any grid the box is given.
     */
    @Override
    public void setLayoutManager(@Nullable LayoutManager layout) {
        if (layout instanceof GridLayoutManager) {
            final GridLayoutManager grid = (GridLayoutManager) layout;
            grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return adapter.getItemViewType(position) == VIEW_VOICE ? grid.getSpanCount() : 1;
                }
            });
        }
        super.setLayoutManager(layout);
    }

    // ------------------------------------------------------------------ configuration

    /**
     * true: the green (parent-child) theme of the voice player.
     */
    public ZzResourceBox setThemeType(boolean green) {
        themeGreen = green;
        refresh();
        return this;
    }

    /**
     * Turns uploading on: add buttons may show, and adding or deleting goes through a
     * DefaultResourceClickListener for this box.
     */
    public ZzResourceBox openUploadAble(boolean uploadable) {
        onResourceClickListener = uploadable ? new DefaultResourceClickListener(this) : null;
        refresh();
        return this;
    }

    public ZzResourceBox setAddIconable(boolean addIconable) {
        this.addIconable = addIconable;
        refresh();
        return this;
    }

    public ZzResourceBox setAddVoiceable(boolean addVoiceable) {
        this.addVoiceable = addVoiceable;
        refresh();
        return this;
    }

    public ZzResourceBox setAddVideoable(boolean addVideoable) {
        this.addVideoable = addVideoable;
        refresh();
        return this;
    }

    /**
     * Whether resources show a delete mark.
     */
    public ZzResourceBox setDeletable(boolean deletable) {
        this.deletable = deletable;
        refresh();
        return this;
    }

    /**
     * @param previewable whether a tap on a picture or video opens the preview screen
     */
    public ZzResourceBox setDeletable(boolean deletable, boolean previewable) {
        this.previewable = previewable;
        return setDeletable(deletable);
    }

    public ZzResourceBox setOneLineCount(int oneLineCount) {
        this.oneLineCount = Math.max(1, oneLineCount);
        LayoutManager layout = getLayoutManager();
        if (layout instanceof GridLayoutManager) {
            ((GridLayoutManager) layout).setSpanCount(this.oneLineCount);
        } else {
            setLayoutManager(new GridLayoutManager(getContext(), this.oneLineCount));
        }
        return this;
    }

    /**
     * The gap between cells, in px.
     */
    public ZzResourceBox setPadding(int spacing) {
        this.spacing = Math.max(0, spacing);
        invalidateItemDecorations();
        return this;
    }

    public ZzResourceBox setVoiceMaxSecond(int voiceMaxSecond) {
        this.voiceMaxSecond = voiceMaxSecond;
        return this;
    }

    public void addOnChangeListener(OnChangeListener listener) {
        if (listener != null && !onChangeListeners.contains(listener)) {
            onChangeListeners.add(listener);
        }
    }

    // ------------------------------------------------------------------ state

    public ZzResourceAddMode getAddMode() {
        return addMode;
    }

    public int getMaxCount() {
        return maxCount;
    }

    public int getVoiceMaxSecond() {
        return voiceMaxSecond;
    }

    public int getVideoMaxSecond() {
        return videoMaxSecond;
    }

    public int getIconAmount() {
        return count(ZzResourceBoxType.ICON_TYPE);
    }

    public int getVoiceAmount() {
        return count(ZzResourceBoxType.VOICE_TYPE);
    }

    public int getVideoAmount() {
        return count(ZzResourceBoxType.VIDEO_TYPE);
    }

    /**
     * The kind of resource the box holds, EMPTY when it holds none.
     */
    public ZzResourceBoxType getResourceShowType() {
        return items.isEmpty() ? ZzResourceBoxType.EMPTY : items.get(0).type;
    }

    /**
     * The urls of all resources joined by separator, for showing them again.
     */
    public String concatAllUrls(String separator) {
        StringBuilder sb = new StringBuilder();
        for (Item item : items) {
            if (sb.length() > 0) {
                sb.append(separator);
            }
            sb.append(item.url);
        }
        return sb.toString();
    }

    /**
     * The strings of all resources joined by separator, as the server takes them.
     */
    public String concatAllStrArgs(String separator) {
        StringBuilder sb = new StringBuilder();
        for (Item item : items) {
            if (sb.length() > 0) {
                sb.append(separator);
            }
            sb.append(item.strArg);
        }
        return sb.toString();
    }

    // ------------------------------------------------------------------ content

    /**
     * Adds the resources in data, split at separator (an empty separator adds data as one).
     * Empty parts are skipped.
     */
    public ZzResourceBox insertData(String data, String separator, ZzResourceBoxType type) {
        if (TextUtils.isEmpty(data) || type == null || type == ZzResourceBoxType.EMPTY) {
            return this;
        }
        String[] parts = TextUtils.isEmpty(separator)
                ? new String[]{data} : TextUtils.split(data, java.util.regex.Pattern.quote(separator));
        boolean changed = false;
        for (String part : parts) {
            if (!TextUtils.isEmpty(part) && !TextUtils.isEmpty(part.trim())) {
                items.add(new Item(type, part));
                changed = true;
            }
        }
        if (changed) {
            onContentChanged();
        }
        return this;
    }

    public ZzResourceBox insertIcon(IconBean bean) {
        return insertItem(ZzResourceBoxType.ICON_TYPE, bean == null ? null : bean.url);
    }

    public ZzResourceBox insertVoice(VoiceBean bean) {
        return insertItem(ZzResourceBoxType.VOICE_TYPE, bean == null ? null : bean.url);
    }

    public ZzResourceBox insertVideo(VideoBean bean) {
        return insertItem(ZzResourceBoxType.VIDEO_TYPE, bean == null ? null : bean.url);
    }

    private ZzResourceBox insertItem(ZzResourceBoxType type, String url) {
        if (url == null) {
            return this;
        }
        items.add(new Item(type, url));
        onContentChanged();
        return this;
    }

    public void removeAtIndex(int index) {
        if (index < 0 || index >= items.size()) {
            return;
        }
        Item removed = items.remove(index);
        IVoiceMediaPlayImp control = voiceControls.remove(removed.url);
        if (control != null) {
            control.pause();
        }
        onContentChanged();
    }

    public void clear() {
        if (items.isEmpty()) {
            return;
        }
        for (IVoiceMediaPlayImp control : voiceControls.values()) {
            control.pause();
        }
        voiceControls.clear();
        items.clear();
        onContentChanged();
    }

    private void onContentChanged() {
        refresh();
        for (OnChangeListener listener : new ArrayList<>(onChangeListeners)) {
            listener.onChange();
        }
    }

    private void refresh() {
        adapter.rebuild();
    }

    private int count(ZzResourceBoxType type) {
        int count = 0;
        for (Item item : items) {
            if (item.type == type) {
                count++;
            }
        }
        return count;
    }

    private Bundle argsOf(Item item) {
        Bundle args = new Bundle();
        args.putString(ARG_TYPE, item.type.name());
        args.putString(ARG_STR, item.strArg);
        return args;
    }

    private void onDeleteItem(int index) {
        if (index < 0 || index >= items.size()) {
            return;
        }
        Item item = items.get(index);
        if (onResourceClickListener != null) {
            onResourceClickListener.onDeleteClick(index, item.url, argsOf(item));
        } else {
            removeAtIndex(index);
        }
    }

    // ------------------------------------------------------------------ cells

    /**
     * Cell whose height equals its width.
     */
    private static final class SquareCell extends FrameLayout {
        SquareCell(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, widthMeasureSpec);
        }
    }

    private static final class Holder extends ViewHolder {
        Holder(View itemView) {
            super(itemView);
        }
    }

    private class Adapter extends RecyclerView.Adapter<Holder> {

        /**
         * View types of the cells after the resources: the add buttons currently shown.
         */
        private final List<Integer> addCells = new ArrayList<>();

        void rebuild() {
            addCells.clear();
            if (onResourceClickListener != null) {
                if (addIconable && getIconAmount() < maxCount) {
                    addCells.add(VIEW_ADD_ICON);
                }
                if (addVoiceable) {
                    addCells.add(VIEW_ADD_VOICE);
                }
                if (addVideoable) {
                    addCells.add(VIEW_ADD_VIDEO);
                }
            }
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return items.size() + addCells.size();
        }

        @Override
        public int getItemViewType(int position) {
            if (position < items.size()) {
                switch (items.get(position).type) {
                    case VOICE_TYPE:
                        return VIEW_VOICE;
                    case VIDEO_TYPE:
                        return VIEW_VIDEO;
                    default:
                        return VIEW_ICON;
                }
            }
            return addCells.get(position - items.size());
        }

        @NonNull
        @Override
        public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            Context context = parent.getContext();
            View view;
            switch (viewType) {
                case VIEW_VOICE: {
                    VoicePlayView voicePlayView = new VoicePlayView(context);
                    voicePlayView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                    view = voicePlayView;
                    break;
                }
                case VIEW_ICON:
                case VIEW_VIDEO: {
                    SquareCell cell = new SquareCell(context);
                    VideoPlayView videoPlayView = new VideoPlayView(context);
                    videoPlayView.toggleVideoImageMode(viewType == VIEW_ICON);
                    cell.addView(videoPlayView, new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                    cell.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                    view = cell;
                    break;
                }
                default: {
                    SquareCell cell = new SquareCell(context);
                    ImageView addView = new ImageView(context);
                    addView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    addView.setImageResource(viewType == VIEW_ADD_VOICE ? R.mipmap.ic_homework_voice
                            : viewType == VIEW_ADD_VIDEO ? R.mipmap.ic_homework_video : R.mipmap.ic_homework_pic);
                    cell.addView(addView, new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                    cell.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                    view = cell;
                    break;
                }
            }
            return new Holder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull final Holder holder, int position) {
            int viewType = getItemViewType(position);
            switch (viewType) {
                case VIEW_VOICE:
                    bindVoice((VoicePlayView) holder.itemView, holder, items.get(position));
                    break;
                case VIEW_ICON:
                case VIEW_VIDEO:
                    bindMedia((VideoPlayView) ((ViewGroup) holder.itemView).getChildAt(0), holder, items.get(position));
                    break;
                default:
                    holder.itemView.setOnClickListener(new OnIntervalClickListener() {
                        @Override
                        public void doClick(View v) {
                            if (onResourceClickListener == null) {
                                return;
                            }
                            int type = getItemViewType(holder.getAdapterPosition());
                            if (type == VIEW_ADD_VOICE) {
                                onResourceClickListener.onAddVoice();
                            } else if (type == VIEW_ADD_VIDEO) {
                                onResourceClickListener.onAddVideo();
                            } else {
                                onResourceClickListener.onAddIcon();
                            }
                        }
                    });
                    break;
            }
        }

        private void bindMedia(VideoPlayView videoPlayView, final Holder holder, final Item item) {
            videoPlayView.setTag(R.id.zz_resource_item, item);
            videoPlayView.setVideoUrl(item.url);
            videoPlayView.showDeleteFlag(deletable);
            videoPlayView.setDefaultPlay(previewable);
            videoPlayView.setVideoPlayListener(new VideoPlayView.VideoPlayListener() {
                @Override
                public void onClickPlay() {
                    int index = holder.getAdapterPosition();
                    if (onResourceClickListener != null && index >= 0 && index < items.size()) {
                        Item current = items.get(index);
                        onResourceClickListener.onResourceClick(index, current.url, argsOf(current));
                    }
                }

                @Override
                public void onClickClose() {
                    onDeleteItem(holder.getAdapterPosition());
                }
            });
            View image = videoPlayView.findViewById(R.id.iv_video);
            if (image != null) {
                image.setOnLongClickListener(new OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        int index = holder.getAdapterPosition();
                        if (onResourceClickListener == null || index < 0 || index >= items.size()) {
                            return false;
                        }
                        Item current = items.get(index);
                        onResourceClickListener.onResourceLongPress(index, current.url, argsOf(current));
                        return true;
                    }
                });
            }
            if (item.type == ZzResourceBoxType.VIDEO_TYPE) {
                if (item.duration >= 0) {
                    videoPlayView.setTotalTime(item.duration);
                } else {
                    videoPlayView.setTotalTime(0);
                    loadDuration(item, videoPlayView, false);
                }
            }
        }

        private void bindVoice(VoicePlayView voicePlayView, final Holder holder, Item item) {
            voicePlayView.setTag(R.id.zz_resource_item, item);
            voicePlayView.setThemeType(themeGreen);
            voicePlayView.setOnCloseVisiable(deletable);
            voicePlayView.setOnCloseClickListener(new OnIntervalClickListener() {
                @Override
                public void doClick(View v) {
                    onDeleteItem(holder.getAdapterPosition());
                }
            });
            IVoiceMediaPlayImp control = voiceControls.get(item.url);
            if (control == null) {
                control = new IVoiceMediaPlayImp(getContext(), item.url, voicePlayView);
                voiceControls.put(item.url, control);
            }
            if (voicePlayView.getVoicePlayControl() != control) {
                voicePlayView.resetPlay();
            }
            voicePlayView.setIVoicePlayControl(control);
            if (item.duration >= 0) {
                voicePlayView.setVoiceDuation(item.duration);
            } else {
                voicePlayView.setVoiceDuation(0);
                loadDuration(item, voicePlayView, true);
            }
        }

        /**
         * Reads the length (ms) of the item's media in the background and shows it on the view if
         * the view still shows that item (its zz_resource_item tag).
         */
        private void loadDuration(final Item item, final View view, final boolean voice) {
                        DURATION_EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    final int duration = voice ? MediaUtil.getAudioFileVoiceTime(item.url) : readVideoDuration(item.url);
                    view.post(new Runnable() {
                        @Override
                        public void run() {
                            item.duration = duration;
                            if (view.getTag(R.id.zz_resource_item) != item) {
                                return;
                            }
                            if (view instanceof VoicePlayView) {
                                ((VoicePlayView) view).setVoiceDuation(duration);
                            } else if (view instanceof VideoPlayView) {
                                ((VideoPlayView) view).setTotalTime(duration);
                            }
                        }
                    });
                }
            });
        }
    }

    private static int readVideoDuration(String url) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            if (url.startsWith("http://") || url.startsWith("https://")) {
                retriever.setDataSource(url, new HashMap<String, String>());
            } else {
                retriever.setDataSource(url);
            }
            String value = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return value == null ? 0 : Integer.parseInt(value);
        } catch (Exception e) {
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }
}
