/*
 * Shows and edits the user's personal settings: avatar, masked mobile number, nickname and
 * account, plus real name, school and job details when the account is bound. The rows are filled
 * from the repository's live user model. For a bound account, the teacher-info section is rebuilt
 * on each update. Clicks are routed by view id to the avatar, mobile and nickname editors, or to a
 * binding screen whose successful result makes the presenter reload the info. Leaving through the
 * title bar returns the current nickname to the calling activity.
 */
package com.obvetec.school.module.my.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.lifecycle.Observer;

import com.obvetec.school.MyLocalUserRepository;
import com.obvetec.school.R;
import com.obvetec.school.base.utils.CommonUtil;
import com.obvetec.school.http.repository.model.MyUserModel;
import com.obvetec.school.module.my.activity.BindJobNumberActivity;
import com.obvetec.school.module.my.contract.MySettingContract;
import com.obvetec.school.module.my.presenter.MySettingPresenter;
import com.obvetec.school.utils.SchoolCommonUtils;
import com.obvetec.sdk.base.fragment.BaseTitleBarFragment;
import com.obvetec.sdk.base.mvp.CommonFragmentActivity;
import com.obvetec.sdk.base.utils.Dimens;
import com.obvetec.sdk.base.utils.GlideUtils;
import com.obvetec.sdk.base.widget.CommonMenuView;
import com.obvetec.sdk.base.widget.OnIntervalClickListener;
import com.obvetec.sdk.base.widget.dialog.CustomerDialog;
import com.obvetec.sdk.base.widget.utils.TipHelper;

/**
 * 个人设置
 */

public class MySettingFragment extends BaseTitleBarFragment<MySettingPresenter> implements MySettingContract.MvpView {

    private CommonMenuView cmBindHead;
    private CommonMenuView cmMobile;
    private CommonMenuView cmNickName;
    private CommonMenuView cmRealName;
    private ViewGroup viewTeacherInfo;
    private LinearLayout llTeacherInfo;
    private CommonMenuView cmAccount;
    private CommonMenuView cmBindSchool;

    /**
     * The intent extra key under which onClickNavigateAction returns the nickname to the caller.
     */
    public static String NICK_NAME = "NICK_NAME";

    @Override
    protected String getTitleBarText() {
        return getString(R.string.mysetting);
    }


