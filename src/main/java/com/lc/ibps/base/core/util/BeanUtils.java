/*
 * Delegates emptiness checks to Spring's ObjectUtils; a string of spaces counts as non-empty.
 */
package com.lc.ibps.base.core.util;

import org.springframework.util.ObjectUtils;

public class BeanUtils {

	/**
	 * null，空字符串、集合、Map或数组为空。
	 */
	public static boolean isEmpty(Object o) {
		return ObjectUtils.isEmpty(o);
	}

}
