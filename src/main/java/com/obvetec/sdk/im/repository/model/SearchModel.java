/*
 * Search result: matching contacts plus an integer source field.
 */
package com.obvetec.sdk.im.repository.model;

import java.util.List;

public class SearchModel {
    public List<SearchContactModel> list;
    public int source;
}
