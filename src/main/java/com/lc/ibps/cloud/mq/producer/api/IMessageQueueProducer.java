/*
 * Single-method message sender; RabbitQueueProducerConfig supplies one as a lambda bean.
 */
package com.lc.ibps.cloud.mq.producer.api;

/**
 * 消息队列生产者。
 */
public interface IMessageQueueProducer<T> {

	void push(T message);

}
