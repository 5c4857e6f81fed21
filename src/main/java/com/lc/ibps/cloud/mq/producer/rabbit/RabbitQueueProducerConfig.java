/*
 * Declares the three producer beans as lambdas over the shared RabbitTemplate, and the broker
 * topology they publish into. Messages and commands take exchange and routing from the
 * DefaultMessage and fall back to fixed names when those are blank; log records must carry their
 * own. The Declarables bean lets the auto-configured RabbitAdmin create the exchanges, queues and
 * bindings. The MessageConverter bean makes the auto-configured RabbitTemplate write payloads as
 * JSON.
 */
package com.lc.ibps.cloud.mq.producer.rabbit;

import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.cloud.mq.core.model.DefaultMessage;
import com.lc.ibps.cloud.mq.producer.api.ICommandQueueProducer;
import com.lc.ibps.cloud.mq.producer.api.ILogstashQueueProducer;
import com.lc.ibps.cloud.mq.producer.api.IMessageQueueProducer;

import org.springframework.amqp.core.BindingBuilder;
import org.springframework.amqp.core.Declarables;
import org.springframework.amqp.core.DirectExchange;
import org.springframework.amqp.core.FanoutExchange;
import org.springframework.amqp.core.Queue;
import org.springframework.amqp.rabbit.core.RabbitTemplate;
import org.springframework.amqp.support.converter.Jackson2JsonMessageConverter;
import org.springframework.amqp.support.converter.MessageConverter;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * RabbitMQ的消息、命令和日志生产者，以及它们的交换机和队列。消息以JSON发送。
 */
@Configuration
public class RabbitQueueProducerConfig {

	/**
	 * 发往消息指定的exchange和routing，为空时发往消息交换机。
	 */
	@Bean
	public IMessageQueueProducer<DefaultMessage<?>> messageQueueProducer(RabbitTemplate rabbitTemplate) {
		// Each value falls back on its own, so a message with an exchange set but a blank routing
		// goes to that exchange with the message routing key. The default pair matches the direct
		// binding below, so such messages land in ibps.queue.message.
		return message -> rabbitTemplate.convertAndSend(orDefault(message.getExchange(), "ibps.exchange.message"),
				orDefault(message.getRouting(), "ibps.routing.key.message"), message);
	}

	/**
	 * 发往消息指定的exchange和routing，为空时发往命令广播交换机。
	 */
	@Bean
	public ICommandQueueProducer<DefaultMessage<?>> commandQueueProducer(RabbitTemplate rabbitTemplate) {
		// The command exchange is fanout, so the broker ignores the routing key and every bound
		// queue gets a copy; the tests still receive a command sent with routing "my.key".
		return message -> rabbitTemplate.convertAndSend(orDefault(message.getExchange(), "ibps.exchange.command.fanout"),
				orDefault(message.getRouting(), "ibps.routing.key.command.fanout"), message);
	}

	/**
	 * 发往日志记录中exchange和routing指定的位置。
	 */
	@Bean
	public ILogstashQueueProducer logstashQueueProducer(RabbitTemplate rabbitTemplate) {
		// No defaults here: the map's exchange and routing entries are cast to String, and the
		// whole map, including those entries, becomes the JSON body.
		return message -> rabbitTemplate.convertAndSend((String) message.get("exchange"), (String) message.get("routing"), message);
	}

	/**
	 * 消息交换机和队列，命令广播交换机（执行命令的服务各自绑定队列），日志广播交换机和队列。
	 */
	@Bean
	public Declarables queueDeclarables() {
		// Direct exchange: a message reaches ibps.queue.message only when its routing key equals
		// ibps.routing.key.message exactly.
		DirectExchange messageExchange = new DirectExchange("ibps.exchange.message");
		// new Queue(name) declares a durable, non-exclusive, non-auto-delete queue, so it persists
		// between consumers.
		Queue messageQueue = new Queue("ibps.queue.message");
		// Fanout exchange: the binding has no key, and every bound queue gets each record.
		FanoutExchange logstashExchange = new FanoutExchange("ibps.exchange.logstash.fanout");
		Queue logstashQueue = new Queue("ibps.queue.logstash.fanout");
		// The command fanout exchange gets no queue here; each consumer binds its own, as the
		// tests do, and the broker drops a command published while no queue is bound.
		return new Declarables(messageExchange, messageQueue, BindingBuilder.bind(messageQueue).to(messageExchange).with("ibps.routing.key.message"),
				new FanoutExchange("ibps.exchange.command.fanout"), logstashExchange, logstashQueue, BindingBuilder.bind(logstashQueue).to(logstashExchange));
	}

	@Bean
	public MessageConverter jsonMessageConverter() {
		// Writes the body as JSON plus a __TypeId__ header naming the payload class; the tests
		// parse the raw bytes with ObjectMapper.
		return new Jackson2JsonMessageConverter();
	}

	private static String orDefault(String value, String defaultValue) {
		// Blank means null, empty or whitespace, so an exchange of " " also falls back to the
		// default.
		return StringUtil.isBlank(value) ? defaultValue : value;
	}

}
