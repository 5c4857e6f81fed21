/*
 * With com.lc.mq.enabled=false the utilities send nothing, even for inputs that
 * ProductorUtilBrokerDownTest shows would otherwise try to reach the unreachable broker and throw.
 */
package com.lc.ibps.cloud.message.util;

import static org.assertj.core.api.Assertions.assertThatCode;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.boot.test.context.SpringBootTest;

/**
 * The broker can't be reached here: a utility that tried to send would throw.
 */
@SpringBootTest(properties = { "spring.rabbitmq.port=1", "com.lc.mq.enabled=false" })
class ProductorUtilDisabledTest {

	@Test
	void disabledUtilitiesSendNothing() {
		assertThatCode(() -> {
			MessageQueueProductorUtil.send("mail", List.of("a"), null, "s", "c", null);
			// The long overload, with explicit sender -1/System and a final true that
			// ProductorUtilTest shows sends immediately, is suppressed too.
			MessageQueueProductorUtil.send("-1", "System", "mail", List.of("a"), null, "s", "c", null, null, null, true);
			CommandQueueProductorUtil.send("tenantschema", new ArrayList<>(List.of("t1")), null);
			LogstashQueueProductorUtil.send("log", new ArrayList<>(List.of("t1")), null);
		}).doesNotThrowAnyException();
	}

}
