/*
 * Lets the user pick one school from a list and confirm binding to it. initData reads the name,
 * job number and school list that BindJobNumberActivity put in the intent, gives them to the
 * presenter and shows the list in a SchoolListFragment. Submitting reads the chosen school name
 * from that fragment for a confirmation dialog. Confirming reads the chosen id from the fragment
 * and asks the presenter to bind, and success moves on to BindSchoolSuccessActivity.
 */
package com.obvetec.school.module.my.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;

import androidx.fragment.app.FragmentManager;

import com.obvetec.school.R;
import com.obvetec.school.base.bo.SchoolBO;
import com.obvetec.school.base.utils.ActivityUtils;
import com.obvetec.school.module.my.contract.BindSchoolContract;
import com.obvetec.school.module.my.fragment.SchoolListFragment;
import com.obvetec.school.module.my.presenter.BindSchoolPresenter;
import com.obvetec.sdk.base.mvp.BaseMvpActivity;
import com.obvetec.sdk.base.widget.dialog.CustomerDialog;

import java.util.ArrayList;
import java.util.List;

public class BindSchoolActivity extends BaseMvpActivity<BindSchoolPresenter> implements BindSchoolContract.MvpView, View.OnClickListener {
    public static final String REAL_NAME = "REAL_NAME";
    public static final String JOB_NUMBER = "JOB_NUMBER";
    /**
     * These three keys must match what the sender puts in the intent bundle.
     */
    public static final String SCHOOL_LIST = "SCHOOL_LIST";
    private Button btnSubmit;
    private CustomerDialog customerDialog;
    /**
     * Assigned in initData; onClick and the dialog read the selection from it, so it must exist
     * before submit is pressed.
     */
    private SchoolListFragment schoolListFragment;
    @Override
    protected String getTitleBarText() {
        return getString(R.string.title_bind_school);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_bind_school;
    }

    @Override
    protected void initViews() {
        super.initViews();
        btnSubmit = findViewById(R.id.btn_submit);
        btnSubmit.setOnClickListener(this);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        String realName = getIntent().getStringExtra(REAL_NAME);
        String jobNumber = getIntent().getStringExtra(JOB_NUMBER);
        // Raw list type: the same list goes to both the presenter and the fragment.
        ArrayList result = getIntent().getParcelableArrayListExtra(SCHOOL_LIST);
        getPresenter().setJobNumber(jobNumber);
        getPresenter().setRealName(realName);
        getPresenter().setSchoolList(result);

        FragmentManager fragmentManager = this.getSupportFragmentManager();
        // commitAllowingStateLoss lets the replace go through even if the activity state has
        // already been saved.
        fragmentManager.beginTransaction().replace(R.id.ll_content, schoolListFragment = SchoolListFragment.getInstance(result)).commitAllowingStateLoss();

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_submit) {
            // Uses whatever name the fragment reports as selected; the dialog shows it in quotes.
            showDialog(schoolListFragment.getSchoolName());
        }
    }

    @Override
    public void bindSuccess() {
        // Closes this screen so going back from the success page skips the selection step.
        ActivityUtils.goToNextPage(this, BindSchoolSuccessActivity.class);
        finish();
    }

    @Override
    public void showSchoolList(List<SchoolBO> schoolModelList, boolean isSuccess) {

    }
    private void showDialog(String schoolName) {
        customerDialog = new CustomerDialog(this);
        customerDialog.setCancelable(true);
        customerDialog.setTitle(getString(R.string.title_bind_school_dialog));
        // The message is the quoted school name followed by a fixed suffix string from resources.
        SpannableString spannableString = new SpannableString("\"" + schoolName + "\"" + getString(R.string.dialog_bind_school_message));
        ForegroundColorSpan blueSpan = new ForegroundColorSpan(Color.parseColor("#666666"));
        // Greys the last nine characters, which assumes the suffix is exactly nine characters; a
        // message shorter than nine would make the start index negative.
        spannableString.setSpan(blueSpan, spannableString.length() - 9, spannableString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        blueSpan = new ForegroundColorSpan(Color.parseColor("#3D7EFF"));
        // Colours everything before those nine characters blue, which covers the quotes and the
        // school name.
        spannableString.setSpan(blueSpan, 0, spannableString.length() - 9, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        customerDialog.setMessage(spannableString);
        customerDialog.setPositiveButton(getString(R.string.dialog_bind_school_sure), view -> {
            // The id is read from the fragment when the button is pressed, so it reflects the
            // selection at that moment.
            customerDialog = null;
            getPresenter().bindSchool(schoolListFragment.getSchoolId());
        });
        customerDialog.setNegativeButton(getString(R.string.dialog_bind_school_cancel), view -> {
            // Cancel only closes the dialog; the selection and the screen stay as they were.
            customerDialog.dismiss();
        });
        customerDialog.show();
    }

}
