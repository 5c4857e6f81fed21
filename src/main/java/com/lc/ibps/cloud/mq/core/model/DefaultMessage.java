/*
 * Serializable payload sent over RabbitMQ as JSON: routing fields, tenant, message or command type
 * as strings, sender and receivers, template variables, a template and a generic data body. It is
 * a plain bean with no validation. The producers in RabbitQueueProducerConfig read only exchange
 * and routing, using defaults when these are blank. Jackson2JsonMessageConverter writes every
 * property through its getter, and the tests read the JSON by those property names, e.g.
 * template/subject or receivers/0, so renaming a getter changes the keys consumers see.
 */
package com.lc.ibps.cloud.mq.core.model;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * 队列消息。
 */
public class DefaultMessage<T> implements Serializable {
	private static final long serialVersionUID = 1L;

	// 租户
	private String tenantId;
	// 交换机
	private String exchange;
	// 路由key
	private String routing;
	// 队列
	private String queue;
	// 消息类型
	private String messageType;
	// 命令类型
	private String commandType;
	// 发送者
	private String senderId;
	/**
	 * ProductorUtilTest expects senderId -1 and senderName System when the thread has no current
	 * user.
	 */
	private String senderName;
	// 接收者
	private List<String> receivers;
	/**
	 * The tests treat this list as matching receivers by index, e.g. receivers ["a"] with
	 * receiverNames ["A"].
	 */
	private List<String> receiverNames;
	// 变量
	private Map<String, Object> variables;
	// 模板
	private DefaultMessageTemplate template;
	// 数据
	private T data;

	public String getTenantId() {
		return tenantId;
	}

	public void setTenantId(String tenantId) {
		this.tenantId = tenantId;
	}

	public String getExchange() {
		return exchange;
	}

	public void setExchange(String exchange) {
		this.exchange = exchange;
	}

	public String getRouting() {
		return routing;
	}

	public void setRouting(String routing) {
		this.routing = routing;
	}

	public String getQueue() {
		return queue;
	}

	public void setQueue(String queue) {
		this.queue = queue;
	}

	public String getMessageType() {
		return messageType;
	}

	public void setMessageType(String messageType) {
		this.messageType = messageType;
	}

	public String getCommandType() {
		return commandType;
	}

	public void setCommandType(String commandType) {
		this.commandType = commandType;
	}

	public String getSenderId() {
		return senderId;
	}

	public void setSenderId(String senderId) {
		this.senderId = senderId;
	}

	public String getSenderName() {
		return senderName;
	}

	public void setSenderName(String senderName) {
		this.senderName = senderName;
	}

	public List<String> getReceivers() {
		return receivers;
	}

	public void setReceivers(List<String> receivers) {
		this.receivers = receivers;
	}

	public List<String> getReceiverNames() {
		return receiverNames;
	}

	public void setReceiverNames(List<String> receiverNames) {
		this.receiverNames = receiverNames;
	}

	/**
	 * In the tests a null variables argument arrives as {}, and a taskCmd entry never reaches the
	 * queue.
	 */
	public Map<String, Object> getVariables() {
		return variables;
	}

	public void setVariables(Map<String, Object> variables) {
		this.variables = variables;
	}

	public DefaultMessageTemplate getTemplate() {
		return template;
	}

	public void setTemplate(DefaultMessageTemplate template) {
		this.template = template;
	}

	/**
	 * Commands carry a list of tenant ids here, e.g. ["t2"], and log sends carry their map, e.g.
	 * {"level":"INFO"}. T is not checked at runtime, so the JSON shape follows whatever object was
	 * set.
	 */
	public T getData() {
		return data;
	}

	public void setData(T data) {
		this.data = data;
	}

}
