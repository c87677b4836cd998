/*
 * Typed constants MOBILE through FRIEND, each wrapping an Integer from 0 to 4 through the
 * Enume.This base class. The protected constructor limits new values to this class and its
 * subclasses.
 */
package com.obvetec.sdk.im.repository.model.enume;

import net.evsavan.commons.lang.Enume;

public class FromType extends Enume.This<Integer, FromType> {

    public static final FromType MOBILE = new FromType(0);
    public static final FromType ACCOUNT = new FromType(1);
    public static final FromType NICK_NAME = new FromType(2);
    public static final FromType GROUP = new FromType(3);
    public static final FromType FRIEND = new FromType(4);

    protected FromType(Integer value) {
        super(value);
    }

}
