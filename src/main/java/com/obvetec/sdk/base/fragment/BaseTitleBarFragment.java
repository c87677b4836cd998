/*
 * Builds a fragment screen from a shared root layout that holds a status-bar background strip, a
 * title bar, an optional search box and a content area. Subclasses shape that screen by overriding
 * hook methods that return resource ids, texts and flags. onCreateView inflates everything once
 * into mCacheView and puts the subclass content into the content container. It then binds
 * ButterKnife and sets up the top background, title bar and search box before initViews and
 * afterViewCreated run. The content area swaps between the subclass view and an EmptyLayout that
 * shows the loading, no-data and error states, and tapping that layout calls onLoadData to retry.
 */
package com.obvetec.sdk.base.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import com.obvetec.sdk.base.R;
import com.obvetec.sdk.base.SdkUIConfig;
import com.obvetec.sdk.base.mvp.BasePresenter;
import com.obvetec.sdk.base.utils.Dimens;
import com.obvetec.sdk.base.utils.device.QMUIStatusBarHelper;
import com.obvetec.sdk.base.widget.ButtonImageView;
import com.obvetec.sdk.base.widget.EmptyLayout;
import com.obvetec.sdk.base.widget.OnIntervalClickListener;
import com.obvetec.sdk.base.widget.RedTipTextView;
import com.obvetec.sdk.base.widget.SearchInputView;
import com.obvetec.sdk.base.widget.titlebar.TitleBar;
import com.obvetec.sdk.base.widget.titlebar.TitleMenu;

public abstract class BaseTitleBarFragment<P extends BasePresenter> extends BaseFragment<P> {
    /**
     * Skin types chosen by getSkinType; its default of 0 matches neither constant and falls
     * through to the same black styling as SKIN_TYPE_BLACK.
     */
    public static final int SKIN_TYPE_BLACK = 0x1;
    public static final int SKIN_TYPE_WHITE = 0x2;
    /**
     * Both skin fields are assigned in initTitleBar before createRightMenu reads mFontSkinColor;
     * when the title bar is hidden they keep their initial 0.
     */
    protected int mNavigateSkinResId;
    protected int mFontSkinColor;
    TitleBar mTitleBar;
    View mTopBgView;
    protected ViewGroup mRootLayout;
    protected View mChildView;
    protected View mEmptyLayout;
    protected TitleMenu mRightMenuBtn;
    protected SearchInputView mSearchInputView;

