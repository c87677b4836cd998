/*
 * Base MVP fragment that inflates its layout once, keeps it in mCacheView and hands that same view
 * back each time the fragment's view is rebuilt. The flow is: onCreateView inflates the layout,
 * binds ButterKnife, then runs initViews and afterViewCreated. Next, onViewCreated attaches a
 * presenter once and registers a lifecycle observer that calls onLoadData on every resume.
 * Subclasses supply the layout, the presenter, the click handling and the loading hooks.
 */
package com.obvetec.sdk.base.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import butterknife.ButterKnife;

import com.obvetec.sdk.base.mvp.BasePresenter;
import com.obvetec.sdk.base.mvp.IMvpView;
import com.obvetec.sdk.base.widget.OnIntervalClickListener;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public abstract class BaseFragment<P extends BasePresenter> extends Fragment implements IMvpView {


    public P mPresenter;
    protected View mCacheView;

    /**
     * Forwards clicks to doClickAction, so subclasses override that method instead of building
     * their own listener.
     */
    protected OnIntervalClickListener mOnIntervalClickListener = new OnIntervalClickListener() {
        @Override
        public void doClick(View v) {
            doClickAction(v);
        }
    };


    /**
     * 初始化Views
     */
    protected void initViews() {

    }

    /**
     * 布局文件ID
     */
    @Deprecated
    protected int getLayoutId() {
        // Subclasses are expected to override getContentViewId, or this method; the default of -1
        // is not a real layout id.
        return -1;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The null check keeps the presenter from being rebuilt, and onStart from running again,
        // when the cached view is reused and onViewCreated fires a second time.
        if (mPresenter == null) {
            initPresenter();
        }
        // Observes the lifecycle of the current view, so onLoadData runs on the first resume and each
        // later one. The observer removes itself at ON_DESTROY.
        getViewLifecycleOwner().getLifecycle().addObserver(new LifecycleEventObserver() {
            @Override
            public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
                switch (event) {
                    case ON_RESUME:
                        onLoadData();
                        break;
                    case ON_PAUSE:
                        break;
                    case ON_DESTROY:
                        source.getLifecycle().removeObserver(this);
                    default:
                }

            }
        });
    }


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Inflation, binding, initViews and afterViewCreated run only the first time, so setup
        // done there happens once for the fragment's whole life, not once per view rebuild.
        if (mCacheView == null) {
            mCacheView = inflater.inflate(getContentViewId(), container, false);
            ButterKnife.bind(this, mCacheView);
            initViews();
            afterViewCreated(mCacheView, savedInstanceState);
        }
        // A view can have only one parent, so the cached view is detached from its old container
        // before it is returned for a new one.
        ViewGroup parent = (ViewGroup) mCacheView.getParent();
        if (parent != null) {
            parent.removeView(mCacheView);
        }
        return mCacheView;
    }

    protected void afterViewCreated(View mCacheView, Bundle savedInstanceState) {
        showLoading();
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    protected boolean isStatusBarTranslucent() {
        return true;
    }

    protected int getContentViewId() {
        return getLayoutId();
    }


    /**
     * 获取Presenter
     *
     * @return P
     */
    protected P getPresenter() {
        return mPresenter;
    }

    /**
     * createPresenter takes priority. Otherwise the first type argument that is a BasePresenter
     * subclass is built through its no-arg constructor. Any exception is printed and the fragment
     * goes on without a presenter.
     */
    private void initPresenter() {
        mPresenter = createPresenter();
        if (mPresenter == null) {
            try {
                // This works when the subclass directly extends a parameterised BaseFragment. For
                // example, with MyFragment extending BaseFragment<MyPresenter>, the arguments are
                // [MyPresenter], which is created through newInstance. For a
                // BaseListFragment<Item, MyPresenter> subclass, Item is skipped and MyPresenter is
                // used. If an argument is not a plain Class, the cast throws and the exception is
                // caught.
                ParameterizedType type = (ParameterizedType) getClass().getGenericSuperclass();
                Type[] arguments = type.getActualTypeArguments();
                if (arguments != null) {
                    for (int i = 0; i < arguments.length; i++) {
                        if (BasePresenter.class.isAssignableFrom((Class) arguments[i])) {
                            //noinspection unchecked
                            mPresenter = (P) ((Class) arguments[i]).newInstance();
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (mPresenter != null) {
            // The presenter gets this fragment as its view only when one was actually created.
            mPresenter.onStart(this);
        }

    }

    /**
     * 添加presenter处理
     */
    protected P createPresenter() {
        return null;
    }

    @Override
    public void showProgress() {

    }

    @Override
    public void hideProgress() {

    }

    /**
     * 点击事件
     */
    protected void doClickAction(View view) {

    }

    @Override
    public void showLoading() {
    }

    @Override
    public void hideLoading() {
    }

    protected View getRootLayout() {
        return mCacheView;
    }

    public void onLoadData(){}

    public <T extends View> T findViewById(int id) {
        // This relies on mCacheView, so it only works after onCreateView has run.
        return mCacheView.findViewById(id);
    }


}
