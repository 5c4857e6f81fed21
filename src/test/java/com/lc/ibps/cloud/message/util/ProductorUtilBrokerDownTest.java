/*
 * Pins down which inputs make each productor utility skip sending, and how the per-utility
 * ignore-exception switch changes a failed send. After setIgnoreException a failing send no longer
 * throws, and after removeIgnoreException it throws AmqpConnectException again.
 */
package com.lc.ibps.cloud.message.util;

import static org.assertj.core.api.Assertions.assertThatCode;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.amqp.AmqpConnectException;
import org.springframework.boot.test.context.SpringBootTest;

/**
 * The broker can't be reached here: a utility that tries to send throws, so one that doesn't throw sent nothing.
 */
@SpringBootTest(properties = "spring.rabbitmq.port=1")
class ProductorUtilBrokerDownTest {

	/**
	 * A mutable one-element list of tenant ids shared by both tests; its non-empty content is what
	 * makes the command and logstash sends really attempt delivery.
	 */
	private static final ArrayList<String> DATA = new ArrayList<>(List.of("t1"));

	@Test
	void checksSendNothing() {
		assertThatCode(() -> {
			// Each call leaves one required input blank or empty, in order: message type,
			// receivers, content, template key, type list, command type, command data, log data.
			MessageQueueProductorUtil.send(" ", List.of("a"), null, "s", "c", null);
			MessageQueueProductorUtil.send("mail", new ArrayList<>(), null, "s", "c", null);
			MessageQueueProductorUtil.send("mail", List.of("a"), null, "s", " ", null);
			MessageQueueProductorUtil.sendByTemplate("mail", List.of("a"), null, " ", null);
			MessageQueueProductorUtil.send(new ArrayList<>(), List.of("a"), null, "s", "c", null);
			CommandQueueProductorUtil.send(" ", DATA, null);
			CommandQueueProductorUtil.send("tenantschema", new ArrayList<>(), null);
			LogstashQueueProductorUtil.send("log", new HashMap<>(), null);
		}).doesNotThrowAnyException();
	}

	@Test
	void ignoreExceptionLogsInsteadOfThrowing() {
		// One sender per utility, each with valid input, so only the connection can fail.
		List<Runnable> sends = List.of(() -> MessageQueueProductorUtil.send("mail", List.of("a"), null, "s", "c", null),
				() -> CommandQueueProductorUtil.send("tenantschema", DATA, null), () -> LogstashQueueProductorUtil.send("log", DATA, null));
		for (Runnable send : sends) {
			assertThatThrownBy(send::run).isInstanceOf(AmqpConnectException.class);
		}

		// The switch is set separately on each utility, so all three calls are needed for the
		// second loop to pass.
		MessageQueueProductorUtil.setIgnoreException();
		CommandQueueProductorUtil.setIgnoreException();
		LogstashQueueProductorUtil.setIgnoreException();
		for (Runnable send : sends) {
			assertThatCode(send::run).doesNotThrowAnyException();
		}

		// The third loop shows these calls restore throwing, and they also reset the switches
		// before the test ends.
		MessageQueueProductorUtil.removeIgnoreException();
		CommandQueueProductorUtil.removeIgnoreException();
		LogstashQueueProductorUtil.removeIgnoreException();
		for (Runnable send : sends) {
			assertThatThrownBy(send::run).isInstanceOf(AmqpConnectException.class);
		}
	}

}
