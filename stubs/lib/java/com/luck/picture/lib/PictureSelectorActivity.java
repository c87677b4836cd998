// Stand-in for the picture selector library's PictureSelectorActivity (the customised 2.x is not
// served by any registry): the gallery grid of the device's media, with an optional camera tile.
package com.luck.picture.lib;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.config.PictureSelectionConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.model.LocalMediaLoader;
import com.luck.picture.lib.thread.PictureThreadUtils;
import com.luck.picture.lib.tools.DoubleUtils;
import com.luck.picture.lib.tools.ToastUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class PictureSelectorActivity extends PictureBaseActivity implements View.OnClickListener {

    private static final int REQUEST_PREVIEW = 1201;
    private static final int REQUEST_PERMISSION_READ = 1301;
    private static final String STATE_SELECT_LIST = "picture_select_list";
    private static final String STATE_EDIT_LIST = "picture_edit_list";

    /**
     * The listed media; an item's position is its grid position (index + 1 with a camera tile).
     */
    private final List<LocalMedia> mediaList = new ArrayList<>();
    private final List<LocalMedia> selectList = new ArrayList<>();
    /**
     * Doodle edits made in the preview, one entry per media, reapplied on each preview.
     */
    private final ArrayList<LocalMedia> editList = new ArrayList<>();

    private GridAdapter adapter;
    private TextView tvTitle;
    private TextView tvOk;
    private TextView tvPreview;
    private TextView tvEmpty;
    private CheckBox cbOriginal;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.picture_selector);
        if (savedInstanceState != null) {
            List<LocalMedia> selected = savedInstanceState.getParcelableArrayList(STATE_SELECT_LIST);
            List<LocalMedia> edits = savedInstanceState.getParcelableArrayList(STATE_EDIT_LIST);
            if (selected != null) {
                selectList.addAll(selected);
            }
            if (edits != null) {
                editList.addAll(edits);
            }
        }

        tvTitle = findViewById(R.id.picture_title);
        tvOk = findViewById(R.id.picture_tv_ok);
        tvPreview = findViewById(R.id.picture_id_preview);
        tvEmpty = findViewById(R.id.picture_tv_empty);
        cbOriginal = findViewById(R.id.cb_original);
        findViewById(R.id.picture_left_back).setOnClickListener(this);
        tvOk.setOnClickListener(this);
        tvPreview.setOnClickListener(this);

        // The title is only a fixed label chosen by the choose mode and opens nothing; in the
        // library, tapping the title opens a list of albums that filters the grid, and this stub
        // has no album list, so the grid always shows every media item the loader returns.
        tvTitle.setText(getTitleRes());
        tvPreview.setVisibility(config.chooseMode == PictureMimeType.TYPE_AUDIO ? View.GONE : View.VISIBLE);
        cbOriginal.setVisibility(config.isOriginalControl && config.chooseMode != PictureMimeType.TYPE_AUDIO
                ? View.VISIBLE : View.GONE);
        cbOriginal.setChecked(config.isCheckOriginalImage);
        cbOriginal.setOnCheckedChangeListener((buttonView, isChecked) -> config.isCheckOriginalImage = isChecked);

        RecyclerView recyclerView = findViewById(R.id.picture_recycler);
        int spanCount = Math.max(1, config.imageSpanCount);
        recyclerView.setLayoutManager(new GridLayoutManager(this, spanCount));
        recyclerView.setHasFixedSize(true);
        adapter = new GridAdapter(getResources().getDisplayMetrics().widthPixels / spanCount);
        recyclerView.setAdapter(adapter);
        updateBottom();

        if (hasReadPermission()) {
            loadMedia();
        } else {
            requestReadPermissions();
        }
    }

    private int getTitleRes() {
        switch (config.chooseMode) {
            case PictureMimeType.TYPE_IMAGE:
                return R.string.picture_all_image;
            case PictureMimeType.TYPE_VIDEO:
                return R.string.picture_all_video;
            case PictureMimeType.TYPE_AUDIO:
                return R.string.picture_all_audio;
            default:
                return R.string.picture_all_media;
        }
    }

    private String[] getReadPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            switch (config.chooseMode) {
                case PictureMimeType.TYPE_IMAGE:
                    return new String[]{Manifest.permission.READ_MEDIA_IMAGES};
                case PictureMimeType.TYPE_VIDEO:
                    return new String[]{Manifest.permission.READ_MEDIA_VIDEO};
                case PictureMimeType.TYPE_AUDIO:
                    return new String[]{Manifest.permission.READ_MEDIA_AUDIO};
                default:
                    return new String[]{Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO};
            }
        }
        return new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
    }

    /**
     * All read permissions of the choose mode, or (Android 14) access to the pictures the user
     * picked.
     */
    private boolean hasReadPermission() {
        boolean granted = true;
        for (String permission : getReadPermissions()) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                granted = false;
                break;
            }
        }
        if (!granted && Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE
                && config.chooseMode != PictureMimeType.TYPE_AUDIO) {
            granted = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED)
                    == PackageManager.PERMISSION_GRANTED;
        }
        return granted;
    }

    private void requestReadPermissions() {
        List<String> permissions = new ArrayList<>(Arrays.asList(getReadPermissions()));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE
                && config.chooseMode != PictureMimeType.TYPE_AUDIO) {
            permissions.add(Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED);
        }
        ActivityCompat.requestPermissions(this, permissions.toArray(new String[0]), REQUEST_PERMISSION_READ);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_PERMISSION_READ) {
            if (hasReadPermission()) {
                loadMedia();
            } else {
                ToastUtils.s(this, getString(R.string.picture_jurisdiction));
                showMedia(new ArrayList<>());
            }
        }
    }

    private void loadMedia() {
        final LocalMediaLoader loader = new LocalMediaLoader(this, config);
        PictureThreadUtils.executeByIo(() -> {
            List<LocalMedia> result = loader.loadAll();
            PictureThreadUtils.runOnUiThread(() -> {
                if (!isFinishing()) {
                    showMedia(result);
                }
            });
        });
    }

    private void showMedia(List<LocalMedia> result) {
        mediaList.clear();
        mediaList.addAll(result);
        applyEdits();
        numberPositions();
        // The selection kept over a recreation points at the new instances.
        for (int i = selectList.size() - 1; i >= 0; i--) {
            LocalMedia item = findMedia(selectList.get(i));
            if (item != null) {
                selectList.set(i, item);
            }
        }
        tvEmpty.setVisibility(mediaList.isEmpty() ? View.VISIBLE : View.GONE);
        adapter.notifyDataSetChanged();
        updateBottom();
    }

    private int cameraOffset() {
        return config.isCamera ? 1 : 0;
    }

    private void numberPositions() {
        int offset = cameraOffset();
        for (int i = 0; i < mediaList.size(); i++) {
            mediaList.get(i).setPosition(i + offset);
        }
    }

    private void applyEdits() {
        for (LocalMedia edit : editList) {
            LocalMedia item = findMedia(edit);
            if (item != null) {
                item.setEdit(edit.isEdit());
                item.setEditPath(edit.getEditPath());
            }
        }
    }

    private LocalMedia findMedia(LocalMedia media) {
        for (LocalMedia item : mediaList) {
            if (PicturePreviewActivityEx.mediaEquals(media, item)) {
                return item;
            }
        }
        return null;
    }

    private int indexOfSelected(LocalMedia media) {
        for (int i = 0; i < selectList.size(); i++) {
            if (PicturePreviewActivityEx.mediaEquals(media, selectList.get(i))) {
                return i;
            }
        }
        return -1;
    }

    private void updateBottom() {
        int count = selectList.size();
        tvOk.setEnabled(count > 0);
        tvPreview.setEnabled(count > 0);
        if (config.selectionMode == PictureSelectionConfig.SINGLE) {
            tvOk.setText(R.string.picture_done);
        } else {
            tvOk.setText(getString(R.string.picture_done_num, count, config.maxSelectNum));
        }
        tvPreview.setText(count > 0 ? getString(R.string.picture_preview_num, count) : getString(R.string.picture_preview));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.picture_left_back) {
            onCancel();
        } else if (id == R.id.picture_tv_ok) {
            if (!selectList.isEmpty()) {
                onResult(new ArrayList<>(selectList));
            }
        } else if (id == R.id.picture_id_preview) {
            if (!selectList.isEmpty() && !DoubleUtils.isFastDoubleClick()) {
                startPreview(selectList.get(0).getPosition() - cameraOffset());
            }
        }
    }

    @Override
    public void onBackPressed() {
        onCancel();
    }

    private void onItemClick(LocalMedia media) {
        boolean audio = PictureMimeType.isHasAudio(media.getMimeType());
        if (config.isPreviewImage && !audio) {
            if (!DoubleUtils.isFastDoubleClick()) {
                startPreview(media.getPosition() - cameraOffset());
            }
        } else if (config.selectionMode == PictureSelectionConfig.SINGLE) {
            List<LocalMedia> result = new ArrayList<>();
            result.add(media);
            onResult(result);
        } else {
            changeCheck(media);
        }
    }

    /**
     * Selects or unselects; a single-mode selection replaces the earlier one.
     */
    private void changeCheck(LocalMedia media) {
        int index = indexOfSelected(media);
        if (index != -1) {
            selectList.remove(index);
        } else {
            String refusal = checkSelectable(this, config, selectList, media);
            if (refusal != null) {
                showPromptDialog(refusal);
                return;
            }
            if (config.selectionMode == PictureSelectionConfig.SINGLE) {
                selectList.clear();
            }
            selectList.add(media);
        }
        adapter.notifyDataSetChanged();
        updateBottom();
    }

    private void startPreview(int page) {
        PicturePreviewActivity.start(this, mediaList, selectList, editList, page, REQUEST_PREVIEW);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_PREVIEW || resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        List<LocalMedia> edits = data.getParcelableArrayListExtra(PicturePreviewActivity.EXTRA_EDIT_LIST);
        List<LocalMedia> selected = data.getParcelableArrayListExtra(PicturePreviewActivity.EXTRA_SELECT_LIST);
        if (edits != null) {
            for (LocalMedia edit : edits) {
                int index = -1;
                for (int i = 0; i < editList.size(); i++) {
                    if (PicturePreviewActivityEx.mediaEquals(edit, editList.get(i))) {
                        index = i;
                        break;
                    }
                }
                if (index == -1) {
                    editList.add(edit);
                } else {
                    editList.set(index, edit);
                }
            }
            applyEdits();
        }
        if (selected != null) {
            selectList.clear();
            for (LocalMedia item : selected) {
                LocalMedia own = findMedia(item);
                selectList.add(own != null ? own : item);
            }
        }
        cbOriginal.setChecked(config.isCheckOriginalImage);
        adapter.notifyDataSetChanged();
        updateBottom();
        if (data.getBooleanExtra(PicturePreviewActivity.EXTRA_IS_COMPLETE, false) && !selectList.isEmpty()) {
            onResult(new ArrayList<>(selectList));
        }
    }

    @Override
    protected void onCaptured(LocalMedia media) {
        if (config.selectionMode == PictureSelectionConfig.SINGLE) {
            List<LocalMedia> result = new ArrayList<>();
            result.add(media);
            onResult(result);
            return;
        }
        mediaList.add(0, media);
        numberPositions();
        tvEmpty.setVisibility(View.GONE);
        if (checkSelectable(this, config, selectList, media) == null) {
            selectList.add(media);
        }
        adapter.notifyDataSetChanged();
        updateBottom();
    }

    @Override
    protected void onCaptureCanceled() {
        // Back in the gallery.
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelableArrayList(STATE_SELECT_LIST, new ArrayList<>(selectList));
        outState.putParcelableArrayList(STATE_EDIT_LIST, editList);
    }

    private static String formatDuration(long millis) {
        long seconds = millis / 1000;
        return String.format(Locale.getDefault(), "%02d:%02d", seconds / 60, seconds % 60);
    }

    private class GridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private static final int TYPE_CAMERA = 1;
        private static final int TYPE_MEDIA = 2;

        private final int itemSize;

        GridAdapter(int itemSize) {
            this.itemSize = itemSize;
        }

        @Override
        public int getItemViewType(int position) {
            return config.isCamera && position == 0 ? TYPE_CAMERA : TYPE_MEDIA;
        }

        @Override
        public int getItemCount() {
            return mediaList.size() + cameraOffset();
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view;
            RecyclerView.ViewHolder holder;
            if (viewType == TYPE_CAMERA) {
                view = inflater.inflate(R.layout.picture_item_camera, parent, false);
                holder = new CameraHolder(view);
                view.setOnClickListener(v -> {
                    if (!DoubleUtils.isFastDoubleClick()) {
                        startCamera();
                    }
                });
            } else {
                view = inflater.inflate(R.layout.picture_image_grid_item, parent, false);
                MediaHolder mediaHolder = new MediaHolder(view);
                holder = mediaHolder;
                view.setOnClickListener(v -> {
                    LocalMedia media = getMedia(mediaHolder.getAdapterPosition());
                    if (media != null) {
                        onItemClick(media);
                    }
                });
                mediaHolder.btnCheck.setOnClickListener(v -> {
                    LocalMedia media = getMedia(mediaHolder.getAdapterPosition());
                    if (media != null) {
                        changeCheck(media);
                    }
                });
            }
            ViewGroup.LayoutParams params = view.getLayoutParams();
            params.height = itemSize;
            view.setLayoutParams(params);
            return holder;
        }

        private LocalMedia getMedia(int adapterPosition) {
            int index = adapterPosition - cameraOffset();
            return index >= 0 && index < mediaList.size() ? mediaList.get(index) : null;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof CameraHolder) {
                ((CameraHolder) holder).tvCamera.setText(config.chooseMode == PictureMimeType.TYPE_VIDEO
                        ? R.string.picture_record_video
                        : config.chooseMode == PictureMimeType.TYPE_AUDIO ? R.string.picture_record_audio : R.string.picture_take_picture);
                return;
            }
            MediaHolder mediaHolder = (MediaHolder) holder;
            LocalMedia media = getMedia(position);
            if (media == null) {
                return;
            }
            String mimeType = media.getMimeType();
            boolean audio = PictureMimeType.isHasAudio(mimeType);
            boolean timed = audio || PictureMimeType.isHasVideo(mimeType);
            mediaHolder.tvDuration.setVisibility(timed ? View.VISIBLE : View.GONE);
            mediaHolder.tvDuration.setText(timed ? formatDuration(media.getDuration()) : "");
            mediaHolder.tvIsGif.setVisibility(PictureMimeType.isGif(mimeType) ? View.VISIBLE : View.GONE);
            mediaHolder.tvAudio.setVisibility(audio ? View.VISIBLE : View.GONE);
            int index = indexOfSelected(media);
            mediaHolder.tvCheck.setSelected(index != -1);
            mediaHolder.tvCheck.setText(index != -1 && config.selectionMode != PictureSelectionConfig.SINGLE
                    ? String.valueOf(index + 1) : "");
            mediaHolder.ivPicture.setImageDrawable(null);
            if (!audio && PictureSelectionConfig.imageEngine != null) {
                String path = media.isEdit() ? media.getEditPath() : media.getPath();
                PictureSelectionConfig.imageEngine.loadImage(mediaHolder.itemView.getContext(), path, mediaHolder.ivPicture);
            }
        }
    }

    private static class CameraHolder extends RecyclerView.ViewHolder {

        final TextView tvCamera;

        CameraHolder(@NonNull View itemView) {
            super(itemView);
            tvCamera = itemView.findViewById(R.id.picture_tv_camera);
        }
    }

    private static class MediaHolder extends RecyclerView.ViewHolder {

        final ImageView ivPicture;
        final View btnCheck;
        final TextView tvCheck;
        final TextView tvDuration;
        final TextView tvIsGif;
        final TextView tvAudio;

        MediaHolder(@NonNull View itemView) {
            super(itemView);
            ivPicture = itemView.findViewById(R.id.picture_iv_picture);
            btnCheck = itemView.findViewById(R.id.picture_btn_check);
            tvCheck = itemView.findViewById(R.id.picture_tv_check);
            tvDuration = itemView.findViewById(R.id.picture_tv_duration);
            tvIsGif = itemView.findViewById(R.id.picture_tv_gif);
            tvAudio = itemView.findViewById(R.id.picture_tv_audio);
        }
    }
}
