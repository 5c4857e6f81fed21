/*
 * Points the RabbitMQ client at port 1, where no broker listens, and checks that both provider
 * endpoints still answer HTTP 200 with a failed APIResult. The expected body matches
 * setExceptionResult with BAD_REQUEST's code and text: state 400, message 请求错误, and the connection
 * error text as cause.
 */
package com.lc.ibps.cloud.message.provider;

import static org.hamcrest.Matchers.containsString;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.web.servlet.MockMvc;

/**
 * Port 1 makes each send attempt fail with a refused connection.
 */
@SpringBootTest(properties = "spring.rabbitmq.port=1")
@AutoConfigureMockMvc
class MessageProviderBrokerDownTest {

	@Autowired
	private MockMvc mockMvc;

	@Test
	void bothEndpointsAnswerBadRequestWhenTheBrokerCannotBeReached() throws Exception {
		// msgType is supplied because MessageProviderTest shows /message/send answering HTTP 400
		// without it, while this test expects HTTP 200 with the failure in the body.
		for (String uri : new String[] { "/message/send?msgType=mail", "/message/command" }) {
			mockMvc.perform(post(uri)).andExpect(status().isOk()).andExpect(jsonPath("$.state").value(400))
					.andExpect(jsonPath("$.message").value("请求错误")).andExpect(jsonPath("$.cause", containsString("Connection refused")));
		}
	}

}
