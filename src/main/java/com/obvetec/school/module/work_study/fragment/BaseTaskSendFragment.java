/*
 * Lets a user compose a task for a class and send it. It binds the class, subject, title, numbered
 * content, recipient and send views, and hands each choice on to subclasses through the abstract
 * callbacks. Picking a class from TaskSendInfoModel decides whether a subject row is shown and
 * which subject name sits in the title. Picking a subject swaps that name in the title, with
 * mSubJetTitle and mTitle tracking it across picks. The content is renumbered into lines "1.",
 * "2." on confirm, and a trailing empty marker is dropped when focus leaves. The recipient count
 * is toggled against the group size or replaced by ids returned to the launcher, and each change
 * goes to onRecipientChange.
 */
package com.obvetec.school.module.work_study.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.obvetec.school.MyLocalUserRepository;
import com.obvetec.school.R;
import com.obvetec.school.module.work_study.entity.model.ClassModel;
import com.obvetec.school.base.model.SubjectModel;
import com.obvetec.school.common.Constants;
import com.obvetec.school.module.work_study.entity.TaskSendInfoModel;
import com.obvetec.sdk.base.fragment.BaseTitleBarFragment;
import com.obvetec.sdk.base.mvp.BasePresenter;
import com.obvetec.sdk.base.utils.DateUtil;
import com.obvetec.sdk.base.utils.DeviceUtils;
import com.obvetec.sdk.base.utils.ViewUtils;
import com.obvetec.sdk.base.widget.CommonMenuView;
import com.obvetec.sdk.base.widget.utils.TipHelper;
import com.obvetec.sdk.im.common.widget.zzbox.ZzResourceBox;
import com.obvetec.sdk.picker.pickerview.builder.OptionsPickerBuilder;
import com.obvetec.sdk.picker.pickerview.builder.TimePickerBuilder;
import com.obvetec.sdk.picker.pickerview.view.OptionsPickerView;
import com.obvetec.sdk.picker.pickerview.view.TimePickerView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Subclasses supply the presenter type P and the five abstract callbacks. The two text hooks are
 * empty by default and run on every edit of their field.
 */
public abstract class BaseTaskSendFragment<P extends BasePresenter> extends BaseTitleBarFragment<P> {

    protected ZzResourceBox mZzResourceBox;
    protected EditText etTaskContent;
    protected TimePickerView mPvTimeChoice;
    protected Button btnSendTask;
    protected Button btnPreTask;

    protected CommonMenuView cvSubjectName;
    protected CommonMenuView cvClassName;
    protected CommonMenuView cvAcceptTitle;
    protected CommonMenuView ctRecipient;

    /**
     * Ids of the chosen recipients. The whole list is replaced by the one returned to launcher,
     * and it is passed to onRecipientChange unchanged when the recipient row only toggles the
     * count.
     */
    protected List<String> mChoiceManId = new ArrayList<>();

    protected EditText etTaskTitle;

    /**
     * Group id of the class last picked in showClassDialog.
     */
    protected String mGroupId;
    /**
     * mChoiceStudentSize is measured against mGroupStudentSize: the recipient row shows as all
     * selected only when the two are equal.
     */
    protected int mGroupStudentSize;
    protected int mChoiceStudentSize;
    /**
     * Passed unchanged to onTimeChange; nothing in this class changes it from 0.
     */
    protected int mTimeChoiceType = 0;
    protected ImageView ivSelectAllClass;
    /**
     * Subject name currently embedded in the task title, which subject and class picks replace in
     * place. mTitle keeps the last title produced by such a replacement so it can be restored.
     */
    protected String mSubJetTitle;
    protected String mTitle;

    protected abstract void onSubjectChange(SubjectModel subjectModel);

    protected abstract void onClassChange(ClassModel classModel);

    protected abstract void onTimeChange(int timeType, Date date);

    protected abstract void doSendTask();

    protected abstract void onRecipientChange(Boolean choiceAll, List<String> choiceManIdList);

    /**
     * Called on each title edit, including the setText calls made by the subject and class
     * pickers.
     */
    protected void taskTitleChangeListener() {

    }

    /**
     * Also runs when resetSortContent or clearEndTagContent rewrite the content with setText.
     */
    protected void taskContentChangeListener() {

    }

