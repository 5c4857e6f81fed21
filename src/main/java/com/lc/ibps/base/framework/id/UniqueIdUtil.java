/*
 * Ids are random UUIDs with the dashes stripped, leaving 32 hex characters.
 */
package com.lc.ibps.base.framework.id;

import java.util.UUID;

public class UniqueIdUtil {

	/**
	 * 每次调用返回一个新的唯一id。
	 */
	public static String getId() {
		return UUID.randomUUID().toString().replace("-", "");
	}

}
