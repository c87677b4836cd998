package com.obvetec.school.module.work_study.contract;

import com.obvetec.school.module.work_study.entity.model.AttendInfoModel;
import com.obvetec.sdk.base.mvp.IMvpView;

/**
 * @description 打卡详情页
 */
public interface AttendSettingContract {
    /**
     * Three requests: load the settings of a class, change the two wifi flags, and change place
     * and lock options.
     */
    interface Presenter {
        //打卡设置信息
        void doRequestAttendInfo(int classId);
        //打卡设置快速修改
        void doRequestUpdateAttWifiStatus(int classId,int wifiStatus, int imWifiStatus);
        //打卡设置定位修改
        void doRequestUpdateAttTime(String address, int classId, String latitude, String longitude,
                                    int rangeVal, int useFWifi, int useLock);
    }

    /**
     * Loading reports failure through its own callback, not a flag. The wifi update returns class,
     * status, flag and error text.
     */
    interface MvpView extends IMvpView {
        //打卡设置信息响应
        void onResponseAttendInfo(AttendInfoModel model);

        //打卡设置信息无法正确的响应
        void onResponseAttendInfoFailure();

        //打卡设置快速修改响应
        void onResponseUpdateAttWifiStatus(int classId, int statu,boolean success,String error);

        //打卡设置时间和地点修改
        void onResponseUpdateAttTime(int classId,String address,int useFWifi,int useLock);

        //打卡地点修改
        void onResponseAttendUpdate();
    }
}
