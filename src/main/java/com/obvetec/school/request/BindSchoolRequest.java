package com.obvetec.school.request;

/**
 * Body of binding the teacher to a school: the chosen school, the job number and the real name.
 */
public class BindSchoolRequest {

    private String school_id;
    private String job_num;
    private String name;

    public void setSchool_id(String school_id) {
        this.school_id = school_id;
    }

    public void setJob_num(String job_num) {
        this.job_num = job_num;
    }

    public void setName(String name) {
        this.name = name;
    }
}
