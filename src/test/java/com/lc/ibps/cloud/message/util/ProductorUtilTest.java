/*
 * Exercises the three productor utilities against a live broker and reads each published message
 * as raw JSON. It pins down which fields the utilities fill in: tenant from TenantContext, sender
 * from ContextUtil with -1/System when no user is set, default exchange, routing and queue names,
 * content type from the explicit argument or the message type, and removal of a taskCmd variable.
 * It also pins the transaction rule: a message sent inside a Rabbit transaction is held until
 * commit and dropped on rollback, unless the overload's final true flag sends it at once.
 */
package com.lc.ibps.cloud.message.util;

import static org.assertj.core.api.Assertions.assertThat;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.lc.ibps.base.saas.context.TenantContext;
import com.lc.ibps.base.web.context.ContextUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.amqp.core.AmqpAdmin;
import org.springframework.amqp.core.BindingBuilder;
import org.springframework.amqp.core.FanoutExchange;
import org.springframework.amqp.core.Message;
import org.springframework.amqp.core.Queue;
import org.springframework.amqp.rabbit.connection.ConnectionFactory;
import org.springframework.amqp.rabbit.core.RabbitTemplate;
import org.springframework.amqp.rabbit.transaction.RabbitTransactionManager;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.transaction.support.TransactionTemplate;

@SpringBootTest
class ProductorUtilTest {

	@Autowired
	private AmqpAdmin amqpAdmin;
	@Autowired
	private RabbitTemplate rabbitTemplate;
	@Autowired
	private ConnectionFactory connectionFactory;

	@BeforeEach
	void purge() {
		// Both shared queues are purged and the thread context is reset before each test, since
		// each test reads the first message on a queue and the sender defaults depend on having no
		// current user.
		amqpAdmin.purgeQueue("ibps.queue.message", false);
		amqpAdmin.purgeQueue("ibps.queue.logstash.fanout", false);
		TenantContext.setCurrentTenantId("t1");
		// This leaves a user array whose id and name are null, which the utilities treat as no
		// user, as the second message of the first test shows.
		ContextUtil.setCurrentUser(null, null);
	}

	private JsonNode receive(String queue, long timeout) throws Exception {
		Message message = rabbitTemplate.receive(queue, timeout);
		// Returns null on timeout instead of failing, so tests can assert that nothing arrived.
		return null == message ? null : new ObjectMapper().readTree(message.getBody());
	}

	@Test
	void messageSendTakesTheSenderFromTheContextAndSendsEachType() throws Exception {
		ContextUtil.setCurrentUser("u1", "Alice");
		// With html as the content type argument, the template contentType becomes HTML; the next
		// statement clears the user so later sends fall back to sender -1/System.
		MessageQueueProductorUtil.send("mail", List.of("a"), List.of("A"), "subject", "<p>hello</p>", "html");
		ContextUtil.setCurrentUser(null, null);
		// A type list sends one message per type in list order: MAIL, then sms. MAIL arrives as
		// lowercase mail, and the null content type gives PLAIN even for mail, unlike
		// sendByTemplate.
		MessageQueueProductorUtil.send(List.of("MAIL", "sms"), List.of("a"), List.of("A"), "subject", "hello", null);

		JsonNode message = receive("ibps.queue.message", 5000);
		assertThat(message.get("exchange").asText()).isEqualTo("ibps.exchange.message");
		assertThat(message.get("routing").asText()).isEqualTo("ibps.routing.key.message");
		assertThat(message.get("queue").asText()).isEqualTo("ibps.queue.message");
		assertThat(message.get("tenantId").asText()).isEqualTo("t1");
		// The utility writes the value form mail, whereas the provider endpoint in
		// MessageProviderTest writes the enum name MAIL.
		assertThat(message.get("messageType").asText()).isEqualTo("mail");
		assertThat(message.get("senderId").asText() + message.get("senderName").asText()).isEqualTo("u1Alice");
		assertThat(message.get("receivers").toString() + message.get("receiverNames")).isEqualTo("[\"a\"][\"A\"]");
		// The unset template key and name are still written, as null.
		assertThat(message.get("template").toString())
				.isEqualTo("{\"key\":null,\"name\":null,\"subject\":\"subject\",\"content\":\"<p>hello</p>\",\"contentType\":\"HTML\"}");

		message = receive("ibps.queue.message", 5000);
		assertThat(message.get("senderId").asText() + message.get("senderName").asText()).isEqualTo("-1System");
		assertThat(message.get("messageType").asText() + message.at("/template/contentType").asText()).isEqualTo("mailPLAIN");
		assertThat(receive("ibps.queue.message", 5000).get("messageType").asText()).isEqualTo("sms");
	}

