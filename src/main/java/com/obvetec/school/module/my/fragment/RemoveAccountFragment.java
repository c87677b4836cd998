/*
 * Closes the user's account after they confirm a verification code sent to their stored mobile
 * number. The send control inside the code view and the remove button share one interval click
 * listener, routed by view id. A non-empty code opens a confirmation dialog, and only its positive
 * button asks the presenter to remove the account. The countdown on the send control is delegated
 * to the code view. removeLocalData, called through the view contract, clears the account on the
 * application side.
 */
package com.obvetec.school.module.my.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.obvetec.module.widget.CommonEditCodeView;
import com.obvetec.school.BaseApp;
import com.obvetec.school.MyLocalUserRepository;
import com.obvetec.school.R;
import com.obvetec.school.base.utils.CommonUtil;
import com.obvetec.school.module.my.contract.RemoveAccountContract;
import com.obvetec.school.module.my.presenter.RemoveAccountPresenter;
import com.obvetec.sdk.base.fragment.BaseTitleBarFragment;
import com.obvetec.sdk.base.utils.ViewUtils;
import com.obvetec.sdk.base.widget.OnIntervalClickListener;
import com.obvetec.sdk.base.widget.ThemeButton;
import com.obvetec.sdk.base.widget.dialog.CustomerDialog;
import com.obvetec.sdk.base.widget.utils.TipHelper;

public class RemoveAccountFragment extends BaseTitleBarFragment<RemoveAccountPresenter> implements RemoveAccountContract.MvpView {

    private CommonEditCodeView customEditCodeView;
    /**
     * Holds the code as read when remove is tapped. It is used only for the empty check.
     */
    private String mCode;
    /**
     * Non-null exactly while a confirmation dialog is open. showDialog relies on this to avoid
     * opening a second one.
     */
    private CustomerDialog mCustomerDialog;

    private ThemeButton removeButton;

    private String mPhoneNumber = "";

    public RemoveAccountFragment() {
        // Required empty public constructor
    }

    public static RemoveAccountFragment newInstance(String param1) {
        return new RemoveAccountFragment();
    }

    @Override
    protected String getTitleBarText() {
        return getString(R.string.title_remove_account);
    }

    @Override
    protected boolean isShowTitleBar() {
        return true;
    }

    @Override
    protected void initViews() {
        super.initViews();


        // Starts as an empty string. Here it is replaced by the stored mobile, which is both shown
        // masked and used for sendCode.
        mPhoneNumber = MyLocalUserRepository.getInstance().loadUserInfo().getMobile();

        TextView tvAccount = mCacheView.findViewById(R.id.tv_remove_account);
        tvAccount.setText(CommonUtil.phoneMask(mPhoneNumber));

        customEditCodeView = mCacheView.findViewById(R.id.ct_code);
        // The same input setup as the password screen's code field is applied to the code view's
        // own edit text.
        ViewUtils.setInputType(customEditCodeView.getEtCode(), 1, 6);
        customEditCodeView.getTvCodeSend().setBackgroundResource(R.drawable.selector_login_bnt);
        customEditCodeView.getTvCodeSend().setOnClickListener(mOnIntervalClickListener);

        removeButton = mCacheView.findViewById(R.id.btn_remove_account);
        removeButton.setOnClickListener(mOnIntervalClickListener);
    }

    @Override
    public void readSeconds() {
        // The countdown and the disabled state of the send control are handled entirely inside the
        // code view.
        customEditCodeView.readSeconds();
    }

    @Override
    public void removeLocalData() {
        BaseApp.getInstance().removeAccount();
    }

    @Override
    public void onLoadData() {
    }

    protected OnIntervalClickListener mOnIntervalClickListener = new OnIntervalClickListener() {
        @Override
        public void doClick(View v) {
            if (v.getId() == R.id.tv_send_code) {
                getPresenter().sendCode(mPhoneNumber);
            } else if (v.getId() == R.id.btn_remove_account) {
                mCode = customEditCodeView.getEtCode().getText().toString();
                // An empty code shows a toast and skips the dialog. Otherwise the confirmation
                // dialog must be accepted before any removal request is made.
                if (TextUtils.isEmpty(mCode)) {
                    TipHelper.showToast("请输入验证码");
                } else {
                    showDialog();
                }
            }
        }
    };

    private void showDialog() {
        // Repeated taps while the dialog is open do nothing, so only one removal can be pending
        // confirmation.
        if (mCustomerDialog != null) {
            return;
        }

        mCustomerDialog = new CustomerDialog(getActivity());
        mCustomerDialog.setCancelable(false);
        mCustomerDialog.setMessage(getString(R.string.dialog_remove_message));
        mCustomerDialog.setTitle(getString(R.string.dialog_remove_title));
        mCustomerDialog.setPositiveButton(
                getString(R.string.dialog_sure),
                view -> {
                    // Reads the field again at confirmation time, not mCode. Clearing the field
                    // afterwards lets a later tap open a new dialog.
                    getPresenter().removeAccount(customEditCodeView.getEtCode().getText().toString());
                    mCustomerDialog = null;
                }
        );
        // Cancelling also clears the field, so the remove button can show the dialog again.
        mCustomerDialog.setNegativeButton(getString(R.string.dialog_cancel), view -> mCustomerDialog = null);
        mCustomerDialog.show();
    }


    @Override
    protected int getContentViewId() {
        return R.layout.fragment_remove_account;
    }


    @Override
    protected void afterViewCreated(View view, Bundle savedInstanceState) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the code view's countdown so it stops once the fragment is destroyed.
        if (customEditCodeView != null) customEditCodeView.releaseTimeCount();
    }

}
