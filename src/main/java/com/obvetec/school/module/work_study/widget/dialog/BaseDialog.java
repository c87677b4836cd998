package com.obvetec.school.module.work_study.widget.dialog;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.obvetec.school.R;

/**
 * Base of the work-study dialog fragments: a dialog with no title and a transparent window
 * background, so the content layout draws its own shape, over a dimmed screen.
 */
public abstract class BaseDialog extends DialogFragment {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.sdk_custom_dialog);
    }
}
