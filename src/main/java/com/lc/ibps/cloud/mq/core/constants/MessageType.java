/*
 * Message channels, each with a wire value. get matches either the value or the enum name ignoring
 * case, so "dingTalk", "DINGTALK" and "dingtalk" all give DINGTALK; an unknown or null key throws
 * IllegalArgumentException.
 */
package com.lc.ibps.cloud.mq.core.constants;

/**
 * 消息类型。
 */
public enum MessageType {

	INNER("inner"),
	MAIL("mail"),
	SMS("sms"),
	WECHAT("wechat"),
	DINGTALK("dingTalk");

	private final String value;

	MessageType(String value) {
		this.value = value;
	}

	public String value() {
		return value;
	}

	/**
	 * 按值或名称取消息类型，忽略大小写。
	 */
	public static MessageType get(String key) {
		for (MessageType type : values()) {
			if (type.value.equalsIgnoreCase(key) || type.name().equalsIgnoreCase(key)) {
				return type;
			}
		}
		throw new IllegalArgumentException("Unknown message type: " + key);
	}

}
