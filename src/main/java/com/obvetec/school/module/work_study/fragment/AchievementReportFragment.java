/*
 * Shows a paged score sheet for one exam and class, either for a single subject or for all
 * subjects. What it shows depends on whether a subject name was passed. initViews reads the four
 * arguments and sets the score-column header and the title from them. The list then loads 20 rows
 * per page through the presenter. The exam, class and subject ids are sent unchanged with every
 * page request.
 */
package com.obvetec.school.module.work_study.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.widget.TextView;

import com.obvetec.school.MyLocalUserRepository;
import com.obvetec.school.R;
import com.obvetec.school.http.repository.model.MyUserModel;
import com.obvetec.school.module.work_study.adapter.AchievementReportAdapter;
import com.obvetec.school.module.work_study.contract.AchievementReportContract;
import com.obvetec.school.module.work_study.entity.ScoreInfo;
import com.obvetec.school.module.work_study.presenter.AchievementReportPresenter;
import com.obvetec.sdk.base.fragment.BaseListTitleBarFragment;
import com.obvetec.sdk.base.mvp.CommonFragmentActivity;
import com.obvetec.sdk.base.widget.adaptor.BaseRecyclerAdapter;

import java.util.ArrayList;
import java.util.List;

public class AchievementReportFragment extends BaseListTitleBarFragment<ScoreInfo, AchievementReportPresenter> implements AchievementReportContract.MvpView {

    /**
     * Unlike the other redirectTo helpers here, this one passes true as the last startFragment
     * argument.
     */
    public static void redirectTo(Activity activity, int classId, int examId, int subjectId, String subjectName){
        Bundle bundle = new Bundle();
        bundle.putInt(EXTRA_CLASS_ID, classId);
        bundle.putInt(EXTRA_EXAM_ID, examId);
        bundle.putInt(EXTRA_SUBJECT_ID, subjectId);
        bundle.putString(EXTRA_SUBJECT_NAME, subjectName);
        CommonFragmentActivity.startFragment(activity, AchievementReportFragment.class, bundle, true);
    }
    private static String EXTRA_CLASS_ID="EXTRA_CLASS_ID";
    private static String EXTRA_EXAM_ID="EXTRA_EXAM_ID";
    private static String EXTRA_SUBJECT_ID="EXTRA_SUBJECT_ID";
    private static String EXTRA_SUBJECT_NAME="EXTRA_SUBJECT_NAME";

    private int mClassId;
    private int mExamId;
    private int mSubjectId;
    private String mSubjectName;

    private MyUserModel mMyUserModel;

    @Override
    protected String getTitleBarText() {
        return "全科成绩单";
    }

    @Override
    protected int getTopBgResId() {
        // Skin type 2 and a coloured top background, so the class name in the title is drawn in
        // white rather than blue.
        return R.color.color_3D7EFF;
    }

    @Override
    protected int getSkinType() {
        return 2;
    }

    @Override
    public int getContentViewId() {
        return R.layout.fragment_achievement_report;
    }


    @Override
    protected BaseRecyclerAdapter getRecyclerAdapter() {
        return new AchievementReportAdapter(requireActivity(), new ArrayList<>());
    }

    @Override
    protected void initViews() {
        super.initViews();
        if(getArguments()!=null){
            mClassId = getArguments().getInt(EXTRA_CLASS_ID);
            mExamId = getArguments().getInt(EXTRA_EXAM_ID);
            mSubjectId = getArguments().getInt(EXTRA_SUBJECT_ID);
            mSubjectName = getArguments().getString(EXTRA_SUBJECT_NAME);
        }
        // tv_report_score must exist in fragment_achievement_report. It is the header over the
        // score column.
        TextView tvScore = findViewById(R.id.tv_report_score);
        mMyUserModel = MyLocalUserRepository.getInstance().getUserInfo();
        String className = mMyUserModel.getClassNameById(mClassId);

        // A non-empty subject name means a single-subject sheet, with the header "分数". An empty or
        // absent name falls back to the all-subjects sheet, with the header "总分".
        if(!TextUtils.isEmpty(mSubjectName)){
            tvScore.setText("分数");
            // Sets the plain subject title first, so a class id with no known name still shows the
            // subject.
            getTitleBar().setTitleText(mSubjectName+"成绩单");
            if(!TextUtils.isEmpty(className)){
                getTitleBar().setTitleText(Html.fromHtml(String.format("%s成绩单<font color='#FFFFFF'><small>(%s)</small></font>", mSubjectName, className)));
            }
        }else{
            tvScore.setText("总分");
            // With no class name, the title stays as returned by getTitleBarText.
            if(!TextUtils.isEmpty(className)){
                getTitleBar().setTitleText(Html.fromHtml(String.format("全科成绩单<font color='#FFFFFF'><small>(%s)</small></font>", className)));
            }
        }

    }

    @Override
    public void onLoadData() {
        // A refresh restarts at page 1 with 20 rows per page.
        mPageIndex = 1;
        mPageSize = 20;
        if(getPresenter()!=null){
            getPresenter().doRequestAchievementReportList(mExamId, mClassId, mSubjectId, mPageIndex, mPageSize);
        }
    }

    @Override
    public void onLoadMoreData() {
        // The base load-more step runs before the request, which then uses the current paging
        // fields.
        super.onLoadMoreData();
        if(getPresenter()!=null){
            getPresenter().doRequestAchievementReportList(mExamId, mClassId, mSubjectId, mPageIndex, mPageSize);
        }
    }

    @Override
    public void onResponseAchievementReportList(List<ScoreInfo> itemList, boolean isRefresh, boolean isSuccess) {
        // Page 1 results replace the list through onLoadFinish. Later pages go through
        // onLoadMoreFinish.
        if(isRefresh){
            onLoadFinish(isSuccess, itemList);
        }else{
            onLoadMoreFinish(isSuccess, itemList);
        }
    }

}
