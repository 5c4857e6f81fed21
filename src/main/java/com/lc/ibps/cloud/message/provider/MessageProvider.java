/*
 * Exposes two signed POST endpoints for trying out the message queues by hand. The send endpoint
 * picks a channel from msgType, fills in a placeholder receiver and test content where none is
 * given, wraps the text in a plain-text template keyed bpmCarbonCopy, and pushes it straight onto
 * the injected message producer. The command endpoint pushes an empty command message, typed
 * TENANTSCHEMA unless another type is given, onto the command producer. Failures in either
 * endpoint become a bad-request result instead of being thrown.
 */
package com.lc.ibps.cloud.message.provider;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.framework.id.UniqueIdUtil;
import com.lc.ibps.base.framework.request.signature.annotation.Signature;
import com.lc.ibps.base.saas.context.TenantContext;
import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.cloud.mq.core.constants.CommandType;
import com.lc.ibps.cloud.mq.core.constants.ContentType;
import com.lc.ibps.cloud.mq.core.constants.MessageType;
import com.lc.ibps.cloud.mq.core.model.DefaultMessage;
import com.lc.ibps.cloud.mq.core.model.DefaultMessageTemplate;
import com.lc.ibps.cloud.mq.producer.api.ICommandQueueProducer;
import com.lc.ibps.cloud.mq.producer.api.IMessageQueueProducer;
import com.lc.ibps.cloud.provider.GenericProvider;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;
import io.swagger.annotations.Extension;
import io.swagger.annotations.ExtensionProperty;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@Api(tags = "消息中心-测试", value = "消息中心-测试")
@RestController
@RequestMapping("/message")
public class MessageProvider extends GenericProvider {

	/**
	 * Set by the optional setter below and left null when the context has no such producer; every
	 * send helper pushes through it.
	 */
	private IMessageQueueProducer<DefaultMessage<?>> messageQueueProducer;
	/**
	 * Optional in the same way; only the command endpoint pushes through it.
	 */
	private ICommandQueueProducer<DefaultMessage<?>> commandQueueProducer;

	@Autowired(required = false)
	public void setMessageQueueProducer(IMessageQueueProducer<DefaultMessage<?>> messageQueueProducer) {
		this.messageQueueProducer = messageQueueProducer;
	}

	@Autowired(required = false)
	public void setCommandQueueProducer(ICommandQueueProducer<DefaultMessage<?>> commandQueueProducer) {
		this.commandQueueProducer = commandQueueProducer;
	}

	@ApiOperation(value = "通过MQ发送", notes = "通过MQ发送", extensions = { @Extension(properties = { @ExtensionProperty(name = "submitCtrl", value = "Y") }) })
	@Signature
	@RequestMapping(value = "send", method = RequestMethod.POST)
	public APIResult<Void> send(@ApiParam(name = "msgType", value = "消息类型", required = true) @RequestParam(name = "msgType", required = true) String msgType,
			@ApiParam(name = "receivers", value = "接收人", required = false) @RequestParam(name = "receivers", required = false) List<String> receivers,
			@ApiParam(name = "receiverNames", value = "接收人姓名", required = false) @RequestParam(name = "receiverNames", required = false) List<String> receiverNames,
			@ApiParam(name = "content", value = "消息内容", required = false) @RequestParam(name = "content", required = false) String content) {
		APIResult<Void> result = new APIResult<Void>();

		try {
			// Matching ignores case, so "MAIL" and "mail" both reach sendEmail; a value matching
			// none of the five names pushes nothing and still ends with the success message.
			if ("inner".equalsIgnoreCase(msgType)) {
				sendInner(receivers, receiverNames, content);
			} else if ("mail".equalsIgnoreCase(msgType)) {
				sendEmail(receivers, content);
			} else if ("sms".equalsIgnoreCase(msgType)) {
				sendSms(receivers, content);
			} else if ("wechat".equalsIgnoreCase(msgType)) {
				sendWechat(receivers, content);
			}else if ("dingTalk".equalsIgnoreCase(msgType)) {
				sendDingTalk(receivers, content);
			}
			// Reached only when the chosen helper returned without throwing.
			result.setMessage("消息发送成功");
		} catch (Exception e) {
			// Any exception from building or pushing is caught here and put into the result with
			// the bad-request code and text instead of propagating to the caller.
			setExceptionResult(result, StateEnum.BAD_REQUEST.getCode(), StateEnum.BAD_REQUEST.getText(), e);
		}

		return result;
	}

