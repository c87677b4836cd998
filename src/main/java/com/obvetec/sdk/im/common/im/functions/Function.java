package com.obvetec.sdk.im.common.im.functions;

/**
 * Maps one value to another.
 */
public interface Function<T, R> {

    R apply(T t);
}