    @Override
    protected void initViews() {
        super.initViews();

        findViewById(R.id.ll_choose_school).setOnClickListener(onIntervalClickListener);

        cmMobile = mCacheView.findViewById(R.id.cm_my_mobile);
        cmMobile.setOnClickListener(onIntervalClickListener);
        cmBindHead = mCacheView.findViewById(R.id.cm_my_head);
        cmBindHead.setOnClickListener(onIntervalClickListener);
        viewTeacherInfo = mCacheView.findViewById(R.id.ll_teacher_position);
        cmAccount = mCacheView.findViewById(R.id.cm_my_account);
        llTeacherInfo = mCacheView.findViewById(R.id.ll_teacher_info);
        cmNickName = mCacheView.findViewById(R.id.cm_my_nickname);
        cmNickName.setOnClickListener(onIntervalClickListener);
        cmRealName = mCacheView.findViewById(R.id.cm_bind_real_name);
        cmBindSchool = mCacheView.findViewById(R.id.cm_bind_school);

        // Observed with the view lifecycle owner, so updates stop when the view is destroyed. The
        // callback dereferences the model without a null check, so it relies on a non-null value.
        MyLocalUserRepository.getInstance().getUserModelLiveData().observe(getViewLifecycleOwner(), new Observer<MyUserModel>() {
            @Override
            public void onChanged(MyUserModel myUserModel) {
                updateUserInfo(myUserModel);
                // An isBind of 0 takes the unbound branch. Every other value, not only 1, is
                // handled as bound.
                if (myUserModel.getIsBind() == 0) {
                    llTeacherInfo.setVisibility(View.GONE);
                    cmRealName.setRightText("未绑定");
                    cmBindSchool.setRightText(getString(R.string.unbind_school));
                } else {
                    // Existing rows are cleared before rebuilding, so repeated model updates do
                    // not stack duplicate job rows.
                    viewTeacherInfo.removeAllViews();
                    cmRealName.setRightText(myUserModel.getTeacherName());
                    cmBindSchool.setRightText(myUserModel.getSchoolName());
                    llTeacherInfo.setVisibility(View.VISIBLE);
                    // All generated rows share one layout: full width and a fixed height of 44dp
                    // converted to pixels.
                    ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            Dimens.dpToPx(44.0F));
                    // The job-number row shows its divider only when at least one position follows
                    // it in the list.
                    View view = createPositionView(getString(R.string.job_number), myUserModel.getJobNum(),
                            myUserModel.getPositionList() != null && myUserModel.getPositionList().size() != 0);
                    viewTeacherInfo.addView(view, params);
                    if (myUserModel.getPositionList() != null && myUserModel.getPositionList().size() > 0) {
                        for (int i = 0; i < myUserModel.getPositionList().size(); i++) {
                            // The label number comes from the list index, not from the rows
                            // actually shown. For positions with statuses [1, 0], only the second
                            // is drawn, labelled with suffix 2.
                            String menuName = getString(R.string.job_position) + (i + 1);
                            MyUserModel.PositionModel positionModel = myUserModel.getPositionList().get(i);
                            // Only positions whose self-build status is 0 get a row. Rows are
                            // hidden for other statuses.
                            if (positionModel.getSelfBuildStatus() == 0) {
                                view = createPositionView(menuName,
                                        SchoolCommonUtils.getTeacherJobInfoStr(positionModel),
                                        i != myUserModel.getPositionList().size() - 1);
                                viewTeacherInfo.addView(view, params);
                            }
                        }
                    }
                }
            }
        });

    }

    protected OnIntervalClickListener onIntervalClickListener = new OnIntervalClickListener() {
        @Override
        public void doClick(View view) {
            if (view.getId() == R.id.cm_my_head) {
                CommonFragmentActivity.startFragment(requireActivity(), AvatarModifyFragment.class, null, true);
            } else if (view.getId() == R.id.cm_my_nickname) {
                modifyNick();
            } else if (view.getId() == R.id.cm_bind_real_name) {
            } else if (view.getId() == R.id.ll_choose_school) {
                // The binding screen opens only while the teacher section is hidden, meaning the
                // account is shown as unbound.
                if (llTeacherInfo.getVisibility() == View.GONE) {
                    Intent intent = new Intent(requireActivity(), BindJobNumberActivity.class);
                    launcher.launch(intent);
                }
            } else if (view.getId() == R.id.cm_my_mobile) {
                CommonFragmentActivity.startFragment(requireActivity(), ChangeMobileFragment.class, null, false);
            }
        }
    };

    /**
     * Registered as a field initializer, because AndroidX requires registerForActivityResult to be
     * called before the fragment reaches the created state. Only RESULT_OK triggers the reload; a
     * cancel leaves the screen unchanged.
     */
    ActivityResultLauncher<Intent> launcher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
        if (result.getResultCode() == Activity.RESULT_OK) {
            getPresenter().getInfo();
        }
    });

    protected void updateUserInfo(MyUserModel myUserModel) {
        cmMobile.setRightText(CommonUtil.phoneMask(myUserModel.getMobile()));
        cmNickName.setRightText(myUserModel.getNickname());
        cmAccount.setRightText(myUserModel.getAccount());
        // The avatar loads into the right-hand image of the head row through GlideUtils.
        GlideUtils.loadAvatarImg(cmBindHead.getRightImg(), myUserModel.getAvatar(), 5);
    }

    private void modifyNick() {
        CustomerDialog customerDialog = new CustomerDialog(getContext());
        customerDialog.setTitle("请输入昵称");
        customerDialog.setCancelable(false);
        // The edit box starts with the nickname currently shown, so the user edits it rather than
        // retyping it.
        customerDialog.setEditView(16 * 2, cmNickName.getRightText().getText().toString(), null);
        customerDialog.setPositiveButton("确定", new OnIntervalClickListener() {
            @Override
            public void doClick(View v) {
                // An empty entry only shows a toast, and no request is made. Any non-empty text is
                // passed to the presenter as entered.
                if (customerDialog.getEditContent().isEmpty()) {
                    TipHelper.showToast("昵称不能为空！");
                } else {
                    getPresenter().modifyNick(customerDialog.getEditContent());
                }
            }
        });
        customerDialog.setNegativeButton("取消", new OnIntervalClickListener() {
            @Override
            public void doClick(View v) {

            }
        });
        customerDialog.show();
    }

    @Override
    public void showNickName(String nickName) {
        // Called through the view contract to update the nickname row directly, without waiting
        // for a repository update.
        cmNickName.setRightText(nickName);
    }

    /**
     * Builds one menu row in code. showLint switches its bottom divider on or off.
     */
    private View createPositionView(String menuName, String rightText, boolean showLint) {
        CommonMenuView commonMenuView = new CommonMenuView(requireActivity());
        commonMenuView.getMenuNameTextView().setText(menuName);
        commonMenuView.setRightText(rightText);
        commonMenuView.setShowDivider(showLint);
        return commonMenuView;
    }


    @Override
    protected int getContentViewId() {
        return R.layout.activity_mysetting;
    }

    @Override
    public void onLoadData() {
    }

    @Override
    protected void afterViewCreated(View view, Bundle savedInstanceState) {

    }


    @Override
    protected void onClickNavigateAction() {
        Intent intent = new Intent();
        // Returns the nickname as currently displayed, which includes any change made through
        // modifyNick on this screen.
        intent.putExtra(NICK_NAME, cmNickName.getRightText().getText().toString());
        requireActivity().setResult(10 * 1001, intent);
        requireActivity().finish();
    }
}
