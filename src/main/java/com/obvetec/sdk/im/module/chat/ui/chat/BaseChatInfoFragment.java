/*
 * Shows a chat-info page for a single one-to-one contact identified by an IM id passed in the
 * arguments. When the page loads, it reads the contact from the local contact service and fills an
 * avatar-and-name row, and tapping that row opens the contact's profile. A clear-history item asks
 * for confirmation, then clears the stored messages for that contact and broadcasts the cleared
 * chat. Several protected hooks (remote loading, the history entry, the clear action, the profile
 * update) let subclasses change parts of the flow.
 */
package com.obvetec.sdk.im.module.chat.ui.chat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.obvetec.sdk.base.fragment.BaseTitleBarFragment;
import com.obvetec.sdk.base.mvp.CommonFragmentActivity;
import com.obvetec.sdk.base.rx.OnBaseTaskListener;
import com.obvetec.sdk.base.rx.task.ControllerTaskBuilder;
import com.obvetec.sdk.base.utils.Dimens;
import com.obvetec.sdk.base.utils.GlideUtils;
import com.obvetec.sdk.base.widget.CommonMenuView;
import com.obvetec.sdk.base.widget.OnIntervalClickListener;
import com.obvetec.sdk.base.widget.dialog.CustomerDialog;
import com.obvetec.sdk.base.widget.utils.TipHelper;
import com.obvetec.sdk.im.R;
import com.obvetec.sdk.im.common.im.broadcast.AppBroadcastManager;
import com.obvetec.sdk.im.core.code.ChatType;
import com.obvetec.sdk.im.database.po.ContactPO;
import com.obvetec.sdk.im.module.contact.OtherProfileActivity;
import com.obvetec.sdk.im.service.BaseServiceFactory;

public class BaseChatInfoFragment extends BaseTitleBarFragment {

    /**
     * The argument key under which startFragment stores the contact id and initViews reads it
     * back.
     */
    public static final String EXTRA_USER_IMID = "EXTRA_USER_IMID";

    protected CommonMenuView mCmvUserInfo;
    protected String mImid;

    /**
     * Puts the IM id into a Bundle and hosts this fragment inside CommonFragmentActivity. Starting
     * the fragment any other way leaves the arguments without an id.
     */
    public static void startFragment(Activity activity,String imid){
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_USER_IMID,imid);
        CommonFragmentActivity.startFragment(activity,BaseChatInfoFragment.class,bundle,false);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.im_sdk_fragment_chat_info;
    }

    @Override
    protected void afterViewCreated(View view, Bundle savedInstanceState) {

    }

    @Override
    protected boolean isShowTitleBar() {
        return true;
    }

    @Override
    protected String getTitleBarText() {
        return "聊天信息";
    }

    @Override
    public void onLoadData() {
        // Loading always starts from the local store. The remote path runs only as the error
        // fallback inside loadLocalInfo.
        loadLocalInfo();

    }

    @Override
    protected void initViews() {
        super.initViews();
        // Requires arguments to have been set, as startFragment does. Without them getArguments()
        // returns null and this line throws.
        mImid = getArguments().getString(EXTRA_USER_IMID);

        mCmvUserInfo = (CommonMenuView) findViewById(R.id.im_sdk_cmv_userinfo);
        mCmvUserInfo.setOnClickListener(new OnIntervalClickListener() {
            @Override
            public void doClick(View v) {
                OtherProfileActivity.redirectTo(getActivity(),mImid);
            }
        });
        // Fixes the avatar slot at 44dp, converted to pixels for the current screen density.
        mCmvUserInfo.setLeftImgWidth(Dimens.dpToPx(44));

        findViewById(R.id.im_sdk_menuChatHistory).setOnClickListener(new OnIntervalClickListener() {
            @Override
            public void doClick(View v) {
                onClickChatHistory();
            }
        });

        findViewById(R.id.im_sdk_cmvClearChat).setOnClickListener(new OnIntervalClickListener() {
            @Override
            public void doClick(View v) {
                showClearChatHistoryDialog();
            }
        });
    }


    protected void loadLocalInfo(){
        // Asks the contact service for mImid. A successful value fills the header row, and any
        // error falls back to loadInfoRemote.
        ControllerTaskBuilder.newBuilder(this)
                .setTaskName("refresh")
                .source(BaseServiceFactory.getInstance().getContactService().getContact(mImid))
                .execute(new OnBaseTaskListener<ContactPO, Throwable>() {
                    @Override
                    public void onNext(ContactPO value) {
                        updateProfile(value);
                    }

                    @Override
                    public void onError(Throwable exception) {
                        loadInfoRemote();
                    }
                });
    }

    /**
     * Empty in this class, so a failed local read leaves the header row unfilled unless a subclass
     * overrides this.
     */
    protected void loadInfoRemote() {
    }

    protected void updateProfile(ContactPO contact) {
        // Loads the contact's head image into the row's left image and shows the display name
        // beside it.
        GlideUtils.loadAvatarImg(mCmvUserInfo.getLeftImg(),contact.getHead());
        mCmvUserInfo.setMenuNameText(contact.getShowName());
    }

    protected void onClickChatHistory(){
        // Default behavior only shows a toast. Subclasses override this to open a real history
        // screen.
        TipHelper.showToast("功能暂未开放");
    }

    /**
     * Kept so that a second tap while the dialog is showing does nothing instead of stacking
     * another dialog.
     */
    CustomerDialog mClearCustomerDialog;
    private void showClearChatHistoryDialog(){
        if(mClearCustomerDialog!=null&&mClearCustomerDialog.isShowing()){
            return;
        }

        mClearCustomerDialog = new CustomerDialog(getActivity());
        // Because the dialog cannot be cancelled, only its two buttons close it, and both reset
        // the field so the next tap can show it again.
        mClearCustomerDialog.setCancelable(false);

        mClearCustomerDialog.setMessage("您确定清空聊天记录吗");
        mClearCustomerDialog.setPositiveButton("确定", new OnIntervalClickListener() {
            @Override
            public void doClick(View v) {
                mClearCustomerDialog = null;
                doClearChatHistory();
            }
        });
        mClearCustomerDialog.setNegativeButton("取消", new OnIntervalClickListener() {
            @Override
            public void doClick(View v) {
                mClearCustomerDialog = null;
            }
        });

        mClearCustomerDialog.show();
    }

    protected void doClearChatHistory(){
        // Clears stored C2C messages for mImid through the session service, with a progress dialog
        // shown for the duration.
        ControllerTaskBuilder.newBuilder(this)
                .source(BaseServiceFactory.getInstance().getSessionService().clearHistoryMessage(ChatType.C2C, mImid))
                .execute(new OnBaseTaskListener<String, Throwable>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        TipHelper.showProgressDialog(getActivity(),"删除聊天记录中",false);
                    }

                    @Override
                    public void onNext(String value) {
                        // Sends the cleared chat id and type through AppBroadcastManager, so
                        // receivers registered for this action can tell which conversation was
                        // emptied.
                        AppBroadcastManager.sendBroadcast(getActivity().getApplicationContext(),
                                new Intent("ACTION_CHAT_HISTORY_CLEAR").putExtra("chatId", mImid).putExtra("chatType", ChatType.C2C));
                        TipHelper.showToast("清除成功");
                        TipHelper.dismissProgressDialog();
                    }

                    @Override
                    public void onError(Throwable exception) {
                        super.onError(exception);
                        // The progress dialog is dismissed on both the success and the error path,
                        // so it never stays on screen after the task ends.
                        TipHelper.dismissProgressDialog();
                    }
                });
    }
}
