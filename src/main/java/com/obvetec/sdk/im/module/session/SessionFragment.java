/*
 * Shows the recent-session list under a title bar, with a connection-status strip added on top and
 * pull-to-refresh and load-more turned off. Data is requested through the presenter's
 * requestSessionList, and its reply is handed to onLoadFinish. A separate apply-count reply
 * toggles a red tip on the right menu button, which opens the contact screen. Tapping a session
 * routes by its type: 1 to school notices, 2 to enterprise notices, anything else to a chat.
 */
package com.obvetec.sdk.im.module.session;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.obvetec.sdk.base.SdkUIConfig;
import com.obvetec.sdk.base.fragment.BaseListTitleBarFragment;
import com.obvetec.sdk.base.mvp.CommonFragmentActivity;
import com.obvetec.sdk.base.utils.Dimens;
import com.obvetec.sdk.base.widget.RedTipTextView;
import com.obvetec.sdk.base.widget.adaptor.BaseRecyclerAdapter;
import com.obvetec.sdk.base.widget.adaptor.OnAdapterItemClickListener;
import com.obvetec.sdk.im.common.widget.ConnectStatusLayout;
import com.obvetec.sdk.im.database.po.SessionMsgPo;
import com.obvetec.sdk.im.module.chat.ChatActivity;
import com.obvetec.sdk.im.module.contact.BaseContactFragment;
import com.obvetec.sdk.im.module.notice.ui.NoticeActivity;
import com.obvetec.sdk.im.module.notice.ui.SchoolNoticeActivity;
import com.obvetec.sdk.im.module.session.adpater.SessionAdapter;
import com.obvetec.sdk.im.module.session.contract.SessionContract;
import com.obvetec.sdk.im.module.session.presenter.SessionPresenter;

import java.util.List;

/**
 * 会话Fragment
 */
public class SessionFragment extends BaseListTitleBarFragment<SessionMsgPo, SessionPresenter> implements SessionContract.MvpView {

    /**
     * Created in initViews and used in onResume, so initViews must run before the fragment
     * resumes.
     */
    protected ConnectStatusLayout mConnectStatusLayout;

    @Override
    protected String getTitleBarText() {
        return "消息";
    }

    @Override
    protected int getSkinType() {
        return 2;
    }

    @Override
    protected boolean isShowNavigate() {
        return false;
    }

    @Override
    protected void afterViewCreated(View view, Bundle saved) {

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // mRecyclerAdapter is used only after super.onViewCreated returns; long clicks return
        // false, so they are not consumed.
        mRecyclerAdapter.setOnItemClickListener(new OnAdapterItemClickListener() {
            @Override
            public void onItemClick(View parent, int position, long id) {
                // Each adapter item is cast to SessionMsgPo; the chat branch passes its chat id,
                // title and chat type to ChatActivity.
                SessionMsgPo sessionMsgPo = (SessionMsgPo) mRecyclerAdapter.getItem(position);
                if (sessionMsgPo.getType() == 1) {
                    //学校通知
                    redirectToSchoolNotice(getActivity());
                } else if (sessionMsgPo.getType() == 2) {
                    //企业通知
                    redirectToNotice(getActivity());
                } else {
                    //聊天
                    ChatActivity.redirectTo(getActivity(), sessionMsgPo.getChatId(), sessionMsgPo.getTitle(), sessionMsgPo.getChatType());
                }
            }

            @Override
            public boolean onItemLongClick(View parent, int position, long id) {
                return false;
            }
        });
    }

    @Override
    protected void initViews() {
        super.initViews();
        //添加链接状态提示条
        mConnectStatusLayout = new ConnectStatusLayout(getContext());
        // The strip spans the full width at a fixed height of 40dp converted to pixels, and index
        // 0 puts it above every other child of the root layout.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Dimens.dpToPx(40.0F));
        mRootLayout.addView(mConnectStatusLayout, 0, params);
        //禁用上拉加载下拉刷新
        if (mRefreshLayout != null) {
            mRefreshLayout.finishRefreshWithNoMoreData();
            mRefreshLayout.setEnableRefresh(false);
            mRefreshLayout.finishLoadMoreWithNoMoreData();
            mRefreshLayout.setEnableLoadMore(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        //更新链接状态
        mConnectStatusLayout.updateStatus();
    }

    @Override
    protected BaseRecyclerAdapter getRecyclerAdapter() {
        // Built without data; the session rows arrive later through onLoadFinish in
        // onResponseSessionList.
        return new SessionAdapter(null);
    }

    @Override
    protected int getTopBgResId() {
        return SdkUIConfig.getImCommonTopBtRes();
    }

    @Override
    protected String getRightMenuTitle() {
        return "通讯录";
    }

    @Override
    protected void onClickRightMenuAction() {
        // Opens BaseContactFragment in the shared fragment host activity with no arguments.
        CommonFragmentActivity.startFragment(getActivity(), BaseContactFragment.class, null, true);
    }

    @Override
    public void onLoadData() {
        mPresenter.requestSessionList();
    }

    /**
     * 【学校通知】
     */
    public static void redirectToSchoolNotice(Context cxt) {
        cxt.startActivity(new Intent(cxt, SchoolNoticeActivity.class));
    }

    /**
     * 【企业通知】
     */
    public static void redirectToNotice(Context cxt) {
        cxt.startActivity(new Intent(cxt, NoticeActivity.class));
    }

    @Override
    public void onResponseSessionList(boolean isSuccess, List<SessionMsgPo> sessionRecentPoList) {
        // The isSuccess flag is not read; the list is passed on with true in every case.
        onLoadFinish(true, sessionRecentPoList);
    }

    @Override
    public void onResponseApplyCount(int count) {
        // The tip is set only when the right menu view is a RedTipTextView; otherwise the count is
        // ignored.
        if (getRightMenuBtn().getView() instanceof RedTipTextView) {
            RedTipTextView rightView = (RedTipTextView) getRightMenuBtn().getView();
            rightView.setShowTip(count > 0);
        }
    }
}
