/*
 * Declares requests to load and to replace the check-in Wi-Fi networks under one attendance id,
 * and view callbacks for each outcome.
 */
package com.obvetec.school.module.work_study.contract;

import com.obvetec.school.module.work_study.entity.model.WifiModel;
import com.obvetec.sdk.base.mvp.IMvpView;

import java.util.ArrayList;
import java.util.List;

/**
 * @description 修改Wifi的提交
 */
public interface AttendWifiContract {
    interface Presenter {
        //请求WIFI列表
        void doRequestWifis(int attendanceID);

        //修改打卡Wifi
        void doRequestUpdateAttWifi(int attendanceID, List<WifiModel> inputWiFiModels);
    }

    /**
     * A failed load is reported through its own callback rather than a flag, while the update
     * passes a success flag.
     */
    interface MvpView extends IMvpView {
        //WIFI列表响应
        void onResponseWifis(ArrayList<WifiModel> wifiModels);

        //WIFI列表请求失败响应
        void onResponseWifisError();

        //修改打卡Wifi响应
        void onResponseUpdateAttWifi(boolean success);
    }
}
