/*
 * Single-method contract for objects that convert themselves into a T.
 */
package com.obvetec.sdk.im.repository;

public interface EntityMapper<T> {

    T transform();
}
