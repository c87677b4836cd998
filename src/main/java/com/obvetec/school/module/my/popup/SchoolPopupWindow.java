/*
 * Full-screen popup that shows a title and a scrolling picker of strings, and reports the picked
 * index when the user confirms. The constructor inflates the layout, fills the picker and wires
 * the confirm and cancel buttons. Confirming reads the picker's current position, passes it to the
 * listener set through setSureOnclickListener, then dismisses; cancel only dismisses.
 */
package com.obvetec.school.module.my.popup;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obvetec.module.widget.PickerScrollView;
import com.obvetec.school.R;

import java.util.List;

public class SchoolPopupWindow extends PopupWindow {
    private Activity mActivity;
    private View mPopupView;
    private PickerScrollView mPVContent;
    private TextView mTvTitleName;
    private TextView mTvSure, mTvCancel;

    /**
     * Holds the index last confirmed; it starts at 0, so the first entry is the default.
     */
    private int position = 0;//默认取第一个索引


    public interface SureOnclickListener {
        void onSureOnclick(int index);
    }

    /**
     * Set this before the popup is shown, because the confirm button calls the listener directly.
     */
    public void setSureOnclickListener(SureOnclickListener sureOnclickListener) {
        this.sureOnclickListener = sureOnclickListener;
    }

    private SureOnclickListener sureOnclickListener;

    public SchoolPopupWindow(Activity activity, String titleName, List<String> contents) {
        mActivity = activity;
        mPopupView = LayoutInflater.from(mActivity).inflate(R.layout.popup_window_school, null);

        mTvTitleName = mPopupView.findViewById(R.id.tv_popup_window_title_name);
        mTvTitleName.setText(titleName);

        mPVContent = mPopupView.findViewById(R.id.pv_name);
        mPVContent.setData(contents);

        mTvSure = mPopupView.findViewById(R.id.tv_popup_sure);
        mTvCancel = mPopupView.findViewById(R.id.tv_popup_cancel);

        mTvSure.setOnClickListener(view -> {
            // The index is a position in the contents list given to the constructor; for example,
            // picking the third string reports 2.
            position = mPVContent.getCurrentPosition();
            sureOnclickListener.onSureOnclick(position);
            dismiss();
        });

        mTvCancel.setOnClickListener(view -> {
            dismiss();
        });

        // Touches outside the popup don't dismiss it, so the user closes it through the confirm or
        // cancel buttons.
        setOutsideTouchable(false); //设置非PopupWindow区域不可触摸
        setFocusable(false);
        setContentView(mPopupView);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT); //设置PopupWindow的View高
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT); //设置PopupWindow的View的宽
        setAnimationStyle(R.style.popup_window_anim);  //设置PopupWindow弹出窗体动画效果
    }

    @Override
    public void showAsDropDown(View anchor) {
        super.showAsDropDown(anchor);
    }

    @Override
    public void dismiss() {
        super.dismiss();

    }


}
