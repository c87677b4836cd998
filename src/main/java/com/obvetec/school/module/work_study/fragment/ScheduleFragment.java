/*
 * Shows the weekly timetable for the class id passed in the arguments, with a week label, a
 * "current week" button and a filter icon that opens ScheduleFilterDialog. onLoadData asks the
 * presenter for the schedule at the present time. onResponseSchedule stores the week total and the
 * term bounds, sets the current and selected week on the first load, and feeds MyScheduleView. A
 * filter choice turns the chosen week into a timestamp by shifting whole weeks from now or from
 * the term start, then requests the schedule again with the class filter. The right menu opens the
 * adjustment history for the same class.
 */
package com.obvetec.school.module.work_study.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvetec.school.MyLocalUserRepository;
import com.obvetec.school.R;
import com.obvetec.school.http.repository.model.MyUserModel;
import com.obvetec.school.module.work_study.contract.ClassScheduleContract;
import com.obvetec.school.module.work_study.entity.ClassScheduleInfo;
import com.obvetec.school.module.work_study.presenter.ClassSchedulePresenter;
import com.obvetec.school.module.work_study.widget.MyScheduleView;
import com.obvetec.sdk.base.fragment.BaseTitleBarFragment;
import com.obvetec.sdk.base.mvp.CommonFragmentActivity;
import com.obvetec.sdk.base.utils.DateUtil;
import com.obvetec.sdk.base.utils.Dimens;
import com.obvetec.sdk.base.widget.OnIntervalClickListener;

