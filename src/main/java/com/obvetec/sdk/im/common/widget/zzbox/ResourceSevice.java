/*
 * Uploads local media files through QiNiuUtil and keeps a ZzResourceBox's add buttons consistent
 * with what the box holds. uploadRes sends one file. uploadArraysRes sends a list one file at a
 * time: each completion callback advances the shared mPathLoadIndex and calls the method again for
 * the next path. Because that index persists between batches, callers must call resetPathLoadIndex
 * before starting each batch. delete removes an item and recomputes the add flags according to the
 * box's add mode.
 */
package com.obvetec.sdk.im.common.widget.zzbox;

import androidx.recyclerview.widget.GridLayoutManager;

import com.obvetec.sdk.base.widget.utils.TipHelper;
import com.obvetec.sdk.im.common.utils.QiNiuUtil;

import java.util.List;

public class ResourceSevice {
    private ZzResourceBox mZzResourceBox;
    /**
     * Position of the next path in the current batch. It advances after each completion and is
     * left at the list size when a batch ends.
     */
    private int mPathLoadIndex = 0;

    public ResourceSevice(ZzResourceBox zzResourceBox) {
        mZzResourceBox = zzResourceBox;
    }

    public void delete(int position) {
        ZzResourceBox.ZzResourceAddMode addMode = mZzResourceBox.getAddMode();
        // The box's layout manager is replaced with a 3-column grid before the item at the given
        // position is removed.
        mZzResourceBox.setLayoutManager(new GridLayoutManager(mZzResourceBox.getContext(), 3));
        mZzResourceBox.removeAtIndex(position);
        if (addMode == ZzResourceBox.ZzResourceAddMode.ALL_ADD) {
            boolean iconEmpty = mZzResourceBox.getIconAmount() == 0;
            boolean voiceEmpty = mZzResourceBox.getVoiceAmount() == 0;
            boolean videoEmpty = mZzResourceBox.getVideoAmount() == 0;
            boolean iconSuper = mZzResourceBox.getIconAmount() == mZzResourceBox.getMaxCount();
            // In ALL_ADD mode, an empty box reopens all three add kinds. Otherwise only image add
            // can stay on, and only below the max count. For example, with a max of 9, deleting
            // one of 9 images leaves 8, so image add is re-enabled.
            if (iconEmpty && voiceEmpty && videoEmpty) {
                mZzResourceBox.setAddIconable(true).setAddVoiceable(true).setAddVideoable(true);
            } else {
                if (iconSuper) {
                    mZzResourceBox.setAddIconable(false).setAddVoiceable(false).setAddVideoable(false);
                } else {
                    mZzResourceBox.setAddIconable(true).setAddVoiceable(false).setAddVideoable(false);
                }
            }
        } else if (addMode == ZzResourceBox.ZzResourceAddMode.SINGLE_ICON_ADD) {
            // Image add is turned off only when the image count exactly equals the max count.
            mZzResourceBox.setAddIconable(!(mZzResourceBox.getIconAmount() == mZzResourceBox.getMaxCount()));
        } else if (addMode == ZzResourceBox.ZzResourceAddMode.SINGLE_VOICE_ADD) {
            // In single voice or video mode, a delete always re-enables that add kind, with no
            // count check.
            mZzResourceBox.setAddVoiceable(true);
        } else if (addMode == ZzResourceBox.ZzResourceAddMode.SINGLE_VIDEO_ADD) {
            mZzResourceBox.setAddVideoable(true);
        }
    }

    /**
     * 单个文件上传
     *
     * @param resType   资源类型
     * @param albumPath 本地的路径
     */
    public void uploadRes(final ZzResourceBox.ZzResourceBoxType resType, String albumPath) {
        // The progress dialog is shown before the upload starts, and the callback dismisses it on
        // both success and failure.
        TipHelper.showProgressDialog(mZzResourceBox.getContext(), "上传中", false);
        QiNiuUtil.getInstance().uploadQiNiu(albumPath, new QiNiuUtil.QiNiuUploadListener() {
            @Override
            public void onComplete(boolean flag, String res) {
                if (flag) {
                    TipHelper.dismissProgressDialog();
                    TipHelper.showToast("上传成功");
                    if (resType == ZzResourceBox.ZzResourceBoxType.ICON_TYPE) {
                        // After an image upload, voice and video adding is disabled so the box
                        // keeps one media kind. Image add stays on until the box holds the max count of images.
                        mZzResourceBox.insertData(res, "", resType).setAddVoiceable(false).setAddVideoable(false)
                                .setAddIconable(mZzResourceBox.getIconAmount() < mZzResourceBox.getMaxCount());
                    } else {
                        // A voice or video item fills the box: all three add kinds are disabled
                        // after it is inserted.
                        mZzResourceBox.insertData(res, "", resType).setAddVoiceable(false).setAddVideoable(false).setAddIconable(false);
                    }
                } else {
                    TipHelper.dismissProgressDialog();
                    // On failure nothing is inserted and the add flags are left unchanged, so the
                    // user can try again.
                    TipHelper.showToast("上传失败");
                }
            }
        });
    }

    public void resetPathLoadIndex() {
        mPathLoadIndex = 0;
    }

    /**
     * 多个文件上传
     *
     * @param resType   资源类型
     * @param albumPath 本地的路径列表
     */
    public void uploadArraysRes(final ZzResourceBox.ZzResourceBoxType resType, final List<String> albumPath) {
        // A null or empty list does nothing: no dialog is shown and the index is left unchanged.
        if (albumPath != null && !albumPath.isEmpty()) {
            TipHelper.showProgressDialog(mZzResourceBox.getContext(), "上传中", false);
            // Only the path at the current index is uploaded. The next upload starts only from
            // inside this callback, so uploads never overlap.
            QiNiuUtil.getInstance().uploadQiNiu(albumPath.get(mPathLoadIndex), new QiNiuUtil.QiNiuUploadListener() {
                @Override
                public void onComplete(boolean flag, String res) {
                    if (flag) {
                        TipHelper.dismissProgressDialog();
                        // The success toast appears only when the last path succeeds. With 3
                        // paths, indexes 0, 1 and 2 upload in turn, and the toast shows at index
                        // 2.
                        if (mPathLoadIndex == (albumPath.size() - 1)) {
                            TipHelper.showToast("上传成功");
                        }
                        if (resType == ZzResourceBox.ZzResourceBoxType.ICON_TYPE) {
                            mZzResourceBox.insertData(res, "", resType).setAddVoiceable(false).setAddVideoable(false)
                                    .setAddIconable(mZzResourceBox.getIconAmount() < mZzResourceBox.getMaxCount());
                        } else {
                            mZzResourceBox.insertData(res, "", resType).setAddVoiceable(false).setAddVideoable(false).setAddIconable(false);
                        }
                    } else {
                        // A failed file is skipped silently. The index still advances below, so
                        // the remaining files are still uploaded.
                        TipHelper.dismissProgressDialog();
                    }
                    mPathLoadIndex++;
                    // Recursion stops once the index reaches the list size.
                    if (mPathLoadIndex < albumPath.size()) {
                        uploadArraysRes(resType, albumPath);
                    }

                }
            });

        }
    }
}
