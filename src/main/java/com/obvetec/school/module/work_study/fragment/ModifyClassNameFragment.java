/*
 * Lets the user rename a class. The class id and current name arrive as arguments, and the name is
 * put into the editable field. A confirm click sends the id and the edited text to the presenter,
 * and the presenter's backPage callback closes the host activity. The text watcher disables the
 * button whenever the field is empty.
 */
package com.obvetec.school.module.work_study.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.obvetec.school.R;
import com.obvetec.school.module.work_study.contract.ModifyClassNameContract;
import com.obvetec.school.module.work_study.presenter.ModifyClassPresenter;
import com.obvetec.sdk.base.fragment.BaseTitleBarFragment;
import com.obvetec.sdk.base.mvp.CommonFragmentActivity;
import com.obvetec.sdk.base.utils.ViewUtils;
import com.obvetec.sdk.base.widget.CommonMenuView;
import com.obvetec.sdk.base.widget.OnIntervalClickListener;
import com.obvetec.sdk.base.widget.ThemeButton;

public class ModifyClassNameFragment extends BaseTitleBarFragment<ModifyClassPresenter> implements ModifyClassNameContract.MvpView {

    private static String EXTRA_CLASS_ID = "EXTRA_CLASS_ID";
    private static String EXTRA_CLASS_NAME = "EXTRA_CLASS_NAME";

    private String mClassName;
    private int mClassId;

    private CommonMenuView mCmvClassName;
    private EditText mTvClassName;
    private ThemeButton mBtnSure;

    /**
     * classId is passed back to the presenter unchanged, while className only supplies the
     * starting text of the field.
     */
    public static void redirectTo(Activity activity, int classId, String className) {
        Bundle bundle = new Bundle();
        bundle.putInt(EXTRA_CLASS_ID, classId);
        bundle.putString(EXTRA_CLASS_NAME, className);
        CommonFragmentActivity.startFragment(activity, ModifyClassNameFragment.class, bundle, false);
    }

    @Override
    protected void initViews() {
        super.initViews();
        if (null != getArguments()) {
            mClassId = getArguments().getInt(EXTRA_CLASS_ID);
            mClassName = getArguments().getString(EXTRA_CLASS_NAME);
        }
        mCmvClassName = (CommonMenuView) findViewById(R.id.cmv_class_name);
        mTvClassName = mCmvClassName.getRightEditText();
        ViewUtils.setInputType(mTvClassName, 0, 16);
        mTvClassName.addTextChangedListener(new TextWatcher() {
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
        mBtnSure = (ThemeButton) findViewById(R.id.btn_sure);
        // Setting the text fires the watcher, which calls showBntStatus on mBtnSure. That is why
        // the button has to be looked up before this line.
        if (null != mClassName) {
            mTvClassName.setText(mClassName);
        }
        // Forced on regardless of the prefill. After this, the watcher decides, turning the button
        // off whenever the field becomes empty.
        mBtnSure.setEnabled(true);
        mBtnSure.setOnClickListener(new OnIntervalClickListener() {
            @Override
            public void doClick(View v) {
                mPresenter.doRequestModifyClassName(mClassId, mTvClassName.getText().toString());
            }
        });
    }

    @Override
    protected int getTitleBarBgResId() {
        return R.color.white;
    }

    @Override
    protected String getTitleBarText() {
        return "修改班级信息";
    }

    @Override
    protected void afterViewCreated(View view, Bundle savedInstanceState) {

    }

    @Override
    protected int getContentViewId() {
        return R.layout.fragment_modify_class_name;
    }

    private void showBntStatus() {
        // Disables the button for a null or empty field. For example, deleting the last character
        // leaves empty text and turns it off.
        if (null == mTvClassName || "".equals(mTvClassName.getText().toString()) || mTvClassName.getText().length() <= 0) {
            mBtnSure.setEnabled(false);
        } else {
            mBtnSure.setEnabled(true);
        }
    }

    @Override
    public void backPage() {
        requireActivity().finish();
    }

}
