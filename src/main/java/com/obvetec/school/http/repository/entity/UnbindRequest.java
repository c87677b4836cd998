/*
 * Holds a user id and a code as private fields with no constructor or accessors.
 */
package com.obvetec.school.http.repository.entity;

public class UnbindRequest {
    private String user_id;
    private String code;
}
