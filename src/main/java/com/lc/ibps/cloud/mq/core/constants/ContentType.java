/*
 * Template content types: get parses a name case-insensitively, treating blank as PLAIN and
 * throwing for any other unmatched name, while getByMessageType derives the type from a message
 * type value.
 */
package com.lc.ibps.cloud.mq.core.constants;

import com.lc.ibps.base.core.util.string.StringUtil;

/**
 * 消息内容类型。
 */
public enum ContentType {

	PLAIN,
	HTML;

	/**
	 * 按名称取内容类型，忽略大小写；为空时为纯文本。
	 */
	public static ContentType get(String name) {
		if (StringUtil.isBlank(name)) {
			return PLAIN;
		}
		for (ContentType type : values()) {
			if (type.name().equalsIgnoreCase(name)) {
				return type;
			}
		}
		throw new IllegalArgumentException("Unknown content type: " + name);
	}

	/**
	 * 邮件和内部消息为HTML，短信、微信和钉钉为纯文本。
	 */
	public static ContentType getByMessageType(String msgType) {
		// Compared against the lowercase values, ignoring case: "MAIL" and "inner" give HTML,
		// while null, "sms" or an unknown string falls through to PLAIN without throwing.
		if (MessageType.MAIL.value().equalsIgnoreCase(msgType) || MessageType.INNER.value().equalsIgnoreCase(msgType)) {
			return HTML;
		}
		return PLAIN;
	}

}
