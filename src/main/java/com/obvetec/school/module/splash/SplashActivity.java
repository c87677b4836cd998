/*
 * Runs the launch screen: the logo fades in, then an update check runs, and the auth token is
 * refreshed and the user routed on only when no update is needed. Routing goes to the guide on
 * first launch. Otherwise it goes to the main screen when both a stored user and MQTT info are
 * present, and to login when either is missing. Activity results and permission results are
 * forwarded to the UpgradeUtil created in initViews, which drives the update flow.
 */
package com.obvetec.school.module.splash;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import com.obvetec.school.AppConfig;
import com.obvetec.school.MyLocalUserRepository;
import com.obvetec.school.R;
import com.obvetec.school.http.service.ServiceFactory;
import com.obvetec.school.module.login.activity.LoginActivity;
import com.obvetec.school.module.main.activity.MainActivity;
import com.obvetec.sdk.base.common.BaseConstant;
import com.obvetec.sdk.base.common.MMKVUtils;
import com.obvetec.sdk.base.mvp.BaseActivity;
import com.obvetec.sdk.base.rx.OnBaseTaskNoTipListener;
import com.obvetec.sdk.base.rx.task.ControllerTaskFactory;
import com.obvetec.sdk.base.upgarde.UpgradeUtil;
import com.obvetec.sdk.base.utils.Dimens;
import com.obvetec.sdk.base.utils.device.QMUIDeviceHelper;
import com.obvetec.sdk.base.widget.utils.TipHelper;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * 启动页
 */
public class SplashActivity extends BaseActivity {
    /**
     * Created in initViews and stays null when the activity finishes early, which is why every use
     * checks it first.
     */
    protected UpgradeUtil mUpgradeUtil;
    /**
     * Fade-in length in milliseconds; the update check starts only when this animation ends.
     */
    private final int SPLASH_DISPLAY_TIME = 1500;
    /**
     * Storage permissions that checkPermission requests, with the app's name inserted into the
     * rationale text.
     */
    protected String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mUpgradeUtil != null) {
            mUpgradeUtil.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_splash;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    protected void initViews() {
        // When an existing task is brought forward, finishing this instance returns the user to
        // the last screen they saw and skips the update and login flow entirely.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            // Activity was brought to front and not created,
            // Thus finishing this will get us to the last viewed activity
            finish();
            return;
        }

        mUpgradeUtil = new UpgradeUtil(this);
        mUpgradeUtil.setUpgradeUtilCallback(new UpgradeUtil.UpgradeUtilCallback() {
            @Override
            public void onCheckUpdateResult(boolean isUpdate) {
                // When an update is found, the token refresh and navigation are not started here,
                // so the app stays on this screen for UpgradeUtil's flow.
                if (!isUpdate) {
                    refreshToken();
                }
            }
        });
        View llLogo = findViewById(R.id.ll_logo);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) llLogo.getLayoutParams();
        // A navigation bar taller than zero lowers the logo's bottom margin from 25dp to 15dp.
        if(QMUIDeviceHelper.getNavigationBarHeight(this) > 0){
            layoutParams.bottomMargin = Dimens.dpToPx(15);
        }else {
            layoutParams.bottomMargin = Dimens.dpToPx(25);
        }
        AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
        alphaAnimation.setDuration(SPLASH_DISPLAY_TIME);
        AlphaAnimation.AnimationListener animationListener = new AlphaAnimation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // This is the next link in the chain: checkAppUpdate reports through
                // onCheckUpdateResult, which decides whether refreshToken runs.
                if (mUpgradeUtil != null) {
                    // 检查更新
                    mUpgradeUtil.checkAppUpdate();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        };
        alphaAnimation.setAnimationListener(animationListener);
        llLogo.setAnimation(alphaAnimation);
        alphaAnimation.start();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (mUpgradeUtil != null) {
            mUpgradeUtil.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * 检测权限
     */
    protected void checkPermission() {
        // Requests the permissions only when at least one of the two is missing, under
        // BaseConstant.PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE.
        if (!EasyPermissions.hasPermissions(this, perms)) {
            EasyPermissions.requestPermissions(this, String.format(getString(R.string.dialog_permissions_read_write), getAppName(this)), BaseConstant.PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE, perms);
        }
    }

    /**
     * 判断是否是首次登陆  true：不首次   false：首次
     */
    protected void startLogin() {
        // When IS_GUIDE reads false, the guide is shown instead of either main or login.
        if (MMKVUtils.instance().getBooleanValue(AppConfig.IS_GUIDE)) {//点击过 开始应用
            // Both the stored user and the MQTT info must be non-null to skip login.
            if (MyLocalUserRepository.getInstance().loadUserInfo() != null
                    && MyLocalUserRepository.getInstance().getMqttInfo() != null) {
                MainActivity.redirectTo(this);
            } else {
                LoginActivity.redirectTo(this);
            }
        } else {
            GuideActivity.redirectTo(this);
        }
    }

    /**
     * 刷新token
     */
    protected void refreshToken() {
        TipHelper.showProgressDialog("加载中", false);
        // startLogin runs whether or not the refresh succeeds; the returned token string is not
        // read here.
        ControllerTaskFactory.single(this, ServiceFactory.getInstance().getAuthService().refresh()).execute(new OnBaseTaskNoTipListener<String, Throwable>() {
            @Override
            public void onNext(String model) {
                //token 获取成功
                TipHelper.dismissProgressDialog();
                startLogin();
            }

            @Override
            public void onError(Throwable e) {
                // On failure, navigation starts before the base error handling and before the
                // dialog is dismissed.
                startLogin();
                super.onError(e);
                TipHelper.dismissProgressDialog();
            }
        });
    }

    /**
     * 调用系统方法获取App的应用名称
     * @param context
     * @return
     */
    public static String getAppName(Context context){
        // Returned unchanged if the package lookup or the string lookup throws, for example when
        // labelRes is 0 because the label is not a string resource.
        String appName = "";
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            int labelRes = packageInfo.applicationInfo.labelRes;
            appName = context.getResources().getString(labelRes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return appName;
    }
}
