/*
 * Lets the user type feedback for customer service and submit it. A text watcher keeps the submit
 * button enabled only while the field is non-empty and shows the current character count.
 * Submitting sends the text to the presenter, which calls backPage to close the screen.
 */
package com.obvetec.school.module.my.activity;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.obvetec.school.R;
import com.obvetec.school.module.my.contract.CustomerServiceContract;
import com.obvetec.school.module.my.presenter.CustomerServicePresenter;
import com.obvetec.sdk.base.mvp.BaseMvpActivity;
import com.obvetec.sdk.base.widget.utils.TipHelper;

public class CustomerServiceActivity extends BaseMvpActivity<CustomerServicePresenter> implements CustomerServiceContract.MvpView, View.OnClickListener {
    private EditText etContent;
    private TextView tvCustomLength;
    private Button btnSubmit;

    public static void redirectTo(Context ctx) {
        Intent intent = new Intent(ctx, CustomerServiceActivity.class);
        ctx.startActivity(intent);
    }

    @Override
    protected String getTitleBarText() {
        return getString(R.string.title_customer_service);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_customer_service;
    }

    @Override
    protected void initViews() {
        super.initViews();
        tvCustomLength = findViewById(R.id.tv_customer_length);
        etContent = findViewById(R.id.et_customer_content);
        etContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every edit so the button tracks whether there is any text at all.
                showBntStatus();
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Shows the length after the edit, e.g. typing three characters into an empty
                // field shows 3.
                tvCustomLength.setText("" + s.length());
            }
        });
        btnSubmit = findViewById(R.id.btn_customer_submit);
        // Starts in whatever enabled state the layout gives it until the first edit.
        btnSubmit.setOnClickListener(this);
    }

    private void showBntStatus() {
        // A whitespace-only entry still counts as non-empty here.
        if (etContent != null && etContent.getText().length() > 0) {
            btnSubmit.setEnabled(true);
        } else {
            btnSubmit.setEnabled(false);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_customer_submit) {
            // Repeats the empty check because the button may be enabled by the layout before any
            // edit has run showBntStatus.
            if (etContent == null || etContent.getText().length() <= 0) {
                TipHelper.showToast("客服反馈内容不能为空");
                return;
            }
            // Sends the text as typed; the screen stays open until the presenter calls backPage.
            getPresenter().submit(etContent.getText().toString());
        }
    }

    @Override
    public void backPage() {
        finish();
    }
}