	@ApiOperation(value = "通过MQ执行命令", notes = "通过MQ执行命令", extensions = { @Extension(properties = { @ExtensionProperty(name = "submitCtrl", value = "Y") }) })
	@Signature
	@RequestMapping(value = "command", method = RequestMethod.POST)
	public APIResult<Void> command(
			@ApiParam(name = "commandType", value = "消息类型:TENANTSCHEMA", required = false) @RequestParam(name = "commandType", required = false) String commandType) {
		APIResult<Void> result = new APIResult<Void>();
		try {
			// Pushed directly to the command producer, so unlike CommandQueueProductorUtil it sets
			// no exchange or routing key and skips the com.lc.mq.enabled check.
			DefaultMessage<ArrayList<?>> message = new DefaultMessage<>();
			message.setTenantId(TenantContext.getCurrentTenantId());

			// A missing or blank commandType falls back to TENANTSCHEMA; any other string is
			// stored as given.
			if (StringUtil.isBlank(commandType)) {
				commandType = CommandType.TENANTSCHEMA.name();
			}

			message.setCommandType(commandType);
			// The sender id is a freshly generated unique id on each call, not the current user.
			message.setSenderId(UniqueIdUtil.getId());
			// The payload is always an empty list and the variables an empty map, so the command
			// type alone carries the request.
			ArrayList<Map<String, Object>> data = Lists.newArrayList();
			message.setData(data);
			message.setVariables(Maps.newHashMap());
			commandQueueProducer.push(message);

			result.setMessage("命令执行成功");
		} catch (Exception e) {
			setExceptionResult(result, StateEnum.BAD_REQUEST.getCode(), StateEnum.BAD_REQUEST.getText(), e);
		}

		return result;
	}

	/**
	 * Builds an inner message from the fixed system sender and pushes it at once. When receivers
	 * is null or empty, both lists are replaced by the single receiver "1" named "管理员", discarding
	 * any names passed; when receivers is given, receiverNames is kept as passed, even if null.
	 */
	private void sendInner(List<String> receivers, List<String> receiverNames, String content) {

		DefaultMessage<?> message = new DefaultMessage<>();
		message.setMessageType(MessageType.INNER.name());

		// 发送者
		message.setSenderId("-1");
		message.setSenderName("系统用户");
		// 接收者
		if (BeanUtils.isEmpty(receivers)) {
			receivers = new ArrayList<>();
			receivers.add("1");
			receiverNames = new ArrayList<>();
			receiverNames.add("管理员");
		}
		message.setReceivers(receivers);
		message.setReceiverNames(receiverNames);

		DefaultMessageTemplate template = new DefaultMessageTemplate();

		// 内容类型 纯文本
		template.setContentType(ContentType.PLAIN);

		// All five helpers share this template key, name and plain-text type; only the message
		// type, subject and placeholder receiver differ between them.
		template.setKey("bpmCarbonCopy");

		template.setName("测试");
		// 标题
		template.setSubject("内部消息测试");

		// Blank content, null included, falls back to the fixed test text, so the pushed template
		// always has content.
		if (StringUtil.isBlank(content)) {
			content = "测试内容";
		}
		// 内容
		template.setContent(content);

		// Only message type, sender, receivers and template are set here; tenant id, exchange and
		// routing stay unset on this message.
		message.setTemplate(template);
		messageQueueProducer.push(message);
	}

