/*
 * Shows a sticker message as one image that starts as a default picture and is later swapped for
 * the real sticker. updateMessageContent picks a source with getLoadUri: the local file if it
 * exists, otherwise the remote URL. A first Glide request decodes the sticker to a Bitmap only to
 * read its size. A second request then loads the same source into imageView, clamped to that size.
 * createContentView must run before updateMessageContent, since it assigns imageView.
 */
package com.obvetec.sdk.im.module.chat.ui.chat.view.message;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.obvetec.sdk.base.utils.Dimens;
import com.obvetec.sdk.im.R;
import com.obvetec.sdk.im.database.po.ChatMessageV2PO;
import com.obvetec.sdk.im.database.po.FilePO;

import java.io.File;

public class StickerMessageView extends BaseMessageView {
    /**
     * Assigned in createContentView; every later method dereferences it without a null check.
     */
    protected ImageView imageView;

    public StickerMessageView(Context context) {
        super(context);
    }

    @Override
    public View createContentView() {
        View view = inflateContent(R.layout.im_sdk_item_chat_message_emotion);
        imageView = view.findViewById(R.id.imageView);
        return view;
    }

    @Override
    public void updateMessageContent(ChatMessageV2PO chatMsgObj) {
        super.updateMessageContent(chatMsgObj);

        // Shows the default at once so a reused view does not keep the previous message's sticker
        // while the new one loads.
        imageView.setImageResource(R.drawable.im_sdk_chat_sticker_fix_default);

        String loadUri = getLoadUri();
        // With no message, no file record, or no local file and a null URL, the default picture
        // stays and no request is made.
        if (loadUri == null) {
            return;
        }

        // Decode the bitmap first to size the view from the sticker's dimensions
        Glide.with(imageView)
                .asBitmap()
                .load(loadUri)
                .into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull final Bitmap resource, @Nullable final Transition<? super Bitmap> transition) {
                        // Re-reads the source from the message bound when the decode finishes, so
                        // the second load follows the view's current message, not the captured
                        // one.
                        String loadUri = getLoadUri();
                        if (loadUri == null) {
                            imageView.setImageResource(R.drawable.im_sdk_chat_sticker_fix_default);
                            return;
                        }

                        int width = 0;
                        int imageWidth = resource.getWidth();
                        int imageHeight = resource.getHeight();
                        // Width and height within 10 px of each other count as square and get the
                        // narrower 105 dp cap; otherwise the cap is 140 dp. If 105 dp is 210 px, a
                        // 200x205 sticker gets width min(210, 200) = 200 and height 205.
                        if (Math.abs(imageWidth - imageHeight) < 10) {
                            width = Math.min(Dimens.dpToPx(getContext(), 105), resource.getWidth());
                        } else {
                            width = Math.min(Dimens.dpToPx(getContext(), 140), resource.getWidth());
                        }
                        // Height is capped at 105 dp in both cases, so a sticker is never sized
                        // larger than its own pixels.
                        int height = Math.min(Dimens.dpToPx(getContext(), 105), resource.getHeight());

                        // Loads into imageView at the computed size. RESOURCE caching keeps the
                        // resized result on disk, and the default picture covers both the wait and
                        // a failure.
                        Glide.with(imageView).load(loadUri)
                                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                                .apply(new RequestOptions()
                                        .error(R.drawable.im_sdk_chat_sticker_fix_default)
                                        .placeholder(R.drawable.im_sdk_chat_sticker_fix_default)
                                        .override(width, height))
                                .into(imageView);
                    }

                    @Override
                    public void onLoadFailed(@Nullable final Drawable errorDrawable) {
                        super.onLoadFailed(errorDrawable);
                        // A failed size probe leaves the default picture in place, and no second
                        // load is made.
                        imageView.setImageResource(R.drawable.im_sdk_chat_sticker_fix_default);
                    }

                    @Override
                    public void onLoadCleared(@Nullable final Drawable placeholder) {
                        // Called when Glide releases the probe target; the view falls back to the
                        // default picture.
                        imageView.setImageResource(R.drawable.im_sdk_chat_sticker_fix_default);
                    }
                });
    }

    /**
     * Returns null only when the message or its file record is missing; otherwise it returns the
     * local path or the URL, and the URL may itself be null.
     */
    private String getLoadUri() {
        ChatMessageV2PO message = getChatMessageInfo();
        if (message == null) return null;
        FilePO filePO = message.getFilePO();
        if (filePO == null) return null;

        String localPath = filePO.getLocalPath();

        // An empty or stale local path (file deleted) falls through to the remote URL.
        if (!TextUtils.isEmpty(localPath) && new File(localPath).exists()) {
            return localPath;
        }

        return filePO.getUrl();
    }
}
