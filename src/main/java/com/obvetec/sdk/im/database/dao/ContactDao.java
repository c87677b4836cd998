/*
 * Room DAO for the Contact table, which also reads the group_contact_info table for member lists.
 * Contacts are keyed by im_id and lists are ordered by sortLetters. Reads, single-field updates
 * and upserts are declared here; further members come from BaseColumnDao.
 */
package com.obvetec.sdk.im.database.dao;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import com.obvetec.sdk.im.database.po.ContactPO;
import com.obvetec.sdk.im.database.po.GroupContactPO;

import java.util.List;

@Dao
public interface ContactDao extends BaseColumnDao<ContactPO> {

    /**
     * A UNION of direct contacts and distinct group members. The second SELECT fills the same ten
     * columns in order, with constants where it has no matching column. The UNION drops duplicate rows.
     */
    @Query("SELECT im_id, remark, display_name, nick_name, head, rel_ship_type, rel_tenant_id, create_time, syncStatus, sortLetters " +
            "FROM " +
            "Contact  " +
            "WHERE (imType = 1  " +
            "AND group_id = '')  " +
            "OR display_name LIKE '%@im%' " +
            "UNION " +
            "SELECT DISTINCT(member_id), 0, member_name, member_name,0,0, group_id, 0, 0, sortLetters FROM `group_contact_info` ORDER BY sortLetters")
    List<ContactPO> getContactList(boolean isFriend);

    /**
     * Same filter as getContactList but without group members or syncStatus. Room re-runs the
     * LiveData query when the Contact table changes.
     */
    @Query("SELECT im_id, remark, display_name, nick_name, head, rel_ship_type, rel_tenant_id, create_time, sortLetters " +
            "FROM " +
            "Contact  " +
            "WHERE (imType = 1  " +
            "AND group_id = '')  " +
            "OR display_name LIKE '%@im%' " +
            "ORDER BY sortLetters")
    LiveData<List<ContactPO>> getContactListLiveData(boolean isFriend);

    @Query("SELECT * FROM Contact ORDER BY sortLetters")
    List<ContactPO> getContactAll();

    /**
     * AND binds tighter than OR, so this means (imType = 1 AND group_id = '') OR display_name LIKE
     * key. The key is used as given, so callers must supply any % wildcards.
     */
    @Query("SELECT * FROM Contact WHERE imType = 1 AND group_id = '' OR display_name LIKE :key order by sortLetters")
    List<ContactPO> getContactListByKey(String key);

    /**
     * Leaves out contacts whose im_id appears as member_id on a Contact row with a null or empty
     * group_id.
     */
    @Query("SELECT im_id, remark, display_name, nick_name, head, rel_ship_type, rel_tenant_id, create_time, syncStatus " +
            "FROM " +
            "Contact  " +
            "WHERE im_id NOT IN (SELECT member_id FROM " +
            "Contact WHERE group_id IS NULL OR group_id = '' GROUP BY member_id) " +
            "ORDER BY sortLetters")
    List<ContactPO> getContactListToInvite(boolean isFriend);

    /**
     * Returns group contacts whose rel_ship_type is 0 or 5.
     */
    @Query("SELECT * FROM " +
            "group_contact_info " +
            "WHERE rel_ship_type = 0 " +
            "OR rel_ship_type = 5 " +
            "ORDER BY sortLetters")
    List<GroupContactPO> getGroupContactList(String key, boolean isFriend);

    /**
     * Room returns null when no row matches.
     */
    @Query("SELECT * FROM Contact WHERE im_id = :id")
    ContactPO getContactInfoByImId(String id);

    @Query("DELETE FROM Contact WHERE im_id = :imId")
    void deleteByImid(String imId);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertContact(ContactPO contactPO);

    /**
     * Returns the number of rows changed, which is 0 for an unknown id.
     */
    @Query("UPDATE Contact SET remark = :remark WHERE im_id = :id")
    int updateRemarkById(String id, String remark);

    @Query("UPDATE Contact SET introduction = :introduction WHERE im_id = :id")
    int updateIntroductionById(String id, String introduction);

    @Query("UPDATE Contact SET syncStatus = :syncStatus WHERE im_id = :imId")
    int updateSyncByImId(int syncStatus, String imId);

    /**
     * Selects a single column, so the returned ContactPO holds only that value. Casting to decimal
     * sorts numerically, so "10" ranks above "9".
     */
    @Query("SELECT com108339group1543309004558set1543309004920 FROM Contact ORDER BY cast(com108339group1543309004558set1543309004920 as " +
        "decimal) DESC LIMIT 1")
    ContactPO getContactLast();

    /**
     * Matches by primary key and returns the number of rows changed.
     */
    @Update(onConflict = OnConflictStrategy.REPLACE)
    int updateContact(ContactPO contactPO);

}
