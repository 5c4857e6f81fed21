/*
 * Receives each wrapped message event and hands its message to the message queue sender.
 */
package com.lc.ibps.cloud.message.event;

import com.lc.ibps.cloud.message.util.MessageQueueProductorUtil;
import com.lc.ibps.cloud.mq.core.model.DefaultMessage;

import org.springframework.stereotype.Component;
import org.springframework.transaction.event.TransactionalEventListener;

@Component
public class TransactionalMessageListener {

	/**
	 * Runs after the publishing transaction commits; fallbackExecution makes it run at once when
	 * no transaction is active.
	 */
	@TransactionalEventListener(fallbackExecution = true)
	public void handle(TransactionalMessageEvent event) {
		// The event source is always the DefaultMessage passed to the event's constructor, so this
		// cast holds for every event of this type.
		MessageQueueProductorUtil.send((DefaultMessage<?>)event.getSource());
	}

}
