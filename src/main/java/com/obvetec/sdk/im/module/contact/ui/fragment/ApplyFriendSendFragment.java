/*
 * Lets the user send a friend request to one user, identified by an id stored in the fragment
 * arguments under EXTRA_USER_IMID. initViews finds the remark and reason fields, wires up the send
 * button and prefills the reason with the local user's nickname. Pressing send checks that the
 * reason is not empty, then calls the presenter's applyAddFriend with the id, type 1, the reason
 * and the remark. When the presenter reports the response, the hosting activity finishes.
 */
package com.obvetec.sdk.im.module.contact.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.obvetec.sdk.base.SdkUIConfig;
import com.obvetec.sdk.base.fragment.BaseTitleBarFragment;
import com.obvetec.sdk.base.widget.utils.TipHelper;
import com.obvetec.sdk.im.IMSdkManager;
import com.obvetec.sdk.im.R;
import com.obvetec.sdk.im.module.contact.contract.ApplyAddFriendContract;
import com.obvetec.sdk.im.module.contact.presenter.ApplyAddFriendPresenter;
import com.obvetec.sdk.im.repository.model.ApplyResultModel;
import com.obvetec.sdk.im.repository.model.UserModel;

/**
 * 用途:申请添加好友页面
 */
public class ApplyFriendSendFragment extends BaseTitleBarFragment<ApplyAddFriendPresenter> implements ApplyAddFriendContract.MvpView, View.OnClickListener {
    /**
     * Shared key for the target user id, used by createInstance and by
     * ApplyFriendSendActivity.redirectTo. It is public static but not final, so it can be
     * reassigned.
     */
    public static String EXTRA_USER_IMID = "EXTRA_USER_IMID";
    private EditText etApplyRemark;
    private EditText etApplyReason;
    protected String mImid;

    public ApplyFriendSendFragment() {
    }

    /**
     * Builds the fragment with its target id already in the arguments, where onClick reads it.
     */
    public static ApplyFriendSendFragment createInstance(String imid) {
        ApplyFriendSendFragment fragment = new ApplyFriendSendFragment();
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_USER_IMID, imid);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected String getTitleBarText() {
        return getString(R.string.title_apply_add_friend);
    }

    @Override
    protected boolean isShowSearchView() {
        return false;
    }

    @Override
    protected int getContentViewId() {
        return R.layout.im_sdk_fragment_apply_add_friend;
    }

    @Override
    protected int getTopBgResId() {
        return SdkUIConfig.getImCommonTopBtRes();
    }

    @Override
    protected void initViews() {
        super.initViews();
        etApplyRemark = mCacheView.findViewById(R.id.im_sdk_et_remark);
        etApplyReason = mCacheView.findViewById(R.id.im_sdk_et_apply_content);
        mCacheView.findViewById(R.id.btn_send).setOnClickListener(this);
        UserModel userModel = IMSdkManager.getInstance().getLocalUserRepository().getUserInfo();
        // For example, nickname "Li" gives "我是Li"; the user can edit the text before sending.
        etApplyReason.setText(String.format("我是%s", userModel.getNickname()));
    }

    @Override
    public void onClick(View v) {
        // The id is read at click time, not when the fragment is created, so getArguments() must
        // be non-null by the time the button is pressed.
        mImid = getArguments().getString(EXTRA_USER_IMID);
        int i = v.getId();
        if (i == R.id.btn_send) {
            //发送信息
            if (TextUtils.isEmpty(etApplyReason.getText())) {
                TipHelper.showToast("请输入申请原因");
                return;
            }
            // The remark is optional; when left blank it is sent as an empty string.
            getPresenter().applyAddFriend(mImid, 1, etApplyReason.getText().toString(), etApplyRemark.getText().toString());
        }
    }

    @Override
    public void onResponseApply(ApplyResultModel model) {
        // Closes the screen on any response the presenter delivers; the model itself is not read.
        getActivity().finish();
    }

    @Override
    protected void afterViewCreated(View view, Bundle savedInstanceState) {
    }

    @Override
    public void onLoadData() {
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
