/*
 * Shows an image message as a thumbnail loaded with Glide. updateMessageContent resets the
 * visibility of the image and the private layout. It then picks the first usable source from the
 * file data: an existing local file, then the thumbnail URL, then the full URL.
 */
package com.obvetec.sdk.im.module.chat.ui.chat.view.message;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.obvetec.sdk.base.utils.Dimens;
import com.obvetec.sdk.im.R;
import com.obvetec.sdk.im.database.po.ChatMessageV2PO;
import com.obvetec.sdk.im.database.po.FilePO;

import java.io.File;

/**
 * 图片消息View
 */
public class ImageMessageView extends BaseMessageView {

    private View privateLayout;
    protected ImageView imageView;
    public ImageMessageView(Context context) {
        super(context);
    }

    @Override
    public View createContentView() {
        View contentView = inflateContent(R.layout.im_sdk_item_chat_message_image);
        imageView = contentView.findViewById(R.id.imageView);
        privateLayout = contentView.findViewById(R.id.privateLayout);
        return contentView;

    }

    @Override
    public void updateMessageContent(ChatMessageV2PO chatMessageInfo) {
        super.updateMessageContent(chatMessageInfo);
        imageView.setVisibility(VISIBLE);
        privateLayout.setVisibility(GONE);
        FilePO filePO = chatMessageInfo.getFilePO();
        // Clearing the Glide target cancels any load still pending for this view, so that load
        // cannot replace the default image set next.
        if (filePO == null){
            Glide.with(imageView).clear(imageView);
            imageView.setImageResource(R.drawable.im_sdk_chat_image_default);
            return;
        }
        String path = filePO.getLocalPath();
        // A local path counts only if the file exists on disk. A stale path falls through to the
        // thumbnail URL and then to the full URL.
        if (TextUtils.isEmpty(path) || !new File(path).exists()){
            path = null;
        }
        if (TextUtils.isEmpty(path)){
            path = filePO.getThumbUrl();
        }
        if (TextUtils.isEmpty(path)){
            path = filePO.getUrl();
        }
        // A failed load shows the default image, and the transparent placeholder shows while
        // loading. Corners are rounded by Dimens.dpToPx(getContext(), 3) pixels.
        Glide.with(imageView)
                .load(path)
                .apply(new RequestOptions().error(R.drawable.im_sdk_chat_image_default)
                        .transform(new RoundedCorners(Dimens.dpToPx(getContext(), 3))).placeholder(R.drawable.im_sdk_chat_image_transparent))
                .into(imageView);
    }

}
