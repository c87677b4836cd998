package com.obvetec.school.http.repository.remote;

import com.obvetec.school.module.work_study.entity.model.AttendAddressModel;
import com.obvetec.school.module.work_study.entity.model.AttendInfoModel;
import com.obvetec.school.module.work_study.entity.model.WifiModel;
import com.obvetec.school.request.AttendLocationRequest;

import io.reactivex.rxjava3.core.Single;

import java.util.ArrayList;
import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.PUT;
import retrofit2.http.Path;

/**
 * Retrofit interface for the attendance endpoints. Each call returns a Single that sends its
 * request only when subscribed, and no scheduler is set here; AttendServiceImpl adds them.
 */
public interface RemoteAttendRepository {

    /**
     * 考勤信息
     *
     * @param classId
     * @return
     */
    @GET("qzb/app/attendance/attendance-info/{classId}")
    Single<AttendInfoModel> getAttendance(@Path("classId") int classId);

    /**
     * 获取考勤地址
     *
     * @param id
     * @return
     */
    @GET("qzb/app/attendance/attendance-address-info/{id}")
    Single<AttendAddressModel> getAttendanceAddress(@Path("id") int id);

    /***
     * 编辑考勤地址 工作地址
     * @param request
     * @return
     */
    @PUT("qzb/app/attendance/attendance-address-update")
    Single<Object> updateAttAddress(@Body AttendLocationRequest request);

    /**
     * 编辑考勤时间 上班打卡时间、<br/>
     * 下班打卡时间
     *
     * @param map
     * @return
     */
    @PUT("qzb/app/attendance/attendance-time-update")
    Single<Object> updateAttTime(@Body Map map);

    /**
     * 编辑考勤 Wi-Fi 信息
     *
     * @param wifiInfo
     * @return
     */
    @PUT("qzb/app/attendance/attendance-wifi-update")
    Single<Object> updateAttWifi(@Body Map wifiInfo);

    /**
     * 获取考勤Wi-Fi信息
     *
     * @param attendanceId
     * @return
     */
    @GET("qzb/app/attendance/attendance-wifi-info/{id}")
    Single<ArrayList<WifiModel>> getAttWifiInfo(@Path("id") int attendanceId);

    /**
     * 更新考勤wifi 开启/关闭状态
     *
     * @param wifiInfo
     * @return
     */
    @PUT("qzb/app/attendance/attendance-status-update")
    Single<Object> updateAttWifiStatus(@Body Map wifiInfo);

}
