/*
 * One page of contacts, with the page and limit echoed back beside the total.
 */
package com.obvetec.sdk.im.repository.model;

import java.util.List;

public class ContactListModel {

    public int limit;
    public List<ContactDto> list;
    public int page;
    public int total;

}
