package com.obvetec.sdk.im.common.im.functions;

/**
 * Accepts two values and returns nothing.
 */
public interface BiConsumer<T, U> {

    void accept(T t, U u);
}
