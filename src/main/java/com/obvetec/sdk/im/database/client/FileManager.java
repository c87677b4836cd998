package com.obvetec.sdk.im.database.client;

import android.content.Context;

import java.io.File;

final class FileManager {

    /**
     * Returns filesDir/obvetec/im/user/<tag>/, creating it if missing; the mkdirs result is not
     * checked.
     */
    public static File getUserFileDir(Context context, String tag) {
        File file = new File(context.getFilesDir(), "obvetec/im/user/" + tag + "/");
        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }
}
