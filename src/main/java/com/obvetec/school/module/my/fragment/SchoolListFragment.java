/*
 * Shows the schools passed in through the fragment arguments as a selectable list, and lets the
 * host read back the chosen school's id and name. getInstance stores the models in the arguments.
 * onViewCreated hands them to BindSchoolPresenter, and onLoadData asks the presenter to turn them
 * into SchoolBO rows. Those rows come back through showSchoolList into the base list's
 * onLoadFinish. The chosen index lives in SchoolAdapter, and getSchoolId and getSchoolName both
 * check it through hasChosenSchool before indexing the list.
 */
package com.obvetec.school.module.my.fragment;

import android.os.Bundle;
import android.view.View;

import com.obvetec.module.widget.RvLinearLayoutDivider;
import com.obvetec.school.R;
import com.obvetec.school.base.bo.SchoolBO;
import com.obvetec.school.base.model.SchoolModel;
import com.obvetec.school.module.my.adapter.SchoolAdapter;
import com.obvetec.school.module.my.contract.BindSchoolContract;
import com.obvetec.school.module.my.presenter.BindSchoolPresenter;
import com.obvetec.sdk.base.fragment.BaseListFragment;
import com.obvetec.sdk.base.widget.adaptor.BaseRecyclerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择绑定学校
 */
public class SchoolListFragment extends BaseListFragment<SchoolBO, BindSchoolPresenter> implements BindSchoolContract.MvpView {

    /**
     * Argument key shared by getInstance, which writes the school model list, and onViewCreated,
     * which reads it.
     */
    public static final String SCHOOL_LIST = "SCHOOL_LIST";

    /**
     * Use this instead of the constructor, so the list is kept in the arguments Bundle and
     * survives fragment recreation.
     */
    public static SchoolListFragment getInstance(ArrayList<SchoolModel> schoolModelList) {
        SchoolListFragment fragment = new SchoolListFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList(SCHOOL_LIST, schoolModelList);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected BaseRecyclerAdapter getRecyclerAdapter() {
        return new SchoolAdapter(new ArrayList());
    }

    @Override
    protected boolean isShowTitleBar() {
        return false;
    }

    @Override
    protected boolean isStatusBarTranslucent() {
        return false;
    }

    @Override
    protected void afterViewCreated(View view, Bundle bundle) {

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // 初始化数据
        ArrayList<SchoolModel> schoolModelList = getArguments().getParcelableArrayList(SCHOOL_LIST);
        getPresenter().setSchoolList(schoolModelList);
    }

    @Override
    protected void initViews() {
        super.initViews();
        RvLinearLayoutDivider divider = new RvLinearLayoutDivider.Builder()
                .dividerHeight(getResources().getDimensionPixelSize(R.dimen.dp_1))
                .create();
        getRecyclerView().addItemDecoration(divider);
    }

    @Override
    public void onLoadData() {
        // Resets paging to the first page; the presenter answers from its stored list and delivers
        // the whole list in one showSchoolList call.
        mPageIndex = 1;
        if (getPresenter() != null) {
            getPresenter().getSchoolList();
        }
    }

    /**
     * True only when the adapter's chosen index points at an existing row. For example, with three
     * rows index 2 passes while -1 or 3 fail, so the getters never index out of range.
     */
    private boolean hasChosenSchool() {
        if (mRecyclerAdapter == null) {
            return false;
        }
        int choose = ((SchoolAdapter) mRecyclerAdapter).getMyChoose();
        return choose >= 0 && choose < mRecyclerAdapter.getList().size();
    }

    public String getSchoolId() {
        if (hasChosenSchool()) {
            // Returns the id of the row at the adapter's chosen index. The result is "" when
            // there is no adapter or no valid chosen row.
            return ((SchoolBO)mRecyclerAdapter.getList().get(((SchoolAdapter) mRecyclerAdapter).getMyChoose())).getId();
        }
        return "";
    }

    /**
     * Same lookup as getSchoolId but returns the name; the result is "" when nothing valid is
     * chosen.
     */
    public String getSchoolName() {
        if (hasChosenSchool()) {
            return ((SchoolBO) mRecyclerAdapter.getList().get(((SchoolAdapter)
                    mRecyclerAdapter).getMyChoose())).getName();
        }
        return "";
    }

    @Override
    public void bindSuccess() {

    }

    @Override
    public void showSchoolList(List<SchoolBO> bos, boolean isSuccess) {
        // Passes the rows and the success flag to the base list, which fills the adapter.
        onLoadFinish(isSuccess, bos);
    }
}
