/*
 * Random UUID as 32 hex characters, with the hyphens removed.
 */
package com.obvetec.sdk.im.core.utils;

import java.util.UUID;

public class IDs {
	public static String uuid() {
		return UUID.randomUUID().toString().replace("-", "");
	}
}
