/*
 * Blank test via Spring's StringUtils.hasText: " " and "\t" are blank, " a " is not.
 */
package com.lc.ibps.base.core.util.string;

import org.springframework.util.StringUtils;

public class StringUtil {

	/**
	 * null、空字符串或只有空白字符。
	 */
	public static boolean isBlank(String str) {
		return !StringUtils.hasText(str);
	}

}
