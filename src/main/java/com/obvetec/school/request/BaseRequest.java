package com.obvetec.school.request;

/**
 * Base of the paged list requests. page starts at 1 for the first page and stays 0 until set.
 */
public class BaseRequest {

    private int page;

    public void setPage(int page) {
        this.page = page;
    }
}
