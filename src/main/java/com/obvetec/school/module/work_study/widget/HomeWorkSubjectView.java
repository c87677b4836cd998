/*
 * Shows a subject as a coloured badge. setSubjectBg finds the code in SUBJECTS and takes the name
 * and colour at the same index from NAMES and COLORS. A code with no match gets OTHER_NAME and
 * OTHER_COLOR. The three arrays are parallel, so a new subject has to go into all three at the
 * same position.
 */
package com.obvetec.school.module.work_study.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

import com.obvetec.school.base.model.enume.SubjectType;
import com.obvetec.sdk.base.utils.Dimens;

/**
 * Round subject badge: the first character of the subject on the subject's colour.
 */
public class HomeWorkSubjectView extends AppCompatTextView {

    private static final SubjectType[] SUBJECTS = {
            SubjectType.CHINA, SubjectType.MATHS, SubjectType.ENGLISH, SubjectType.BIOLOGY,
            SubjectType.POLITICS, SubjectType.HISTORY, SubjectType.GEOGRAPHY, SubjectType.PHYSICS,
            SubjectType.CHEMISTRY
    };
    private static final String[] NAMES = {"语", "数", "英", "生", "政", "历", "地", "物", "化"};
    private static final int[] COLORS = {
            Color.rgb(0xFF, 0x7A, 0x45), Color.rgb(0x3D, 0x7E, 0xFF), Color.rgb(0x8E, 0x5B, 0xF5),
            Color.rgb(0x21, 0xA6, 0x75), Color.rgb(0xF0, 0x4F, 0x4F), Color.rgb(0xC2, 0x8B, 0x3A),
            Color.rgb(0x1F, 0xB5, 0xC9), Color.rgb(0x4A, 0x6C, 0xD9), Color.rgb(0xE8, 0x5C, 0xA6)
    };
    /** Used for a code that is none of the subjects. */
    private static final String OTHER_NAME = "其";
    private static final int OTHER_COLOR = Color.rgb(0x99, 0x99, 0x99);

    public HomeWorkSubjectView(Context context) {
        this(context, null);
    }

    public HomeWorkSubjectView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public HomeWorkSubjectView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setGravity(Gravity.CENTER);
        // White text is set once here, because later calls change only the background and the
        // text.
        setTextColor(Color.WHITE);
    }

    /**
     * @param subjectType a SubjectType value, 0 (Chinese) to 8 (chemistry)
     */
    public void setSubjectBg(int subjectType) {
        String name = OTHER_NAME;
        int color = OTHER_COLOR;
        for (int i = 0; i < SUBJECTS.length; i++) {
            // Compares SubjectType.value() rather than the array index, so codes need not follow
            // the array order; the first match wins.
            if (SUBJECTS[i].value() == subjectType) {
                name = NAMES[i];
                color = COLORS[i];
                break;
            }
        }
        // Each call builds a fresh rounded drawable with 6dp corners in the chosen colour.
        GradientDrawable background = new GradientDrawable();
        background.setColor(color);
        background.setCornerRadius(Dimens.dpToPx(getContext(), 6));
        setBackground(background);
        setText(name);
    }
}
