/*
 * List screen built on a RecyclerView inside a SmartRefreshLayout, with an empty or loading panel
 * beside it. initViews wires the list, adapter and refresh callbacks. Pull-to-refresh resets
 * paging and calls onLoadData, and load-more calls onLoadMoreData. Subclasses fetch a page and
 * report it through onLoadFinish or onLoadMoreFinish, which advance mPageIndex, feed the adapter,
 * set isLoadComplete, and switch between the list and the empty panel. Paging state is shared
 * between these two callbacks.
 */
package com.obvetec.sdk.base.fragment;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obvetec.sdk.base.R;
import com.obvetec.sdk.base.mvp.BasePresenter;
import com.obvetec.sdk.base.widget.EmptyLayout;
import com.obvetec.sdk.base.widget.adaptor.BaseRecyclerAdapter;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.List;

public abstract class BaseListFragment<T, P extends BasePresenter> extends BaseTitleBarFragment<P> {


    protected SmartRefreshLayout mRefreshLayout;
    protected LinearLayout mLinearLayoutEmpty;
    RecyclerView mRecyclerView;
    protected BaseRecyclerAdapter<T> mRecyclerAdapter;
    /**
     * This is the page number to request next; it advances only after a full page arrives.
     */
    protected int mPageIndex;
    protected int mPageSize = 10;
    /**
     * Becomes true once a page shorter than mPageSize arrives, which tells the footer there is no
     * more data.
     */
    protected boolean isLoadComplete;

    @Override
    public int getContentViewId() {
        return R.layout.sdk_fragment_common_list;
    }

    public RecyclerView getRecyclerView() {
        return mRecyclerView;
    }


    @Override
    protected void initViews() {
        super.initViews();
        mRecyclerView = mCacheView.findViewById(R.id.sdk_recyclerView);
        RecyclerView.LayoutManager layoutManager = getRecyclerViewLayoutManager();
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerAdapter = getRecyclerAdapter();
        mRecyclerView.setAdapter(mRecyclerAdapter);
        mRefreshLayout = mCacheView.findViewById(R.id.sdk_refreshLayout);
        // The empty layout and its layout parameters come from the parent class; when set, the
        // empty layout is placed inside the sdk_llEmptyLayout container.
        mRootLayout = (ViewGroup) mRefreshLayout.getParent();
        mLinearLayoutEmpty = mCacheView.findViewById(R.id.sdk_llEmptyLayout);
        if (mEmptyLayout != null) {
            mLinearLayoutEmpty.addView(mEmptyLayout, layoutParams);
        }
        initRefreshLayout();
    }

    protected void initRefreshLayout() {
        mRefreshLayout.setRefreshHeader(new ClassicsHeader(getContext()));
        mRefreshLayout.setRefreshFooter(new ClassicsFooter(getContext()));
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // A refresh restarts from page 1; onLoadFinish then moves it to 2 if that first
                // page comes back full.
                mPageIndex = 1;
                onLoadData();
            }
        });
        mRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                onLoadMoreData();
            }
        });

    }

    protected RecyclerView.LayoutManager getRecyclerViewLayoutManager() {
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext());
        ((LinearLayoutManager) layoutManager).setOrientation(RecyclerView.VERTICAL);
        return layoutManager;
    }


    @Override
    public void showLoading() {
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
    protected void showContentView() {
        if (mEmptyLayout != null && mLinearLayoutEmpty != null) {
            mLinearLayoutEmpty.setVisibility(View.GONE);
        }
        mRefreshLayout.setVisibility(View.VISIBLE);
    }

    @Override
    protected void showEmptyLayout() {
        if (mEmptyLayout != null && mLinearLayoutEmpty != null) {
            mLinearLayoutEmpty.setVisibility(View.VISIBLE);
            mEmptyLayout.setVisibility(View.VISIBLE);
        }
        mRefreshLayout.setVisibility(View.GONE);
    }

    @Override
    protected void showEmpty() {
        if (mEmptyLayout instanceof EmptyLayout) {
            ((EmptyLayout) mEmptyLayout).setErrorType(EmptyLayout.STATE_NODATA);
        }
        showEmptyLayout();
    }

    @Override
    protected void showError() {
        if (mEmptyLayout instanceof EmptyLayout) {
            ((EmptyLayout) mEmptyLayout).setErrorType(EmptyLayout.STATE_ERROR);
        }
        showEmptyLayout();
    }

    protected abstract BaseRecyclerAdapter<T> getRecyclerAdapter();

    protected void onLoadFinish(boolean success, List<T> data) {
        if (success && data != null) {
            // With mPageSize 10, 10 items move mPageIndex on and keep loading open. Four items, or
            // zero, mark the load complete.
            if (data.size() >= mPageSize) {
                mPageIndex++;
                isLoadComplete = false;
            } else {
                isLoadComplete = true;
            }
            mRecyclerAdapter.refresh(data);
            // A successful but empty list shows the no-data state; that case still reaches the
            // complete branch below, because 0 is less than mPageSize.
            if (data.size() == 0) {
                showEmpty();
            } else {
                hideLoading();
            }

            // When complete, the refresh finishes, the footer switches to no-more-data and the
            // method returns without resetNoMoreData.
            if (mRefreshLayout != null && isLoadComplete) {
                mRefreshLayout.finishRefreshWithNoMoreData();
                mRefreshLayout.finishLoadMoreWithNoMoreData();
                return;
            }
        } else {
            // Null data with success counts as no data; a failed load shows the error state, and
            // the adapter is left unchanged.
            if (success) {
                showEmpty();
            } else {
                showError();
            }
        }

        // Reached after a full page, null data or a failure. resetNoMoreData re-enables load-more
        // after an earlier no-more-data state.
        if (mRefreshLayout != null) {
            mRefreshLayout.finishRefresh(success);
            mRefreshLayout.resetNoMoreData();
        }
    }

    protected void onLoadMoreFinish(boolean success, List<T> data) {
        if (success && data != null) {
            // Unlike onLoadFinish, only exactly mPageSize items advance the page. With a page size
            // of 10, seven items set isLoadComplete, and the footer shows no more data.
            if (data.size() == mPageSize) {
                mPageIndex++;
            } else {
                isLoadComplete = true;
            }
            // New items are appended to the adapter, not swapped in, so earlier pages stay
            // visible.
            mRecyclerAdapter.loadmore(data);
            if (mRefreshLayout != null && isLoadComplete) {
                mRefreshLayout.finishLoadMoreWithNoMoreData();
                return;
            }
        }
        // A failure or null data only ends the footer animation with the given result; the adapter
        // and mPageIndex stay unchanged.
        if (mRefreshLayout != null) {
            mRefreshLayout.finishLoadMore(success);
        }
    }

    public void removeItem(T data) {
        mRecyclerAdapter.remove(data);
        // Removing the last row switches to the no-data state instead of leaving an empty list.
        if (mRecyclerAdapter.getItemCount() == 0) {
            showEmpty();
        }
    }

    @Override
    protected boolean isShowTitleBar() {
        return false;
    }

    @Override
    protected String getRightMenuTitle() {
        return null;
    }

    @Override
    protected String getTitleBarText() {
        return null;
    }

    public void onLoadMoreData() {

    }
}
