/*
 * One shared placeholder object per class loader; the class itself cannot be instantiated.
 */
package com.obvetec.sdk.base.network.http;

/**
 * 系统单实例对象
 */
public class ObjectInstance {

    public static final Object INSTANCE = new Object();

    private ObjectInstance() {
    }
}
