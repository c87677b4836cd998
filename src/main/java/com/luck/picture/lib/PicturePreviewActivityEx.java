/*
 * Adds image editing and a horizontal strip of selected items to PicturePreviewActivity, reading
 * and changing that activity's adapter, viewPager and selectData. initView creates the views and
 * strip adapter that updateSelectList, onPageSelected, onAddItem and onRemoveItem then use.
 * setSourceEditList stores edits from an earlier session, and preData copies them onto incoming
 * items. The edit button checks the selection rules and opens PictureDoodleActivity; onEditResult
 * records the returned item in editList, puts it into the selection and refreshes the strip. Items
 * are matched by path or by id, either of which is enough.
 */
package com.luck.picture.lib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.config.PictureSelectionConfig;
import com.luck.picture.lib.dialog.PictureCustomDialog;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.tools.DoubleUtils;
import com.yalantis.ucrop.util.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

public final class PicturePreviewActivityEx implements View.OnClickListener {

    /**
     * Request code passed to startActivityForResult when onEdit opens the doodle editor.
     */
    public static final int REQUEST_CODE_DOODLE = 1000;

    private final PicturePreviewActivity previewActivity;
    private final PictureSelectionConfig config;
    /**
     * Every item returned edited in this session, with no duplicates under mediaEquals; a later
     * edit of the same item replaces the earlier entry.
     */
    public final ArrayList<LocalMedia> editList = new ArrayList<>();
    /**
     * Edits supplied from outside; preData is the only reader.
     */
    private final ArrayList<LocalMedia> sourceEditList = new ArrayList<>();

    private View editTextView;
    private RecyclerView selectImageList;
    private SelectImageAdapter selectImageAdapter;
    private LinearLayoutManager selectImageLinearLayoutManager;

    public PicturePreviewActivityEx(PicturePreviewActivity activity, PictureSelectionConfig config) {
        this.previewActivity = activity;
        this.config = config;
    }

    /**
     * The items are copied into this object's own list, so later changes to the caller's list have
     * no effect here; null just clears it.
     */
    public void setSourceEditList(List<LocalMedia> sourceEditList) {
        this.sourceEditList.clear();
        if (sourceEditList != null) {
            this.sourceEditList.addAll(sourceEditList);
        }
    }

    /**
     * Compares every incoming item with every stored edit. Each match copies the edit flag and
     * edit path onto the incoming item in place; if several edits match, the last one wins. The
     * same list is returned.
     */
    public List<LocalMedia> preData(List<LocalMedia> data) {
        if (data != null && !data.isEmpty()) {
            for (LocalMedia selectData : data) {
                for (LocalMedia editData : sourceEditList) {
                    if (mediaEquals(selectData, editData)) {
                        selectData.setEdit(editData.isEdit());
                        selectData.setEditPath(editData.getEditPath());
                    }
                }
            }
        }
        return data;
    }

