/*
 * Collects a teacher's real name and job number and asks the presenter for matching schools. Both
 * text fields feed changeBntStatus, so the submit button is enabled only while both are non-empty.
 * On success the entered values and the returned school list are bundled and handed to
 * BindSchoolActivity, and this screen closes with RESULT_OK. On failure a dialog is shown instead
 * and the user stays here to edit the input.
 */
package com.obvetec.school.module.my.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.obvetec.school.R;
import com.obvetec.school.base.model.SchoolModel;
import com.obvetec.school.base.utils.ActivityUtils;
import com.obvetec.school.module.my.contract.BindJobNumberContract;
import com.obvetec.school.module.my.presenter.BindJobNumberPresenter;
import com.obvetec.sdk.base.mvp.BaseMvpActivity;
import com.obvetec.sdk.base.utils.ViewUtils;
import com.obvetec.sdk.base.widget.dialog.CustomerDialog;

import java.util.ArrayList;

public class BindJobNumberActivity extends BaseMvpActivity<BindJobNumberPresenter> implements BindJobNumberContract.MvpView, View.OnClickListener {
    private EditText etName;
    private EditText etJobNumber;
    private Button btnSubmit;
    /**
     * Holds the failure dialog while it is showing; it is cleared when its button is pressed.
     */
    private CustomerDialog customerDialog;

    public static void redirectTo(Context ctx) {
        Intent intent = new Intent(ctx, BindJobNumberActivity.class);
        ctx.startActivity(intent);
    }

    @Override
    protected String getTitleBarText() {
        return getString(R.string.title_bind_school);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_bind_job_number;
    }

    @Override
    protected void initViews() {
        super.initViews();

        etName = findViewById(R.id.et_real_name);
        ViewUtils.setInputType(etName, 4, 32);
        etName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Re-evaluates the submit button on every edit of the name field.
                changeBntStatus();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        etJobNumber = findViewById(R.id.et_job_number);
        ViewUtils.setInputType(etJobNumber, 2, 16);
        etJobNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Re-evaluates the submit button on every edit of the job number field.
                changeBntStatus();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        btnSubmit = findViewById(R.id.btn_submit);
        // The button is not disabled here, so its state depends on the layout until the first text
        // change runs changeBntStatus.
        btnSubmit.setOnClickListener(this);
    }

    private void showDialog() {
        customerDialog = new CustomerDialog(this);
        customerDialog.setCancelable(true);
        customerDialog.setTitle(getString(R.string.title_find_school_title));
        customerDialog.setMessage(getString(R.string.title_find_school_message));
        // Dismisses and drops the reference, so each failure builds a new dialog.
        customerDialog.setPositiveButton(getString(R.string.dialog_bind_school_sure), view -> {
            customerDialog.dismiss();
            customerDialog = null;
        });
        customerDialog.show();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_submit) {
            // Sends the raw field text, untrimmed, to the presenter, which reports back through
            // bindSuccess or bindFail.
            getPresenter().getSchoolList(etName.getText().toString(), etJobNumber.getText().toString());
        }
    }

    @Override
    public void bindSuccess(ArrayList<SchoolModel> result) {
        // Keys are the constants BindSchoolActivity reads in its initData, so the two classes must
        // agree on them.
        Bundle data = new Bundle();
        data.putString(BindSchoolActivity.REAL_NAME, etName.getText().toString());
        data.putString(BindSchoolActivity.JOB_NUMBER, etJobNumber.getText().toString());
        data.putParcelableArrayList(BindSchoolActivity.SCHOOL_LIST, result);
        ActivityUtils.goToNextPage(this, BindSchoolActivity.class, data);
        // Marks success for whoever started this screen, then finishes it so back navigation skips
        // it.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void bindFail() {
        showDialog();
    }

    private void changeBntStatus() {
        // etJobNumber is checked for null because the name watcher could fire before the job
        // number field is assigned in initViews.
        if (etJobNumber != null && etName.getText().length() > 0 && etJobNumber.getText().length() > 0) {
            btnSubmit.setEnabled(true);
        } else {
            btnSubmit.setEnabled(false);
        }
    }

}
