/*
 * Single-method log sender; RabbitQueueProducerConfig supplies one as a lambda bean.
 */
package com.lc.ibps.cloud.mq.producer.api;

import java.util.Map;

/**
 * 日志队列生产者。
 */
public interface ILogstashQueueProducer {

	void push(Map<String, Object> message);

}
