/*
 * Drives the two provider endpoints through MockMvc against a live RabbitMQ broker and reads what
 * they published straight from the broker. The message endpoint is checked on ibps.queue.message,
 * including the per-type defaults filled in when only msgType is given. The command endpoint is
 * checked on a temporary queue bound to the command fanout exchange. Each test first purges the
 * message queue, so a message left by another test cannot be received in its place.
 */
package com.lc.ibps.cloud.message.provider;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.springframework.amqp.core.AmqpAdmin;
import org.springframework.amqp.core.BindingBuilder;
import org.springframework.amqp.core.FanoutExchange;
import org.springframework.amqp.core.Message;
import org.springframework.amqp.core.Queue;
import org.springframework.amqp.rabbit.core.RabbitTemplate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.web.servlet.MockMvc;

@SpringBootTest
@AutoConfigureMockMvc
class MessageProviderTest {

	@Autowired
	private MockMvc mockMvc;
	@Autowired
	private AmqpAdmin amqpAdmin;
	@Autowired
	private RabbitTemplate rabbitTemplate;

	@BeforeEach
	void purge() {
		// The false argument is noWait, so the call waits until the purge is done.
		amqpAdmin.purgeQueue("ibps.queue.message", false);
	}

	private JsonNode receive(String queue) throws Exception {
		// Waits up to 5000 ms and returns null on timeout, which the next assertion turns into a
		// clear failure instead of a NullPointerException on getBody.
		Message message = rabbitTemplate.receive(queue, 5000);
		assertThat(message).isNotNull();
		// The body is read as raw JSON, so assertions see the property and enum names Jackson
		// wrote rather than a deserialized DefaultMessage.
		return new ObjectMapper().readTree(message.getBody());
	}

	@Test
	void sendPutsTheMessageOnTheMessageQueue() throws Exception {
		// The two receivers arrive as one comma-separated parameter and must come out as a
		// two-element list; no subject is sent, so the mail default 邮件测试 is expected.
		mockMvc.perform(post("/message/send").param("msgType", "mail").param("receivers", "a@x.example,b@x.example").param("content", "hello"))
				.andExpect(jsonPath("$.state").value(200)).andExpect(jsonPath("$.message").value("消息发送成功"));

		JsonNode message = receive("ibps.queue.message");
		// The endpoint publishes the enum name MAIL, not the request value mail.
		assertThat(message.get("messageType").asText()).isEqualTo("MAIL");
		assertThat(message.get("receivers").toString()).isEqualTo("[\"a@x.example\",\"b@x.example\"]");
		assertThat(message.at("/template/subject").asText()).isEqualTo("邮件测试");
		assertThat(message.at("/template/content").asText()).isEqualTo("hello");

		// Without msgType the endpoint answers HTTP 400 itself rather than a 200 body with state
		// 400.
		mockMvc.perform(post("/message/send")).andExpect(status().isBadRequest());
	}

	/**
	 * Each row holds the request msgType, the expected enum name, and the default subject and
	 * first receiver for that type; the content default 测试内容 is the same for all.
	 */
	@ParameterizedTest
	@CsvSource({ "inner,INNER,内部消息测试,1", "mail,MAIL,邮件测试,tester@mail.example", "sms,SMS,短信消息测试,13000000000",
			"wechat,WECHAT,微信消息测试,testuser", "dingTalk,DINGTALK,钉钉消息测试,10000000000000001" })
	void sendFillsInTheDefaultsOfEachType(String msgType, String messageType, String subject, String receiver) throws Exception {
		// Only msgType is sent, so receivers, subject and content all come from the endpoint's
		// defaults.
		mockMvc.perform(post("/message/send").param("msgType", msgType)).andExpect(jsonPath("$.state").value(200));

		JsonNode message = receive("ibps.queue.message");
		assertThat(message.get("messageType").asText()).isEqualTo(messageType);
		// Only index 0 of receivers is checked.
		assertThat(message.at("/receivers/0").asText()).isEqualTo(receiver);
		assertThat(message.at("/template/subject").asText()).isEqualTo(subject);
		assertThat(message.at("/template/content").asText()).isEqualTo("测试内容");
	}

	@Test
	void commandPutsTheCommandOnTheFanoutExchange() throws Exception {
		// declareQueue() with no arguments creates a server-named, exclusive, auto-delete queue.
		// It is read only once, so auto-deletion after the first consumer leaves does no harm;
		// ProductorUtilTest needs two reads and declares its own.
		Queue queue = amqpAdmin.declareQueue();
		// The binding must exist before the POST, since the broker drops fanout messages when no
		// queue is bound.
		amqpAdmin.declareBinding(BindingBuilder.bind(queue).to(new FanoutExchange("ibps.exchange.command.fanout")));

		mockMvc.perform(post("/message/command")).andExpect(jsonPath("$.state").value(200)).andExpect(jsonPath("$.message").value("命令执行成功"));

		JsonNode message = receive(queue.getName());
		// With no request parameters the command is TENANTSCHEMA, with an empty data list and an
		// empty variables map.
		assertThat(message.get("commandType").asText()).isEqualTo("TENANTSCHEMA");
		assertThat(message.get("data").toString()).isEqualTo("[]");
		assertThat(message.get("variables").toString()).isEqualTo("{}");
	}

}
