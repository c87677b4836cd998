/*
 * Shows one tab of students for a homework, with an empty view when there are none. newInstance
 * packs the tab type, the creator's IM id, the submit type, the title and the student list into
 * the arguments. initViews reads them back, chooses the empty text by type, and shows either the
 * empty view or the list. Tapping a row opens the evaluation screen only when the local IM user is
 * the creator, the submit type is nonzero and the tab type is 0.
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
import com.obvetec.sdk.base.MyActivityManager;
import com.obvetec.sdk.base.fragment.BaseFragment;
import com.obvetec.sdk.base.widget.adaptor.OnAdapterItemClickListener;
import com.obvetec.sdk.im.IMSdkManager;

import java.io.Serializable;
import java.util.List;

public class HomeWorkInfoStudentListFragment extends BaseFragment {

    private static String EXTRA_TYPE = "EXTRA_TYPE";
    private static String EXTRA_CREATOR_IMID = "EXTRA_CREATOR_IMID";
    private static String EXTRA_SUBMIT_TYPE = "EXTRA_SUBMIT_TYPE";
    private static String EXTRA_DATALIST = "EXTRA_DATALIST";
    private static String EXTRA_TITLE = "EXTRA_TITLE";
    private int type;
    private RecyclerView rvMan;
    private TaskInfoStudentListAdapter mHomeWorkManAdapter;
    private TextView tvEmptyDes;
    private NestedScrollView svEmpty;
    private String creatorImId;
    private int submitType;
    private List<TaskStudentStatusModel> studentList;
    private String title;

    public static HomeWorkInfoStudentListFragment newInstance(int type, String creatorImId, List<TaskStudentStatusModel> studentList, String title, int submitType) {
        HomeWorkInfoStudentListFragment fragment = new HomeWorkInfoStudentListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(EXTRA_TYPE, type);
        bundle.putString(EXTRA_CREATOR_IMID, creatorImId);
        bundle.putInt(EXTRA_SUBMIT_TYPE, submitType);
        bundle.putString(EXTRA_TITLE, title);
        // The list is cast to Serializable, so callers must pass a serializable list whose
        // elements are serializable too; HomeWorkInfoFragment passes ArrayLists.
        bundle.putSerializable(EXTRA_DATALIST, (Serializable) studentList);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void initViews() {
        super.initViews();
        if (getArguments() != null) {
            // A missing type gives -1, which matches no case below, so the empty text stays
            // whatever the layout sets.
            type = getArguments().getInt(EXTRA_TYPE, -1);
            creatorImId = getArguments().getString(EXTRA_CREATOR_IMID, "");
            // Defaults to 0, and 0 turns evaluation off.
            submitType = getArguments().getInt(EXTRA_SUBMIT_TYPE);
            title = getArguments().getString(EXTRA_TITLE, "");
            studentList = (List<TaskStudentStatusModel>) getArguments().getSerializable(EXTRA_DATALIST);
        }
        rvMan = (RecyclerView) mCacheView.findViewById(R.id.rv_homework_man);
        tvEmptyDes = (TextView) mCacheView.findViewById(R.id.tv_empty_des);
        svEmpty = (NestedScrollView) mCacheView.findViewById(R.id.sv_empty);
        // Type 0 means no student has submitted, 1 means all have submitted, 2 means no student or
        // parent has signed in, and 3 means all have signed in; HomeWorkInfoFragment passes only 0
        // and 1.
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
        String currentImId = IMSdkManager.getInstance().getLocalUserRepository().getImId();
        boolean canEvaluate = false;
        // Only the creator, identified by the local IM user id, may evaluate, and only when the
        // submit type is nonzero.
        boolean isCreator = creatorImId.equals(currentImId);
        boolean needUpdate = submitType != 0;
        canEvaluate = isCreator && needUpdate;
        // A null or empty list shows the empty view and returns before any adapter or click
        // listener is set.
        if (studentList == null || studentList.size() == 0) {
            rvMan.setVisibility(View.GONE);
            svEmpty.setVisibility(View.VISIBLE);
            return;
        }
        rvMan.setVisibility(View.VISIBLE);
        svEmpty.setVisibility(View.GONE);
        mHomeWorkManAdapter = new TaskInfoStudentListAdapter(studentList, type, canEvaluate);
        rvMan.setLayoutManager(new LinearLayoutManager(requireContext()));
        rvMan.setAdapter(mHomeWorkManAdapter);
        // canEvaluate is assigned twice and so is not effectively final; this copy lets the
        // anonymous listener capture the value.
        boolean needEvaluate=canEvaluate;
        mHomeWorkManAdapter.setOnItemClickListener(new OnAdapterItemClickListener() {
            @Override
            public void onItemClick(View view, int position, long itemId) {
                if (!needEvaluate) {
                    return;
                }
                if (type == 0) {//评价逻辑只有在type 为0 的情况才有
                    // Opens evaluation for the student at the tapped position, using the activity
                    // that MyActivityManager reports as current.
                    HomeworkEvaluateInfoFragment.Companion.redirectTo(MyActivityManager.getCurrentActivity(), submitType, studentList.get(position), title);
                }
            }

            @Override
            public boolean onItemLongClick(View view, int position, long itemId) {
                return false;
            }
        });
    }

    @Override
    protected void afterViewCreated(View view, Bundle savedInstanceState) {

    }

    @Override
    protected int getContentViewId() {
        return R.layout.fragment_homeworklistman;
    }
}
