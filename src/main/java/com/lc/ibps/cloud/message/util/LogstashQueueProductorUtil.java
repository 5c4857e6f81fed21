/*
 * Sends log records to the logstash queue producer in the Spring context. The four-argument send
 * checks the com.lc.mq.enabled switch and the data, then builds a plain map naming the logstash
 * fanout routing key, exchange and queue together with the command type, data and variables, and
 * hands it to the map-level send, which looks up the producer on each call and pushes. Push
 * failures are rethrown unless the calling thread has set the ignore flag.
 */
package com.lc.ibps.cloud.message.util;

import com.alibaba.ttl.TransmittableThreadLocal;
import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.cloud.mq.producer.api.ILogstashQueueProducer;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LogstashQueueProductorUtil {

    private static Logger LOGGER = LoggerFactory.getLogger(LogstashQueueProductorUtil.class);

    /**
     * Same thread-local flag as in the command sender, held separately, so setting it here does
     * not affect the other senders.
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

    public static <D extends Serializable> Void send(final String commandType, final D data, Map<String, Object> vars) {
        return send(commandType, null, data, vars);
    }

    public static <D extends Serializable> Void send(final String commandType, final String routingKey, final D data, Map<String, Object> vars) {
        // Unlike the command sender, the command type is not checked and goes into the map as
        // given, null included.
        if (!isEnabled()) {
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

        Map<String, Object> message = new HashMap<>();
        message.put("routing", "ibps.routing.key.logstash.fanout");
        message.put("exchange", "ibps.exchange.logstash.fanout");
        message.put("queue", "ibps.queue.logstash.fanout");
        // 命令类型
        message.put("commandType", commandType);
        // 数据
        message.put("data", data);
        // 变量
        message.put("variables", vars);

        return send(message);
    }

    public static Void send(final Map<String, Object> message) {
        if (!isEnabled()) {
            return null;
        }

        if (null == message) {
            LOGGER.warn("Message object is null.");
            return null;
        }

        // Looked up on every call; without a producer bean the map is logged and dropped.
        ILogstashQueueProducer logstashQueueProducer = AppUtil.getBean(ILogstashQueueProducer.class);
        if (null == logstashQueueProducer) {
            LOGGER.warn("No instane of com.lc.ibps.cloud.mq.producer.api.ILogstashQueueProducer<DefaultMessage<?>>.");
            return null;
        }
        try {
            logstashQueueProducer.push(message);
        } catch (Exception e) {
            // Only unchecked exceptions can arrive here, since the method declares none; they are
            // logged only when the flag is set for this thread.
            if (isIgnoreException()) {
                LOGGER.warn("{}", e.getMessage(), e);
            } else {
                throw e;
            }
        }
        return null;
    }

    private static boolean isEnabled() {
        return AppUtil.getProperty("com.lc.mq.enabled", Boolean.class, true);
    }

}
