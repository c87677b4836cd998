/*
 * Shows a screen for asking to join a class. It is reached either with a class id, class name and
 * administrator name already known, or with only a class command string that must first be looked
 * up. initViews reads whichever arguments were passed into the m-fields and fills the two labels.
 * When a command was passed, onViewCreated asks the presenter to search for it;
 * onResponseSearchClass then overwrites the id and names and refills the labels, or closes the
 * activity if the lookup fails. The confirm button stays disabled until the teacher-name field has
 * text, and a successful join opens the success screen and closes this one.
 */
package com.obvetec.school.module.work_study.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.obvetec.school.R;
import com.obvetec.school.module.work_study.contract.ApplyJoinClassContract;
import com.obvetec.school.module.work_study.entity.model.SelfClassModel;
import com.obvetec.school.module.work_study.presenter.ApplyJoinClassPresenter;
import com.obvetec.sdk.base.fragment.BaseTitleBarFragment;
import com.obvetec.sdk.base.mvp.CommonFragmentActivity;
import com.obvetec.sdk.base.utils.ViewUtils;
import com.obvetec.sdk.base.widget.CommonMenuView;
import com.obvetec.sdk.base.widget.OnIntervalClickListener;
import com.obvetec.sdk.base.widget.ThemeButton;

public class JoinClassFragment extends BaseTitleBarFragment<ApplyJoinClassPresenter> implements ApplyJoinClassContract.MvpView {

    /**
     * Bundle keys written by the two redirectTo overloads and read back in initViews, so writer
     * and reader must use the same constants. EXTRA_TEACHER_NAME carries the administrator name
     * that setData shows in mTvHeadmasterName.
     */
    private static String EXTRA_CLASS_ID = "EXTRA_CLASS_ID";
    private static String EXTRA_CLASS_COMMAND = "EXTRA_CLASS_COMMAND";
    private static String EXTRA_CLASS_NAME = "EXTRA_CLASS_NAME";
    private static String EXTRA_TEACHER_NAME = "EXTRA_TEACHER_NAME";

    /**
     * Comes from the arguments or from the search reply. It is 0 after a command-only entry until
     * the reply arrives, because Bundle.getInt returns 0 for a missing key.
     */
    private int mClassId;
    private String mClassName;
    private String mHeadMasterName;
    private String mClassCommand;

    private TextView mTvClassName;
    private TextView mTvHeadmasterName;
    private CommonMenuView mCmvTeacherName;
    private EditText mTvTeacherName;
    private ThemeButton mBtnSure;


    /**
     * Command-only entry: no class id is put in the bundle, so mClassId depends on
     * onResponseSearchClass before a join request can carry a real id.
     */
    public static void redirectTo(Activity activity, String classCommand) {
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_CLASS_COMMAND, classCommand);
        CommonFragmentActivity.startFragment(activity, JoinClassFragment.class, bundle, false);
    }

    public static void redirectTo(Activity activity, int classId, String className, String headmasterName) {
        Bundle bundle = new Bundle();
        bundle.putInt(EXTRA_CLASS_ID, classId);
        bundle.putString(EXTRA_CLASS_NAME, className);
        bundle.putString(EXTRA_TEACHER_NAME, headmasterName);
        CommonFragmentActivity.startFragment(activity, JoinClassFragment.class, bundle, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Only the command entry sets mClassCommand, so the lookup runs only on that path. The
        // other path already has its data from the arguments.
        if (null != mClassCommand) {
            mPresenter.doRequestSearchClass(mClassCommand);
        }
    }

    @Override
    protected void initViews() {
        super.initViews();

        if (null != getArguments()) {
            mClassId = getArguments().getInt(EXTRA_CLASS_ID);
            mClassName = getArguments().getString(EXTRA_CLASS_NAME);
            mHeadMasterName = getArguments().getString(EXTRA_TEACHER_NAME);
            mClassCommand = getArguments().getString(EXTRA_CLASS_COMMAND);
        }

        mTvClassName = (TextView) findViewById(R.id.tv_class_name);
        mTvHeadmasterName = (TextView) findViewById(R.id.tv_headmaster_name);
        // Fills the labels before any search reply, so a command-only entry shows dash
        // placeholders until onResponseSearchClass calls setData again.
        setData();
        mCmvTeacherName = (CommonMenuView) findViewById(R.id.cmv_teacher_name);
        mTvTeacherName = mCmvTeacherName.getRightEditText();
        ViewUtils.setInputType(mTvTeacherName, 0, 16);
        mTvTeacherName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Re-checks the button on every edit, so it turns on as soon as text appears and
                // off again when the field is cleared.
                showBntStatus();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        mBtnSure = (ThemeButton) findViewById(R.id.btn_sure);
        // Starts disabled because the name field begins empty; showBntStatus enables it once text
        // is typed.
        mBtnSure.setEnabled(false);
        mBtnSure.setOnClickListener(new OnIntervalClickListener() {
            @Override
            public void doClick(View v) {
                // Sends whatever mClassId holds at click time. On the command path that is the id
                // taken from the search reply.
                mPresenter.doRequestApplyJoinClass(mClassId, mTvTeacherName.getText().toString());
            }
        });
    }

    @Override
    protected int getTitleBarBgResId() {
        return R.color.white;
    }

    @Override
    protected String getTitleBarText() {
        return "加入班级";
    }

    @Override
    protected int getContentViewId() {
        return R.layout.fragment_join_class;
    }

    @Override
    protected void afterViewCreated(View view, Bundle savedInstanceState) {

    }

    private void setData() {
        // A null value shows a dash. For example, a missing administrator name renders as the
        // label prefix followed by "-".
        mTvClassName.setText(mClassName == null ? "-" : mClassName);
        mTvHeadmasterName.setText("管理员:" + (mHeadMasterName == null ? "-" : mHeadMasterName));
    }

    private void showBntStatus() {
        // A null field, an empty string or a zero length each disable the button; any non-empty
        // text enables it.
        if (null == mTvTeacherName || "".equals(mTvTeacherName.getText().toString()) || mTvTeacherName.getText().length() <= 0) {
            mBtnSure.setEnabled(false);
        } else {
            mBtnSure.setEnabled(true);
        }
    }

    @Override
    public void doResponseApplyJoinClass(boolean isSuccess) {
        if (isSuccess) {
            //加入班级成功
            CommonFragmentActivity.startFragment(getActivity(), ApplyJoinSuccessFragment.class, null, false);
            // The success screen is started first and then the host activity is finished, so going
            // back does not return to this form.
            requireActivity().finish();
        }
    }

    @Override
    public void onResponseSearchClass(SelfClassModel data, boolean isSuccess) {

        if (isSuccess && data != null) {
            mClassId = data.getClassId();
            mClassName = data.getClassName();
            mHeadMasterName = data.getHeadmasterName();
            setData();
        } else {
            // A failed or empty lookup leaves no class to join, so the whole activity is closed
            // instead of showing placeholders.
            getActivity().finish();
        }
    }
}