	@Test
	void messageWaitsForTheCommitUnlessRightNow() throws Exception {
		// Runs the sends inside a real Rabbit transaction, so the utility defers ordinary sends
		// until commit.
		TransactionTemplate transaction = new TransactionTemplate(new RabbitTransactionManager(connectionFactory));
		// Must be mutable: the immediate send removes taskCmd from this map in place, as the final
		// assertion checks.
		Map<String, Object> vars = new HashMap<>(Map.of("taskCmd", "cmd", "name", "A"));

		transaction.executeWithoutResult(status -> {
			MessageQueueProductorUtil.send("mail", List.of("a"), null, "s", "after commit", "plain");
			// The trailing true sends at once despite the open transaction, here with explicit
			// sender -1/System.
			MessageQueueProductorUtil.send("-1", "System", "sms", List.of("a"), null, "s", "right now", "plain", null, vars, true);
			// The callback cannot throw checked exceptions, so receive's exception is wrapped in
			// IllegalStateException.
			try {
				assertThat(receive("ibps.queue.message", 5000).at("/template/content").asText()).isEqualTo("right now");
				// Inside the transaction the deferred message must not arrive; one second is
				// allowed before concluding nothing came.
				assertThat(receive("ibps.queue.message", 1000)).isNull();
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		// Once executeWithoutResult commits, the held message is delivered, and its null variables
		// arrive as {}.
		JsonNode message = receive("ibps.queue.message", 5000);
		assertThat(message.at("/template/content").asText()).isEqualTo("after commit");
		assertThat(message.get("variables").toString()).isEqualTo("{}");

		transaction.executeWithoutResult(status -> {
			MessageQueueProductorUtil.send("mail", List.of("a"), null, "s", "rolled back", "plain");
			// Rolling back discards the held message instead of sending it, so nothing arrives
			// within a second.
			status.setRollbackOnly();
		});
		assertThat(receive("ibps.queue.message", 1000)).isNull();
		// Only name remains because the immediate send removed taskCmd from the caller's map
		// itself.
		assertThat(vars).containsOnlyKeys("name");
	}

	@Test
	void sendByTemplateTakesTheContentTypeFromTheMessageType() throws Exception {
		// For mail the template content type becomes HTML, and taskCmd is removed from the
		// variables while name remains.
		MessageQueueProductorUtil.sendByTemplate("mail", List.of("a"), null, "bpmCarbonCopy", new HashMap<>(Map.of("taskCmd", "cmd", "name", "A")));
		// For sms the content type is PLAIN; null variables are accepted.
		MessageQueueProductorUtil.sendByTemplate("sms", List.of("a"), null, "bpmCarbonCopy", null);

		JsonNode message = receive("ibps.queue.message", 5000);
		assertThat(message.get("variables").toString()).isEqualTo("{\"name\":\"A\"}");
		assertThat(message.get("template").toString())
				.isEqualTo("{\"key\":\"bpmCarbonCopy\",\"name\":null,\"subject\":null,\"content\":null,\"contentType\":\"HTML\"}");
		assertThat(receive("ibps.queue.message", 5000).at("/template/contentType").asText()).isEqualTo("PLAIN");
	}

	@Test
	void commandGoesToTheCommandFanoutExchange() throws Exception {
		// exclusive, not auto-delete: the queue outlives the consumer of the first receive
		Queue queue = new Queue(amqpAdmin.declareQueue(new Queue("", false, true, false)));
		amqpAdmin.declareBinding(BindingBuilder.bind(queue).to(new FanoutExchange("ibps.exchange.command.fanout")));

		// Lowercase tenantschema is accepted and published as TENANTSCHEMA; tenantId comes from
		// TenantContext (t1), separate from the tenant ids in data.
		CommandQueueProductorUtil.send("tenantschema", new ArrayList<>(List.of("t2")), new HashMap<>(Map.of("k", "v")));
		// This overload sets the routing key to my.key, and the message is still delivered because
		// fanout ignores keys; its null variables arrive as {}.
		CommandQueueProductorUtil.send("TENANTSCHEMA", "my.key", new ArrayList<>(List.of("t3")), null);

		JsonNode message = receive(queue.getName(), 5000);
		assertThat(message.get("exchange").asText() + " " + message.get("routing").asText())
				.isEqualTo("ibps.exchange.command.fanout ibps.routing.key.command.fanout");
		assertThat(message.get("commandType").asText() + message.get("tenantId").asText()).isEqualTo("TENANTSCHEMAt1");
		assertThat(message.get("data").toString() + message.get("variables")).isEqualTo("[\"t2\"]{\"k\":\"v\"}");
		message = receive(queue.getName(), 5000);
		assertThat(message.get("routing").asText() + message.get("data") + message.get("variables")).isEqualTo("my.key[\"t3\"]{}");
	}

	@Test
	void logstashGoesToTheLogstashQueue() throws Exception {
		// The string log becomes commandType, the map becomes data, and the absent variables
		// arrive as {} on ibps.queue.logstash.fanout.
		LogstashQueueProductorUtil.send("log", new HashMap<>(Map.of("level", "INFO")), null);

		JsonNode message = receive("ibps.queue.logstash.fanout", 5000);
		assertThat(message.get("commandType").asText()).isEqualTo("log");
		assertThat(message.get("data").toString() + message.get("variables")).isEqualTo("{\"level\":\"INFO\"}{}");
	}

}
