/*
 * A full-screen popup that shows one wheel list with a title and confirm and cancel buttons. The
 * list is set in the constructor and can be replaced with setData; confirming reads the wheel's
 * current position, passes it to the listener and closes the popup, while cancel only closes it.
 * The listener must be registered through setSureOnclickListener before the user can tap confirm,
 * because the confirm handler calls it without a null check.
 */
package com.obvetec.module.popup;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obvetec.module.widget.R;
import com.obvetec.module.widget.wheel.WheelView;

import java.util.List;

public class SingleListPopupWindow extends PopupWindow {

    /**
     * Keeps the last confirmed wheel index; it is 0 until the first confirm.
     */
    private int position = 0;
    private View view;
    private WheelView wvContent;
    private TextView tvTitleName;
    private TextView tvSure;
    private TextView tvCancel;
    private SureOnclickListener sureOnclickListener;

    public interface SureOnclickListener{
        void onSureOnclick(int position);
    }

    public SingleListPopupWindow(Activity activity, String titleName, List<String> dataList) {
        // Inflated with no parent, so the layout's root parameters are ignored and the size comes
        // from the popup's setWidth and setHeight.
        view = LayoutInflater.from(activity).inflate(R.layout.popup_window_single_list, null);
        tvTitleName = view.findViewById(R.id.tv_popup_window_title_name);
        tvTitleName.setText(titleName);
        wvContent = view.findViewById(R.id.pv_name);
        wvContent.setData(dataList);
        tvSure = view.findViewById(R.id.tv_popup_sure);
        tvCancel = view.findViewById(R.id.tv_popup_cancel);
        // The lambda parameter shadows the view field; the handler uses only the wheel, the
        // listener and dismiss.
        tvSure.setOnClickListener(view -> {
            position = wvContent.getSelectedItemPosition();
            sureOnclickListener.onSureOnclick(position);
            dismiss();
        });
        tvCancel.setOnClickListener(view -> dismiss());

        setOutsideTouchable(false);// 触摸外面时,popupWindow不会消失
        setFocusable(false);// 设置是否具有获取焦点的能力,false:不能获取,popupWindow中的内容不能获取焦点,会获取不到里面内容输入事件
        setContentView(view);// 设置显示内容
        setHeight(WindowManager.LayoutParams.MATCH_PARENT);// 设置弹窗高度
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);// 设置弹窗宽度

        setAnimationStyle(R.style.popup_window_anim);// 设置进入退出动画
    }

    /**
     * A null list is ignored and the wheel keeps its previous data.
     */
    public void setData(List<String> dataList) {
        if (dataList != null) {
            wvContent.setData(dataList);
        }
    }


    @Override
    public void showAsDropDown(View anchor) {
        super.showAsDropDown(anchor);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    public void setSureOnclickListener(SureOnclickListener sureOnclickListener) {
        this.sureOnclickListener = sureOnclickListener;
    }
}
