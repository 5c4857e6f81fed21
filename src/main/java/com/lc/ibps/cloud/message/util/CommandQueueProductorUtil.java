/*
 * Sends command messages to the command queue producer found in the Spring context. The
 * four-argument send checks the com.lc.mq.enabled switch and its inputs, wraps the data and
 * variables in a message for the current tenant on the command fanout exchange, and passes it to
 * the message-level send, which looks up the producer on each call and pushes. A thread-local
 * flag, set and cleared by the caller, decides whether a push failure is only logged or rethrown.
 */
package com.lc.ibps.cloud.message.util;

import com.alibaba.ttl.TransmittableThreadLocal;
import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.saas.context.TenantContext;
import com.lc.ibps.cloud.mq.core.constants.CommandType;
import com.lc.ibps.cloud.mq.core.model.DefaultMessage;
import com.lc.ibps.cloud.mq.producer.api.ICommandQueueProducer;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CommandQueueProductorUtil {

    private static Logger LOGGER = LoggerFactory.getLogger(CommandQueueProductorUtil.class);

    /**
     * A TransmittableThreadLocal, so the flag also reaches tasks run through TTL-wrapped thread
     * pools; a caller that sets it should clear it with removeIgnoreException, or it stays set for
     * later work on the same thread.
     */
    private static ThreadLocal<Boolean> ignoreException = new TransmittableThreadLocal<>();

    public static void setIgnoreException() {
        ignoreException.set(true);
    }

    public static void removeIgnoreException() {
        ignoreException.remove();
    }

    private static boolean isIgnoreException() {
        // An unset flag reads as false, so push exceptions are rethrown by default.
        return Optional.ofNullable(ignoreException.get()).orElse(false);
    }

    public static <D extends Serializable> Void send(final String commandType, final D data, Map<String, Object> vars) {
        return send(commandType, null, data, vars);
    }

    public static <D extends Serializable> Void send(final String commandType, final String routingKey, final D data, Map<String, Object> vars) {
        // Every exit returns null; the Void result carries no information, and dropped messages
        // are visible only in the log.
        if (!isEnabled()) {
            return null;
        }

        if (StringUtil.isBlank(commandType)) {
            LOGGER.warn("Command type is null.");
            return null;
        }

        if (BeanUtils.isEmpty(data)) {
            LOGGER.warn("Data is null.");
            return null;
        }

        // 转换vars
        if (BeanUtils.isEmpty(vars)) {
            vars = new HashMap<>();
        }

        DefaultMessage<D> message = new DefaultMessage<>();
        message.setTenantId(TenantContext.getCurrentTenantId());// saas多租户
        // 消息与队列解耦，通过exchange和routingKey定义消息模式
        message.setExchange("ibps.exchange.command.fanout");
        // 路由key
        message.setRouting(StringUtil.isBlank(routingKey) ? "ibps.routing.key.command.fanout" : routingKey);

        // 命令类型
        message.setCommandType(CommandType.get(commandType).name());
        // 数据
        message.setData(data);
        // 变量
        message.setVariables(vars);

        return send(message);
    }

    public static <D extends Serializable> Void send(final DefaultMessage<D> message) {
        if (!isEnabled()) {
            return null;
        }

        if (null == message) {
            LOGGER.warn("Message object is null.");
            return null;
        }

        // Looked up on every call; without a producer bean the message is logged and dropped.
        ICommandQueueProducer<DefaultMessage<?>> commandQueueProducer = AppUtil.getBean(ICommandQueueProducer.class);
        if (null == commandQueueProducer) {
            LOGGER.warn("No instane of com.lc.ibps.cloud.mq.producer.api.ICommandQueueProducer<DefaultMessage>.");
            return null;
        }
        try {
            commandQueueProducer.push(message);
        } catch (Exception e) {
            if (isIgnoreException()) {
                LOGGER.warn("{}", e.getMessage(), e);
            } else {
                // The method declares no checked exception, so only unchecked exceptions can reach
                // this rethrow.
                throw e;
            }
        }
        return null;
    }

    private static boolean isEnabled() {
        // A missing property counts as enabled; setting it to false makes every send return null
        // without logging.
        return AppUtil.getProperty("com.lc.mq.enabled", Boolean.class, true);
    }

}
