/*
 * Generic write methods that each table DAO inherits; both inserts replace any row that clashes on
 * a key, and update returns the number of rows changed.
 */
package com.obvetec.sdk.im.database.dao;

import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Update;

import java.util.List;

/**
 * @description: 表增改的通用方法
 */

public interface BaseColumnDao<T> {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public void insertOrUpdate(T objectPo);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public void insertList(List<T> objectPoList);

    @Update(onConflict = OnConflictStrategy.REPLACE)
    public int update(T objectPo);
}
