/*
 * Shows the contacts list. A presenter callback fills it, and taps open a chat with the tapped
 * contact and record a session for it. Two header rows lead to the friend-request list and the
 * group-chat list. The first row shows a pending-request count, which is fetched at view setup and
 * again each time the friend-request broadcast arrives. The title bar's right button opens a popup
 * with links to friend search and to building a new chat. Pull-to-refresh and load-more are turned
 * off, and the load callbacks do nothing, so the list is not paged.
 */
package com.obvetec.sdk.im.module.contact;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;

import com.obvetec.sdk.base.SdkUIConfig;
import com.obvetec.sdk.base.fragment.BaseListTitleBarFragment;
import com.obvetec.sdk.base.mvp.CommonFragmentActivity;
import com.obvetec.sdk.base.rx.OnBaseTaskListener;
import com.obvetec.sdk.base.rx.task.ControllerTaskBuilder;
import com.obvetec.sdk.base.widget.CommonMenuView;
import com.obvetec.sdk.base.widget.OnIntervalClickListener;
import com.obvetec.sdk.base.widget.adaptor.AbstractSelectAdapter;
import com.obvetec.sdk.base.widget.adaptor.BaseRecyclerAdapter;
import com.obvetec.sdk.base.widget.adaptor.OnAdapterItemClickListener;
import com.obvetec.sdk.im.R;
import com.obvetec.sdk.im.common.im.broadcast.AppBroadcastManager;
import com.obvetec.sdk.im.database.po.ContactPO;
import com.obvetec.sdk.im.module.chat.ChatActivity;
import com.obvetec.sdk.im.module.contact.adapter.BaseContactAdapter;
import com.obvetec.sdk.im.module.contact.contract.ContactContract;
import com.obvetec.sdk.im.module.contact.presenter.ContactPresenter;
import com.obvetec.sdk.im.module.contact.ui.ApplyFriendListActivity;
import com.obvetec.sdk.im.module.contact.ui.fragment.SearchContactFragment;
import com.obvetec.sdk.im.module.contact.widget.EasyPopup;
import com.obvetec.sdk.im.module.group.ui.GroupChatListFragment;
import com.obvetec.sdk.im.module.select.SelectorLauncher;
import com.obvetec.sdk.im.service.BaseServiceFactory;

import java.util.List;

