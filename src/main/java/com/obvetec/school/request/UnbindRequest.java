/*
 * Holds two private string fields, code and user_id, and has no accessors.
 */
package com.obvetec.school.request;

public class UnbindRequest {

    private String code;
    private String user_id;
}
