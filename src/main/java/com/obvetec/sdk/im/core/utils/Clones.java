/*
 * Always throws a RuntimeException naming the class, wrapping the clone failure.
 */
package com.obvetec.sdk.im.core.utils;

public class Clones {
	public static <T> T handleCloneException(Class<T> clz, Exception e) {
		throw new RuntimeException(clz + " clone fail", e);
	}
}
