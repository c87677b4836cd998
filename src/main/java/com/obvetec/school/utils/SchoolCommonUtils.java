/*
 * Builds a one-line job label for a teacher position by joining a grade name, an optional class
 * part and a title chosen by the position type.
 */
package com.obvetec.school.utils;

import com.obvetec.school.R;
import com.obvetec.school.http.repository.model.MyUserModel;
import com.obvetec.sdk.im.core.client.RealIMClient;

public class SchoolCommonUtils {


    /**
     * teacherInfo must be non-null, because its type is read before any branch runs.
     */
    public static String getTeacherJobInfoStr(MyUserModel.PositionModel teacherInfo){
        String gradeClassName = "";
        String secondGradeName = "";
        String title = "";
        // Type 3 adds a class and a subject title, type 2 adds a class and a fixed title, and type
        // 1 adds only a fixed title. Any other type leaves all three parts empty, so the result is
        // an empty string.
        switch (teacherInfo.getType()) {
            case 3:
                secondGradeName = teacherInfo.getGradeTotalName();
                // The class number goes inside full-width parentheses, followed by the localized
                // class suffix, so class 2 gives （2） plus that suffix.
                gradeClassName = "（" + teacherInfo.getClassNum() +"）"+ RealIMClient.getString(R.string.classes1);
                title = teacherInfo.getSubjectName() + RealIMClient.getString(R.string.str_teacher);
                break;
            case 2:
                secondGradeName = teacherInfo.getGradeTotalName();
                gradeClassName = "（" + teacherInfo.getClassNum() +"）"+ RealIMClient.getString(R.string.classes1);
                title = "班主任";
                break;
            case 1:
                secondGradeName = teacherInfo.getGradeTotalName();
                title = "段长";
                break;

        }


        return secondGradeName+gradeClassName+title;

    }
}
