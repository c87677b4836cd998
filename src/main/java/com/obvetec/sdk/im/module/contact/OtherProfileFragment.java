/*
 * Shows the profile card of another user, picked by the IM id and optional group id read from the
 * fragment arguments in afterViewCreated. onLoadData calls loadLocalInfo(true), which fetches a
 * combined PersonProfileVO on an io thread and stores it in mPersonProfileVO. That object holds
 * the contact, the group member and any friend application. refreshView draws from it, and
 * loadInfoRemote then fetches the remote contact, swaps only the contact part into the same object
 * and draws again. The confirm button reads that same shared object to open a chat, accept a
 * pending application or open the send-application screen.
 */
package com.obvetec.sdk.im.module.contact;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvetec.sdk.base.SdkUIConfig;
import com.obvetec.sdk.base.fragment.BaseTitleBarFragment;
import com.obvetec.sdk.base.rx.OnBaseTaskListener;
import com.obvetec.sdk.base.rx.task.ControllerTaskBuilder;
import com.obvetec.sdk.base.rx.task.ControllerTaskFactory;
import com.obvetec.sdk.base.utils.GlideUtils;
import com.obvetec.sdk.base.widget.CommonMenuView;
import com.obvetec.sdk.base.widget.OnIntervalClickListener;
import com.obvetec.sdk.base.widget.ThemeButton;
import com.obvetec.sdk.base.widget.utils.TipHelper;
import com.obvetec.sdk.im.R;
import com.obvetec.sdk.im.database.po.ApplyFriendPo;
import com.obvetec.sdk.im.database.po.ContactPO;
import com.obvetec.sdk.im.database.po.GroupMemberPO;
import com.obvetec.sdk.im.module.chat.ChatActivity;
import com.obvetec.sdk.im.module.contact.entity.PersonProfileVO;
import com.obvetec.sdk.im.module.contact.ui.ApplyFriendSendActivity;
import com.obvetec.sdk.im.repository.SdkRepositoryFactory;
import com.obvetec.sdk.im.repository.model.enume.ApplyFriendStatus;
import com.obvetec.sdk.im.service.BaseServiceFactory;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.schedulers.Schedulers;

public class OtherProfileFragment extends BaseTitleBarFragment {

    /**
     * Argument keys; afterViewCreated reads both, and both values go to getPersonProfile while
     * only the IM id goes to the remote lookup.
     */
    public final static String EXTRA_USER_IMID = "EXTRA_USER_IMID";
    public final static String EXTRA_GROUP_ID = "EXTRA_GROUP_ID";

    /**
     * 关联用户的数据接口
     */
    protected PersonProfileVO mPersonProfileVO;
    protected ImageView mIvAvatar;
    protected TextView mTvNickname;
    protected TextView mTvAccount;
    protected TextView mTvReason;
    protected CommonMenuView mCmvRemark;
    protected CommonMenuView mCmvFrom;
    /**
     * Container for the bottom action; refreshView shows it only for a non-self profile that has
     * contact data.
     */
    protected View mLLBtnContent;
    protected ThemeButton mBtnConfirm;
    /**
     * Filled in afterViewCreated, so both load methods depend on that having run first.
     */
    protected String mImId;
    protected String mGroupId;


    /**
     * Returns a bare instance; the caller must attach arguments with the EXTRA keys, because
     * afterViewCreated reads them through getArguments without a check.
     */
    public static OtherProfileFragment createInstance() {
        return new OtherProfileFragment();
    }

    @Override
    protected int getSkinType() {
        return 2;
    }

    @Override
    protected int getTopBgResId() {
        return SdkUIConfig.getImCommonTopBtRes();
    }

    @Override
    protected int getContentViewId() {
        return R.layout.im_sdk_fragment_other_profile;
    }

    @Override
    protected void initViews() {
        super.initViews();
        mIvAvatar = mCacheView.findViewById(R.id.im_sdk_iv_avatar);
        mTvNickname = mCacheView.findViewById(R.id.im_sdk_tv_nickname);
        mTvAccount = mCacheView.findViewById(R.id.im_sdk_tv_account);
        mTvReason = mCacheView.findViewById(R.id.im_sdk_tv_reason);
        mLLBtnContent = mCacheView.findViewById(R.id.im_sdk_llBtnLayout);
        mCmvRemark = mCacheView.findViewById(R.id.im_sdk_cmv_remark);
        mCmvFrom = mCacheView.findViewById(R.id.im_sdk_cmv_from);

        //处理确认按钮
        mBtnConfirm = mCacheView.findViewById(R.id.im_sdk_btn_confirm);
        // The label set in refreshView and the action chosen in doClickConfirmAction follow the
        // same friend and application checks, so the button does what it says.
        mBtnConfirm.setOnClickListener(new OnIntervalClickListener() {
            @Override
            public void doClick(View view) {
                //打开聊天或申请发送
                doClickConfirmAction();
            }
        });
    }

