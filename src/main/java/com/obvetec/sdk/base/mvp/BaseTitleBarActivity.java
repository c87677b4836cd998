/*
 * Wraps a subclass's layout inside a shared title-bar frame. createContentView replaces
 * BaseActivity's version: it inflates the root layout, inflates the subclass layout into the
 * content container, builds the empty view, binds ButterKnife, and then sets up the title bar, the
 * search view and the top background. Almost every element comes from an overridable hook (title
 * text, skin, navigate icon, right menu, search, backgrounds), read once during creation. The top
 * background and status-bar offset follow three branches keyed on getTopBgResId and
 * isStatusBarTranslucent.
 */
package com.obvetec.sdk.base.mvp;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import com.obvetec.sdk.base.R;
import com.obvetec.sdk.base.SdkUIConfig;
import com.obvetec.sdk.base.utils.Dimens;
import com.obvetec.sdk.base.utils.device.QMUIStatusBarHelper;
import com.obvetec.sdk.base.widget.ButtonImageView;
import com.obvetec.sdk.base.widget.ButtonTextView;
import com.obvetec.sdk.base.widget.OnIntervalClickListener;
import com.obvetec.sdk.base.widget.SearchInputView;
import com.obvetec.sdk.base.widget.titlebar.TitleBar;
import com.obvetec.sdk.base.widget.titlebar.TitleMenu;

/**
 * 带标题栏的activity
 *
 */
public abstract class BaseTitleBarActivity extends BaseActivity {

    /**
     * Used when adding the subclass's layout to the content container, so that layout fills the
     * container in both directions.
     */
    protected ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

