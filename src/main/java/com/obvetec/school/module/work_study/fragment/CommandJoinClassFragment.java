/*
 * Lets a user join a class by entering its command number or scanning a code, with the confirm
 * button enabled only while the field has text. Confirming, or a scan whose text carries the
 * class-id prefix, asks the presenter to look the class up. On success the join screen opens with
 * the class id, name and headmaster name, and the hosting activity is finished.
 */
package com.obvetec.school.module.work_study.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.obvetec.school.R;
import com.obvetec.school.common.Constants;
import com.obvetec.school.module.work_study.activity.ScanCodeActivity;
import com.obvetec.school.module.work_study.contract.CommandJoinClassContract;
import com.obvetec.school.module.work_study.entity.model.SelfClassModel;
import com.obvetec.school.module.work_study.presenter.CommandJoinClassPresenter;
import com.obvetec.sdk.base.fragment.BaseTitleBarFragment;
import com.obvetec.sdk.base.utils.ViewUtils;
import com.obvetec.sdk.base.widget.CommonMenuView;
import com.obvetec.sdk.base.widget.OnIntervalClickListener;
import com.obvetec.sdk.base.widget.ThemeButton;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommandJoinClassFragment extends BaseTitleBarFragment<CommandJoinClassPresenter> implements CommandJoinClassContract.MvpView {


    private EditText mTvClassCommand;
    private CommonMenuView mCmvClassCommand;
    private ThemeButton mBtnSure;

    @Override
    protected void afterViewCreated(View view, Bundle savedInstanceState) {

    }

    @Override
    protected int getContentViewId() {
        return R.layout.fragment_command_join_class;
    }

    @Override
    protected String getTitleBarText() {
        return "加入班级";
    }

    @Override
    protected int getTitleBarBgResId() {
        return R.color.white;
    }

    @Override
    protected void initViews() {
        super.initViews();
        mCmvClassCommand = findViewById(R.id.cmv_class_command);
        mCmvClassCommand.setShowRightImg(true);
        mTvClassCommand = mCmvClassCommand.getRightEditText();
        ViewUtils.setInputType(mTvClassCommand, InputType.TYPE_CLASS_NUMBER, 8);

        // Each edit, whether typed or set from a scan, re-evaluates whether confirm is enabled.
        mTvClassCommand.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                showBntStatus();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // The right image opens the scanner, and its result is handled by launcher below.
        mCmvClassCommand.getRightImg().setOnClickListener(new OnIntervalClickListener() {
            @Override
            public void doClick(View v) {
                launcher.launch(ScanCodeActivity.redirectTo(requireContext(), "打开启智宝APP扫一扫进班"));
            }
        });

        mBtnSure = findViewById(R.id.btn_sure);
        // Stays disabled until the field has text.
        mBtnSure.setEnabled(false);

        mBtnSure.setOnClickListener(new OnIntervalClickListener() {
            @Override
            public void doClick(View v) {
                // Looks the class up by the raw field text; onResponseSearchClass reacts to the
                // outcome.
                mPresenter.doRequestSearchClass(mTvClassCommand.getText().toString());
            }
        });
    }

    private void showBntStatus() {
        // Together these checks enable the button exactly when the field holds at least one
        // character.
        if (mTvClassCommand != null && !"".equals(mTvClassCommand.getText().toString()) && mTvClassCommand.getText().length() > 0) {
            mBtnSure.setEnabled(true);
        } else {
            mBtnSure.setEnabled(false);
        }
    }

    @Override
    public void onResponseSearchClass(SelfClassModel selfClassModel, boolean isSuccess) {
        // Only success acts here. A failed lookup leaves the field, the button and the screen as
        // they are.
        if (isSuccess) {
            JoinClassFragment.redirectTo(getActivity(), selfClassModel.getClassId(), selfClassModel.getClassName(), selfClassModel.getHeadmasterName());
            requireActivity().finish();
        }
    }

    /**
     * Registered as a field so it exists before the fragment is created, as the Activity Result
     * API requires.
     */
    ActivityResultLauncher<Intent> launcher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
        if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null) {
            String classId = result.getData().getStringExtra(Constants.EXTRA_STR_CLASS_COMMAND);
            if (classId != null) {
                Pattern p = Pattern.compile("(?<=scheme://school/classid/).+");
                Matcher m = p.matcher(classId);
                // '.' stops at line breaks, so each line carrying the prefix is a separate match.
                // Each match fills the field and starts its own lookup without the confirm button
                // being pressed.
                while (m.find()) {
                    mTvClassCommand.setText(m.group());
                    showBntStatus();
                    mPresenter.doRequestSearchClass(mTvClassCommand.getText().toString());
                }
            }
        }
    });
}
