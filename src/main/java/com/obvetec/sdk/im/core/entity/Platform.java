/*
 * String constants naming client platforms; the web constant's value is h5, and the others are
 * lowercase platform names.
 */
package com.obvetec.sdk.im.core.entity;

public class Platform {
    /**
     * 网页端
     */
    public static final String WEB = "h5";

    /**
     * 安卓端
     */
    public static final String ANDROID = "android";

    /**
     * iOS端
     */
    public static final String IOS = "ios";

    /**
     * Windows端
     */
    public static final String WINDOWS = "windows";

    /**
     * macOS端
     */
    public static final String MACOS = "macos";

}
