/*
 * Exposes app-wide UI resource ids through static getters that delegate to one shared
 * CommonConfig, so its defaults and overrides apply everywhere. setCommonConfig replaces the whole
 * instance, and passing null makes every delegating getter throw.
 */
package com.obvetec.sdk.base;

public class SdkUIConfig {

    private static CommonConfig mCommonConfig = new CommonConfig();

    public static void setCommonConfig(CommonConfig commonConfig) {
        mCommonConfig = commonConfig;
    }

    public static int getCommonFontBack() {
        return mCommonConfig.getCommonFontBlack();
    }

    public static int getCommonBgResId() {
        return mCommonConfig.getCommonBgResId();
    }

    public static int getCommonEmptyIcon() {
        return mCommonConfig.getCommonEmptyIcon();
    }

    public static int getCommonErrorIcon() {
        return mCommonConfig.getCommonErrorIcon();
    }

    public static int getCommonNotNetIcon() {
        return mCommonConfig.getCommonNotNetIcon();
    }

    public static int getCommonTopBgRes() {
        return mCommonConfig.getCommonTopBgResId();
    }

    public static int getImCommonTopBtRes() {
        return mCommonConfig.getImCommonTopBgRes();
    }

    public static int getSlFontTheme(){
        // Returns a fixed resource and ignores the config, whereas getSlFontThemeResId below
        // honors an override of the same default.
        return R.drawable.sl_font_theme;
    }

    public static int getSlTabFontTheme(){
        return R.drawable.sdk_sl_font_tab_theme;
    }

    public static int getThemeButtonResId(){
        return mCommonConfig.getBtnThemeResId();
    }
    public static int getThemeStrokeButtonResId(){
        return mCommonConfig.getBtnStrokeThemeResId();
    }
    public static int getSlFontWhiteResId(){
        return mCommonConfig.getSlFontWhiteResId();
    }
    public static int getSlFontThemeResId(){
        return mCommonConfig.getSlFontThemeResId();
    }
    public static CommonConfig getCommonConfig() {
        // Returns the live instance, so setters called on it change what the static getters return
        // next.
        return mCommonConfig;
    }
}