	/**
	 * Same shape as sendInner but without sender or receiver names; a null or empty receiver list
	 * becomes one placeholder mail address.
	 */
	private void sendEmail(List<String> receivers, String content) {

		DefaultMessage<?> message = new DefaultMessage<>();
		message.setMessageType(MessageType.MAIL.name());

		// 接收者
		if (BeanUtils.isEmpty(receivers)) {
			receivers = new ArrayList<>();
			receivers.add("tester@mail.example");
		}
		message.setReceivers(receivers);

		DefaultMessageTemplate template = new DefaultMessageTemplate();

		// 内容类型 纯文本
		template.setContentType(ContentType.PLAIN);

		template.setKey("bpmCarbonCopy");

		template.setName("测试");
		// 标题
		template.setSubject("邮件测试");

		if (StringUtil.isBlank(content)) {
			content = "测试内容";
		}
		// 内容
		template.setContent(content);

		message.setTemplate(template);
		messageQueueProducer.push(message);
	}

	/**
	 * Same as sendEmail with the SMS type; a null or empty receiver list becomes one placeholder
	 * phone number.
	 */
	private void sendSms(List<String> receivers, String content) {
		DefaultMessage<?> message = new DefaultMessage<>();
		message.setMessageType(MessageType.SMS.name());

		// 接收者
		if (BeanUtils.isEmpty(receivers)) {
			receivers = new ArrayList<>();
			receivers.add("13000000000");
		}
		message.setReceivers(receivers);

		DefaultMessageTemplate template = new DefaultMessageTemplate();

		// 内容类型 纯文本
		template.setContentType(ContentType.PLAIN);

		template.setKey("bpmCarbonCopy");

		template.setName("测试");
		// 标题
		template.setSubject("短信消息测试");

		if (StringUtil.isBlank(content)) {
			content = "测试内容";
		}
		// 内容
		template.setContent(content);

		message.setTemplate(template);
		messageQueueProducer.push(message);
	}


	/**
	 * Same as sendEmail with the WECHAT type; a null or empty receiver list becomes one
	 * placeholder user id.
	 */
	private void sendWechat(List<String> receivers, String content) {
		DefaultMessage<?> message = new DefaultMessage<>();
		message.setMessageType(MessageType.WECHAT.name());

		// 接收者
		if (BeanUtils.isEmpty(receivers)) {
			receivers = new ArrayList<>();
			receivers.add("testuser");
		}
		message.setReceivers(receivers);

		DefaultMessageTemplate template = new DefaultMessageTemplate();

		// 内容类型 纯文本
		template.setContentType(ContentType.PLAIN);
		template.setKey("bpmCarbonCopy");

		template.setName("测试");
		// 标题
		template.setSubject("微信消息测试");

		if (StringUtil.isBlank(content)) {
			content = "测试内容";
		}
		// 内容
		template.setContent(content);

		message.setTemplate(template);
		messageQueueProducer.push(message);
	}

	/**
	 * Same as sendEmail with the DINGTALK type; a null or empty receiver list becomes one
	 * placeholder numeric id.
	 */
	private void sendDingTalk(List<String> receivers, String content) {
		DefaultMessage<?> message = new DefaultMessage<>();
		message.setMessageType(MessageType.DINGTALK.name());

		// 接收者
		if (BeanUtils.isEmpty(receivers)) {
			receivers = new ArrayList<>();
			receivers.add("10000000000000001");
		}
		message.setReceivers(receivers);

		DefaultMessageTemplate template = new DefaultMessageTemplate();

		// 内容类型 纯文本
		template.setContentType(ContentType.PLAIN);
		template.setKey("bpmCarbonCopy");

		template.setName("测试");
		// 标题
		template.setSubject("钉钉消息测试");

		if (StringUtil.isBlank(content)) {
			content = "测试内容";
		}
		// 内容
		template.setContent(content);

		message.setTemplate(template);
		messageQueueProducer.push(message);
	}

}
