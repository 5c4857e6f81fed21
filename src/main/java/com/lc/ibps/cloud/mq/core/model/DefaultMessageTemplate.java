/*
 * Template carried inside a DefaultMessage: either inline subject and content, or only a key
 * naming a stored template, as the sendByTemplate test shows with subject and content null.
 * contentType is an enum, so Jackson writes its name, e.g. "HTML". Unset fields are written as
 * null rather than omitted.
 */
package com.lc.ibps.cloud.mq.core.model;

import com.lc.ibps.cloud.mq.core.constants.ContentType;

import java.io.Serializable;

/**
 * 消息模板。
 */
public class DefaultMessageTemplate implements Serializable {
	private static final long serialVersionUID = 1L;

	// 模板key
	private String key;
	// 模板名称
	private String name;
	// 标题
	private String subject;
	// 内容
	private String content;
	// 内容类型
	private ContentType contentType;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public ContentType getContentType() {
		return contentType;
	}

	public void setContentType(ContentType contentType) {
		this.contentType = contentType;
	}

}
