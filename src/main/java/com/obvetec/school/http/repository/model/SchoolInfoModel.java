package com.obvetec.school.http.repository.model;

/**
 * The "school_info" part of the login reply. Kept with the login result; no screen reads its
 * content yet.
 */
public class SchoolInfoModel {
}
