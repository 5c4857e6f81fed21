/*
 * Response body with an int state, a message and a cause. State starts at SUCCESS's code 200, so a
 * result nobody touches reports success, and GenericProvider.setExceptionResult overwrites all
 * three on failure.
 */
package com.lc.ibps.cloud.entity;

import com.lc.ibps.api.base.constants.StateEnum;

import java.io.Serializable;

/**
 * 接口返回结果。
 */
public class APIResult<T> implements Serializable {
	private static final long serialVersionUID = 1L;

	// 状态，默认成功
	private int state = StateEnum.SUCCESS.getCode();
	// 消息
	private String message;
	// 异常原因
	private String cause;

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getCause() {
		return cause;
	}

	public void setCause(String cause) {
		this.cause = cause;
	}

}