    @Override
    protected void afterViewCreated(View rootView, Bundle savedInstanceState) {
        super.afterViewCreated(rootView, savedInstanceState);

        // These ids are the only inputs of the local and remote loads.
        mImId = getArguments().getString(EXTRA_USER_IMID);
        mGroupId = getArguments().getString(EXTRA_GROUP_ID);
    }

    /**
     * 刷新本地用户数据及更新远程用户数据
     */
    @Override
    public void onLoadData() {
        super.onLoadData();

        //显示之前加载并刷新远程数据刷新
        loadLocalInfo(true);
    }

    @Override
    protected String getTitleBarText() {
        return "名片";
    }

    /**
     * 处理相应的逻辑
     */
    private void showAccountNotExist() {
        // Used when the account status is 1: nickname, reason and button container are hidden, the
        // account line shows the message and the confirm button is disabled.
        String notExistString = getString(R.string.account_not_exist);
        TipHelper.showToast(notExistString);
        mTvNickname.setVisibility(View.GONE);
        mTvReason.setVisibility(View.GONE);
        mLLBtnContent.setVisibility(View.GONE);
        mBtnConfirm.setVisibility(View.VISIBLE);
        mTvAccount.setText(notExistString);
        mBtnConfirm.setEnabled(false);
    }

    /**
     * 如果数据已经加载完，调用该方法显示相应内容
     */
    private void refreshView() {
        // Nothing is drawn until a load has stored the profile object.
        if (mPersonProfileVO == null) {
            return;
        }
        ContactPO contactPO = mPersonProfileVO.getContactPO();
        //备注名称
        String nickName = "";
        // Group member data supplies the starting remark and group name; with no member info both
        // stay empty strings.
        String remark = mPersonProfileVO.getMemberInfo() == null ? "" : mPersonProfileVO.getMemberInfo().getRemark();
        String groupShowName = mPersonProfileVO.getMemberInfo() == null ? "" : mPersonProfileVO.getMemberInfo().getShowName();

        StringBuilder stringBuilder = new StringBuilder();
        //第一种情况：有联系人信息
        if (contactPO != null) {
            // Status 1 ends drawing here, so no avatar, name or button label is set for that
            // account.
            if (contactPO.getAccountStatus() == 1) {
                showAccountNotExist();
                return;
            }
            //先显示头像
            GlideUtils.loadAvatarImg(mIvAvatar, contactPO.getHead());
            //显示昵称和备注
            nickName = contactPO.getNickname();
            // Title priority is contact remark, then group member remark, then contact nickname;
            // e.g. empty contact remark and member remark "A" gives "A", and both empty gives the
            // nickname.
            if (!TextUtils.isEmpty(contactPO.getRemark())) {
                //优先显示备注
                remark = contactPO.getRemark();
            } else if (TextUtils.isEmpty(remark)) {
                //没有备注则优先显示联系人昵称
                remark = nickName;
            }
            //显示名称
            mTvNickname.setText(remark);

            //显示账号信息
            //昵称
            if (contactPO.isFriend()) {
                // Only friends get a nickname line; lines are newline-joined, so a friend with a
                // group name shows three lines and a non-friend without one shows only the account
                // line.
                stringBuilder.append(String.format("昵称：%s", nickName));
            }
            //群昵称
            if (!TextUtils.isEmpty(groupShowName)) {
                if (stringBuilder.length() > 0) {
                    stringBuilder.append("\n");
                }
                stringBuilder.append(String.format("群昵称：%s", groupShowName));
            }
            //账号
            if (stringBuilder.length() > 0) {
                stringBuilder.append("\n");
            }
            stringBuilder.append(String.format("账号：%s", contactPO.getShowId()));

            //处理申请好友数据
            ApplyFriendPo applyFriendPo = mPersonProfileVO.getApplyFriendPo();
            // The application reason appears only when a record exists and its reason is
            // non-empty; otherwise the view is hidden so a refresh clears an older reason.
            if (applyFriendPo != null && !TextUtils.isEmpty(applyFriendPo.getReason())) {
                mTvReason.setVisibility(View.VISIBLE);
                mTvReason.setText(applyFriendPo.getReason());
            } else {
                mTvReason.setVisibility(View.GONE);
            }
        } else {
            // Without contact data the card falls back to the group member; with neither, avatar
            // and name stay as they were and the account line becomes empty.
            GroupMemberPO groupMemberPO = mPersonProfileVO.getMemberInfo();
            //第二种，普通群成员状态
            if (groupMemberPO != null) {
                GlideUtils.loadAvatarImg(mIvAvatar, groupMemberPO.getAvatar());
                mTvNickname.setText(groupMemberPO.getShowName());
                if (!TextUtils.isEmpty(groupShowName)) {
                    stringBuilder.append(String.format("群昵称：%s", groupShowName));
                }
            }
        }

        // Set after both branches, so the account line always reflects the latest data.
        mTvAccount.setText(stringBuilder.toString());

        //底部操作按钮
        if (contactPO != null && !mPersonProfileVO.isSelf()) {
            mLLBtnContent.setVisibility(View.VISIBLE);
            mBtnConfirm.setVisibility(View.VISIBLE);
            if (contactPO.isFriend()) {
                mBtnConfirm.setText("发送消息");
            } else {
                ApplyFriendPo applyFriendPo = mPersonProfileVO.getApplyFriendPo();
                if (applyFriendPo != null && applyFriendPo.getStatus() == ApplyFriendStatus.WAIT_ADD) {
                    mBtnConfirm.setText("同意申请");
                } else {
                    mBtnConfirm.setText("添加到通讯录");
                }
            }
        } else {
            mBtnConfirm.setVisibility(View.GONE);
            //是自己或者没有联系人信息，不显示底部
            mLLBtnContent.setVisibility(View.GONE);
        }
    }

