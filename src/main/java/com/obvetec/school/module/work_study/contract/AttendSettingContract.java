package com.obvetec.school.module.work_study.contract;

import com.obvetec.school.module.work_study.entity.model.AttendInfoModel;
import com.obvetec.sdk.base.mvp.IMvpView;

/**
 * @description 打卡详情页
 */
public interface AttendSettingContract {
    /**
     * Three requests: load the settings of a class, switch one check-in type on or off, and change
     * a sign-in or sign-out time.
     */
    interface Presenter {
        //打卡设置信息
        void doRequestAttendInfo(int classId);
        //打卡设置快速修改
        void doRequestUpdateAttWifiStatus(int classId,int status, int type);
        //打卡设置时间修改
        void doRequestUpdateAttTime(String uiTime, int attendanceID, String beginTime, String endTime,
                                    int type, int timeNum1, int timeNum2);
    }

    /**
     * Loading reports failure through its own callback, not a flag. The wifi update returns type,
     * status, flag and error text.
     */
    interface MvpView extends IMvpView {
        //打卡设置信息响应
        void onResponseAttendInfo(AttendInfoModel model);

        //打卡设置信息无法正确的响应
        void onResponseAttendInfoFailure();

        //打卡设置快速修改响应
        void onResponseUpdateAttWifiStatus(int type, int status,boolean success,String error);

        //打卡设置时间修改
        void onResponseUpdateAttTime(int type,String uiTime,int timeNum1,int timeNum2);

        //打卡地点修改
        void onResponseAttendUpdate();
    }
}
