package com.obvetec.school.wxapi;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.obvetec.school.R;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.io.ByteArrayOutputStream;

/**
 * Shares web pages to WeChat through an api already registered with Constants.APP_ID.
 */
public class WxShareUtil {

    /**
     * Edge of the square card thumbnail in pixels; keeps it well below WeChat's 32 KB limit.
     */
    private static final int THUMB_SIZE = 120;

    /**
     * Sends url as a link card with the app icon as thumbnail. toFriend true sends it to a chat,
     * false posts it to Moments.
     */
    public static void sharePage(Resources res, boolean toFriend, IWXAPI api, String url,
                                 String title, String description) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;

        WXMediaMessage message = new WXMediaMessage(webpage);
        message.title = title;
        message.description = description;
        byte[] thumb = buildThumb(res);
        if (thumb != null) {
            message.thumbData = thumb;
        }

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = message;
        req.scene = toFriend ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
        api.sendReq(req);
    }

    /**
     * The launcher icon scaled to THUMB_SIZE and encoded as PNG; null if it cannot be decoded.
     */
    private static byte[] buildThumb(Resources res) {
        Bitmap icon = BitmapFactory.decodeResource(res, R.mipmap.ic_launcher);
        if (icon == null) {
            return null;
        }
        Bitmap thumb = Bitmap.createScaledBitmap(icon, THUMB_SIZE, THUMB_SIZE, true);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        thumb.compress(Bitmap.CompressFormat.PNG, 100, out);
        if (thumb != icon) {
            thumb.recycle();
        }
        icon.recycle();
        return out.toByteArray();
    }
}
