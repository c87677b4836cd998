// Stand-in for the picture selector library's PictureSelectionConfig (the customised 2.x is not
// served by any registry): the options of one picker session, shared by its activities.
package com.luck.picture.lib.config;

import com.luck.picture.lib.R;
import com.luck.picture.lib.engine.ImageEngine;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;

public final class PictureSelectionConfig {

    public static final int SINGLE = 1;
    public static final int MULTIPLE = 2;

    /**
     * Loads thumbnails and previews; set by PictureSelectionModel.imageEngine.
     */
    public static ImageEngine imageEngine;
    /**
     * Receives the result of a session started with forResult(.., listener); cleared once used.
     */
    public static OnResultCallbackListener<LocalMedia> listener;

    private static PictureSelectionConfig instance = new PictureSelectionConfig();

    /**
     * PictureMimeType.ofAll/ofImage/ofVideo/ofAudio.
     */
    public int chooseMode = PictureMimeType.ofAll();
    /**
     * Camera only: the session starts the system camera and shows no gallery.
     */
    public boolean camera;
    public int themeStyleId = R.style.picture_default_style;
    public int imageSpanCount = 4;
    public int selectionMode = MULTIPLE;
    public int maxSelectNum = 9;
    /**
     * Images and videos in one selection.
     */
    public boolean isWithVideoImage;
    /**
     * Videos allowed in a mixed selection.
     */
    public int maxVideoSelectNum;
    public boolean isPreviewImage = true;
    /**
     * A camera tile at the start of the gallery grid.
     */
    public boolean isCamera = true;
    /**
     * Format of camera shots: a MIME type ("image/jpeg") or an extension (".jpeg").
     */
    public String imageFormat;
    public boolean enableCrop;
    public int aspectRatioX;
    public int aspectRatioY;
    public boolean freeStyleCropEnabled;
    public boolean rotateEnabled;
    public boolean scaleEnabled;
    /**
     * GIFs listed in the gallery.
     */
    public boolean isGif;
    /**
     * The doodle edit button in the preview.
     */
    public boolean enableEdit;
    /**
     * The "original" switch; its state is isCheckOriginalImage.
     */
    public boolean isOriginalControl;
    public boolean isCheckOriginalImage;
    /**
     * Copy media whose file can't be read directly into the app's storage (androidQToPath).
     */
    public boolean isAndroidQTransform;
    /**
     * Camera video length limit in seconds.
     */
    public int recordVideoSecond = 60;
    /**
     * Video/audio duration range listed in the gallery, in seconds (0 = no limit).
     */
    public int videoMaxSecond;
    public int videoMinSecond;

    private PictureSelectionConfig() {
    }

    public static PictureSelectionConfig getInstance() {
        return instance;
    }

    /**
     * A fresh config with the defaults for a new session; the engine and listener are reset too.
     */
    public static PictureSelectionConfig getCleanInstance() {
        instance = new PictureSelectionConfig();
        imageEngine = null;
        listener = null;
        return instance;
    }
}
