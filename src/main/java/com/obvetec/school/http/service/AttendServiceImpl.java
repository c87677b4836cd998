/*
 * Wraps the attendance Retrofit calls so that each request runs on an RxJava IO thread and its
 * result or error reaches the Android main thread, building request bodies from plain parameters
 * where needed. Nothing is cached here; every method fetches the repository from RepositoryFactory
 * and returns a new Single.
 */
package com.obvetec.school.http.service;

import com.obvetec.school.http.repository.RepositoryFactory;
import com.obvetec.school.http.service.inter.IAttendService;
import com.obvetec.school.module.work_study.entity.model.AttendAddressModel;
import com.obvetec.school.module.work_study.entity.model.AttendInfoModel;
import com.obvetec.school.module.work_study.entity.model.WifiModel;
import com.obvetec.school.request.AttendLocationRequest;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 考勤业务实现类
 * <p>
 * 1 获取考勤信息<br/>
 * 2 更新考勤地址<br/>
 * 3 更新考勤wifi<br/>
 * 4 获取考勤wifi信息<br/>
 * 5 更新考勤wifi连接状态<br/>
 * 6 更新考勤时间
 *
 */
public class AttendServiceImpl implements IAttendService {

    @Override
    public Single<AttendInfoModel> getAttendance(int classId) {
        // subscribeOn moves the blocking HTTP call off the caller's thread; observeOn then
        // delivers the result on the UI thread.
        return RepositoryFactory.remoteAttendRepository().getAttendance(classId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    @Deprecated
    public Single<AttendAddressModel> getAttendanceAddress(int id) {
        return RepositoryFactory.remoteAttendRepository().getAttendanceAddress(id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Single<Object> updateAttAddress(String address, int id, String lat, String lng, int range) {
        // Packs the five location values into a typed body; range is sent as given, with no bounds
        // check here.
        AttendLocationRequest request = new AttendLocationRequest();
        request.setAddress(address);
        request.setId(id);
        request.setLat(lat);
        request.setLng(lng);
        request.setRange(range);
        return RepositoryFactory.remoteAttendRepository().updateAttAddress(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Single<Object> updateAttTime(int id, String startTime, String endTime, int type) {
        // A raw HashMap, so these key names must match what the time-update endpoint reads; type
        // is passed through unchanged.
        Map map = new HashMap();
        map.put("id", id);
        map.put("startTime", startTime);
        map.put("endTime", endTime);
        map.put("type", type);// 考勤时间类型
        return RepositoryFactory.remoteAttendRepository().updateAttTime(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Single<Object> updateAttWifi(int attendId, List<WifiModel> wifiModelList) {
        Map map = new HashMap();
        map.put("id", attendId);
        // Null and empty lists both become a fresh empty list, so the body always holds a wifiInfo
        // list rather than a null value; passing null, for example, sends the id plus an empty
        // list.
        if (wifiModelList == null || wifiModelList.isEmpty()) {
            map.put("wifiInfo", new ArrayList<WifiModel>());
        } else {
            map.put("wifiInfo", wifiModelList);
        }
        return RepositoryFactory.remoteAttendRepository().updateAttWifi(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Single<ArrayList<WifiModel>> attendanceWifiInfo(int id) {
        // Exposed as attendanceWifiInfo but backed by getAttWifiInfo; the id becomes the path
        // segment of the request.
        return RepositoryFactory.remoteAttendRepository().getAttWifiInfo(id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Single<Object> updateAttWifiStatus(int classId, int status, int type) {
        // Keys here are classId, status and type, unlike the id key the other updates use, so this
        // update is keyed by class id.
        Map map = new HashMap();
        map.put("classId", classId);//班级Id
        map.put("status", status); //状态
        map.put("type", type);//类型
        return RepositoryFactory.remoteAttendRepository().updateAttWifiStatus(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
}
