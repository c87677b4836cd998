/*
 * Integer codes for conversation types, with -1 marking an undefined type.
 */
package com.obvetec.sdk.im.core.code;

/**
 * 会话类型
 */
public class ChatType {
    public static final int UNDEFINED = -1;
    public static final int C2C = 0;
    public static final int GROUP = 1;
    public static final int CUSTOMER = 2;
}
