package com.obvetec.school.base.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Completion summary of one homework plus one page of students. type is not sent by the server;
 * the presenter sets it to the list type that was asked for.
 */
public class HomeWorkCompleteModel {

    @SerializedName("student_num")
    private int studentNum;
    @SerializedName("student_complete_num")
    private int studentCompleteNum;
    @SerializedName("student_uncomplete_num")
    private int studentUncompleteNum;
    @SerializedName("student_complete_list")
    private List<StudentComplete> studentCompleteList = new ArrayList<>();
    private int type;

    public int getStudentNum() {
        return studentNum;
    }

    public int getStudentCompleteNum() {
        return studentCompleteNum;
    }

    public int getStudentUncompleteNum() {
        return studentUncompleteNum;
    }

    public List<StudentComplete> getStudentCompleteList() {
        return studentCompleteList;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * One student row. isFinish holds a FinishType value: 1 finished, 0 not finished.
     */
    public static class StudentComplete {
        private String avatar;
        private String name;
        @SerializedName("is_finish")
        private int isFinish;

        public String getAvatar() {
            return avatar;
        }

        public String getName() {
            return name;
        }

        public int getIsFinish() {
            return isFinish;
        }
    }
}