public class BaseContactFragment extends
        BaseListTitleBarFragment<ContactPO, ContactPresenter> implements ContactContract.MvpView {

    /**
     * The header row kept so its unread badge can be updated. updateApplyCount dereferences it
     * when a count arrives, so createHeaderMenu must have run before then.
     */
    private AbstractSelectAdapter.HeaderMenu mAddFriendMenu;

    /**
     * Built in initPop and shown from the title bar's right button.
     */
    private EasyPopup mPop;

    public BaseContactFragment() {
    }

    @Override
    protected BaseRecyclerAdapter getRecyclerAdapter() {
        // The adapter starts without data. onResponseContactList supplies the rows later.
        return new BaseContactAdapter(null);
    }

    @Override
    protected void afterViewCreated(View rootView, Bundle savedInstanceState) {
        createHeaderMenu();
        mRecyclerAdapter.setOnItemClickListener(new OnAdapterItemClickListener() {
            @Override
            public void onItemClick(View view, int position, long id) {
                // Rows are assumed to be ContactPO; the cast would fail for any other item type.
                ContactPO contactPO = (ContactPO) mRecyclerAdapter.getItem(position);
                ChatActivity.redirectTo(getActivity(), contactPO.getImId(), contactPO.getShowName(), 0);

                // The session is created after the chat screen has been requested, using the same
                // contact.
                BaseServiceFactory.getInstance().getSessionService().createSession(contactPO);
            }

            @Override
            public boolean onItemLongClick(View view, int position, long id) {
                // Returning false leaves long presses unconsumed.
                return false;
            }
        });
    }

    @Override
    protected void initViews() {
        super.initViews();
        updateApplyCount();
        initPop();
        // Each friend-request change broadcast triggers a fresh count query, so the badge follows
        // changes made on other screens.
        AppBroadcastManager.registerBroadcast(this, "ACTION_APPLY_FRIENDS_CHANGE", new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                updateApplyCount();
            }
        });
        // Both gestures are turned off and marked as having no more data, because the list comes
        // in one full response rather than in pages.
        if (mRefreshLayout != null) {
            mRefreshLayout.finishRefreshWithNoMoreData();
            mRefreshLayout.setEnableRefresh(false);
            mRefreshLayout.finishLoadMoreWithNoMoreData();
            mRefreshLayout.setEnableLoadMore(false);
        }
    }

    @Override
    protected int getSkinType() {
        return 2;
    }

    private void initPop() {
        mPop = EasyPopup.create()
                .setContext(getContext())
                .setContentView(R.layout.im_sdk_list_item_add_menu)
                .setAnimationStyle(R.style.RightTop2PopAnim)
                .setOnViewListener(new EasyPopup.OnViewListener() {
                    @Override
                    public void initViews(View view, EasyPopup basePopup) {
                        CommonMenuView searchFriendMenu = view.findViewById(R.id.cm_add_friend);
                        // Both popup entries use the same label color.
                        searchFriendMenu.getMenuNameTextView().setTextColor(Color.parseColor("#21A675"));
                        searchFriendMenu.setOnClickListener(new OnIntervalClickListener() {
                            @Override
                            public void doClick(View v) {
                                // Opens friend search in a generic fragment host, then closes the
                                // popup so it is not left over the list on return.
                                CommonFragmentActivity.startFragment(getActivity(), SearchContactFragment.class, null, true);
                                mPop.dismiss();
                            }
                        });
                        CommonMenuView buildGroupChatMenu = view.findViewById(R.id.cm_build_group);
                        buildGroupChatMenu.getMenuNameTextView().setTextColor(Color.parseColor("#21A675"));
                        buildGroupChatMenu.setOnClickListener(new OnIntervalClickListener() {
                            @Override
                            public void doClick(View v) {
                                // requireActivity throws if the fragment is detached, unlike the
                                // getActivity calls elsewhere, which may return null.
                                SelectorLauncher.newChat(requireActivity());
                                mPop.dismiss();
                            }
                        });
                    }
                })
                .setFocusAndOutsideEnable(true)
                .apply();
    }

    private void showPop(View anchor) {
        // The popup is placed relative to the given anchor view using the fixed position arguments
        // 2 and 2.
        mPop.showAtAnchorView(anchor, 2, 2);
    }

    @Override
    protected ContactPresenter createPresenter() {
        return new ContactPresenter();
    }

    protected void createHeaderMenu() {
        // Only the first header row is kept. The group-chat row needs no badge.
        mAddFriendMenu = ((BaseContactAdapter) mRecyclerAdapter).addHeaderMenu(R.mipmap.im_sdk_ic_menu_new_friend,
                "新朋友", new OnIntervalClickListener() {
                    @Override
                    public void doClick(View view) {
                        doAddFriendClickAction();
                    }
                });
        ((BaseContactAdapter) mRecyclerAdapter).addHeaderMenu(R.mipmap.im_sdk_ic_menu_groups, "群聊", new OnIntervalClickListener() {
            @Override
            public void doClick(View v) {
                doGroupChatClickAction();
            }
        });
    }

    /**
     * Closes the host activity. Subclasses may override it.
     */
    protected void doNavigateClickAction() {
        getActivity().finish();
    }

    /**
     * Opens the friend-request list. Subclasses may override it, as they may the group-chat
     * action.
     */
    protected void doAddFriendClickAction() {
        Intent intent = new Intent(getContext(), ApplyFriendListActivity.class);
        getContext().startActivity(intent);
    }

    protected void doGroupChatClickAction() {
        CommonFragmentActivity.startFragment(getActivity(), GroupChatListFragment.class, null, true);
    }

    @Override
    protected int getRightMenuImgResId() {
        return R.mipmap.ic_add;
    }


    @Override
    protected void onClickRightMenuAction() {
        // The popup is anchored to the title bar's right button view.
        showPop(this.getRightMenuBtn().getView());
    }

    /**
     * This is left empty, like the load-more callback below, because refresh and load-more are
     * turned off.
     */
    @Override
    public void onLoadData() {

    }

    @Override
    public void onLoadMoreData() {

    }

    @Override
    protected int getTopBgResId() {
        return SdkUIConfig.getImCommonTopBtRes();
    }

    @Override
    public void onResponseContactList(boolean isSuccess, List<ContactPO> contactPOList) {
        // The adapter's rows are replaced with the list that arrived.
        mRecyclerAdapter.refresh(contactPOList);

        if(mRefreshLayout != null) {
            // The load-more footer is again marked as having no more data after each response.
            mRefreshLayout.finishLoadMoreWithNoMoreData();
        }
    }

    protected void updateApplyCount() {
        // The query is tied to this fragment through the builder, and only the onNext result is
        // handled here.
        ControllerTaskBuilder.newBuilder(this)
                .source(BaseServiceFactory.getInstance().getContactService().getApplyCount())
                .execute(new OnBaseTaskListener<Integer, Throwable>() {
                    @Override
                    public void onNext(@NonNull Integer applyCount) {
                        // The header row is not a data row, so the whole adapter is told to redraw
                        // so the new badge shows.
                        mAddFriendMenu.setUnreadCount(applyCount);
                        mRecyclerAdapter.notifyDataSetChanged();
                    }
                });
    }
    @Override
    protected String getTitleBarText() {
        return "通讯录";
    }

    @Override
    protected boolean isShowSearchView() {
        // The built-in search bar is hidden; friend search is reached through the popup instead.
        return false;
    }
}
