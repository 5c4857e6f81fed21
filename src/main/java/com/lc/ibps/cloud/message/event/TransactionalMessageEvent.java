/*
 * Wraps an outgoing queue message in a Spring application event so that its delivery can wait for
 * the surrounding transaction.
 */
package com.lc.ibps.cloud.message.event;

import com.lc.ibps.cloud.mq.core.model.DefaultMessage;

import org.springframework.context.ApplicationEvent;

public class TransactionalMessageEvent extends ApplicationEvent {
	private static final long serialVersionUID = 1125116267019887302L;

	public TransactionalMessageEvent(final DefaultMessage<?>  message) {
		// 消息
		super(message);
	}

}
