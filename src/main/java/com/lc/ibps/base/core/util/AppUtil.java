/*
 * Stores the Spring ApplicationContext in a static field when Spring calls setApplicationContext,
 * so static code can fetch beans, read typed properties and publish events. Every static method
 * dereferences that field, so calling one before this component is initialised throws a
 * NullPointerException.
 */
package com.lc.ibps.base.core.util;

import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.context.ApplicationEvent;
import org.springframework.stereotype.Component;

/**
 * 保存应用上下文，供静态工具类取bean、配置和发布事件。
 */
@Component
public class AppUtil implements ApplicationContextAware {

	private static ApplicationContext context;

	@Override
	public void setApplicationContext(ApplicationContext applicationContext) {
		context = applicationContext;
	}

	/**
	 * 按类型取bean，没有时返回null。
	 */
	public static <T> T getBean(Class<T> cls) {
		return context.getBeanProvider(cls).getIfAvailable();
	}

	public static <T> T getProperty(String key, Class<T> type, T defaultValue) {
		// The default is returned when the key is absent; e.g. getProperty("com.lc.mq.enabled",
		// Boolean.class, true) gives true unless the property is set.
		return context.getEnvironment().getProperty(key, type, defaultValue);
	}

	public static void publishEvent(ApplicationEvent event) {
		context.publishEvent(event);
	}

}
