/*
 * Shows a list of strings as a bottom sheet and reports the tapped row by its index. The Builder
 * puts the strings into the fragment's arguments under "list", and onCreateView reads them back
 * through initViews into mDatas, which backs the adapter. A row tap calls the select listener with
 * the position and then dismisses, unless the flag was turned off; the cancel row only dismisses.
 * The listener and the flag are plain fields on the instance, not part of the arguments.
 */
package com.obvetec.sdk.im.common.widget.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.obvetec.sdk.base.widget.OnIntervalClickListener;
import com.obvetec.sdk.base.widget.adaptor.OnAdapterItemClickListener;
import com.obvetec.sdk.im.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CommonSheetDialog extends BottomSheetDialogFragment {
    private View mView;
    private RecyclerView mRecyclerView;
    private CommomSheetAdapter mAdapter;
    private List<String> mDatas;

    private OnSheetSelectListener mListener;

    /**
     * When true, which is the default, a row tap closes the sheet after the listener runs; false
     * keeps it open for more taps.
     */
    private boolean mDefaultDiss = true;

    /**
     * 重写Dialog的主题
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set in onCreate so the theme is in place before the dialog is built.
        setStyle(STYLE_NORMAL, R.style.im_sdk_bottom_dialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.dialog_common_sheet, container, false);
        initViews();
        return mView;
    }

    private void initViews() {
        // A new list on each view creation; with no arguments or no "list" entry the sheet starts
        // empty.
        mDatas = new ArrayList<>();

        Bundle arguments = getArguments();
        String[] array = arguments != null ? arguments.getStringArray("list") : null;
        if (array != null) {
            Collections.addAll(mDatas, array);
        }

        mRecyclerView = mView.findViewById(R.id.rv_grade_info);
        mAdapter = new CommomSheetAdapter(mDatas);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.setAdapter(mAdapter);

        mAdapter.setOnItemClickListener(new OnAdapterItemClickListener() {
            @Override
            public void onItemClick(View view, int position, long id) {
                if (mListener != null) {
                    // The position is the adapter index, which is the index into the array given
                    // to the Builder; rows added through setDatas come after them, so those
                    // indexes don't shift.
                    mListener.onSelect(position);
                }
                if (mDefaultDiss) {
                    dismiss();
                }
            }

            @Override
            public boolean onItemLongClick(View view, int position, long id) {
                // Returning false leaves long presses unhandled.
                return false;
            }
        });

        // Cancel closes the sheet without calling the select listener.
        mView.findViewById(R.id.tv_cancel_choose).setOnClickListener(new OnIntervalClickListener() {
            @Override
            public void doClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Appends to the rows read from the arguments instead of replacing them, then passes the whole
     * list to the adapter's refresh; it uses mDatas and mAdapter, so onCreateView must have run
     * first.
     */
    public void setDatas(List<String> datas) {
        if (datas != null) {
            mDatas.addAll(datas);
        }
        mAdapter.refresh(mDatas);
    }

    public void setDefaultDiss(boolean flag) {
        this.mDefaultDiss = flag;
    }

    /**
     * Holds one listener; a later call replaces the earlier one.
     */
    public void addOnSheetSelectListener(OnSheetSelectListener listener) {
        this.mListener = listener;
    }

    public interface OnSheetSelectListener {
        void onSelect(int position);
    }

    public static class Builder {
        private boolean isDefaultDiss = true;

        private String[] mDatas;

        private OnSheetSelectListener mListener;

        private Activity mAttact;

        public Builder(Activity activity) {
            this.mAttact = activity;
        }

        public Builder setDatas(String[] values) {
            this.mDatas = values;

            return this;
        }

        /**
         * Copies the values into a new array, so later changes to the caller's array don't reach
         * the sheet; setArrays("A", "B") gives rows A and B, indexes 0 and 1.
         */
        public Builder setArrays(String... values) {
            this.mDatas = new String[values.length];
            if (values != null) {
                for (int i = 0; i < values.length; i++) {
                    this.mDatas[i] = values[i];
                }
            }
            return this;
        }

        public Builder addOnSheetSelectListener(OnSheetSelectListener listener) {
            this.mListener = listener;

            return this;
        }

        public Builder setDefaultDiss(boolean flag) {
            this.isDefaultDiss = flag;

            return this;
        }

        public CommonSheetDialog builder() {
            CommonSheetDialog sheet = new CommonSheetDialog();
            // Arguments are set only when data was given; without them getArguments() returns null
            // and initViews starts with an empty list.
            if (mDatas != null) {
                Bundle bundle = new Bundle();
                bundle.putStringArray("list", mDatas);
                sheet.setArguments(bundle);
            }
            if (mListener != null) {
                sheet.addOnSheetSelectListener(mListener);
            }
            // Always applied, so the default of true carries over when setDefaultDiss was not
            // called.
            sheet.setDefaultDiss(isDefaultDiss);

            return sheet;
        }
    }
}
