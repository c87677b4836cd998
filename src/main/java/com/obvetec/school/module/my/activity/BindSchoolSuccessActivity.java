/*
 * Shows the result of a successful school binding with no title bar and a 200dp top image.
 * initData asks the presenter for the user's info, and the presenter returns it through showInfo.
 * showInfo fills the teacher name, school name and job number, then adds one row per position
 * whose self-build status is zero. The sure button just closes the screen.
 */
package com.obvetec.school.module.my.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.obvetec.school.R;
import com.obvetec.school.http.repository.model.MyUserModel;
import com.obvetec.school.module.my.contract.BindSchoolSuccessContract;
import com.obvetec.school.module.my.presenter.BindSchoolSuccessPresenter;
import com.obvetec.school.utils.SchoolCommonUtils;
import com.obvetec.sdk.base.mvp.BaseMvpActivity;
import com.obvetec.sdk.base.utils.Dimens;

public class BindSchoolSuccessActivity extends BaseMvpActivity<BindSchoolSuccessPresenter> implements BindSchoolSuccessContract.MvpView, View.OnClickListener {
    private TextView tvTeacherName;
    private TextView tvSchoolName;
    private TextView tvJobNumber;
    private Button bntSure;
    private ViewGroup viewSchoolPosition;

    @Override
    protected void initViews() {
        super.initViews();
        // Overrides the height of the top background view supplied by the base class, keeping its
        // other layout params.
        ViewGroup.LayoutParams layoutParams = getTopBgView().getLayoutParams();
        layoutParams.height = Dimens.dpToPx(200);
        getTopBgView().setLayoutParams(layoutParams);
        tvTeacherName = findViewById(R.id.tv_teacher_name);
        tvSchoolName = findViewById(R.id.tv_school_name);
        tvJobNumber = findViewById(R.id.tv_job_number);
        viewSchoolPosition = findViewById(R.id.ll_job_position);
        bntSure = findViewById(R.id.btn_sure);
        bntSure.setOnClickListener(this);

    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_bind_school_success;
    }

    @Override
    protected boolean isStatusBarDark() {
        return true;
    }

    @Override
    protected boolean isShowTitleBar() {
        return false;
    }

    @Override
    protected int getTopBgResId() {
        return R.mipmap.ic_bind_school_success;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        // Guards against a missing presenter, in which case the fields keep their layout defaults.
        if (getPresenter() != null) {
            getPresenter().getInfo();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_sure) {
            finish();
        }
    }

    @Override
    public void showInfo(MyUserModel infoModel) {
        tvTeacherName.setText(infoModel.getTeacherName());
        tvSchoolName.setText(infoModel.getSchoolName());
        tvJobNumber.setText(infoModel.getJobNum());
        // With no positions, the text fields are filled but no rows are added.
        if (infoModel.getPositionList() == null || infoModel.getPositionList().size() <= 0) {
            return;
        }
        // One params object of full width and 44dp height is reused for every row added below.
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Dimens.dpToPx(44));
        for (int i = 0; i < infoModel.getPositionList().size(); i++) {
            // Rows are numbered by list index, so skipped entries still use up a number: with
            // three positions where only the second has a non-zero status, the rows read 职 位 1 and
            // 职 位 3.
            if (infoModel.getPositionList().get(i).getSelfBuildStatus() == 0) {
                View view = createView(infoModel.getPositionList().get(i), i + 1);
                viewSchoolPosition.addView(view, layoutParams);
            }
        }
    }

    private View createView(MyUserModel.PositionModel jobPosition, int position) {
        // Inflated without a parent, so the row's size comes from the params passed to addView.
        View view = LayoutInflater.from(this).inflate(R.layout.layout_bind_school_success_item, null);

        TextView tvPositionName = view.findViewById(R.id.tv_job_position_name);
        TextView tvPosition = view.findViewById(R.id.tv_job_position);
        tvPositionName.setText("职 位 " + position);
        // Position text is formatted by the shared utility from the whole position model.
        tvPosition.setText(SchoolCommonUtils.getTeacherJobInfoStr(jobPosition));
        return view;
    }
}
