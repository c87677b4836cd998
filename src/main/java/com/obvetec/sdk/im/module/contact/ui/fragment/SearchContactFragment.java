/*
 * Searches for users by the text entered in the title bar's search view and shows the matches. A
 * non-empty search goes to the presenter's getData, and its result arrives in showFriendList. An
 * empty result puts a no-user message in the empty view, a single match fills the list and then
 * opens that user's profile directly, and several matches are only listed. Pull-to-refresh and
 * load-more are turned off, and the top background is resized to 300dp tall.
 */
package com.obvetec.sdk.im.module.contact.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.obvetec.sdk.base.SdkUIConfig;
import com.obvetec.sdk.base.fragment.BaseListTitleBarFragment;
import com.obvetec.sdk.base.utils.Dimens;
import com.obvetec.sdk.base.widget.adaptor.BaseRecyclerAdapter;
import com.obvetec.sdk.im.R;
import com.obvetec.sdk.im.module.contact.OtherProfileActivity;
import com.obvetec.sdk.im.module.contact.adapter.SearchContactAdapter;
import com.obvetec.sdk.im.module.contact.contract.AddFriendContract;
import com.obvetec.sdk.im.module.contact.presenter.AddFriendPresenter;
import com.obvetec.sdk.im.module.contact.ui.AddFriendEmptyViewHelper;
import com.obvetec.sdk.im.repository.model.SearchContactModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 用途:搜索好友页面
 */
public class SearchContactFragment extends BaseListTitleBarFragment<SearchContactModel, AddFriendPresenter> implements AddFriendContract.MvpView, SearchContactAdapter.IAddFriendClick {

    public SearchContactFragment() {
    }

    @Override
    protected String getTitleBarText() {
        return getString(R.string.title_add_friend);
    }

    @Override
    protected boolean isShowSearchView() {
        return true;
    }

    @Override
    protected int getTopBgResId() {
        return SdkUIConfig.getImCommonTopBtRes();
    }

    @Override
    protected void onClickSearchAction(String content) {
        // Empty input sends no request, so the current list stays as it is.
        if (!TextUtils.isEmpty(content)) {
            getPresenter().getData(content);
        }
    }

    @Override
    protected BaseRecyclerAdapter getRecyclerAdapter() {
        // Starts with an empty list rather than null, and passes this fragment in as the item
        // callback.
        return new SearchContactAdapter(getContext(), new ArrayList<>(), this);
    }

    @Override
    protected void initViews() {
        super.initViews();
        ViewGroup.LayoutParams params = getTopBgView().getLayoutParams();
        params.height = Dimens.dpToPx(300);
        getTopBgView().setLayoutParams(params);
        if (mRefreshLayout != null) {
            // Marking no more data stops load-more from firing, and pull-to-refresh is disabled,
            // so a search can only start from the search action.
            mRefreshLayout.finishRefreshWithNoMoreData();//将不会再次触发加载更多事件
            mRefreshLayout.setEnableRefresh(false);
        }
        // Clears the empty view text so that no message shows before the first search.
        AddFriendEmptyViewHelper.displayContactGroup(mEmptyLayout, "");
        mSearchInputView.setEditHintText("请输入手机号/用户ID");
    }

    @Override
    protected View createEmptyView() {
        // Inflated without a parent; AddFriendEmptyViewHelper fills in its name text.
        return LinearLayout.inflate(getContext(), AddFriendEmptyViewHelper.getContentViewId(), null);
    }

    @Override
    protected void afterViewCreated(View view, Bundle savedInstanceState) {
    }

    @Override
    public void showFriendList(List<SearchContactModel> data) {
        if (data == null || data.size() == 0) {
            // onLoadFinish receives the null or empty data first, and then the empty view text is
            // switched to the no-user string.
            onLoadFinish(true, data);
            //显示无用户
            AddFriendEmptyViewHelper.displayContactGroup(mEmptyLayout, getString(R.string.no_user_exists));
        } else if (data.size() == 1) {
            // The single match is put into the list before its profile opens, so going back
            // returns to a list that shows it.
            onLoadFinish(true, data);
            //直接跳转到该用户信息页
            onInfoItem(data.get(0));
        } else {
            onLoadFinish(true, data);
        }

    }

    @Override
    public void onInfoItem(SearchContactModel model) {
        // Serves both taps from the adapter and the automatic jump for a single search result.
        OtherProfileActivity.redirectTo(getActivity(), model.getImid());
    }

    @Override
    protected boolean isShowTitleBar() {
        return true;
    }

    @Override
    protected int getSkinType() {
        return 2;
    }
}
