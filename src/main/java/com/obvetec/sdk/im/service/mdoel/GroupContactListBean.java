/*
 * Holds a group's contacts in two forms: grouped by first letter in data, and as a flat
 * selectList. SearchServiceImpl fills both from the same filtered list and puts only contacts that
 * carry a group id into selectList.
 */
package com.obvetec.sdk.im.service.mdoel;

import com.obvetec.sdk.im.database.po.ContactPO;

import java.util.List;
import java.util.Map;

public class GroupContactListBean {
    private Map<String, List<ContactPO>> data;
    private List<ContactPO> selectList;

    public Map<String, List<ContactPO>> getData() {
        return data;
    }

    public void setData(Map<String, List<ContactPO>> data) {
        this.data = data;
    }

    public List<ContactPO> getSelectList() {
        return selectList;
    }

    public void setSelectList(List<ContactPO> selectList) {
        this.selectList = selectList;
    }
}