    @Override
    protected int getContentViewId() {
        return R.layout.fragment_homework_send;
    }

    @Override
    protected void initViews() {
        super.initViews();
        cvClassName = mCacheView.findViewById(R.id.cv_class_name);
        cvSubjectName = mCacheView.findViewById(R.id.cv_subject_name);
        etTaskTitle = mCacheView.findViewById(R.id.et_task_title);
        cvAcceptTitle = mCacheView.findViewById(R.id.cv_accept_title);

        ctRecipient = mCacheView.findViewById(R.id.cv_task_choice_recipient);
        etTaskContent = mCacheView.findViewById(R.id.et_task_content);
        btnSendTask = mCacheView.findViewById(R.id.btn_send_task);
        mZzResourceBox = mCacheView.findViewById(R.id.zzResourceBox);
        btnPreTask = mCacheView.findViewById(R.id.btn_pre_task);
        // The recipient row's left image acts as the select-all checkbox; its selected state is
        // set by upDateChoiceView and read by doClickAction.
        ivSelectAllClass = ctRecipient.getLeftImg();

        cvClassName.getMenuNameTextView().setTypeface(null, Typeface.BOLD);
        cvSubjectName.getMenuNameTextView().setTypeface(null, Typeface.BOLD);
        cvAcceptTitle.getMenuNameTextView().setTypeface(null, Typeface.BOLD);
        ctRecipient.getMenuNameTextView().setTypeface(null, Typeface.BOLD);

        ViewUtils.setInputType(etTaskContent, 0, 200);
        etTaskContent.setSingleLine(false);
        ViewUtils.setInputType(etTaskTitle, 0, 30);

        ivSelectAllClass.setImageResource(R.drawable.sl_checkbox_common);

        cvClassName.setOnClickListener(mOnIntervalClickListener);
        cvSubjectName.setOnClickListener(mOnIntervalClickListener);
        ctRecipient.setOnClickListener(mOnIntervalClickListener);
        btnSendTask.setOnClickListener(mOnIntervalClickListener);


        etTaskContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                taskContentChangeListener();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        etTaskTitle.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                taskTitleChangeListener();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // Leaving the field drops a trailing line that holds only a number marker, such as the
        // "3." left by resetSortContent.
        etTaskContent.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (!b) {
                    clearEndTagContent(etTaskContent.getText().toString());
                }
            }
        });

        // Send, Done or an Enter key-down renumber the content only when the caret is at the end;
        // otherwise the listener returns false and does not claim the event.
        etTaskContent.setOnEditorActionListener((v, actionId, event) -> {

            boolean doneAction = false;
            if (actionId == EditorInfo.IME_ACTION_SEND || actionId == EditorInfo.IME_ACTION_DONE || (event != null &&
                    KeyEvent.KEYCODE_ENTER == event.getKeyCode() && KeyEvent.ACTION_DOWN == event.getAction())) {
                //光标在末尾触发排序函数
                if (etTaskContent.getSelectionStart() == etTaskContent.getText().toString().length()) {
                    resetSortContent(etTaskContent.getText().toString());
                    doneAction = true;
                }
            }
            return doneAction;
        });

        initTimeChoice();
    }

    /**
     * Strips a leading number marker from each line, drops empty lines, and writes the rest back
     * numbered from 1, each followed by a newline, plus an open marker for the next item. Example:
     * "1.read\n\n5、write" becomes "1.read\n2.write\n3." with the caret at the end. Empty input
     * returns "" and leaves the field untouched.
     */
    protected String resetSortContent(String inputContent) {
        if (TextUtils.isEmpty(inputContent)) {
            return "";
        }
        String[] lines = inputContent.split("\n");
        // Matches one or two digits, optionally followed by '.', '|' or '、'. Only two digits are
        // taken, so "123.x" is stripped to "3.x" and written back as "1.3.x".
        Pattern p = Pattern.compile("[\\d]{1,2}[.|\\、]{0,1}", Pattern.CASE_INSENSITIVE);
        for (int i = 0; i < lines.length; i++) {
            Matcher m = p.matcher(lines[i]);
            // find() searches the whole line, so a marker is removed only when the first match is
            // at the start; a line like "page 12" is kept whole.
            if (m.find()) {
// 获取匹配字符串(数字加标识符)
                String matcherString = m.group(0);
                // A line that is nothing but a marker, like "4.", is emptied and later skipped.
                if (!TextUtils.equals(matcherString, lines[i])) {
                    if (lines[i].startsWith(matcherString)) {
                        lines[i] = lines[i].substring(matcherString.length());
                    }
                } else {
                    //清理
                    lines[i] = "";
                }
            }
        }
        StringBuffer newContent = new StringBuffer("");
        int lineNum = 1;
        for (int i = 0; i < lines.length; i++) {
            // Numbers follow kept lines only, so blank lines and gaps in the old numbering
            // collapse.
            if (!TextUtils.isEmpty(lines[i])) {
                newContent.append("" + lineNum);
                newContent.append(".");
                newContent.append(lines[i].trim());
                if (i < lines.length) {
                    newContent.append("\n");
                }
                lineNum += 1;
            }
        }
        // Always appended, so the text ends with the next number and nothing after it, ready for
        // typing. clearEndTagContent removes it again on focus loss.
        newContent.append("" + lineNum);
        newContent.append(".");

        // setText fires the content TextWatcher, so taskContentChangeListener sees the renumbered
        // text.
        etTaskContent.setText(newContent.toString());
        etTaskContent.setSelection(etTaskContent.getText().length());

        return TextUtils.isEmpty(newContent.toString()) ? "1" : "";
    }

    /**
     * Runs on focus loss. A last line that is only a number marker is dropped, and each remaining
     * non-empty line is trimmed and written back with a newline. Example: "1.read\n2." becomes
     * "1.read\n". Blank lines inside the text are removed even when the last line is kept.
     */
    protected void clearEndTagContent(String inputContent) {
        if (TextUtils.isEmpty(inputContent)) {
            return;
        }
        String[] lines = inputContent.split("\n");
        // With a single line nothing is dropped, so a lone "1." stays.
        if (lines.length < 2) {
            return;
        }
        Pattern p = Pattern.compile("[\\d]{1,2}[.|\\、]{0,1}", Pattern.CASE_INSENSITIVE);
        Matcher m = p.matcher(lines[lines.length - 1]);
        if (m.find()) {
// 获取匹配字符串(数字加标识符)
            String matcherString = m.group(0);
            if (TextUtils.equals(matcherString, lines[lines.length - 1])) {
                lines[lines.length - 1] = "";
            }
        }
        StringBuffer newContent = new StringBuffer("");
        for (int i = 0; i < lines.length; i++) {
            if (!TextUtils.isEmpty(lines[i])) {
                newContent.append(lines[i].trim());
                if (i < lines.length) {
                    newContent.append("\n");
                }
            }
        }

        etTaskContent.setText(newContent.toString());
    }

    /**
     * Routes clicks by view id. A subject pick needs a class first: the class row's tag holds the
     * picked class id, which is parsed back into an int to load that class's subjects.
     */
    @Override
    protected void doClickAction(View view) {
        super.doClickAction(view);
        if (view.getId() == R.id.cv_class_name) {
            DeviceUtils.hideKeyboard(etTaskTitle);
            showClassDialog();
        } else if (view.getId() == R.id.cv_subject_name) {
            if (cvClassName.getTag() != null) {
                DeviceUtils.hideKeyboard(etTaskTitle);
                showSubjectDialog(Integer.parseInt(cvClassName.getTag().toString()));
            } else {
                TipHelper.showToast("请先选择班级");
            }
        } else if (view.getId() == R.id.cv_task_choice_recipient) {
            // Acts as a toggle. When all are selected the count falls to 0, otherwise it becomes
            // the full group size; mChoiceManId itself is not touched.
            if (ivSelectAllClass.isSelected()) {
                mChoiceStudentSize = 0;
            } else {
                mChoiceStudentSize = mGroupStudentSize;
            }
            upDateChoiceView();
        } else if (view.getId() == R.id.btn_send_task) {
            doSendTask();
        }
    }

    /**
     * Lists the subjects of classId and preselects the one whose name matches the row's current
     * text. It falls back to index 0 when the row is empty or nothing matches.
     */
    public void showSubjectDialog(int classId) {
        List<SubjectModel> subjectList = TaskSendInfoModel.getInstance().getSubjectList(classId);
        int checkIndex = 0;

        if (!TextUtils.isEmpty(cvSubjectName.getRightText().getText().toString())) {
            for (int i = 0; i < subjectList.size(); i++) {
                if (TextUtils.equals(cvSubjectName.getRightText().getText().toString(), subjectList.get(i).getName())) {
                    checkIndex = i;
                    break;
                }
            }
        }

        OptionsPickerView pvOptions = new OptionsPickerBuilder(requireContext(), (options1, option2, options3, v) -> {
            // When the title still contains the old subject name, String.replace swaps every
            // occurrence, and mSubJetTitle and mTitle follow. Example: "Math homework" with
            // mSubJetTitle "Math" and a pick of "Art" gives "Art homework".
            if (etTaskTitle.getText().toString().contains(mSubJetTitle)) {
                String title = etTaskTitle.getText().toString().trim();
                etTaskTitle.setText(title.replace(mSubJetTitle, subjectList.get(options1).getName()));
                mSubJetTitle = subjectList.get(options1).getName();
                etTaskTitle.setSelection(etTaskTitle.length());
                mTitle = etTaskTitle.getText().toString();
            }

            cvSubjectName.setRightText(subjectList.get(options1).getName());
            // The tag keeps the subject id next to the shown name.
            cvSubjectName.setTag(subjectList.get(options1).getId());
            onSubjectChange(subjectList.get(options1));
        }).setTitleText("学科").setContentTextSize(20).setSelectOptions(checkIndex).isRestoreItem(true).isCenterLabel(false).build();
        pvOptions.setPicker(subjectList);
        pvOptions.show();
    }

    /**
     * Preselects by name in the same way as showSubjectDialog.
     */
    public void showClassDialog() {
        List<ClassModel> classList = TaskSendInfoModel.getInstance().getClassList();

        int checkIndex = 0;

        if (!TextUtils.isEmpty(cvClassName.getRightText().getText().toString())) {
            for (int i = 0; i < classList.size(); i++) {
                if (TextUtils.equals(cvClassName.getRightText().getText().toString(), classList.get(i).getName())) {
                    checkIndex = i;
                    break;
                }
            }
        }

        OptionsPickerView pvOptions = new OptionsPickerBuilder(requireContext(), (options1, option2, options3, v) -> {
            // Subject and title are reworked only when a different class name is picked.
            // Re-picking the same class keeps the subject but still resets mGroupId and the tags
            // and calls onClassChange.
            if (!TextUtils.equals(cvClassName.getRightText().getText().toString(), classList.get(options1).getName())) {
                //班级不相同时
                if (MyLocalUserRepository.getInstance().getUserInfo().isSelfBuildClass(classList.get(options1).getId()) == 0) {
                    cvClassName.setShowDivider(true);
                    cvSubjectName.setVisibility(View.VISIBLE);
                    List<SubjectModel> subjectList = TaskSendInfoModel.getInstance().getSubjectList(classList.get(options1).getId());
                    // A null or empty subject list leaves the previous subject text and tag in
                    // place.
                    if (subjectList != null && subjectList.size() > 0) {
                        cvSubjectName.setRightText(subjectList.get(0).getName());
                        cvSubjectName.setTag(subjectList.get(0).getId());
                        //更新标题
                        if (mSubJetTitle != null && !TextUtils.isEmpty(mSubJetTitle)) {
                            // Restore the saved title only when the name is missing. An earlier
                            // self-built pick may have replaced the subject name with "-", so the
                            // name can only be found again in mTitle.
                            if (mTitle != null && !etTaskTitle.getText().toString().contains(mSubJetTitle)) {
                                // Example: after "Math homework" became "- homework", picking a
                                // class whose first subject is "Art" first restores "Math
                                // homework", then yields "Art homework".
                                etTaskTitle.setText(mTitle);
                            }

                            if (etTaskTitle.getText().toString().contains(mSubJetTitle)) {
                                String title = etTaskTitle.getText().toString().trim();
                                etTaskTitle.setText(title.replace(mSubJetTitle, subjectList.get(0).getName()));
                                mSubJetTitle = subjectList.get(0).getName();
                                etTaskTitle.setSelection(etTaskTitle.length());
                                mTitle = etTaskTitle.getText().toString();
                            }
                        }
                    }
                } else {
                    //说明是自建班级,清空
                    cvClassName.setShowDivider(false);
                    // Any other result hides the subject row and clears its text and tag, and each
                    // occurrence of the subject name in the title becomes "-". mSubJetTitle and
                    // mTitle keep the old name for the restore above.
                    cvSubjectName.setVisibility(View.GONE);
                    cvSubjectName.setRightText("");
                    cvSubjectName.setTag(null);
                    String title = etTaskTitle.getText().toString().trim();
                    etTaskTitle.setText(title.replace(mSubJetTitle, "-"));
                }

            }
            // The recipient row is titled with the class name, and the class id tag set below is
            // what the subject click checks.
            mGroupId = classList.get(options1).getGroupId();
            ctRecipient.setMenuNameText(classList.get(options1).getName());


            cvClassName.setRightText(classList.get(options1).getName());
            cvClassName.setTag(classList.get(options1).getId());
            onClassChange(classList.get(options1));
        }).setTitleText("班级").setContentTextSize(20).setSelectOptions(checkIndex).isRestoreItem(true).isCenterLabel(false).build();
        pvOptions.setPicker(classList);
        pvOptions.show();
    }

    /**
     * The label shows the chosen count. The checkbox is selected exactly when that count equals
     * mGroupStudentSize, so a group size of 0 with nothing chosen also shows as all selected.
     */
    protected void upDateChoiceView() {
        ctRecipient.setRightText(String.format("全班同学(%s)", mChoiceStudentSize));
        ivSelectAllClass.setSelected(mChoiceStudentSize == mGroupStudentSize);
        onRecipientChange(ivSelectAllClass.isSelected(), mChoiceManId);
    }

    private void initTimeChoice() {
        Calendar startData = Calendar.getInstance();//起始时间
        startData.setTimeInMillis(System.currentTimeMillis());
        Calendar endData = Calendar.getInstance();//终止时间
        // The month is raised by one on a lenient Calendar, so the range ends on the same day next
        // month at the current time of day. December rolls into January of the next year, and a
        // day the next month lacks rolls further: January 31 lands in early March.
        endData.set(startData.get(Calendar.YEAR), startData.get(Calendar.MONTH) + 1, startData.get(Calendar.DAY_OF_MONTH));// 最大时间

        mPvTimeChoice = new TimePickerBuilder(requireContext(), (date, v) -> {
            // Times are compared in whole minutes since the epoch, so a pick in the current minute
            // passes. At 10:15:40 a pick of 10:15 is accepted, while 10:14 is rejected with a
            // toast.
            if (date.getTime() / 1000 / 60 < DateUtil.now().getTime() / 1000 / 60) {
                TipHelper.showToast("设置时间必须大于当前时间");
                return;
            }
            onTimeChange(mTimeChoiceType, date);
        }).setRangDate(startData.getTimeInMillis(), endData.getTimeInMillis()).setCurrentSelectDate
                (System.currentTimeMillis()).setTitleSize(16).setTextColorOut(requireContext().getColor(R.color.common_font_black)).setContentTextSize(18).setType(new boolean[]{false, false, true, true, true, false}).setLabel("", "", "", "", "", "").setLineSpacingMultiplier(3.0f).setDayIsShowWeek(true).setItemVisibleCount(5).setDecorView((ViewGroup) requireActivity().getWindow().getDecorView().findViewById(android.R.id.content)).isCenterLabel(false).build();
    }

    int REQUEST_SELF_PICTURE_GALLERY = 1000;
    /**
     * Registered in a field initializer so the launcher exists before the fragment is created, as
     * the Activity Result API requires. An OK result replaces mChoiceManId with the returned id
     * list, and its size becomes the count that upDateChoiceView compares with the group size.
     */
    ActivityResultLauncher<Intent> launcher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
        if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null) {
            mChoiceManId = (List<String>) result.getData().getSerializableExtra(Constants.EXTRA_SERIALIZABLE_CLASSMANIDLIST);
            mChoiceStudentSize = mChoiceManId.size();
            upDateChoiceView();
        }
    });
}
