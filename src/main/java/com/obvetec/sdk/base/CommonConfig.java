/*
 * Holds optional resource-id overrides for shared UI parts and returns a bundled default wherever
 * no override is set. A field value of 0, the int default, means unset, so each getter then
 * returns its own resource constant, and setting a field back to 0 restores that default. Setters
 * return this, so overrides can be chained on one instance before it is passed to SdkUIConfig.
 */
package com.obvetec.sdk.base;

public class CommonConfig {
    private int btnThemeResId;
    private int btnNegativeResId;
    private int slFontNegativeResId;
    private int btnStrokeThemeResId;
    private int slFontWhiteResId;
    private int slFontThemeResId;
    private int commonFontBlack;
    private int commonEmptyIcon;
    private int commonErrorIcon;
    private int commonNotNetIcon;
    private int commonBgResId;
    private int commonTopBgResId;
    private int imCommonTopBgRes;

    public int getBtnThemeResId() {
        // A fresh config returns R.drawable.sl_btn_theme. After setBtnThemeResId(r) with a nonzero
        // r it returns r, and setBtnThemeResId(0) brings the default back.
        return btnThemeResId == 0 ? R.drawable.sl_btn_theme : btnThemeResId;
    }

    /**
     * Returns this so calls can chain, as in new
     * CommonConfig().setBtnThemeResId(a).setCommonBgResId(b).
     */
    public CommonConfig setBtnThemeResId(int btnThemeResId) {
        this.btnThemeResId = btnThemeResId;
        return this;
    }

    public int getBtnNegativeResId() {
        return btnNegativeResId == 0 ? R.drawable.sl_btn_negative : btnNegativeResId;
    }

    public int getSlFontNegativeResId() {
        // The negative font default is a color resource, while the negative button getter above
        // defaults to a drawable.
        return slFontNegativeResId == 0 ? R.color.sl_font_negative : slFontNegativeResId;
    }

    public CommonConfig setSlFontNegativeResId(int slFontNegativeResId) {
        this.slFontNegativeResId = slFontNegativeResId;
        return this;
    }

    public CommonConfig setBtnNegativeResId(int btnNegativeResId) {
        this.btnNegativeResId = btnNegativeResId;
        return this;
    }


    public int getBtnStrokeThemeResId() {
        return btnStrokeThemeResId == 0 ? R.drawable.sl_btn_theme_stroke : btnStrokeThemeResId;
    }

    public CommonConfig setBtnStrokeThemeResId(int btnStrokeThemeResId) {
        this.btnStrokeThemeResId = btnStrokeThemeResId;
        return this;
    }

    public int getSlFontWhiteResId() {
        // Despite the font name, the default here is a drawable resource rather than a color.
        return slFontWhiteResId == 0 ? R.drawable.sl_font_white_gray : slFontWhiteResId;
    }

    public CommonConfig setSlFontWhiteResId(int slFontWhiteResId) {
        this.slFontWhiteResId = slFontWhiteResId;
        return this;
    }

    public int getSlFontThemeResId() {
        return slFontThemeResId == 0 ? R.drawable.sl_font_theme : slFontThemeResId;
    }

    public CommonConfig setSlFontThemeResId(int slFontThemeResId) {
        this.slFontThemeResId = slFontThemeResId;
        return this;
    }

    public int getCommonFontBlack() {
        // Returns a color default, which SdkUIConfig.getCommonFontBack exposes.
        return commonFontBlack == 0 ? R.color.common_font_black : commonFontBlack;
    }

    public CommonConfig setCommonFontBlack(int commonFontBlack) {
        this.commonFontBlack = commonFontBlack;
        return this;
    }

    public int getCommonEmptyIcon() {
        // The empty, error and no-network icons default to mipmap resources, and each can be
        // overridden separately.
        return commonEmptyIcon == 0 ? R.mipmap.sdk_ic_empty_data : commonEmptyIcon;
    }

    public int getCommonErrorIcon() {
        return commonErrorIcon == 0 ? R.mipmap.sdk_ic_error : commonErrorIcon;
    }

    public int getCommonNotNetIcon() {
        return commonNotNetIcon == 0 ? R.mipmap.sdk_ic_not_net : commonNotNetIcon;
    }

    public CommonConfig setCommonEmptyIcon(int commonEmptyIcon) {
        this.commonEmptyIcon = commonEmptyIcon;
        return this;
    }

    public CommonConfig setCommonErrorIcon(int commonErrorIcon) {
        this.commonErrorIcon = commonErrorIcon;
        return this;
    }

    public CommonConfig setCommonNotNetIcon(int commonNotNetIcon) {
        this.commonNotNetIcon = commonNotNetIcon;
        return this;
    }

    public int getCommonBgResId() {
        // The common background default is a color resource.
        return commonBgResId == 0 ? R.color.common_bg : commonBgResId;
    }

    public CommonConfig setCommonBgResId(int commonBgResId) {
        this.commonBgResId = commonBgResId;
        return this;
    }

    public int getCommonTopBgResId() {
        // Shares its default drawable with getImCommonTopBgRes, so both top backgrounds look the
        // same until one of them is overridden.
        return commonTopBgResId == 0 ? R.drawable.bg_common_top_theme : commonTopBgResId;
    }

    public CommonConfig setCommonTopBgResId(int commonTopBgResId) {
        this.commonTopBgResId = commonTopBgResId;
        return this;
    }

    public int getImCommonTopBgRes() {
        return imCommonTopBgRes == 0 ? R.drawable.bg_common_top_theme : imCommonTopBgRes;
    }

    public CommonConfig setImCommonTopBgRes(int imCommonTopBgRes) {
        this.imCommonTopBgRes = imCommonTopBgRes;
        return this;
    }
}
