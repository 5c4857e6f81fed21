/*
 * Result states, each pairing the numeric code written into APIResult.state with a text;
 * BAD_REQUEST's text is the message the broker-down test expects.
 */
package com.lc.ibps.api.base.constants;

/**
 * 返回结果状态。
 */
public enum StateEnum {

	SUCCESS(200, "成功"),
	BAD_REQUEST(400, "请求错误");

	private final int code;
	private final String text;

	StateEnum(int code, String text) {
		this.code = code;
		this.text = text;
	}

	public int getCode() {
		return code;
	}

	public String getText() {
		return text;
	}

}
