/*
 * Dialog with sure and cancel buttons and a checkbox, built from its layout in the constructor.
 * Clicks are forwarded to listeners set by the caller, and sure also passes the checkbox state.
 * Neither button dismisses the dialog itself, so the listeners must do it.
 */
package com.obvetec.school.module.main.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.obvetec.school.R;
import com.obvetec.school.base.dialog.BDialog;

public class BindSchoolDialog extends BDialog {

    private BindSchoolDialog.SureOnclickListener sureOnclickListener;
    private CancelOnclickListener cancelOnclickListener;
    private Button btnSureBtn;
    private Button btnCancelBtn;
    private LinearLayout llNoMinder;
    private CheckBox cbNotMinder;

    /**
     * initView must run before initEvent, which attaches handlers to the buttons that initView
     * looks up.
     */
    public BindSchoolDialog(Context context, int themeResId) {
        super(context, themeResId);
        initView();
        initEvent();
    }

    /**
     * Handlers read the listener fields at click time, so listeners may be set after construction;
     * while a field is null, that click does nothing.
     */
    public void setSureOnclickListener(SureOnclickListener sureOnclickListener) {
        this.sureOnclickListener = sureOnclickListener;
    }

    public void setCancelOnclickListener(CancelOnclickListener cancelOnclickListener) {
        this.cancelOnclickListener = cancelOnclickListener;
    }

    private void initView() {
        View inflate = LayoutInflater.from(getContext()).inflate(R.layout.dialog_bind_school, null);
        btnSureBtn = inflate.findViewById(R.id.btn_sure);
        btnCancelBtn = inflate.findViewById(R.id.btn_cancel);
        llNoMinder = inflate.findViewById(R.id.ll_no_mind);
        cbNotMinder = inflate.findViewById(R.id.cb_not_mind);
        setContentView(inflate);
    }

    private void initEvent() {
        btnSureBtn.setOnClickListener(view -> {
            if (sureOnclickListener != null) {
                // Sends whether the checkbox is ticked at the moment of the click.
                sureOnclickListener.onSureOnclick(cbNotMinder.isChecked());
            }
        });
        btnCancelBtn.setOnClickListener(view -> {
            if (cancelOnclickListener != null) {
                cancelOnclickListener.onCancelOnclick();
            }
        });
    }

    public interface SureOnclickListener {
        void onSureOnclick(boolean checked);
    }

    public interface CancelOnclickListener {
        void onCancelOnclick();
    }
}
