/*
 * Gives the SDK its cache directory and its directory for kept files.
 */
package com.obvetec.sdk.im.common.configuration;

import java.io.File;

public interface IMFileManager {

    File getCacheDir();

    File getFilesDir();
}
