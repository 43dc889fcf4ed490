/*
 * Lets static code get the CommonConfig bean by keeping the ApplicationContext that Spring passes
 * to this component when it creates it.
 */
package com.melrorel.util;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;

import com.melrorel.config.CommonConfig;

/**
 * 静态方法中获取 Spring 容器中的 bean
 */
@Component
public class BeanHelperUtil implements ApplicationContextAware {

    private static ApplicationContext applicationContext;

    @Override
    public void setApplicationContext(ApplicationContext context) throws BeansException {
        // The static field is only set once Spring has created this component; getCommonConfig
        // called before then finds a null context.
        applicationContext = context;
    }

    public static CommonConfig getCommonConfig() {
        // The bean is looked up from the context on every call rather than cached.
        return applicationContext.getBean(CommonConfig.class);
    }
}
