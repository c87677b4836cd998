/*
 * Declares the attendance operations for a class: reading its attendance info, location and Wi-Fi
 * list, and updating the address, Wi-Fi set, time window and Wi-Fi status. Each returns an RxJava
 * Single.
 */
package com.obvetec.school.http.service.inter;

import com.obvetec.school.module.work_study.entity.model.AttendAddressModel;
import com.obvetec.school.module.work_study.entity.model.AttendInfoModel;
import com.obvetec.school.module.work_study.entity.model.WifiModel;

import io.reactivex.rxjava3.core.Single;

import java.util.ArrayList;
import java.util.List;

public interface IAttendService {
    Single<AttendInfoModel> getAttendance(int classId);

    Single<AttendAddressModel> getAttendanceAddress(int classId);

    Single<ArrayList<WifiModel>> attendanceWifiInfo(int id);

    /**
     * Latitude and longitude travel as strings, while range is an int.
     */
    Single<Object> updateAttAddress(String address, int id, String lat, String lng, int range);

    Single<Object> updateAttWifi(int attendId, List<WifiModel> wifiModelList);

    Single<Object> updateAttTime(int id, String startTime, String endTime, int type);

    Single<Object> updateAttWifiStatus(int classId,int status,int type);

}
