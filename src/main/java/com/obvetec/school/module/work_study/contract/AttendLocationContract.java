/*
 * Declares the request that submits an edited check-in location and a view callback that receives
 * no result data.
 */
package com.obvetec.school.module.work_study.contract;

import com.obvetec.sdk.base.mvp.IMvpView;

/**
 * @description 更改打卡定位
 */
public interface AttendLocationContract {
    /**
     * Latitude and longitude are passed as strings, while range is an int.
     */
    interface Presenter {
        //打卡设置修改提交
        void doRequestEditAttendInfo(String address, int attendId, String latitude, String longitude, int range);
    }

    interface MvpView extends IMvpView {
        //打卡设置修整响应
        void onResponseEditAttendInfo();
    }
}