    /**
     * 加载本地用户信息
     */
    protected void loadLocalInfo(boolean isRequestRemote) {
        //读取联系人
        ControllerTaskBuilder.newBuilder(this).setTaskName("refresh")
                .source(BaseServiceFactory.getInstance().getContactService()
                        .getPersonProfile(mGroupId, mImId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()))
                .execute(new OnBaseTaskListener<PersonProfileVO, Throwable>() {
                    // With no member and no contact data, and no application either, nothing is
                    // drawn and the remote load runs regardless of isRequestRemote. In every other
                    // case the local data is drawn first and the remote load runs only when
                    // isRequestRemote is true.
                    @Override
                    public void onNext(PersonProfileVO _data) {
                        //保存至全局并尝试加载本地
                        mPersonProfileVO = _data;
                        if (_data.getMemberInfo() == null && _data.getContactPO() == null) {
                            //读取远程
                            if (_data.getApplyFriendPo() == null) {
                                loadInfoRemote();
                            } else {
                                //有好友申请记录，直接显示
                                hideLoading();
                                refreshView();
                                if (isRequestRemote) {
                                    loadInfoRemote();
                                }
                            }
                        } else {
                            hideLoading();
                            refreshView();
                            if (isRequestRemote) {
                                loadInfoRemote();
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable _error) {
                        super.onError(_error);
                        // A failed local read goes straight to the error state; no remote load is
                        // attempted.
                        showError();
                    }
                });
    }

    /**
     * 确认按钮点击处理
     */
    protected void doClickConfirmAction() {
        // Relies on the button being visible only when contact data exists, which refreshView
        // enforces.
        ContactPO contactPO = mPersonProfileVO.getContactPO();
        if (contactPO.isFriend()) {
            ChatActivity.redirectTo(getActivity(), contactPO.getImId(), contactPO.getShowName(), 0);
        } else {
            //同意申请
            ApplyFriendPo applyFriendPo = mPersonProfileVO.getApplyFriendPo();
            // Accepting runs on an io thread. On success loadInfoRemote refetches the contact so
            // refreshView can relabel the button; errors go only to the base listener.
            if (applyFriendPo != null && applyFriendPo.getStatus() == ApplyFriendStatus.WAIT_ADD) {
                //同意添加
                ControllerTaskFactory.single(this, SdkRepositoryFactory.getInstance().getRemoteContactRepository()
                                .applyAccept(applyFriendPo.getApplyId())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread()))
                        .execute(new OnBaseTaskListener<Object, Throwable>() {
                            @Override
                            public void onNext(Object _data) {
                                //更新成功，重新读取数据
                                loadInfoRemote();
                            }

                            @Override
                            public void onError(Throwable _error) {
                                super.onError(_error);
                            }
                        });
                // Stops the accept path from also opening the send-application screen.
                return;
            }
            //直接添加好友到通讯录
            ApplyFriendSendActivity.redirectTo(getActivity(), contactPO.getImId());
        }
    }


    /**
     * 加载远程用户信息
     * 需要重新刷新备注信息而调用
     */
    protected void loadInfoRemote() {
        //读取联系人
        ControllerTaskBuilder.newBuilder(this).setTaskName("remoteRefresh")
                .source(BaseServiceFactory.getInstance().getContactService()
                        .getRemoteContactByImId(mImId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()))
                .execute(new OnBaseTaskListener<ContactPO, Throwable>() {
                    @Override
                    public void onNext(ContactPO _data) {
                        //保存远程联系人并刷新显示
                        hideLoading();
                        // Only the contact part is replaced; member info and the application
                        // record stay from the local load, so mPersonProfileVO must already be
                        // set.
                        mPersonProfileVO.setContactPO(_data);
                        refreshView();
                    }

                    @Override
                    public void onError(Throwable _error) {
                        super.onError(_error);
                        showError();
                    }
                });
    }

}
