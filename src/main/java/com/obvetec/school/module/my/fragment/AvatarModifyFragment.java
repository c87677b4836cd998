/*
 * Lets the user replace their avatar: it shows the avatar stored with the local user, and the
 * title bar's right menu opens an image picker. The chosen picture is cropped to a square and its
 * cropped file is uploaded through QiNiuUtil. A successful upload yields a key, which
 * sendUpdateUserAvatar sends to the user service. When the server accepts it, the image view is
 * reloaded from the local cropped file. A progress dialog covers the upload and the save, and each
 * failure path dismisses it.
 */
package com.obvetec.school.module.my.fragment;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;
import com.obvetec.school.MyLocalUserRepository;
import com.obvetec.school.R;
import com.obvetec.school.http.repository.OnSimpleTaskListener;
import com.obvetec.school.http.repository.model.MyUserModel;
import com.obvetec.school.http.service.ServiceFactory;
import com.obvetec.school.module.login.entity.AvatarModel;
import com.obvetec.school.module.my.contract.MySettingContract;
import com.obvetec.sdk.base.MyActivityManager;
import com.obvetec.sdk.base.fragment.BaseTitleBarFragment;
import com.obvetec.sdk.base.rx.task.ControllerTaskFactory;
import com.obvetec.sdk.base.utils.CollectionUtils;
import com.obvetec.sdk.base.utils.GlideUtils;
import com.obvetec.sdk.base.widget.utils.TipHelper;
import com.obvetec.sdk.im.common.utils.QiNiuUtil;
import com.obvetec.sdk.im.module.chat.mediapicker.GlideEngine;

import java.util.List;

public class AvatarModifyFragment extends BaseTitleBarFragment implements MySettingContract.MvpView {

    /**
     * Assigned in initViews; sendUpdateUserAvatar reloads it after a successful save, so initViews
     * must have run before any upload finishes.
     */
    ImageView ivHead;

    @Override
    protected int getSkinType() {
        return 2;
    }

    @Override
    protected boolean isShowTitleBar() {
        return true;
    }

    @Override
    protected String getTitleBarText() {
        return "头像";
    }

    @Override
    protected int getTitleBarBgResId() {
        return R.color.black;
    }

    @Override
    protected String getRightMenuTitle() {
        return "修改";
    }

    @Override
    protected void initViews() {
        super.initViews();

        ivHead = (ImageView) findViewById(R.id.iv_head);
        MyUserModel userModel = MyLocalUserRepository.getInstance().getUserInfo();
        // The stored user is dereferenced directly, so getUserInfo has to return a user whenever
        // this screen opens.
        GlideUtils.loadAvatarImg(ivHead, userModel.getAvatar(),50);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1001 is inspected, and an empty or missing selection returns early;
        // the picker opened below reports through its listener instead.
        switch (requestCode) {
            case 1001:
                //头像回调
                List<LocalMedia> selectList_head = PictureSelector.obtainMultipleResult(data);
                if (CollectionUtils.isEmpty(selectList_head)) {
                    return;
                }
                break;

            default:
                break;
        }
    }

    @Override
    protected void afterViewCreated(View view, Bundle savedInstanceState) {

    }

    @Override
    protected void onClickRightMenuAction() {
        // The "修改" menu is the only entry point to the picking, upload and save sequence.
        showSelectPictureDialog();
    }


    @Override
    protected int getContentViewId() {
        return R.layout.fragment_avatar_modify;
    }


    @Override
    public void onLoadData() {

    }

    @Override
    public void showNickName(String nickName) {

    }

    /**
     * 选择图片
     */
    protected void showSelectPictureDialog() {

        // Opens an images-only gallery with four columns and the camera allowed. Cropping is fixed
        // at a 1:1 ratio with rotate and scale enabled; free-style cropping is off, so the square
        // ratio cannot be changed. The format string depends on the API level: a MIME type from
        // Android Q on, and an extension below that.
        PictureSelector.create(AvatarModifyFragment.this)
                .openGallery(PictureMimeType.ofImage())
                .theme(R.style.picture_WeChat_style)
                .imageEngine(GlideEngine.createGlideEngine())
                .imageSpanCount(4)
                .selectionMode(1)
                .isPreviewImage(false)
                .isCamera(true)
                .imageFormat(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? "image/jpeg" : ".jpeg")
                .isEnableCrop(true)
                .withAspectRatio(1, 1)
                .isGif(true)
                .freeStyleCropEnabled(false)
                .rotateEnabled(true)
                .scaleEnabled(true)
                .forResult(909, new OnResultCallbackListener<LocalMedia>() {
                    @Override
                    public void onResult(List<LocalMedia> result) {

                        // Only the first result is used. Because cropping is enabled, getCutPath
                        // gives the cropped file, which is both uploaded and later shown.
                        LocalMedia media = result.get(0);
                        if (media != null) {
                            // The dialog stays up until the upload fails or sendUpdateUserAvatar
                            // dismisses it after the server replies.
                            TipHelper.showProgressDialog(getActivity(), "图片上传中", false);

                            // This is final so the upload callback can pass the same local path on
                            // for display once the save succeeds.
                            final String albumPath = media.getCutPath();

                            // 上传七牛云
                            QiNiuUtil.getInstance().uploadQiNiu(albumPath, new QiNiuUtil.QiNiuUploadListener() {
                                @Override
                                public void onComplete(boolean issuccess, String key) {
                                    // On success the returned key goes to the server. On failure,
                                    // the dialog is dismissed and the save is reported as failed,
                                    // and the avatar view is left unchanged.
                                    if (issuccess)
                                        sendUpdateUserAvatar(albumPath, key);

                                    else {
                                        TipHelper.dismissProgressDialog();
                                        TipHelper.showToast("保存失败");
                                    }
                                }
                            });
                        }
                    }

                    @Override
                    public void onCancel() {

                    }
                });
    }


    /**
     * 修改用户头像
     *
     * @param avatarKey 头像上传七牛云后返回的key
     */
    protected void sendUpdateUserAvatar(final String albumPath, String avatarKey) {

        // This is shown on whichever activity MyActivityManager reports as current; both outcomes
        // below dismiss it.
        TipHelper.showProgressDialog(MyActivityManager.getCurrentActivity(), "头像保存中", false);
        // ControllerTaskFactory.single ties the request to this fragment. The server receives only
        // the upload key, together with the literal 1.
        ControllerTaskFactory.single(this, ServiceFactory.getInstance().getUserService().updateUserInfo(avatarKey, 1)).execute(new OnSimpleTaskListener<AvatarModel, Throwable>() {

            @Override
            public void onNext(AvatarModel value) {
                TipHelper.showToast("修改成功");

                // The view is refreshed from the local cropped file rather than a remote URL, so
                // the new avatar appears without downloading it again.
                GlideUtils.loadAvatarImg(ivHead, albumPath, 50);
                TipHelper.dismissProgressDialog();
            }

            @Override
            public void onError(Throwable e) {
                // The listener's default error handling runs first, and then the dialog is closed;
                // the old avatar stays on screen.
                super.onError(e);
                TipHelper.dismissProgressDialog();
            }
        });
    }

}
