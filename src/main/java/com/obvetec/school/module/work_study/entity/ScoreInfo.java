/*
 * Gson-mapped score row for one student, holding the score and the class, old class and grade
 * rankings. Seat number and grade ranking are exposed only as display strings.
 */
package com.obvetec.school.module.work_study.entity;

import com.google.gson.annotations.SerializedName;

public class ScoreInfo {
    @SerializedName("student_name")
    private String studentName;
    /**
     * Has no annotation, so Gson fills it from the JSON key score.
     */
    private double score;
    @SerializedName("class_ranking")
    private int classRanking;
    @SerializedName("seat_num")
    private int seatNum;
    @SerializedName("old_class_ranking")
    private int oldClassRanking;
    @SerializedName("grade_ranking")
    private int gradeRanking;

    public int getClassRanking() {
        return classRanking;
    }

    public void setClassRanking(int classRanking) {
        this.classRanking = classRanking;
    }

    /**
     * Zero is shown as "-" and any other value as its decimal text, so 0 gives "-" and 14 gives
     * "14".
     */
    public String getSeatNum() {
        return seatNum == 0 ? "-" : seatNum + "";
    }

    public void setSeatNum(int seatNum) {
        this.seatNum = seatNum;
    }

    public String getStudentName() {
        return studentName;
    }

    public void setStudentName(String studentName) {
        this.studentName = studentName;
    }

    public double getScore() {
        return score;
    }

    public void setScore(double score) {
        this.score = score;
    }

    /**
     * Follows the same rule as getSeatNum, so 0 gives "-" and 3 gives "3"; there is no getter for
     * the raw int.
     */
    public String getGradeRankingStr() {
        return gradeRanking == 0 ? "-" : gradeRanking + "";
    }

    public void setGradeRanking(int gradeRanking) {
        this.gradeRanking = gradeRanking;
    }

    public int getOldClassRanking() {
        return oldClassRanking;
    }

    public void setOldClassRanking(int oldClassRanking) {
        this.oldClassRanking = oldClassRanking;
    }
}
