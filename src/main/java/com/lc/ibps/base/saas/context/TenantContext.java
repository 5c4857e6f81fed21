/*
 * Keeps the tenant id per thread in a TransmittableThreadLocal; a thread that never set one reads
 * null, and ProductorUtilTest expects the value it sets here as a message's tenantId.
 */
package com.lc.ibps.base.saas.context;

import com.alibaba.ttl.TransmittableThreadLocal;

/**
 * 当前线程的租户。
 */
public class TenantContext {

	private static ThreadLocal<String> currentTenantId = new TransmittableThreadLocal<>();

	public static String getCurrentTenantId() {
		return currentTenantId.get();
	}

	public static void setCurrentTenantId(String tenantId) {
		currentTenantId.set(tenantId);
	}

}
