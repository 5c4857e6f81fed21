/*
 * Spring Boot entry point scanning every package under com.lc.ibps, which brings in components
 * from sibling packages such as AppUtil and RabbitQueueProducerConfig.
 */
package com.lc.ibps.cloud.message;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.transaction.annotation.EnableTransactionManagement;

/**
 * 消息中心服务：通过RabbitMQ发送消息、命令和日志。
 * <p>
 * 开启事务管理，使TransactionalMessageListener在事务提交后才发送消息。
 */
@SpringBootApplication(scanBasePackages = "com.lc.ibps")
@EnableTransactionManagement
public class MessageApplication {

	public static void main(String[] args) {
		SpringApplication.run(MessageApplication.class, args);
	}

}
