/*
 * Keeps the current user per thread as a two-element array, id at index 0 and full name at index
 * 1. Both getters return null until setCurrentUser runs, and setCurrentUser(null, null) stores an
 * array of nulls rather than clearing the value.
 */
package com.lc.ibps.base.web.context;

import com.alibaba.ttl.TransmittableThreadLocal;

/**
 * 当前线程的用户。
 */
public class ContextUtil {

	private static ThreadLocal<String[]> currentUser = new TransmittableThreadLocal<>();

	public static String getCurrentUserId() {
		String[] user = currentUser.get();
		return null == user ? null : user[0];
	}

	public static String getCurrentUserFullName() {
		String[] user = currentUser.get();
		return null == user ? null : user[1];
	}

	public static void setCurrentUser(String userId, String fullName) {
		currentUser.set(new String[] { userId, fullName });
	}

}
