/*
 * Shows incoming friend applications in a titled list and lets the user accept or refuse them.
 * Loading goes through the presenter's requestApplyList, and its result arrives in showFriendList,
 * which fills the adapter. The same request runs again whenever an ACTION_APPLY_FRIENDS_CHANGE
 * broadcast arrives. Accept and refuse clicks from the adapter call the presenter's onClickApply
 * with codes 2 and 1, and a successful response replaces that application row in place. Tapping an
 * application row opens the applicant's profile.
 */
package com.obvetec.sdk.im.module.contact.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.obvetec.sdk.base.SdkUIConfig;
import com.obvetec.sdk.base.fragment.BaseListTitleBarFragment;
import com.obvetec.sdk.base.widget.adaptor.BaseRecyclerAdapter;
import com.obvetec.sdk.base.widget.adaptor.OnAdapterItemClickListener;
import com.obvetec.sdk.im.R;
import com.obvetec.sdk.im.common.im.broadcast.AppBroadcastManager;
import com.obvetec.sdk.im.database.po.ApplyFriendPo;
import com.obvetec.sdk.im.module.contact.OtherProfileActivity;
import com.obvetec.sdk.im.module.contact.adapter.NewFriendAdapter;
import com.obvetec.sdk.im.module.contact.contract.AddFriendListContract;
import com.obvetec.sdk.im.module.contact.presenter.AddFriendListPresenter;

import java.util.List;

/**
 * 用途:新的朋友申请列表
 */
public class ApplyFriendListFragment extends BaseListTitleBarFragment<Object, AddFriendListPresenter> implements AddFriendListContract.MvpView, NewFriendAdapter.IApplyAddFriendClick {
    public ApplyFriendListFragment() {
    }

    @Override
    protected String getTitleBarText() {
        return getString(R.string.title_new_friend);
    }

    @Override
    protected int getTopBgResId() {
        return SdkUIConfig.getImCommonTopBtRes();
    }

    @Override
    protected BaseRecyclerAdapter getRecyclerAdapter() {
        // The adapter starts with null data, and this fragment is passed in as the accept/refuse
        // click callback.
        return new NewFriendAdapter(getContext(), null, this);
    }

    @Override
    protected void initViews() {
        super.initViews();
        getRecyclerView().addItemDecoration(new NewFriendAdapter.ItemDecoration(getContext()));
        mRecyclerAdapter.setOnItemClickListener(new OnAdapterItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position, long itemId) {
                // Items are typed as Object because the list is not limited to ApplyFriendPo. Only
                // ApplyFriendPo rows open a profile; taps on any other item are ignored.
                Object object = mRecyclerAdapter.getItem(position);
                if (object instanceof ApplyFriendPo) {
                    OtherProfileActivity.redirectTo(getActivity(), ((ApplyFriendPo) object).getImid());
                }
            }

            @Override
            public boolean onItemLongClick(View itemView, int position, long itemId) {
                return false;
            }
        });

        // Registered with this fragment as owner; each broadcast reloads the whole application
        // list instead of patching single rows.
        AppBroadcastManager.registerBroadcast(this, "ACTION_APPLY_FRIENDS_CHANGE", new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                //重新请求
                getPresenter().requestApplyList();
            }
        });
    }

    @Override
    public void showFriendList(boolean success, List<Object> newFriendApplyModels) {
        // onLoadFinish always receives true, whatever the success flag holds, together with the
        // list the presenter passed.
        onLoadFinish(true, newFriendApplyModels);
    }

    @Override
    public void onResponseStatus(boolean success, int type, ApplyFriendPo model) {
        if (success) {
            // Swaps in the updated model for its row instead of reloading the list; when success
            // is false, the list stays as it was.
            mRecyclerAdapter.replaceItem(model);
        }
    }

    @Override
    public void onLoadData() {
        getPresenter().requestApplyList();
    }

    @Override
    public void onClickAccept(ApplyFriendPo model) {
        // 2 is the code sent for accepting; refusing sends 1.
        getPresenter().onClickApply(model, 2);
    }

    @Override
    public void onClickRefuse(ApplyFriendPo model) {
        getPresenter().onClickApply(model, 1);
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
