// Stand-in for the picture selector library's PicturePreviewActivity (the customised 2.x is not
// served by any registry): pages through the gallery's media, selects them, and lets
// PicturePreviewActivityEx add the doodle edit and the strip of selected media.
package com.luck.picture.lib;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.luck.picture.lib.adapter.PictureSimpleFragmentAdapter;
import com.luck.picture.lib.config.PictureSelectionConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.model.LocalMediaLoader;
import com.luck.picture.lib.tools.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class PicturePreviewActivity extends AppCompatActivity implements View.OnClickListener {

    static final String EXTRA_POSITION = "position";
    static final String EXTRA_SELECT_LIST = "selectList";
    static final String EXTRA_EDIT_LIST = "editList";
    static final String EXTRA_IS_COMPLETE = "isComplete";

    /**
     * The pager's media, handed over in memory: a whole gallery is too big for an intent.
     */
    private static List<LocalMedia> previewList;

    protected PictureSelectionConfig config;
    protected PictureSimpleFragmentAdapter adapter;
    protected ViewPager viewPager;
    protected List<LocalMedia> selectData = new ArrayList<>();
    protected PicturePreviewActivityEx previewActivityEx;

    private TextView tvTitle;
    private TextView tvCheck;
    private TextView tvOk;

    /**
     * Opens the preview of media at page position; the result intent carries the selection
     * (EXTRA_SELECT_LIST), this preview's edits (EXTRA_EDIT_LIST) and whether "done" was pressed
     * (EXTRA_IS_COMPLETE).
     */
    static void start(Activity activity, List<LocalMedia> media, List<LocalMedia> selected,
                      ArrayList<LocalMedia> editList, int position, int requestCode) {
        previewList = new ArrayList<>(media);
        Intent intent = new Intent(activity, PicturePreviewActivity.class)
                .putExtra(EXTRA_POSITION, position)
                .putParcelableArrayListExtra(EXTRA_SELECT_LIST, new ArrayList<>(selected))
                .putParcelableArrayListExtra(EXTRA_EDIT_LIST, editList);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        config = PictureSelectionConfig.getInstance();
        if (config.themeStyleId != 0) {
            setTheme(config.themeStyleId);
        }
        super.onCreate(savedInstanceState);
        if (previewList == null) {
            // The process was restarted: the gallery's media are gone.
            finish();
            return;
        }
        setContentView(R.layout.picture_preview);
        Intent intent = getIntent();
        List<LocalMedia> selected = savedInstanceState != null
                ? savedInstanceState.getParcelableArrayList(EXTRA_SELECT_LIST)
                : intent.getParcelableArrayListExtra(EXTRA_SELECT_LIST);
        if (selected != null) {
            selectData.addAll(selected);
        }

        previewActivityEx = new PicturePreviewActivityEx(this, config);
        previewActivityEx.setSourceEditList(intent.getParcelableArrayListExtra(EXTRA_EDIT_LIST));
        List<LocalMedia> media = previewActivityEx.preData(new ArrayList<>(previewList));
        previewActivityEx.preData(selectData);

        tvTitle = findViewById(R.id.picture_title);
        tvCheck = findViewById(R.id.picture_tv_check);
        tvOk = findViewById(R.id.picture_tv_ok);
        CheckBox cbOriginal = findViewById(R.id.cb_original);
        viewPager = findViewById(R.id.picture_preview_pager);
        findViewById(R.id.picture_left_back).setOnClickListener(this);
        tvCheck.setOnClickListener(this);
        tvOk.setOnClickListener(this);
        cbOriginal.setVisibility(config.isOriginalControl ? View.VISIBLE : View.GONE);
        cbOriginal.setChecked(config.isCheckOriginalImage);
        cbOriginal.setOnCheckedChangeListener((buttonView, isChecked) -> config.isCheckOriginalImage = isChecked);

        previewActivityEx.initView();
        adapter = new PictureSimpleFragmentAdapter(media, this::onPlayClick);
        viewPager.setAdapter(adapter);
        int position = intent.getIntExtra(EXTRA_POSITION, 0);
        viewPager.setCurrentItem(Math.max(0, Math.min(position, media.size() - 1)), false);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                LocalMedia item = adapter.getItem(position);
                if (item != null) {
                    previewActivityEx.onPageSelected(item);
                }
                updateState();
            }
        });
        previewActivityEx.updateSelectList(selectData);
        updateState();
    }

    protected boolean isSelected(LocalMedia media) {
        return indexOfSelected(media) != -1;
    }

    private int indexOfSelected(LocalMedia media) {
        for (int i = 0; i < selectData.size(); i++) {
            if (PicturePreviewActivityEx.mediaEquals(media, selectData.get(i))) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Selects the current page's media, or unselects it when selected; a refusal (limit, mixed
     * kinds) is shown as a prompt.
     */
    protected void onCheckedComplete() {
        LocalMedia media = adapter.getItem(viewPager.getCurrentItem());
        if (media == null) {
            return;
        }
        int index = indexOfSelected(media);
        if (index != -1) {
            LocalMedia removed = selectData.remove(index);
            previewActivityEx.onRemoveItem(removed);
        } else {
            String refusal = PictureBaseActivity.checkSelectable(this, config, selectData, media);
            if (refusal != null) {
                previewActivityEx.showPromptDialog(refusal);
                return;
            }
            if (config.selectionMode == PictureSelectionConfig.SINGLE) {
                for (LocalMedia item : new ArrayList<>(selectData)) {
                    previewActivityEx.onRemoveItem(item);
                }
                selectData.clear();
            }
            selectData.add(media);
            previewActivityEx.onAddItem(media);
        }
        updateState();
    }

    private void updateState() {
        int current = viewPager.getCurrentItem();
        tvTitle.setText(getString(R.string.picture_preview_title, current + 1, adapter.getCount()));
        LocalMedia media = adapter.getItem(current);
        int index = media == null ? -1 : indexOfSelected(media);
        tvCheck.setSelected(index != -1);
        tvCheck.setText(index != -1 && config.selectionMode != PictureSelectionConfig.SINGLE
                ? String.valueOf(index + 1) : "");
        int count = selectData.size();
        if (config.selectionMode == PictureSelectionConfig.SINGLE) {
            tvOk.setText(R.string.picture_done);
        } else {
            tvOk.setText(getString(R.string.picture_done_num, count, config.maxSelectNum));
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.picture_left_back) {
            finishWithResult(false);
        } else if (id == R.id.picture_tv_check) {
            onCheckedComplete();
        } else if (id == R.id.picture_tv_ok) {
            // "Done" with nothing selected takes the current page.
            if (selectData.isEmpty()) {
                onCheckedComplete();
            }
            if (!selectData.isEmpty()) {
                finishWithResult(true);
            }
        }
    }

    @Override
    public void onBackPressed() {
        finishWithResult(false);
    }

    private void finishWithResult(boolean complete) {
        PictureGlobal.saveEditList(previewActivityEx.editList);
        Intent data = new Intent()
                .putParcelableArrayListExtra(EXTRA_SELECT_LIST, new ArrayList<>(selectData))
                .putParcelableArrayListExtra(EXTRA_EDIT_LIST, previewActivityEx.editList)
                .putExtra(EXTRA_IS_COMPLETE, complete);
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    /**
     * Plays a video or audio page in the system player.
     */
    private void onPlayClick(LocalMedia media) {
        Uri uri = LocalMediaLoader.getReadUri(media);
        Intent intent = new Intent(Intent.ACTION_VIEW)
                .setDataAndType(uri, media.getMimeType())
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            startActivity(intent);
        } catch (RuntimeException e) {
            // No player, or a file uri the system refuses to share.
            ToastUtils.s(this, getString(R.string.picture_play_fail));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PicturePreviewActivityEx.REQUEST_CODE_DOODLE) {
            previewActivityEx.onEditResult(resultCode, data);
            updateState();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (isFinishing() && !isChangingConfigurations()) {
            previewList = null;
        }
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelableArrayList(EXTRA_SELECT_LIST, new ArrayList<>(selectData));
    }
}
