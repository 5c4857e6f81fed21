/*
 * Single-method command sender; RabbitQueueProducerConfig supplies one as a lambda bean.
 */
package com.lc.ibps.cloud.mq.producer.api;

/**
 * 命令队列生产者。
 */
public interface ICommandQueueProducer<T> {

	void push(T message);

}