public class ScheduleFragment extends BaseTitleBarFragment<ClassSchedulePresenter>
        implements ClassScheduleContract.MvpView
{
    protected MyScheduleView mScheduleCourseView;

    private TextView tvWeek;
    private TextView mTvCurrentWeek;
    private ImageView mIvFilter;
    private MyUserModel         mMyUserModel;
    private int                 mClassId;

    private static String EXTRA_CLASS_ID = "EXTRA_CLASS_ID";
    private int selectWeekNum;
    /**
     * Both week fields stay 0 until the first successful response, and that 0/0 pair is how
     * onResponseSchedule recognises the first load.
     */
    private int currentWeekNum;
    private int mWeekTotal;
    /**
     * These are null until a response with a course map arrives. The filter and current-week
     * handlers unbox them, so they rely on that response having come first.
     */
    private Long courseStartTime;
    private Long courseEndTime;

    public ScheduleFragment() {
        // Required empty public constructor
    }

    public static void redirectTo(Activity activity, int class_id)
    {
        Bundle bundle = new Bundle();
        bundle.putInt(EXTRA_CLASS_ID, class_id);
        CommonFragmentActivity.startFragment(activity, ScheduleFragment.class, bundle, false);
    }

    @Override
    protected String getTitleBarText()
    {
        return requireActivity().getString(R.string.class_schedule);
    }

    @Override
    protected String getRightMenuTitle()
    {
        return requireActivity().getString(R.string.course_adjustment_record);
    }

    @Override
    protected void onClickRightMenuAction()
    {
        ScheduleHistoryFragment.redirectTo(getActivity(), mClassId);
    }

    @Override
    @SuppressLint("SetTextI18n" )
    protected void initViews()
    {
        super.initViews();

        if (getArguments() != null)
        {
            mClassId = getArguments().getInt(EXTRA_CLASS_ID);
        }
        mMyUserModel = MyLocalUserRepository.getInstance().getUserInfo();
        String className = mMyUserModel.getClassNameById(mClassId);
        // The class name is added in small blue text only when it is found. Otherwise the title
        // comes from getTitleBarText.
        if (!TextUtils.isEmpty(className))
        {
            getTitleBar().setTitleText(Html.fromHtml(String.format("课程表<font color='#3D7EFF'><small>(%s)</small></font>", className)));
        }

        mScheduleCourseView = findViewById(R.id.scv_content);
        mScheduleCourseView.setCourseBgColor(
                new int[] { 0x22639CC3, 0x22159A71, 0x66639CC3 });
        mScheduleCourseView.setCourseGridHeight(Dimens.dpToPx(75));
        tvWeek = findViewById(R.id.tv_schedule_week);
        mTvCurrentWeek =findViewById(R.id.tv_schedule_current_week);
        mIvFilter = findViewById(R.id.iv_select);
        mIvFilter.setOnClickListener(new OnIntervalClickListener() {
            @Override
            public void doClick(View v) {
               // The dialog's values are set before show() because its onCreate reads them. The
               // listener can be set afterwards, since it is read only on confirm.
               ScheduleFilterDialog dialog =  new ScheduleFilterDialog(getContext());
               dialog.setClassId(mClassId);
               dialog.setWeekNum(selectWeekNum);
               dialog.setWeekTotal(mWeekTotal);
                dialog.underBy(mIvFilter);
                dialog.show();
                dialog.setListener(new ScheduleFilterDialog.OnFragmentInteractionListener() {
                    @Override
                    public void onSelectSchedule(int classId, int selfClassId, int week) {
                        selectWeekNum = week;
                        if (week ==currentWeekNum) {
                            mTvCurrentWeek.setVisibility(View.GONE);
                        } else {
                            mTvCurrentWeek.setVisibility(View.VISIBLE);
                        }
                        tvWeek.setText(String.format(String.format("%s 第%s周", getTermInfo(courseStartTime,courseEndTime), week)));
                        // Before the term starts, the target is counted from the term start as
                        // week 1, so week 3 maps to start plus 2 weeks. After the start, the
                        // offset is counted from now relative to currentWeekNum.
                        if (DateUtil.now().getTime() < courseStartTime) {
                            mPresenter.requestSchedule(classId, calFuture(1,week,courseStartTime), 2,selfClassId);
                        } else {
                            mPresenter.requestSchedule(classId, calWeekNum(currentWeekNum,week), 2,selfClassId);
                        }

                    }
                });
            }
        });
        mTvCurrentWeek.setOnClickListener(new OnIntervalClickListener() {
            @Override
            public void doClick(View v)
            {
                // Reloads the schedule for the present time with no class filter, then moves the
                // label back to the current week.
                onLoadData();
                selectWeekNum = currentWeekNum;
                tvWeek.setText(String.format("%s 第%s周", getTermInfo(courseStartTime,courseEndTime), selectWeekNum));
                mTvCurrentWeek.setVisibility(View.GONE);
            }
        });
    }

    @Override
    protected void onClickNavigateAction()
    {
        super.onClickNavigateAction();
    }

    @Override
    protected void afterViewCreated(View contentView, Bundle savedInstanceState)
    {

    }

    @Override
    protected int getContentViewId()
    {
        return R.layout.fragment_schedule;
    }

    @Override
    protected boolean isShowTitleBar()
    {
        return true;
    }

    @Override
    protected boolean isStatusBarTranslucent()
    {
        return true;
    }

    @Override
    protected int getTopBgResId()
    {
        return R.color.white;
    }

    @Override
    protected int getSkinType()
    {
        return 1;
    }

    @Override
    public void onLoadData()
    {
        mPresenter.requestSchedule(mClassId, System.currentTimeMillis(),2,0);
    }

    @Override
    public void onResponseSchedule(ClassScheduleInfo info, boolean isSuccess)
    {
        if (isSuccess) {
            if (info.mScheduleInfo.getCourseMap() != null) {
                mWeekTotal = info.mWeekTotal;
                courseStartTime = info.mCourseStartTime;
                courseEndTime = info.mCourseEndTime;
                // While the term has not started, the first load uses week 1 at the term start.
                // Later loads target the term start plus (selectWeekNum - 1) weeks.
                if (DateUtil.now().getTime() < courseStartTime) {
                    mTvCurrentWeek.setVisibility(View.GONE);
                    if (currentWeekNum == 0 && selectWeekNum == 0) {
                        currentWeekNum = 1;
                        selectWeekNum = 1;
                        info.mScheduleInfo.setTargetTime(courseStartTime);
                    } else {
                        info.mScheduleInfo.setTargetTime(calFuture(1, selectWeekNum, info.mCourseStartTime));
                    }
                } else {
                    // After the term starts, the first load takes the server's week number. Later
                    // loads keep the user's selection.
                    if (currentWeekNum == 0 && selectWeekNum == 0){
                        currentWeekNum = info.mWeekNum;
                        selectWeekNum = currentWeekNum;
                    }
                }
                // Class names appear in the cells only when neither the class id nor the filter id
                // limits the view to one class.
                mScheduleCourseView.setShowClassName(info.classId == 0 && info.filterClassId == 0);
                mScheduleCourseView.updateScheduleInfo(info.mScheduleInfo);
                tvWeek.setText(String.format("%s 第%s周",getTermInfo(courseStartTime,courseEndTime), selectWeekNum));
                mIvFilter.setVisibility(View.VISIBLE);
            } else {
                tvWeek.setText("新学期未开始,暂无课表");
                mTvCurrentWeek.setVisibility(View.GONE);
                mIvFilter.setVisibility(View.GONE);
            }
        }
    }

    private long calWeekNum(int currentWeekNum,int week) {
        // Shifts in exact 7×24 h steps, so the time of day is kept. For example, current week 5
        // and week 3 give now minus 2 weeks.
        long timestamp = 7*24*60*60*1000L;
        if (currentWeekNum>week) {
            return System.currentTimeMillis()- (currentWeekNum-week) * timestamp;
        } else if (currentWeekNum<week) {
            return System.currentTimeMillis()+ (week-currentWeekNum) * timestamp;
        } else {
            return System.currentTimeMillis();
        }
    }

    private StringBuilder getTermInfo(long courseStartTime, long courseEndTime) {
        // Builds "start month - end month". The start falls back to the present month when it is
        // not positive, and the end is left out when it is not positive.
        StringBuilder info = new StringBuilder();
        if (courseStartTime>0) {
            info.append(DateUtil.parseTimeToStr(courseStartTime, "yyyy年MM月"));
        } else {
            info.append(DateUtil.parseTimeToStr(System.currentTimeMillis(), "yyyy年MM月"));
        }
        if (courseEndTime>0) {
            info.append(" - ");
            info.append(DateUtil.parseTimeToStr(courseEndTime, "yyyy年MM月"));
        }

        return info;
    }

    /**
     * 计算未来时间
     * @param weekNum  当前周
     * @param week 待修改周
     */
    private long calFuture(int weekNum, int week, long courseStartTime) {
        // Every caller here passes weekNum 1, so week 4 maps to courseStartTime plus 3 weeks.
        long timestamp = 7*24*60*60*1000L;
        if (weekNum>week) {
            return courseStartTime- (weekNum-week) * timestamp;
        } else if (weekNum<week) {
            return courseStartTime+ (week-weekNum) * timestamp;
        } else {
            return courseStartTime;
        }
    }
}
