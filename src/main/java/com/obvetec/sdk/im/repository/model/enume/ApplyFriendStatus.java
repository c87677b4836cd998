/*
 * Plain int codes for a friend application's state, from waiting (1) to expired (4).
 */
package com.obvetec.sdk.im.repository.model.enume;

public class ApplyFriendStatus {
    public static final int WAIT_ADD = 1;
    public static final int ADDED = 2;
    public static final int REFUSE = 3;
    public static final int EXPIRE = 4;
}
