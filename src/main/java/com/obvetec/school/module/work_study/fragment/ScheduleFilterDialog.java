/*
 * Shows a dialog pinned to the top of the screen where the user picks a teaching week on a seek
 * bar and can narrow the timetable to one class using tag check boxes. The caller passes in the
 * class id, the week, the week total and an optional anchor view before calling show(). onCreate
 * runs on the first show() and builds the seek bar and the tags from those values. The listeners
 * share three fields: the week (selectWeekNum), the radio state (type) and the picked tag
 * (mSelfClassId). The confirm button reports them through OnFragmentInteractionListener and then
 * dismisses the dialog.
 */
package com.obvetec.school.module.work_study.fragment;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.obvetec.school.MyLocalUserRepository;
import com.obvetec.school.R;
import com.obvetec.school.http.repository.model.MyUserModel;
import com.obvetec.school.module.work_study.widget.FlowLayout;
import com.obvetec.school.module.work_study.widget.progress.BubbleSeekBar;
import com.obvetec.sdk.base.utils.Dimens;
import com.obvetec.sdk.base.widget.OnIntervalClickListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScheduleFilterDialog extends Dialog{

    private MyUserModel mMyUserModel;
    private OnFragmentInteractionListener mListener;
    private View underByView;
    private int selectWeekNum;
    private int mWeekTotal;
    /**
     * Set to 1 while rb2 is checked and the class panel is visible, and 0 otherwise. The confirm
     * handler reads it to decide which class ids to report.
     */
    private int type;
    private int classId;
    /**
     * Holds the class id of the checked tag, or 0 for the "全部" tag. flowTag resets it to 0 when it
     * builds the tags.
     */
    private int mSelfClassId;

    public ScheduleFilterDialog(Context context) {
        super(context, R.style.MySelectDialogStyle);
    }

    public void setClassId(int classId) {
        this.classId = classId;
    }

    public void setWeekNum(int weekNum){
        selectWeekNum = weekNum;
    }

    public void setWeekTotal(int weekTotal){
        mWeekTotal = weekTotal;
    }

    public int getType() {
        return type;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_select_post);

        mMyUserModel= MyLocalUserRepository.getInstance().getUserInfo();

        initView();
    }

    @Override
    public void show() {
        // super.show() runs first so the window exists and onCreate has run before its attributes
        // are changed.
        super.show();
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;

        params.gravity = Gravity.TOP;
        int[] location = getLocation();
        if (location != null) {
            params.y = location[1];
        }
        // The window starts just below the anchor and fills the rest of the screen. For example, a
        // 2000 px screen with the anchor offset at 245 gives a height of 1755. Without an anchor,
        // y keeps the value already in the window attributes.
        params.height = Dimens.getScreenHeight(getContext()) -params.y;

        params.flags = WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN;
        getWindow().setAttributes(params);
        getWindow().getDecorView().setPadding(0,0,0,0);
    }

    // Second element is the y offset just below the anchor view
    private int[] getLocation() {
        // The anchor's top comes from getLocationInWindow, minus the status bar height, plus its
        // height and a 5 px gap. For example, top 200, status bar 60 and height 100 give 245. The
        // first element is the anchor's width, not an x coordinate, and show() reads only the
        // second.
        if (underByView != null) {
            int[] location = new int[2];
            underByView.getLocationInWindow(location);
            int x = location[0];
            int y = location[1];
            int width = underByView.getWidth();
            int height = underByView.getHeight();
            return new int[]{width, y - getStatusBarHeight() + height + 5};
        }
        return null;
    }

    private int getStatusBarHeight() {
        int resourceId = getContext().getResources().getIdentifier("status_bar_height", "dimen", "android");
        return getContext().getResources().getDimensionPixelSize(resourceId);
    }

    /**
     * Call this before show(), because show() reads the anchor only at that point.
     */
    public void underBy(View v) {
        underByView = v;
    }

    private void initView() {
        BubbleSeekBar seekBar = findViewById(R.id.seek_bar);
        // The range runs from 1 to mWeekTotal and starts at selectWeekNum, so setWeekTotal and
        // setWeekNum must be called before the first show().
        seekBar.getConfigBuilder().min(1).max(mWeekTotal).progress(selectWeekNum).trackSize(4).trackColor(Color.parseColor("#9a9a9a"))
                .touchToSeek()
                .hideBubble()
                .showSectionText()
                .sectionTextPosition(1)
                .secondTrackColor(Color.parseColor("#03A9F4")).build();
        RadioGroup radioGroup = findViewById(R.id.rg);
        RadioButton rb1 = findViewById(R.id.rb_1);
        RadioButton rb2 = findViewById(R.id.rb_2);
        LinearLayout llClassContent = findViewById(R.id.ll_class_content);
        LinearLayout llBlankContent = findViewById(R.id.ll_blank_content);
        TextView tvCancel = findViewById(R.id.tv_cancel);
        TextView tvSure = findViewById(R.id.tv_sure);
        FlowLayout mFlowLayout = findViewById(R.id.flowlayout);
        flowTag(llClassContent,mFlowLayout);
        // Only rb2 has a listener. Picking the other button in the group unchecks rb2, so both
        // directions are caught here.
        rb2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b){
                    type =1;
                    llClassContent.setVisibility(View.VISIBLE);
                } else {
                    type =0;
                    llClassContent.setVisibility(View.GONE);
                }
            }
        });


        tvCancel.setOnClickListener(new OnIntervalClickListener() {
            @Override
            public void doClick(View v) {
                dismiss();
            }
        });

        llBlankContent.setOnClickListener(new OnIntervalClickListener() {
            @Override
            public void doClick(View v) {
                dismiss();
            }
        });

        tvSure.setOnClickListener(new OnIntervalClickListener() {
            @Override
            public void doClick(View v) {
                // In class mode the picked tag's id replaces classId. Otherwise the tag choice is
                // dropped and the original classId is reported. For example, classId 12 with the
                // "全部" tag in class mode reports (0, 0, week).
                if (type == 1){
                    classId = mSelfClassId;
                } else {
                    mSelfClassId = 0;
                }

                if (mListener != null) {
                    mListener.onSelectSchedule(classId, mSelfClassId,selectWeekNum);
                }
                dismiss();
            }
        });
        TextView tvChooseWeek = findViewById(R.id.tv_choose_week);
        tvChooseWeek.setVisibility(View.VISIBLE);
        tvChooseWeek.setText(selectWeekNum+"");
        seekBar.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser) {
                // The field follows the drag live, so confirming reports the last value shown on
                // the seek bar.
                selectWeekNum = progress;
                tvChooseWeek.setText(progress+"");
            }

            @Override
            public void getProgressOnActionUp(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat) {

            }

            @Override
            public void getProgressOnFinally(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser) {

            }
        });
    }
    /**
     * The "全部" tag comes first, and only when the user has more than one class. After it come only
     * the classes whose id equals classId, de-duplicated by display name, and classMap maps each
     * name back to its id. For example, classes 5 and 7 with classId 5 give ["全部", name of class
     * 5].
     */
    private void flowTag(LinearLayout llContent,FlowLayout flowLayout) {
        flowLayout.removeAllViews();
        LayoutInflater mInflater = LayoutInflater.from(llContent.getContext());
        List<String> mTags = new ArrayList<>();
        Map<String,Integer> classMap = new HashMap<>();
        if (mMyUserModel.getClassList().size()>1){
            mTags.add("全部");
        }
        for (int i = 0; i <mMyUserModel.getClassList().size(); i++) {
            MyUserModel.PositionModel positionModel = mMyUserModel.getClassList().get(i);
            if (classId == positionModel.getClassId()){
                String name = positionModel.getTotalClassName(false);
                if (!classMap.containsKey(name)) {
                    classMap.put(name, positionModel.getClassId());
                    mTags.add(name);
                }
            }
        }
        for (int i = 0; i <mTags.size(); i++) {
            final CheckBox checkBox = (CheckBox) mInflater.inflate(R.layout.tag_textview, flowLayout, false);
            checkBox.setText(mTags.get(i));
            checkBox.setOnClickListener(new OnIntervalClickListener() {
                @Override
                public void doClick(View v) {
                    // Clearing every box before checking the clicked one keeps exactly one tag
                    // selected.
                    clearLayout(flowLayout);
                    checkBox.setChecked(true);
                    if (TextUtils.equals(checkBox.getText(),"全部")){
                      mSelfClassId  = 0;
                    } else {
                        // Every tag except "全部" is a key of classMap, because both come from the
                        // same loop.
                        mSelfClassId = classMap.get(checkBox.getText().toString());
                    }
                }
            });
            // The first tag starts checked and mSelfClassId starts at 0, even when that first tag
            // is a class name rather than "全部".
            if (i == 0){
                checkBox.setChecked(true);
                mSelfClassId = 0;
            }
            flowLayout.addView(checkBox);
        }
    }

    private void clearLayout(FlowLayout flowLayout) {
        for (int i = 0; i <flowLayout.getChildCount() ; i++) {
            // The cast holds because flowTag adds only check boxes inflated from tag_textview.
            CheckBox view = (CheckBox) flowLayout.getChildAt(i);
            view.setChecked(false);
        }
    }

    public void setListener(OnFragmentInteractionListener mListener) {
        this.mListener = mListener;
    }

    public interface OnFragmentInteractionListener {
        void onSelectSchedule(int classId, int selfClassId, int week);
    }
}
