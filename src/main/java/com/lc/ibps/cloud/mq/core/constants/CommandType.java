/*
 * Command types with a case-insensitive lookup; "tenantschema" gives TENANTSCHEMA, and an unknown
 * or null key throws IllegalArgumentException.
 */
package com.lc.ibps.cloud.mq.core.constants;

/**
 * 命令类型。
 */
public enum CommandType {

	TENANTSCHEMA;

	/**
	 * 按名称取命令类型，忽略大小写。
	 */
	public static CommandType get(String key) {
		for (CommandType type : values()) {
			if (type.name().equalsIgnoreCase(key)) {
				return type;
			}
		}
		throw new IllegalArgumentException("Unknown command type: " + key);
	}

}
