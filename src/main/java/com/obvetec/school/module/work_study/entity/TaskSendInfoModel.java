/*
 * Process-wide singleton that builds, from the cached user's position list, the classes and
 * subjects a teacher can pick. initClassData must run first: it stores the position list that
 * getSubjectList reads and rebuilds the list that getClassList returns. The subject list is one
 * shared instance that is cleared on every call, so a list handed out earlier changes on the next
 * call.
 */
package com.obvetec.school.module.work_study.entity;

import com.obvetec.school.MyLocalUserRepository;
import com.obvetec.school.module.work_study.entity.model.ClassModel;
import com.obvetec.school.base.model.SubjectModel;
import com.obvetec.school.http.repository.model.MyUserModel;
import com.obvetec.sdk.base.utils.DataUtils;

import java.util.ArrayList;
import java.util.List;

public class TaskSendInfoModel {
    private List<ClassModel> mClassModelList = new ArrayList<>();
    private List<MyUserModel.PositionModel> teacherClassList;
    private List<SubjectModel> mSubjectList = new ArrayList<>();
    /**
     * The volatile modifier is what makes the double-checked locking in getInstance work, so no
     * thread sees a partly built instance.
     */
    private static volatile TaskSendInfoModel instance = null;

    public static TaskSendInfoModel getInstance() {
        if (instance == null) {
            synchronized (TaskSendInfoModel.class) {
                if (instance == null) {
                    instance = new TaskSendInfoModel();
                }
            }
        }
        return instance;
    }

    public ClassModel initClassData(int defaultClassId) {
        mClassModelList.clear();
        MyUserModel userInfo = MyLocalUserRepository.getInstance().getUserInfo();
        teacherClassList = userInfo.getPositionList();
        if (teacherClassList == null) {
            return null;
        }
        for (MyUserModel.PositionModel positionModel : teacherClassList) {
            // Only positions of type 3 with selfBuildStatus 0 or 1 are kept. Status 1 takes
            // getClassName and status 0 takes getTotalClassName(true).
            if (positionModel.getType() == 3 && (positionModel.getSelfBuildStatus() == 0 || positionModel.getSelfBuildStatus() == 1)) {
                ClassModel classModel = new ClassModel();
                classModel.setGroupId(positionModel.getGroupId());
                classModel.setId(positionModel.getClassId());
                if (positionModel.getSelfBuildStatus() == 1) {
                    classModel.setName(positionModel.getClassName());
                } else {
                    classModel.setName(positionModel.getTotalClassName(true));
                }
                mClassModelList.add(classModel);
            }
        }
        // The list returned by toRepeatList, keyed on "id", replaces the one built above, and
        // getClassList hands out that returned list.
        mClassModelList = DataUtils.toRepeatList("id", mClassModelList);
        // Example: with classes 5 and 7 collected, defaultClassId 7 returns class 7. A value of 0
        // or an unmatched id falls back to the first entry, and an empty list gives null.
        if (defaultClassId > 0) {
            for (ClassModel classModel : mClassModelList) {
                if (classModel.getId() == defaultClassId) {
                    return classModel;
                }
            }
        }
        return mClassModelList.size() > 0 ? mClassModelList.get(0) : null;
    }

    public List<ClassModel> getClassList() {
        return mClassModelList;
    }

    public List<SubjectModel> getSubjectList(int classId) {
        mSubjectList.clear();
        // Precondition: teacherClassList stays null until initClassData has run and found
        // positions; until then this loop throws NullPointerException.
        for (MyUserModel.PositionModel positionModel : teacherClassList) {
            if (classId == positionModel.getClassId()) {
                // Unlike initClassData, this excludes selfBuildStatus 1, so a class kept there
                // with status 1 yields an empty subject list here.
                if (positionModel.getType() == 3 && positionModel.getSelfBuildStatus() == 0) {
                    SubjectModel subjectModel = new SubjectModel();
                    subjectModel.setId(positionModel.getSubjectId());
                    subjectModel.setName(positionModel.getSubjectName());
                    mSubjectList.add(subjectModel);
                }
            }
        }
        return mSubjectList;
    }
}
