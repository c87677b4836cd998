/*
 * Extends the base SDK constants with one IM request code.
 */
package com.obvetec.sdk.im;

import com.obvetec.sdk.base.common.BaseConstant;

public class Constants extends BaseConstant {
    public static final int REQUEST_CODE_GROUP_INFO_EDIT = 1200;//群信息修改
}