    public void initView() {
        editTextView = previewActivity.findViewById(R.id.editTextView);
        selectImageList = previewActivity.findViewById(R.id.selectImageList);

        // This is only the starting state; updateSelectList and onPageSelected set the button
        // again for each shown item.
        editTextView.setVisibility(config.enableEdit ? View.VISIBLE : View.GONE);
        editTextView.setOnClickListener(this);

        selectImageAdapter = new SelectImageAdapter();
        selectImageList.setAdapter(selectImageAdapter);
        selectImageLinearLayoutManager = new LinearLayoutManager(previewActivity, RecyclerView.HORIZONTAL, false);
        selectImageList.setLayoutManager(selectImageLinearLayoutManager);
        // With no item animator, the frequent notifyDataSetChanged calls redraw the strip without
        // change animations.
        selectImageList.setItemAnimator(null);
        selectImageList.setHasFixedSize(true);
        selectImageList.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View itemView, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                // Every item gets 15dp above, below and on its left. Only the last item also gets
                // 15dp on its right, so items are 15dp apart and both ends have a 15dp margin.
                outRect.top = ScreenUtils.dip2px(previewActivity, 15);
                outRect.bottom = ScreenUtils.dip2px(previewActivity, 15);
                outRect.left = ScreenUtils.dip2px(previewActivity, 15);
                int itemPosition = parent.getChildAdapterPosition(itemView);
                if (itemPosition == selectImageAdapter.getItemCount() - 1) {
                    outRect.right = ScreenUtils.dip2px(previewActivity, 15);
                } else {
                    outRect.right = 0;
                }
            }
        });

        // The strip stays hidden until updateSelectList or onAddItem gives it items.
        selectImageList.setVisibility(View.GONE);
    }

    /**
     * Replaces the strip's contents with the items of data, which must not be null. The highlight
     * follows the pager's current item, and the strip scrolls to it when one is set.
     */
    public void updateSelectList(List<LocalMedia> data) {
        selectImageAdapter.dataList.clear();
        selectImageAdapter.dataList.addAll(data);

        selectImageList.setVisibility(data.isEmpty() ? View.GONE : View.VISIBLE);
        LocalMedia localMedia = previewActivity.adapter.getItem(previewActivity.viewPager.getCurrentItem());
        if (localMedia != null) {
            editTextView.setVisibility(isShowEdit(localMedia) ? View.VISIBLE : View.GONE);
            // selectedPosition holds a LocalMedia.position value, not an index into dataList.
            selectImageAdapter.selectedPosition = localMedia.position;
        }
        selectImageAdapter.notifyDataSetChanged();
        if (selectImageAdapter.selectedPosition != -1) {
            scrollPosition(selectImageAdapter.selectedPosition);
        }
    }

    private boolean isShowEdit(LocalMedia localMedia) {
        // Editing is offered only when enabled and only for images that are not GIFs.
        return config.enableEdit && PictureMimeType.isHasImage(localMedia.getMimeType()) && !PictureMimeType.isGif(localMedia.getMimeType());
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.editTextView) {
            onEdit();
        }
    }

    private void onEdit() {
        if (DoubleUtils.isFastDoubleClick()) {
            return;
        }

        LocalMedia curData = previewActivity.adapter.getItem(previewActivity.viewPager.getCurrentItem());
        if (curData == null) {
            return;
        }

        boolean checked = previewActivity.isSelected(curData);

        // If the current item is not selected, onEditResult ends by calling onCheckedComplete. So
        // when the selection already holds maxSelectNum items, the edit is refused with the
        // max-count prompt.
        if (config.maxSelectNum == selectImageAdapter.dataList.size() && !checked) {
            showPromptDialog(previewActivity.getString(R.string.picture_message_max_num, config.maxSelectNum));
            return;
        }

        if (!isShowEdit(curData)) {
            return;
        }

        // When images and videos may be mixed, any selected video blocks the edit if
        // maxVideoSelectNum is zero or less.
        if (config.isWithVideoImage) {
            for (LocalMedia item : selectImageAdapter.dataList) {
                if (PictureMimeType.isHasVideo(item.getMimeType()) && config.maxVideoSelectNum <= 0) {
                    showPromptDialog(previewActivity.getString(R.string.picture_rule));
                    return;
                }
            }
        } else {
            // Otherwise the selected items in front of curData are scanned, starting from
            // curData's own type. Example: curData is an image and the selection is [video,
            // curData]; the first item sets isExistVideo, isExistImage is already true, so the
            // rule prompt shows. The scan stops at curData, so items after it are not checked.
            if (!selectImageAdapter.dataList.isEmpty()) {
                boolean isExistImage = PictureMimeType.isHasImage(curData.getMimeType());
                boolean isExistVideo = PictureMimeType.isHasVideo(curData.getMimeType());
                for (LocalMedia item : selectImageAdapter.dataList) {
                    if (mediaEquals(curData, item)) {
                        break;
                    }
                    if (PictureMimeType.isHasVideo(item.getMimeType())) {
                        isExistVideo = true;
                    } else if (PictureMimeType.isHasImage(item.getMimeType())) {
                        isExistImage = true;
                    }
                    if (isExistImage && isExistVideo) {
                        showPromptDialog(previewActivity.getString(R.string.picture_rule));
                        return;
                    }
                }
            }
        }

        Intent intent = new Intent(previewActivity, PictureDoodleActivity.class);
        // The editor reads the item under "media" and returns the updated copy under the same key.
        intent.putExtra("media", curData);
        previewActivity.startActivityForResult(intent, REQUEST_CODE_DOODLE);
    }

    /**
     * A cancelled edit or missing data is ignored. The item's index in selectData is found before
     * anything changes, so the code can tell whether it was already selected.
     */
    public void onEditResult(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && data != null) {
            LocalMedia localMedia = data.getParcelableExtra("media");
            if (localMedia != null) {
                int selectIndex = -1;
                for (int i = 0; i < previewActivity.selectData.size(); i++) {
                    LocalMedia item = previewActivity.selectData.get(i);
                    if (PicturePreviewActivityEx.mediaEquals(localMedia, item)) {
                        selectIndex = i;
                        break;
                    }
                }
                insertOrUpdateEditMedia(localMedia);
                previewActivity.adapter.updateMedia(localMedia);
                // An unselected item goes through onCheckedComplete; a selected one is replaced in
                // place, so the selection holds the edited copy.
                if (selectIndex == -1) {
                    previewActivity.onCheckedComplete();
                } else {
                    previewActivity.selectData.set(selectIndex, localMedia);
                }
                updateSelectList(previewActivity.selectData);
            }
        }
    }

    /**
     * The same reference, including both null, counts as equal; exactly one null does not.
     * Otherwise equal paths or equal ids are enough: two items with different paths but the same
     * id match.
     */
    public static boolean mediaEquals(LocalMedia leftMedia, LocalMedia rightMedia) {
        if (leftMedia == rightMedia) {
            return true;
        }
        if (leftMedia == null || rightMedia == null) {
            return false;
        }
        return leftMedia.getPath().equals(rightMedia.getPath()) || leftMedia.getId() == rightMedia.getId();
    }

    private void onSelectItemClick(LocalMedia selectItem) {
        // When the camera entry is on, positions are shifted by one against pager pages: position
        // 5 opens page 4. Nothing happens if that page is already showing.
        int toPosition = config.isCamera ? 1 : 0;
        int currentItem = previewActivity.viewPager.getCurrentItem();
        if (selectItem.position - toPosition == currentItem) {
            return;
        }
        previewActivity.viewPager.setCurrentItem(selectItem.getPosition() - toPosition);
        selectImageAdapter.notifyDataSetChanged();
    }

    /**
     * Updates the entry if a matching item is already in editList, otherwise adds it.
     */
    private void insertOrUpdateEditMedia(LocalMedia media) {
        int index = -1;
        for (int i = 0; i < editList.size(); i++) {
            if (PicturePreviewActivityEx.mediaEquals(media, editList.get(i))) {
                index = i;
                break;
            }
        }
        if (index == -1) {
            editList.add(media);
        } else {
            editList.set(index, media);
        }
    }

    /**
     * Called for each new pager page with a non-null item; it updates the edit button, the
     * highlight and the strip's scroll.
     */
    public void onPageSelected(LocalMedia media) {
        editTextView.setVisibility(isShowEdit(media) ? View.VISIBLE : View.GONE);
        selectImageAdapter.selectedPosition = media.position;
        selectImageAdapter.notifyDataSetChanged();
        scrollPosition(media.position);
    }

    public void onRemoveItem(LocalMedia localMedia) {
        int index = -1;
        for (int i = 0; i < selectImageAdapter.dataList.size(); i++) {
            LocalMedia item = selectImageAdapter.dataList.get(i);
            // Same test as mediaEquals, without the identity and null checks; only the first match
            // is removed.
            if (localMedia.getPath().equals(item.getPath()) || localMedia.getId() == item.getId()) {
                index = i;
                break;
            }
        }
        if (index != -1) {
            selectImageAdapter.dataList.remove(index);
            // The highlight moves to the removed item's position; the strip stays visible even if
            // it is now empty.
            selectImageAdapter.selectedPosition = localMedia.position;
            selectImageAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Adds to the end with no duplicate check, shows the strip and highlights and scrolls to the
     * new item.
     */
    public void onAddItem(LocalMedia localMedia) {
        selectImageList.setVisibility(View.VISIBLE);
        selectImageAdapter.dataList.add(localMedia);
        selectImageAdapter.selectedPosition = localMedia.position;
        selectImageAdapter.notifyDataSetChanged();
        scrollPosition(localMedia.position);
    }

    /**
     * Turns a LocalMedia.position into an index in dataList, then scrolls only if that index is
     * outside the visible range. With no visible children both bounds are NO_POSITION (-1), so any
     * found index scrolls.
     */
    private void scrollPosition(int position) {
        int index = -1;
        for (int i = 0; i < selectImageAdapter.dataList.size(); i++) {
            LocalMedia item = selectImageAdapter.dataList.get(i);
            if (position == item.position) {
                index = i;
                break;
            }
        }
        if (index != -1) {
            int firstPosition = selectImageLinearLayoutManager.findFirstVisibleItemPosition();
            int lastPosition = selectImageLinearLayoutManager.findLastVisibleItemPosition();
            if (index > lastPosition || index < firstPosition) {
                selectImageList.smoothScrollToPosition(index);
            }
        }
    }

    /**
     * Nothing is shown once the host is finishing; the OK button dismisses only while the host is
     * still alive.
     */
    protected void showPromptDialog(String content) {
        if (previewActivity.isFinishing()) {
            return;
        }
        final PictureCustomDialog dialog = new PictureCustomDialog(previewActivity, R.layout.picture_prompt_dialog);
        TextView btnOk = dialog.findViewById(R.id.btnOk);
        TextView contentTextView = dialog.findViewById(R.id.tv_content);
        contentTextView.setText(content);
        btnOk.setOnClickListener(v -> {
            if (!previewActivity.isFinishing()) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * dataList mirrors the selection in order; selectedPosition is the LocalMedia.position of the
     * highlighted item, or -1 for none.
     */
    class SelectImageAdapter extends RecyclerView.Adapter<SelectImageHolder> {

        final List<LocalMedia> dataList = new ArrayList<>();

        int selectedPosition = -1;

        @NonNull
        @Override
        public SelectImageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            SelectImageHolder holder = new SelectImageHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.picture_list_item_select_image, parent, false));
            holder.itemView.setOnClickListener(v -> {
                // The adapter position is read at click time and checked against NO_POSITION,
                // since the holder may be unbound or awaiting layout.
                int position = holder.getAdapterPosition();
                if (position != RecyclerView.NO_POSITION) {
                    PicturePreviewActivityEx.this.onSelectItemClick(dataList.get(position));
                }
            });
            return holder;
        }

        @Override
        public void onBindViewHolder(@NonNull SelectImageHolder holder, int position) {
            LocalMedia media = dataList.get(position);
            holder.selectRectImageView.setVisibility(media.position == selectedPosition ? View.VISIBLE : View.GONE);
            String pictureType = media.getMimeType();
            String path;
            // Path priority: cut but not compressed, then any compressed item, then edited, then
            // the original. A compressed item always shows its compress path, so the edit path is
            // used only when the item is neither cut nor compressed.
            if (media.isCut() && !media.isCompressed()) {
                // 裁剪过
                path = media.getCutPath();
            } else if (media.isCompressed() || (media.isCut() && media.isCompressed())) {
                // 压缩过,或者裁剪同时压缩过,以最终压缩过图片为准
                path = media.getCompressPath();
            } else if (media.isEdit()) {
                path = media.getEditPath();
            } else {
                // 原图
                path = media.getPath();
            }
            boolean isGif = PictureMimeType.isGif(pictureType);
            Context context = holder.itemView.getContext();
            if (PictureMimeType.isHasVideo(pictureType)) {
                holder.maskImageView.setVisibility(View.VISIBLE);
                holder.signalImageView.setVisibility(View.VISIBLE);
                holder.signalImageView.setImageResource(R.drawable.picture_icon_video);
            } else {
                holder.maskImageView.setVisibility(View.GONE);
                holder.signalImageView.setVisibility(View.GONE);
            }
            // Only unedited, uncompressed GIFs use the animated loader; edited items point at JPEG
            // files from the doodle editor.
            if (media.isEdit() || !isGif || media.isCompressed()) {
                // If no image engine is set, the thumbnail is left empty.
                if (PicturePreviewActivityEx.this.config != null && PictureSelectionConfig.imageEngine != null) {
                    PictureSelectionConfig.imageEngine.loadImage(context, path, holder.previewImageView);
                }
            } else {
                if (PicturePreviewActivityEx.this.config != null && PictureSelectionConfig.imageEngine != null) {
                    PictureSelectionConfig.imageEngine.loadAsGifImage(context, path, holder.previewImageView);
                }
            }
        }

        @Override
        public int getItemCount() {
            return dataList.size();
        }
    }

    /**
     * Caches the four views of one strip item so onBindViewHolder does no lookups.
     */
    static class SelectImageHolder extends RecyclerView.ViewHolder {

        private final ImageView previewImageView, selectRectImageView, maskImageView, signalImageView;

        public SelectImageHolder(@NonNull View itemView) {
            super(itemView);
            this.previewImageView = itemView.findViewById(R.id.previewImageView);
            this.selectRectImageView = itemView.findViewById(R.id.selectRectImageView);
            this.maskImageView = itemView.findViewById(R.id.maskImageView);
            this.signalImageView = itemView.findViewById(R.id.signalImageView);
        }
    }
}
