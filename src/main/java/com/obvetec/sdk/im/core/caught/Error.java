/*
 * Declares COMMON; inside this package the name shadows java.lang.Error.
 */
package com.obvetec.sdk.im.core.caught;

public final class Error {

    public static final int COMMON = 0;


}
