/*
 * Base for providers. Each subclass gets a logger named after its runtime class and a helper that
 * turns a caught exception into a failed APIResult.
 */
package com.lc.ibps.cloud.provider;

import com.lc.ibps.cloud.entity.APIResult;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 服务提供者基类。
 */
public class GenericProvider {

	protected Logger logger = LoggerFactory.getLogger(getClass());

	/**
	 * 记录异常，并设置返回结果的状态、消息和原因。
	 */
	protected void setExceptionResult(APIResult<?> result, int state, String message, Exception e) {
		logger.error("{}", e.getMessage(), e);
		result.setState(state);
		result.setMessage(message);
		// The cause receives only the exception message, without class or stack trace; the
		// broker-down test matches "Connection refused" in it.
		result.setCause(e.getMessage());
	}

}
