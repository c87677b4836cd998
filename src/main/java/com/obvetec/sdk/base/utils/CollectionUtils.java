package com.obvetec.sdk.base.utils;

import java.util.Collection;

public class CollectionUtils {

    private CollectionUtils() {
    }

    /**
     * True for null or no elements.
     */
    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isNotEmpty(Collection<?> collection) {
        return !isEmpty(collection);
    }
}
