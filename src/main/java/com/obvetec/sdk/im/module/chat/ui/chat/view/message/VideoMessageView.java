/*
 * Shows a video message as a rounded thumbnail with a mm:ss duration label. updateMessageContent
 * loads the thumbnail from the message's file record through Glide, using a default video picture
 * as placeholder and on error. With no file record it shows that default and an empty duration.
 */
package com.obvetec.sdk.im.module.chat.ui.chat.view.message;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.obvetec.sdk.base.utils.Dimens;
import com.obvetec.sdk.im.R;
import com.obvetec.sdk.im.database.po.ChatMessageV2PO;
import com.obvetec.sdk.im.database.po.FilePO;

import java.util.Locale;

public class VideoMessageView extends BaseMessageView {

    private TextView totalTimeTextView;
    protected ImageView videoThumbView;

    private View privateLayout;
    /**
     * Holds the inflated content root; nothing in this class reads it again.
     */
    private View mContentView;

    public VideoMessageView(Context context) {
        super(context);
    }

    @Override
    public View createContentView() {
        View view = inflateContent(R.layout.im_sdk_item_chat_message_video);
        videoThumbView = view.findViewById(R.id.videoThumbView);
        totalTimeTextView = view.findViewById(R.id.totalTimeTextView);

        privateLayout = view.findViewById(R.id.privateLayout);
        mContentView = view;
        return view;
    }

    @Override
    public void updateMessageContent(ChatMessageV2PO chatMsgObj) {
        super.updateMessageContent(chatMsgObj);

        // Resets visibility on each bind so a reused view shows the thumbnail and hides the
        // private layout.
        videoThumbView.setVisibility(VISIBLE);
        privateLayout.setVisibility(GONE);
        FilePO filePO = chatMsgObj.getFilePO();
        // With no file record the duration is cleared and the method returns early.
        if (filePO == null) {
            // Cancels any thumbnail request still pending for this view, so a late result for an
            // earlier message cannot replace the default picture.
            Glide.with(videoThumbView).clear(videoThumbView);
            totalTimeTextView.setText("");
            videoThumbView.setImageResource(R.drawable.im_sdk_chat_video_default);
            return;
        }
        // The corner radius is 3 dp, converted to pixels for the current screen.
        Glide.with(videoThumbView).load(filePO.getThumbUrl())
                .apply(new RequestOptions()
                        .error(R.drawable.im_sdk_chat_video_default)
                        .transform(new RoundedCorners(Dimens.dpToPx(getContext(), 3f)))
                        .placeholder(R.drawable.im_sdk_chat_video_default))
                .into(videoThumbView);
        totalTimeTextView.setText(getTimeText(filePO.getDuration()));
    }

    /**
     * Whole minutes and leftover seconds, each padded to two digits. 125 s gives "02:05". Minutes
     * are not wrapped into hours, so 6000 s gives "100:00".
     */
    private String getTimeText(long totalSeconds) {
        int minutes = (int) (totalSeconds / 60);
        int seconds = (int) (totalSeconds - minutes * 60);
        return String.format(Locale.getDefault(), "%02d:%02d", minutes, seconds);
    }
}
