/*
 * Tracks the first login of each calendar day by storing today's date as yyyy-MM-dd text in MMKV
 * and comparing it with the stored value. isTodayFirstLogin must be read before saveLoginTime
 * overwrites that value.
 */
package com.obvetec.sdk.base.utils;

import android.annotation.SuppressLint;

import com.obvetec.sdk.base.common.BaseConstant;
import com.obvetec.sdk.base.common.MMKVUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class LoginTimePref {

    public static boolean isTodayFirstLogin() {
        String lastLoginTime = MMKVUtils.instance().getString(BaseConstant.SP_LoginTime, "");
        @SuppressLint("SimpleDateFormat")
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        // Dates use the device's default time zone, so today changes at local midnight.
        String nowDate = format.format(new Date());
        return !lastLoginTime.equals(nowDate);
    }

    public static void saveLoginTime() {
        @SuppressLint("SimpleDateFormat")
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        String nowDate = format.format(new Date());
        MMKVUtils.instance().putStringValue(BaseConstant.SP_LoginTime,nowDate);
    }

}