    protected ViewGroup mContentRootLayout;
    protected SearchInputView mSearchInputView;
    View mViewRoot;
    TitleBar mTitleBar;
    //顶部的背景图
    View mTopBgView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findViewById(R.id.sdk_layoutRoot);
    }


    //用户可以重写此方法，完全自定义外层root view
    protected int getRootViewResId() {
        // An override must still contain sdk_layoutRoot, sdk_ll_content, sdk_search_view,
        // sdk_titleBar, sdk_v_top_bg and llRootContent, because createContentView looks them up
        // and uses most of them without null checks.
        return R.layout.sdk_fragment_common_titlebar;
    }

    @Override
    protected void createContentView() {
        // super.createContentView is not called, so BaseActivity's layout path is bypassed;
        // ButterKnife is bound further down instead.
        setContentView(getRootViewResId());
        mViewRoot = findViewById(R.id.sdk_layoutRoot);
        setRootLayoutBackground(mViewRoot);

        // A value of 0 means there is no child layout. The child is inflated without a parent and
        // attached later using layoutParams.
        View childView = getContentViewId() == 0 ? null : LinearLayout.inflate(this, getContentViewId(), null);
        if (childView != null) {
            setChildViewBackground(childView);
        }
        mContentRootLayout = findViewById(R.id.sdk_ll_content);
        mSearchInputView = findViewById(R.id.sdk_search_view);
        // Created here but not added to any parent in this method.
        mEmptyLayout = createEmptyView();
        if (childView != null) {
            mContentRootLayout.addView(childView, layoutParams);
        }
        mTitleBar = findViewById(R.id.sdk_titleBar);

        mTopBgView = findViewById(R.id.sdk_v_top_bg);
        //绑定所有标题栏View
        ButterKnife.bind(this);
        //初始化titlebar
        initTitleBar();
        //init searchview
        initSearchView();

        //需要把statusbar的高度添加上
        if (getTopBgResId() > 0) {
            // First branch: a top image is set. The background view is padded down by the status
            // bar height. When the bar is translucent, the content root's top margin also grows by
            // that height; for example, a 24 px bar turns a margin of 0 into 24. This assumes
            // llRoot's params are FrameLayout.LayoutParams.
            mTopBgView.setPadding(0, QMUIStatusBarHelper.getStatusbarHeight(this), 0, 0);
            mTopBgView.setBackground(getResources().getDrawable(getTopBgResId(), null));
            mTopBgView.setVisibility(View.VISIBLE);
            LinearLayout llRoot = findViewById(R.id.llRootContent);

            if (isStatusBarTranslucent()) {
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) llRoot.getLayoutParams();
                lp.topMargin += QMUIStatusBarHelper.getStatusbarHeight(this);
                llRoot.setLayoutParams(lp);
            }

        } else if (isStatusBarTranslucent()) {

            // Second branch: translucent with no top image. With the default white title-bar
            // background, the background view becomes 44dp (in px) plus the status bar height, so
            // it covers both the bar and the title area.
            if (getTitleBarBgResId() > 0) {
                mTopBgView.setPadding(0, QMUIStatusBarHelper.getStatusbarHeight(this), 0, 0);
                mTopBgView.setBackground(getResources().getDrawable(getTitleBarBgResId(), null));
                mTopBgView.setVisibility(View.VISIBLE);

                ViewGroup.LayoutParams layoutParams = mTopBgView.getLayoutParams();
                layoutParams.height = Dimens.dpToPx(44) + QMUIStatusBarHelper.getStatusbarHeight(this);
                mTopBgView.setLayoutParams(layoutParams);
                mTopBgView.setVisibility(View.VISIBLE);
            }


            // In this branch the content root's top padding always grows by the status bar height,
            // whether or not the background view is shown.
            LinearLayout llRoot = findViewById(R.id.llRootContent);
            llRoot.setPadding(llRoot.getPaddingLeft(),
                    llRoot.getPaddingTop() + QMUIStatusBarHelper.getStatusbarHeight(this),
                    llRoot.getPaddingRight(),
                    llRoot.getPaddingBottom());

        } else {
            // Third branch: not translucent. The background view is exactly 44dp tall when a
            // resource is given; otherwise it is hidden and its background cleared.
            if (getTitleBarBgResId() > 0) {
                mTopBgView.setPadding(0, QMUIStatusBarHelper.getStatusbarHeight(this), 0, 0);
                mTopBgView.setBackground(getResources().getDrawable(getTitleBarBgResId(), null));
                mTopBgView.setVisibility(View.VISIBLE);

                ViewGroup.LayoutParams layoutParams = mTopBgView.getLayoutParams();
                layoutParams.height = Dimens.dpToPx(44);
                mTopBgView.setLayoutParams(layoutParams);
                mTopBgView.setVisibility(View.VISIBLE);
            }else {
                mTopBgView.setBackground(null);
                mTopBgView.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Values above 0 show the top background view; returning 0 or less hides it when the bar is
     * not translucent.
     */
    protected int getTitleBarBgResId() {
        return R.color.white;
    }

    @Override
    protected int getContentViewId() {
        return 0;
    }

    public TitleBar getTitleBar() {
        return mTitleBar;
    }

    public View getTopBgView() {
        return mTopBgView;
    }

    /**
     * 初始化标题栏
     */
    protected void initTitleBar() {

        // Returning here also skips the title, navigate icon and right menu setup, and leaves
        // mFontSkinColor and mNavigateSkinResId unset.
        if (!isShowTitleBar()) {
            getTitleBar().setVisibility(View.GONE);
            return;
        } else {
            getTitleBar().setVisibility(View.VISIBLE);
        }

        // Any value other than the two skin constants falls back to the black skin.
        switch (getSkinType()) {
            case SKIN_TYPE_BLACK:
                mFontSkinColor = getResources().getColor(SdkUIConfig.getCommonFontBack(), null);
                mNavigateSkinResId = R.mipmap.sdk_ic_back_black;
                break;
            case SKIN_TYPE_WHITE:
                mFontSkinColor = getResources().getColor(R.color.white, null);
                mNavigateSkinResId = R.mipmap.sdk_ic_back_white;
                break;
            default:
                mFontSkinColor = getResources().getColor(SdkUIConfig.getCommonFontBack(), null);
                mNavigateSkinResId = R.mipmap.sdk_ic_back_black;
                break;
        }
        // getTitleBarText is called more than once, so overrides should return the same value each
        // time. Null or empty text leaves the title and its colour unset.
        if (!TextUtils.isEmpty(getTitleBarText())) {
            getTitleBar().setTitleText(getTitleBarText());
            getTitleBar().setTitleTextColor(mFontSkinColor);
        }
        // When this is false, no navigate icon or listener is set here.
        if (isShowNavigate()) {
            getTitleBar().setNavigateIconRes(mNavigateSkinResId);
            getTitleBar().setNavigateClickListener(new OnIntervalClickListener() {
                @Override
                public void doClick(View v) {
                    onClickNavigateAction();
                }
            });
        }

        // Runs after the skin has been resolved, because a text menu uses mFontSkinColor. A single
        // listener sends both text and image menus to onClickRightMenuAction.
        TitleMenu titleMenu = createRightMenu();
        if (titleMenu != null) {
            titleMenu.setOnClickListener(new OnIntervalClickListener() {
                @Override
                public void doClick(View v) {

                    onClickRightMenuAction();
                }
            });
            getTitleBar().addMenu(titleMenu);
        }

    }

    protected void setRootLayoutBackground(View mViewRoot) {
        // The drawable comes from getRootBgResId, which defaults to the shared SdkUIConfig
        // background.
        mViewRoot.setBackground(getResources().getDrawable(getRootBgResId(), null));
    }

    protected int getRootBgResId() {
        return SdkUIConfig.getCommonBgResId();
    }


    //子类如果不需要，可重写isShowTitleBar方法，返回false即可
    protected boolean isShowTitleBar() {
        return true;
    }

    protected void onClickNavigateAction() {

        // Defaults to finish, which also hides the keyboard through BaseActivity.
        finish();
    }

    protected void onClickRightMenuAction() {
    }

    protected TitleMenu createRightMenu() {

        // Text wins over an image: a non-empty getRightMenuTitle builds a 13sp text button with
        // 10dp side padding. Otherwise an image resource other than -1 builds an image button. If
        // neither applies, null is returned and no menu is added.
        if (!TextUtils.isEmpty(getRightMenuTitle())) {
            TitleMenu titleMenu = getTitleBar().createMenu();

            ButtonTextView mTvRightMenu = new ButtonTextView(this);
            mTvRightMenu.setTextSize(13);
            mTvRightMenu.setTextColor(mFontSkinColor);
            mTvRightMenu.setText(getRightMenuTitle());
            mTvRightMenu.setGravity(Gravity.CENTER);
            mTvRightMenu.setPadding(Dimens.dpToPx(10), 0, Dimens.dpToPx(10), 0);
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mTvRightMenu.setLayoutParams(layoutParams);
            titleMenu.setView(mTvRightMenu);
            return titleMenu;
        } else if (getRightMenuImgResId() != -1) {
            TitleMenu titleMenu = getTitleBar().createMenu();
            ButtonImageView mIvRightMenu = new ButtonImageView(this);
            final int padding = Dimens.dpToPx(10);
            mIvRightMenu.setPadding(padding, 0, padding, 0);
            mIvRightMenu.setImageResource(getRightMenuImgResId());
            titleMenu.setView(mIvRightMenu);
            return titleMenu;
        }

        return null;
    }

    protected int getRightMenuImgResId() {
        // -1 means no image menu.
        return -1;
    }

    protected String getRightMenuTitle() {
        return null;
    }

    protected boolean isShowNavigate() {
        return true;
    }


    protected void initSearchView() {
        // Hidden by default. When shown, search clicks and text changes go to the two hooks below,
        // and a background of -1 keeps the layout's own background.
        if (!isShowSearchView()) {
            mSearchInputView.setVisibility(View.GONE);
            return;
        }
        mSearchInputView.setVisibility(View.VISIBLE);
        mSearchInputView.setIMyInputViewListener(new SearchInputView.IMyInputViewListener() {
            @Override
            public void onClickSearchBtn(String searchStr) {
                onClickSearchAction(searchStr);
            }

            @Override
            public void onContentChange(String searchStr) {
                onSearchContentChange(searchStr);
            }
        });
        if (getSearchViewBgRes() != -1) {
            mSearchInputView.setBackground(getResources().getDrawable(getSearchViewBgRes(), null));
        }


    }

    protected void onSearchContentChange(String searchStr) {

    }

    protected void onClickSearchAction(String searchStr) {

    }

    protected int getSearchViewBgRes() {
        return -1;
    }

    protected boolean isShowSearchView() {
        return false;
    }

    /**
     * Called only when a child layout was inflated, before it is added to the container.
     */
    protected void setChildViewBackground(View childView) {
    }

    /**
     * Values returned by getSkinType; they choose the title colour and the back icon in
     * initTitleBar.
     */
    public static final int SKIN_TYPE_BLACK = 1;
    public static final int SKIN_TYPE_WHITE = 2;
    //字体颜色
    protected int mFontSkinColor;
    /**
     * Set together with mFontSkinColor in initTitleBar, and used as the navigate icon.
     */
    protected int mNavigateSkinResId;

    protected int getSkinType() {
        return SKIN_TYPE_BLACK;
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void onClickEmptyAction() {

    }

    /**
     * Returning null or an empty string leaves the title text unset.
     */
    protected abstract String getTitleBarText();

    /**
     * Any value above 0 selects the top-image branch in createContentView; the -1 default does
     * not.
     */
    protected int getTopBgResId() {
        return -1;
    }
}
