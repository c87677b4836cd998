/*
 * Keeps one app-wide repository of the signed-in user and edits the user's position list by class
 * id. Each change finds the position for the class, then alters it or removes it from the list. It
 * then passes the user object to saveUser.
 */
package com.obvetec.school;

import com.obvetec.school.http.repository.model.MyUserModel;
import com.obvetec.sdk.im.repository.LocalUserRepository;

public class MyLocalUserRepository extends LocalUserRepository<MyUserModel> {

    private static MyLocalUserRepository mMyLocalUserRepository;

    private MyLocalUserRepository() {
    }

    /**
     * The null check outside the lock skips synchronization after the first call. The second check
     * inside stops two threads that both saw null from creating two instances.
     */
    public static MyLocalUserRepository getInstance() {
        if (mMyLocalUserRepository == null) {
            synchronized (MyLocalUserRepository.class) {
                if (mMyLocalUserRepository == null) {
                    mMyLocalUserRepository = new MyLocalUserRepository();
                }
            }
        }
        return mMyLocalUserRepository;
    }

    /**
     * 更新 class 班级状态
     */
    public void updateClassStatus(int classId, int selfBuildStatus) {
        MyUserModel userInfo = getUserInfo();
        MyUserModel.PositionModel positionModel = getPositionModelByClassId(classId);
        // Saves only when the status actually changes; an unknown class id leaves everything
        // untouched.
        if (positionModel != null && selfBuildStatus != positionModel.getSelfBuildStatus()) {
            positionModel.setSelfBuildStatus(selfBuildStatus);
            saveUser(userInfo);
        }
    }

    /**
     * 移除自建班级
     *
     * @param classId
     */
    public void dissolveClass(int classId) {
        MyUserModel userInfo = getUserInfo();
        MyUserModel.PositionModel positionModel = getPositionModelByClassId(classId);
        // The position is removed from the list by object; nothing is saved when the class id is
        // not found.
        if (positionModel != null) {
            userInfo.getPositionList().remove(positionModel);
            saveUser(userInfo);
        }
    }


    public MyUserModel.PositionModel getPositionModelByClassId(int classId) {
        MyUserModel userInfo = getUserInfo();
        if (userInfo != null && userInfo.getPositionList() != null) {
            // Returns the first position whose class id matches, or null when there is no user, no
            // list or no match.
            for (MyUserModel.PositionModel positionModel : userInfo.getPositionList()) {
                if (positionModel.getClassId() == classId) {
                    return positionModel;
                }
            }
        }
        return null;
    }
}
