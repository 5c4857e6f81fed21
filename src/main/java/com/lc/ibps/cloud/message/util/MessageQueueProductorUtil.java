package com.lc.ibps.cloud.message.util;

import com.alibaba.ttl.TransmittableThreadLocal;
import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.saas.context.TenantContext;
import com.lc.ibps.base.web.context.ContextUtil;
import com.lc.ibps.cloud.message.event.TransactionalMessageEvent;
import com.lc.ibps.cloud.mq.core.constants.ContentType;
import com.lc.ibps.cloud.mq.core.constants.MessageType;
import com.lc.ibps.cloud.mq.core.model.DefaultMessage;
import com.lc.ibps.cloud.mq.core.model.DefaultMessageTemplate;
import com.lc.ibps.cloud.mq.producer.api.IMessageQueueProducer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MessageQueueProductorUtil {

	private static Logger LOGGER = LoggerFactory.getLogger(MessageQueueProductorUtil.class);

    /**
     * Same per-thread ignore flag as the other producer utils. Pair setIgnoreException with
     * removeIgnoreException.
     */
    private static ThreadLocal<Boolean> ignoreException = new TransmittableThreadLocal<>();

    public static void setIgnoreException() {
        ignoreException.set(true);
    }

    public static void removeIgnoreException() {
        ignoreException.remove();
    }

    private static boolean isIgnoreException() {
        return Optional.ofNullable(ignoreException.get()).orElse(false);
    }

	/**
	 * 通过MQ发送消息，发送人取当前用户。
	 *
	 * @param msgTypes
	 *            消息类型列表
	 * @param receivers
	 *            接收人id列表
	 * @param receiverNames
	 *            接收人姓名列表
	 * @param subject
	 *            标题
	 * @param content
	 *            内容
	 * @param contentType
	 *            内容类型
	 */
	public static void send(List<String> msgTypes, List<String> receivers, List<String> receiverNames, String subject, String content, String contentType) {
		// The sender falls back to "-1" and "System" when no user is in context.
		send(getSender(), getSenderName(), msgTypes, receivers, receiverNames, subject, content, contentType);
	}

	/**
	 * 通过MQ发送消息，发送人取当前用户。
	 *
	 * @param msgType
	 *            消息类型
	 * @param receivers
	 *            接收人id列表
	 * @param receiverNames
	 *            接收人姓名列表
	 * @param subject
	 *            标题
	 * @param content
	 *            内容
	 * @param contentType
	 *            内容类型
	 */
	public static void send(String msgType, List<String> receivers, List<String> receiverNames, String subject, String content, String contentType) {
		send(getSender(), getSenderName(), msgType, receivers, receiverNames, subject, content, contentType, null, null);
	}

	/**
	 * 通过MQ按消息模板发送消息，发送人取当前用户。
	 *
	 * @param msgType
	 *            消息类型
	 * @param receivers
	 *            接收人id列表
	 * @param receiverNames
	 *            接收人姓名列表
	 * @param typeKey
	 *            消息模板key
	 * @param vars
	 *            模板替换变量
	 */
	public static void sendByTemplate(String msgType, List<String> receivers, List<String> receiverNames, String typeKey, Map<String, Object> vars) {
		sendByTemplate(getSender(), getSenderName(), msgType, receivers, receiverNames, typeKey, vars);
	}

	/**
	 * 通过MQ按每种消息类型发送消息。
	 *
	 * @param sender
	 *            发送人 id：无当前用户时为-1
	 * @param senderName
	 *            发送人姓名 ：无当前用户时为System
	 * @param msgTypes
	 *            消息类型列表
	 * @param receivers
	 *            接收人id列表
	 * @param receiverNames
	 *            接收人姓名列表
	 * @param subject
	 *            标题
	 * @param content
	 *            内容
	 * @param contentType
	 *            内容类型
	 */
	public static void send(String sender, String senderName, List<String> msgTypes, List<String> receivers, List<String> receiverNames, String subject, String content,
			String contentType) {
		if (BeanUtils.isEmpty(msgTypes)) {
			LOGGER.warn("Message type list is null.");
			return;
		}

		// One message is sent per type, and receivers, subject and content are shared across them.
		for (String msgType : msgTypes) {
			send(sender, senderName, msgType, receivers, receiverNames, subject, content, contentType, null, null);
		}
	}

	/**
	 * 通过MQ发送消息，在事务提交后发送。
	 *
	 * @param sender
	 *            发送人 id
	 * @param senderName
	 *            发送人姓名
	 * @param msgType
	 *            消息类型
	 * @param receivers
	 *            接收人id列表
	 * @param receiverNames
	 *            接收人姓名列表
	 * @param subject
	 *            标题
	 * @param content
	 *            内容
	 * @param contentType
	 *            内容类型
	 * @param typeKey
	 *            消息模板key
	 * @param vars
	 *            模板替换变量
	 */
	public static void send(String sender, String senderName, String msgType, List<String> receivers, List<String> receiverNames, String subject, String content,
			String contentType, String typeKey, Map<String, Object> vars) {
		// Deferred sending. The message is published as an event and pushed after the transaction
		// commits, or at once when none is active.
		send(sender, senderName, msgType, receivers, receiverNames, subject, content, contentType, typeKey, vars, false);
	}

	/**
	 * 通过MQ发送消息。
	 *
	 * @param sender
	 *            发送人 id
	 * @param senderName
	 *            发送人姓名
	 * @param msgType
	 *            消息类型
	 * @param receivers
	 *            接收人id列表
	 * @param receiverNames
	 *            接收人姓名列表
	 * @param subject
	 *            标题
	 * @param content
	 *            内容
	 * @param contentType
	 *            内容类型
	 * @param typeKey
	 *            消息模板key
	 * @param vars
	 *            模板替换变量
	 * @param isRightNow 立即发送，否则发布事件在事务提交后发送。
	 */
	public static void send(String sender, String senderName, String msgType, List<String> receivers, List<String> receiverNames, String subject, String content,
							String contentType, String typeKey, Map<String, Object> vars, boolean isRightNow) {
		// Checks run in order, and each failure drops the message with a warning rather than an
		// exception.
		if (!isEnabled()) {
			return;
		}

		if (StringUtil.isBlank(msgType)) {
			LOGGER.warn("Message type is null.");
			return;
		}

		if (BeanUtils.isEmpty(receivers)) {
			LOGGER.warn("Receiver list is null.");
			return;
		}

		// Either content or a template key is enough, which is why template sends may pass null
		// content.
		if (StringUtil.isBlank(content) && StringUtil.isBlank(typeKey)) {
			LOGGER.warn("Message content is null.");
			return;
		}

		// 转换vars
		if (BeanUtils.isEmpty(vars)) {
			vars = new HashMap<>();
		}

		DefaultMessage<?> message = new DefaultMessage<>();
		message.setTenantId(TenantContext.getCurrentTenantId());// saas多租户
		// 消息与队列解耦，通过exchange和routingKey定义消息模式
        message.setRouting("ibps.routing.key.message");
        message.setExchange("ibps.exchange.message");
        message.setQueue("ibps.queue.message");

		// 消息类型
		message.setMessageType(MessageType.get(msgType).value());
		// 发送者
		message.setSenderId(sender);
		message.setSenderName(senderName);
		// 接收者
		message.setReceivers(receivers);
		message.setReceiverNames(receiverNames);
		// 变量
		message.setVariables(vars);
		// This runs after setVariables. When the caller passed a non-empty map, taskCmd is removed
		// from the caller's own map.
		vars.remove("taskCmd");

		DefaultMessageTemplate template = new DefaultMessageTemplate();
		// contentType is resolved through ContentType.get. sendByTemplate supplies the name
		// derived from the message type.
		template.setContentType(ContentType.get(contentType));
		template.setKey(typeKey);
		template.setSubject(subject);
		template.setContent(content);

		message.setTemplate(template);

		// isRightNow pushes on this thread, so a later rollback cannot recall the message.
		if(isRightNow){
            MessageQueueProductorUtil.send(message);
        } else {
            MessageQueueProductorUtil.publishEvent(message);
        }
	}

	/**
	 * 按消息模板发送消息，内容类型由消息类型决定。
	 *
	 * @param sender
	 *            发送人 id
	 * @param senderName
	 *            发送人姓名
	 * @param msgType
	 *            消息类型
	 * @param receivers
	 *            接收人id列表
	 * @param receiverNames
	 *            接收人姓名列表
	 * @param typeKey
	 *            消息模板key
	 * @param vars
	 *            模板替换变量
	 */
	public static void sendByTemplate(String sender, String senderName, String msgType, List<String> receivers, List<String> receiverNames, String typeKey, Map<String, Object> vars) {
		if (StringUtil.isBlank(typeKey)) {
			LOGGER.warn("Message template key is null.");
			return;
		}

		// Subject and content stay null. The non-blank template key is what lets the message pass
		// the content check in send.
		send(sender, senderName, msgType, receivers, receiverNames, null, null, ContentType.getByMessageType(msgType).name(), typeKey, vars);
	}

	/**
	 * Delivery relies on TransactionalMessageListener. Inside a transaction the push happens only
	 * after commit, and not at all on rollback.
	 */
	public static void publishEvent(DefaultMessage<?> message) {
    	AppUtil.publishEvent(new TransactionalMessageEvent(message));
	}

	/**
	 * Immediate push with no field checks beyond null. Failures follow the per-thread ignore flag.
	 */
	public static void send(DefaultMessage<?> message) {
		if (!isEnabled()) {
			return;
		}

		if (null == message) {
			LOGGER.warn("Message object is null.");
			return;
		}

		// A missing producer bean drops the message with a warning.
		IMessageQueueProducer<DefaultMessage<?>> messageQueueProducer = AppUtil.getBean(IMessageQueueProducer.class);
		if (null == messageQueueProducer) {
			LOGGER.warn("No instane of com.lc.ibps.cloud.mq.producer.api.IMessageQueueProducer<DefaultMessage>.");
			return;
		}
		try {
			messageQueueProducer.push(message);
		} catch (Exception e) {
			if (isIgnoreException()) {
				LOGGER.warn("{}", e.getMessage(), e);
			} else {
				throw e;
			}
		}
	}

	/**
	 * "-1" marks a message sent with no logged-in user.
	 */
	private static String getSender() {
		if (StringUtil.isBlank(ContextUtil.getCurrentUserId())) {
			return "-1";
		}
		return ContextUtil.getCurrentUserId();
	}

	private static String getSenderName() {
		if (StringUtil.isBlank(ContextUtil.getCurrentUserFullName())) {
			return "System";
		}
		return ContextUtil.getCurrentUserFullName();
	}

    private static boolean isEnabled() {
        return AppUtil.getProperty("com.lc.mq.enabled", Boolean.class, true);
    }

}
