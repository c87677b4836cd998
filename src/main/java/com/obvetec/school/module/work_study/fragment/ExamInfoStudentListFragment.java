/*
 * Shows one tab of student statuses in a RecyclerView, or an empty-state view when the list is
 * missing or empty. The tab type and the list both travel in the arguments bundle. initViews reads
 * them, picks the empty-state text by type and builds a TaskInfoStudentListAdapter from the same
 * list and type.
 */
package com.obvetec.school.module.work_study.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obvetec.school.R;
import com.obvetec.school.module.work_study.adapter.TaskInfoStudentListAdapter;
import com.obvetec.school.module.work_study.entity.TaskStudentStatusModel;
import com.obvetec.sdk.base.fragment.BaseFragment;

import java.io.Serializable;
import java.util.List;

public class ExamInfoStudentListFragment extends BaseFragment {
    private static String EXTRA_TYPE = "EXTRA_TYPE";
    private static String EXTRA_DATALIST = "EXTRA_DATALIST";

    private RecyclerView rvMan;
    private NestedScrollView svEmpty;
    private TextView tvEmptyDes;

    private TaskInfoStudentListAdapter mHomeWorkManAdapter;
    private int type;
    private List<TaskStudentStatusModel> studentList;

    /**
     * The list is stored through a cast to Serializable, so callers must pass a serializable List
     * such as an ArrayList, or the cast fails here.
     */
    public static ExamInfoStudentListFragment newInstance(int type,List<TaskStudentStatusModel> dataList) {
        ExamInfoStudentListFragment fragment = new ExamInfoStudentListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(EXTRA_TYPE, type);
        bundle.putSerializable(EXTRA_DATALIST,(Serializable)dataList);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getContentViewId() {
        return R.layout.fragment_homeworklistman;
    }

    @Override
    protected void initViews() {
        super.initViews();
        if (getArguments() != null) {
            // A missing type reads as -1, which matches no case below and leaves the empty text
            // unset by code.
            type = getArguments().getInt(EXTRA_TYPE, -1);
            studentList = (List<TaskStudentStatusModel>) getArguments().getSerializable(EXTRA_DATALIST);
        }

        rvMan = mCacheView.findViewById(R.id.rv_homework_man);
        tvEmptyDes = mCacheView.findViewById(R.id.tv_empty_des);
        svEmpty = mCacheView.findViewById(R.id.sv_empty);

        // Types 0 and 1 use one pair of empty texts and types 2 and 3 another; ExamInfoFragment
        // passes 2 and 3.
        switch (type) {
            case 0:
                tvEmptyDes.setText("还未有学生提交作业。");
                break;
            case 1:
                tvEmptyDes.setText("学生都已提交作业。");
                break;
            case 2:
                tvEmptyDes.setText("还未有学生或家长签到。");
                break;
            case 3:
                tvEmptyDes.setText("学生或家长都已签到。");
                break;
        }

        // A null list, from a missing bundle or key, is handled the same way as an empty one.
        if (studentList == null || studentList.size() == 0) {
            rvMan.setVisibility(View.GONE);
            svEmpty.setVisibility(View.VISIBLE);
        } else {
            rvMan.setVisibility(View.VISIBLE);
            svEmpty.setVisibility(View.GONE);
            mHomeWorkManAdapter = new TaskInfoStudentListAdapter(studentList, type);
            rvMan.setLayoutManager(new LinearLayoutManager(requireContext()));
            rvMan.setAdapter(mHomeWorkManAdapter);
        }
    }

}
