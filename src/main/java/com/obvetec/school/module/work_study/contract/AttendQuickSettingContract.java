/*
 * Pairs a single on/off check-in setting request with a view callback that is told only whether it
 * succeeded.
 */
package com.obvetec.school.module.work_study.contract;

import com.obvetec.sdk.base.mvp.IMvpView;

/**
 * @description 打卡快速设置
 */
public interface AttendQuickSettingContract {
    interface Presenter {
        //打卡设置修改提交
        void doRequestQuickSetting(boolean attendStatus);
    }

    interface MvpView extends IMvpView {
        //打卡设置修整响应
        void onResponSetting(boolean success);
    }
}