    /**
     * One MATCH_PARENT params object is reused every time the content view or the empty layout is
     * placed into mRootLayout.
     */
    protected ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view tree and every init hook are built only on the first call; later calls return
        // the same cached tree, so subclass view state survives view recreation.
        if (mCacheView == null) {
            mCacheView = inflater.inflate(getRootViewId(), container, false);
            setRootLayoutBackground(mCacheView);
            mSearchInputView = mCacheView.findViewById(R.id.sdk_search_view);
            // Inflated without a parent so it is not attached yet; it is added to mRootLayout a
            // few lines below with the shared params.
            mChildView = LinearLayout.inflate(getContext(), getContentViewId(), null);
            setChildViewBackground(mChildView);
            mRootLayout = mCacheView.findViewById(R.id.sdk_ll_content);
            // Created here but kept detached until showEmptyLayout swaps it in.
            mEmptyLayout = createEmptyView();
            mRootLayout.addView(mChildView, layoutParams);
            mTitleBar = mCacheView.findViewById(R.id.sdk_titleBar);
            mTopBgView = mCacheView.findViewById(R.id.sdk_v_top_bg);

            // Binding happens after the subclass content has been added, so ButterKnife can find
            // views inside the content layout as well as in the shared chrome.
            ButterKnife.bind(this, mCacheView);

            // Order matters: initTitleBar sets the skin colour before createRightMenu uses it, and
            // initViews runs after binding so subclasses see bound views.
            initTopBarBg();
            initTitleBar();
            initSearchView();
            initViews();
            afterViewCreated(mCacheView, savedInstanceState);
        }
        // A cached view can still be attached to an earlier container; detaching it first avoids
        // the "child already has a parent" IllegalStateException when the framework attaches it
        // again.
        ViewGroup parent = (ViewGroup) mCacheView.getParent();
        if (parent != null) {
            parent.removeView(mCacheView);
        }
        return mCacheView;
    }

    /**
     * Used only when getTopBgResId is not positive; return 0 or less to drop the strip when the
     * status bar is not translucent.
     */
    protected int getTitleBarBgResId(){
        return R.color.white;
    }

    protected void initTopBarBg() {
        // A positive custom top background wins over the title bar colour; the default of -1 skips
        // this branch.
        if (getTopBgResId() > 0) {
            mTopBgView.setPadding(0, QMUIStatusBarHelper.getStatusbarHeight(getContext()), 0, 0);

            mTopBgView.setBackground(getResources().getDrawable(getTopBgResId(), null));
            mTopBgView.setVisibility(View.VISIBLE);


            LinearLayout rootContent = mCacheView.findViewById(R.id.llRootContent);
            if (isStatusBarTranslucent()) {
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) rootContent.getLayoutParams();
                // With a translucent status bar, the content is pushed down by a top margin equal
                // to the status bar height. The cast requires llRootContent to sit inside a
                // FrameLayout, and the += only stays correct because this runs once per cached
                // view.
                params.topMargin += QMUIStatusBarHelper.getStatusbarHeight(getContext());
                rootContent.setLayoutParams(params);
            }
        } else {


            if (isStatusBarTranslucent()) {
                if (getTitleBarBgResId() > 0) {
                    mTopBgView.setPadding(0, QMUIStatusBarHelper.getStatusbarHeight(getContext()), 0, 0);
                    mTopBgView.setBackground(getResources().getDrawable(getTitleBarBgResId(), null));
                    mTopBgView.setVisibility(View.VISIBLE);
                    ViewGroup.LayoutParams params = mTopBgView.getLayoutParams();
                    // The strip covers the 44dp bar plus the status bar; for example, if
                    // dpToPx(44) gives 132 and the status bar is 72 px, the height is 204.
                    params.height = Dimens.dpToPx(44) + QMUIStatusBarHelper.getStatusbarHeight(getContext());
                    mTopBgView.setLayoutParams(params);
                    mTopBgView.setVisibility(View.VISIBLE);
                }

                // In this branch the content is shifted by top padding rather than a margin, so
                // the coloured strip still sits behind the status bar area.
                LinearLayout rootContent = mCacheView.findViewById(R.id.llRootContent);
                rootContent.setPadding(rootContent.getPaddingLeft(),
                        rootContent.getPaddingTop() + QMUIStatusBarHelper.getStatusbarHeight(getContext()),
                        rootContent.getPaddingRight(), rootContent.getPaddingBottom());

            } else {
                if (getTitleBarBgResId() > 0) {
                    mTopBgView.setPadding(0, QMUIStatusBarHelper.getStatusbarHeight(getContext()), 0, 0);
                    mTopBgView.setBackground(getResources().getDrawable(getTitleBarBgResId(), null));
                    mTopBgView.setVisibility(View.VISIBLE);
                    ViewGroup.LayoutParams params = mTopBgView.getLayoutParams();
                    // The status bar is not drawn over here, so the strip is only the title bar's
                    // 44dp tall.
                    params.height = Dimens.dpToPx(44);
                    mTopBgView.setLayoutParams(params);
                    mTopBgView.setVisibility(View.VISIBLE);
                } else {
                    // With no colour at all, the strip is removed from layout entirely.
                    mTopBgView.setBackground(null);
                    mTopBgView.setVisibility(View.GONE);
                }
            }
        }
    }


    protected void initTitleBar() {
        // A hidden title bar returns early, so no skin colour, navigate icon or right menu is set
        // up and mRightMenuBtn stays null.
        if (!isShowTitleBar()) {
            getTitleBar().setVisibility(View.GONE);
            return;
        } else {
            getTitleBar().setVisibility(View.VISIBLE);
        }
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
        }
        // An empty or null title leaves the bar's text untouched; setTitleText can fill it later.
        if (!TextUtils.isEmpty(getTitleBarText())) {
            getTitleBar().setTitleText(getTitleBarText());
            getTitleBar().setTitleTextColor(mFontSkinColor);
        }

        if (isShowNavigate()) {
            getTitleBar().setNavigateIconRes(mNavigateSkinResId);
            getTitleBar().setNavigateClickListener(new OnIntervalClickListener() {
                @Override
                public void doClick(View v) {
                    onClickNavigateAction();
                }
            });
        }
        // Kept in a field so getRightMenuBtn can return it; it is null when neither a menu title
        // nor a menu image is supplied.
        mRightMenuBtn = createRightMenu();
        if (mRightMenuBtn != null) {
            mRightMenuBtn.setOnClickListener(new OnIntervalClickListener() {
                @Override
                public void doClick(View v) {
                    onClickRightMenuAction();
                }
            });
            getTitleBar().addMenu(mRightMenuBtn);
        }
    }

    public TitleMenu getRightMenuBtn(){
        return mRightMenuBtn;
    }

    /**
     * Default back action closes the whole host activity, not just this fragment.
     */
    protected void onClickNavigateAction() {
        getActivity().finish();
    }

    protected void onClickRightMenuAction() {
    }

    protected TitleMenu createRightMenu() {
        // A non-empty text title takes priority over an image; the image is used only when
        // getRightMenuImgResId differs from its -1 default.
        if (!TextUtils.isEmpty(getRightMenuTitle())) {
            TitleMenu menu = getTitleBar().createMenu();
            RedTipTextView textView = new RedTipTextView(getContext());
            textView.setTextSize(13);
            // Relies on mFontSkinColor already being set by initTitleBar's skin switch.
            textView.setTextColor(mFontSkinColor);

            textView.setText(getRightMenuTitle());
            textView.setGravity(Gravity.CENTER);
            textView.setPadding(Dimens.dpToPx(5), 0, Dimens.dpToPx(10), 0);

            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            textView.setLayoutParams(params);

            menu.setView(textView);
            return menu;
        }
        if (getRightMenuImgResId() != -1) {
            TitleMenu menu = getTitleBar().createMenu();
            ButtonImageView imageView = new ButtonImageView(getContext());
            imageView.setImageResource(getRightMenuImgResId());
            int padding = Dimens.dpToPx(10);
            imageView.setPadding(padding, 0, padding, 0);
            menu.setView(imageView);
            return menu;
        }
        return null;
    }

    protected void initSearchView() {
        // A hidden search box returns before any listener is attached, so the two search hooks
        // never fire.
        if (!isShowSearchView()) {
            mSearchInputView.setVisibility(View.GONE);
            return;
        } else {
            mSearchInputView.setVisibility(View.VISIBLE);
        }

        mSearchInputView.setIMyInputViewListener(new SearchInputView.IMyInputViewListener() {
            @Override
            public void onClickSearchBtn(String content) {
                onClickSearchAction(content);
            }

            @Override
            public void onContentChange(String content) {
                onSearchContentChange(content);
            }
        });

        // -1 keeps whatever background the layout defines for the search box.
        if (getSearchViewBgRes() != -1) {
            mSearchInputView.setBackground(getResources().getDrawable(getSearchViewBgRes(), null));
        }
    }


    protected String getTitleBarText() {
        return null;
    }

    protected String getRightMenuTitle() {
        return null;
    }

    protected int getRightMenuImgResId() {
        return -1;
    }

    protected boolean isShowSearchView() {
        return false;
    }

    protected void onSearchContentChange(String text) {
    }

    protected boolean isShowNavigate() {
        return true;
    }

    protected int getSearchViewBgRes() {
        return -1;
    }

    protected void onClickSearchAction(String content) {
    }

    protected int getSkinType() {
        return 0;
    }

    protected boolean isShowTitleBar() {
        return true;
    }

    /**
     * mRootLayout holds exactly one child at a time; the content view and the empty layout are
     * both reused rather than recreated.
     */
    protected void showContentView() {
        mRootLayout.removeAllViews();
        mRootLayout.addView(mChildView, layoutParams);
    }

    protected void showEmptyLayout() {
        mRootLayout.removeAllViews();
        mRootLayout.addView(mEmptyLayout, layoutParams);
    }

    protected int getRootViewId() {
        return R.layout.sdk_fragment_common_titlebar;
    }

    protected int getTopBgResId() {
        return -1;
    }

    //设置子类布局背景
    protected void setChildViewBackground(View childView) {
    }

    /**
     * Tapping the empty, error or no-network layout calls onLoadData, so a subclass's data loading
     * also acts as the retry action.
     */
    protected View createEmptyView() {
        EmptyLayout emptyLayout = new EmptyLayout(getContext());
        emptyLayout.setErrorResId(getErrorResId());
        emptyLayout.setNotNetResId(getNotNetResId());
        emptyLayout.setEmptyResId(getEmptyResId());
        emptyLayout.setOnLayoutClickListener(new OnIntervalClickListener() {
            @Override
            public void doClick(View v) {
                onLoadData();
            }
        });
        return emptyLayout;
    }

    @Override
    public void showLoading() {
        // The instanceof guard lets a subclass return a different view from createEmptyView; the
        // state call is skipped then, but the swap still happens.
        if (mEmptyLayout instanceof EmptyLayout) {
            ((EmptyLayout) mEmptyLayout).setErrorType(EmptyLayout.STATE_LOADING);
        }
        showEmptyLayout();
    }

    @Override
    public void hideLoading() {
        if (mEmptyLayout instanceof EmptyLayout) {
            ((EmptyLayout) mEmptyLayout).dismiss();
        }
        showContentView();
    }

    @Override
    public void showProgress() {
        // Keeps the base progress behaviour and also switches the content area to the loading
        // state.
        super.showProgress();
        showLoading();
    }

    @Override
    public void hideProgress() {
        super.hideProgress();
        hideLoading();
    }

    protected void showEmpty() {
        if (mEmptyLayout instanceof EmptyLayout) {
            ((EmptyLayout) mEmptyLayout).setErrorType(EmptyLayout.STATE_NODATA);
        }
        showEmptyLayout();
    }

    protected void showError() {
        if (mEmptyLayout instanceof EmptyLayout) {
            ((EmptyLayout) mEmptyLayout).setErrorType(EmptyLayout.STATE_ERROR);
        }
        showEmptyLayout();
    }

    protected void setTitleText(String str) {
        // mTitleBar is only assigned in onCreateView, so calls before the view exists fail.
        mTitleBar.setTitleText(str);
    }

    protected void setTitleTextColor(int color) {
        mTitleBar.setTitleTextColor(color);
    }

    protected TitleBar getTitleBar() {
        return mTitleBar;
    }

    public View getTopBgView() {
        return mTopBgView;
    }


    /**
     * Runs on the freshly inflated root before any child lookup; getRootBgResId must name a valid
     * drawable.
     */
    protected void setRootLayoutBackground(View rootLayout){
        rootLayout.setBackground(getResources().getDrawable(getRootBgResId(),null));
    }
    protected int getRootBgResId(){
        return SdkUIConfig.getCommonBgResId();
    }

    /**
     * These icons are handed to the EmptyLayout in createEmptyView; override them to change the
     * icons for a single screen.
     */
    public int getErrorResId(){
        return SdkUIConfig.getCommonErrorIcon();
    }
    public int getEmptyResId(){
        return SdkUIConfig.getCommonEmptyIcon();
    }
    public int getNotNetResId(){
        return SdkUIConfig.getCommonNotNetIcon();
    }
}
