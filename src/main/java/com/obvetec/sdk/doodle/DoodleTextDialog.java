/*
 * Shows a full-screen, transparent dialog for typing or editing doodle text and picking its color,
 * then reports the outcome to the host. Optional "text" and "isEdit" arguments prefill the field
 * and are echoed back. The complete, cancel and undo actions each call onEditTextResult with flags
 * for which action it was, pass the current text and selected color, and then dismiss. The
 * callback comes only from the Context the fragment attaches to. Because the dialog is made
 * non-cancelable, these actions are the way it closes from the UI.
 */
package com.obvetec.sdk.doodle;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.obvetec.sdk.base.widget.OnIntervalClickListener;

public class DoodleTextDialog extends DialogFragment {

    /**
     * Extends OnShowListener so the same host also learns when the dialog window is shown. The
     * isCancel and isUndo flags tell cancel and undo apart from completion.
     */
    public interface OnDoodleEditTextCallback extends DialogInterface.OnShowListener {
        void onEditTextResult(boolean isCancel, boolean isUndo, boolean isEdit, String text, int color);
    }

    private TextView cancelButton;
    private TextView completeButton;
    private EditText textEditText;
    private PickerColorPlaneView pickerColorPlaneView;

    /**
     * Stays null when the host Context does not implement the interface. Every use is
     * null-checked, so results are then silently dropped.
     */
    private OnDoodleEditTextCallback mCallback;
    private boolean isEdit;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Only the attached Context is checked, so a parent fragment implementing the interface is
        // not picked up.
        if (context instanceof OnDoodleEditTextCallback) {
            mCallback = ((OnDoodleEditTextCallback) context);
        }
        final Bundle bundle = getArguments();
        if (bundle != null) {
            // Defaults to false when the argument is absent. It is not interpreted here, only
            // passed back in every result.
            isEdit = bundle.getBoolean("isEdit", false);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.doodle_dialog);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        if (dialog != null) {
            // Replaces any show listener on the dialog so the show event is forwarded to the host
            // callback.
            dialog.setOnShowListener(shownDialog -> {
                if (mCallback != null) {
                    mCallback.onShow(shownDialog);
                }
            });
        }
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.angelia_doodle_dialog_text, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        cancelButton = view.findViewById(R.id.cancelButton);
        completeButton = view.findViewById(R.id.completeButton);
        textEditText = view.findViewById(R.id.textEditText);
        pickerColorPlaneView = view.findViewById(R.id.colorListView);

        final Bundle bundle = getArguments();
        if (bundle != null) {
            textEditText.setText(bundle.getString("text", ""));
            // Puts the cursor after the prefilled text so typing continues at the end.
            textEditText.setSelection(textEditText.length());
        }

        completeButton.setOnClickListener(new OnIntervalClickListener() {
            @Override
            public void doClick(View view) {
                if (mCallback != null) {
                    mCallback.onEditTextResult(false, false, isEdit, textEditText.getText().toString(), pickerColorPlaneView.getSelectColor());
                }
                dismissAllowingStateLoss();
            }
        });

        cancelButton.setOnClickListener(new OnIntervalClickListener() {
            @Override
            public void doClick(View view) {
                if (mCallback != null) {
                    // Cancel still passes the typed text and selected color, leaving the host to
                    // ignore them.
                    mCallback.onEditTextResult(true, false, isEdit, textEditText.getText().toString(), pickerColorPlaneView.getSelectColor());
                }
                dismissAllowingStateLoss();
            }
        });

        // Syncs the text color with the picker's initial selection before the listener is set,
        // which only reacts to later changes.
        textEditText.setTextColor(pickerColorPlaneView.getSelectColor());
        pickerColorPlaneView.setOnEventListener(new PickerColorPlaneView.OnEventListener() {

            @Override
            public void onColorChanged(int color) {textEditText.setTextColor(color);}

            @Override
            public void onSizeTypeChanged(int sizeType) {}

            @Override
            public void onUndoClick() {
                if (mCallback != null) {
                    mCallback.onEditTextResult(false, true, isEdit, textEditText.getText().toString(), pickerColorPlaneView.getSelectColor());
                }
                dismissAllowingStateLoss();
            }
        });
        // Posted so the keyboard is requested after the view is attached.
        view.post(() -> SoftKeyBoard.showInput(textEditText));
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Window layout is adjusted here, after the dialog has been created, to make it
        // full-screen with a transparent background.
        Window window = DialogFragmentUtils.getWindow(this);
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
            lp.softInputMode = 240;
            window.setBackgroundDrawableResource(android.R.color.transparent);
            window.setAttributes(lp);
        }
        Dialog dialog = getDialog();
        if (dialog != null) {
            // Back presses and outside touches will not dismiss it, so the host always gets a
            // result through one of the buttons.
            dialog.setCancelable(false);
        }
    }
}
