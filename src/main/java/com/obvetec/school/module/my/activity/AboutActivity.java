/*
 * Shows the about screen and lets the user share a page to WeChat from a bottom sheet. initViews
 * registers the WeChat API, wires the share button and asks the presenter for share info. The
 * presenter's reply arrives in onResponseShareInfo, which stores it in mShareModel. Both share
 * targets in the dialog read that field and do nothing while it is still null.
 */
package com.obvetec.school.module.my.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.obvetec.school.R;
import com.obvetec.school.common.Constants;
import com.obvetec.school.module.my.contract.AboutContract;
import com.obvetec.school.module.my.model.ShareModel;
import com.obvetec.school.module.my.presenter.AboutPresenter;
import com.obvetec.school.wxapi.WxShareUtil;
import com.obvetec.sdk.base.mvp.BaseMvpActivity;
import com.obvetec.sdk.base.widget.OnIntervalClickListener;
import com.obvetec.sdk.base.widget.utils.TipHelper;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class AboutActivity extends BaseMvpActivity<AboutPresenter> implements AboutContract.MvpView {
    /**
     * Null until the presenter delivers share info; the share handlers depend on it being set.
     */
    private ShareModel mShareModel;
    /**
     * Created and registered in regToWx during initViews, so it exists before any share click can
     * reach it.
     */
    private IWXAPI mApi;
    public static void redirectTo(Context ctx) {
        Intent intent = new Intent(ctx, AboutActivity.class);
        ctx.startActivity(intent);
    }

    private void regToWx() {
        // Creates the API handle for the app id in Constants, then registers that same id so later
        // share requests are tied to it.
        mApi = WXAPIFactory.createWXAPI(this, Constants.APP_ID, true);
        mApi.registerApp(Constants.APP_ID);
    }

    @Override
    protected void initViews() {
        super.initViews();
        regToWx();
        findViewById(R.id.btn_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showShareDialog();
            }
        });
        // The share button stays clickable before this request returns; taps in that window open
        // the dialog but share nothing.
        mPresenter.doRequestShareInfo();
    }

    private void showShareDialog() {
        final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(this);
        bottomSheetDialog.setContentView(R.layout.dialog_share_layout);
        // Clears the background of the sheet's container view so the layout's own styling shows
        // through.
        bottomSheetDialog.getDelegate().findViewById(R.id.design_bottom_sheet).setBackgroundColor(getResources().getColor(android.R.color.transparent));
        bottomSheetDialog.getDelegate().findViewById(R.id.ll_share_circle).setOnClickListener(new OnIntervalClickListener() {
            @Override
            public void doClick(View v) {
                // Share info has not arrived yet; the dialog stays open and nothing is sent.
                if (mShareModel == null) {
                    return;
                }
                // Without the WeChat client it shows a toast saying so and closes the sheet rather
                // than calling the share utility.
                if (!mApi.isWXAppInstalled()) {
                    TipHelper.showToast("未安装微信客户端");
                    bottomSheetDialog.dismiss();
                    return;
                }
                WxShareUtil.sharePage(getResources(), false, mApi, mShareModel.getPageUrl(), mShareModel.getTitle(), mShareModel.getDes());
                bottomSheetDialog.dismiss();
            }
        });
        bottomSheetDialog.getDelegate().findViewById(R.id.ll_share_friend).setOnClickListener(new OnIntervalClickListener() {
            @Override
            public void doClick(View v) {
                if (mShareModel == null) {
                    return;
                }
                if (!mApi.isWXAppInstalled()) {
                    TipHelper.showToast("未安装微信客户端");
                    bottomSheetDialog.dismiss();
                    return;
                }
                // Same as the other target except that the boolean passed to sharePage is true
                // here and false there.
                WxShareUtil.sharePage(getResources(), true, mApi, mShareModel.getPageUrl(), mShareModel.getTitle(), mShareModel.getDes());
                bottomSheetDialog.dismiss();
            }
        });
        bottomSheetDialog.show();
    }

    @Override
    protected String getTitleBarText() {
        return getString(R.string.title_about);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_about;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    public void onResponseShareInfo(ShareModel result) {
        mShareModel = result;
    }
}
