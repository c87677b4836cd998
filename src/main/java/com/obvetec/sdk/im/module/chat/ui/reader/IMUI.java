package com.obvetec.sdk.im.module.chat.ui.reader;

import android.app.Application;
import android.os.Environment;

import java.io.File;

/**
 * Set-up of the SDK's screens that needs the application.
 */
public final class IMUI {

    /**
     * The reader's working directory, the same one AbstractOpenFileActivity hands to the reader
     * as "tempPath".
     */
    private static final String READER_TEMP_DIR = "TbsReaderTemp";

    private IMUI() {
    }

    /**
     * Prepares the file reader used by the open-file screens: its temporary directory must exist
     * before a document is opened. Safe to call on every login.
     */
    public static void initReader(Application application) {
        if (application == null) {
            return;
        }
        try {
            if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                return;
            }
            File tempDir = new File(Environment.getExternalStorageDirectory(), READER_TEMP_DIR);
            if (!tempDir.exists()) {
                tempDir.mkdirs();
            }
        } catch (SecurityException ignored) {
            // Without storage access there is nothing to prepare.
        }
    }
}
