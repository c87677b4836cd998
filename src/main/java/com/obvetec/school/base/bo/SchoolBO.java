package com.obvetec.school.base.bo;

/**
 * Row of the school picking list, built from a SchoolModel. check marks the preselected row.
 */
public class SchoolBO {

    private String id;
    private String name;
    private boolean check;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }
}
