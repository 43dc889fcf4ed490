/*
 * Starts the syslog agent as a separate Spring context with no component scan, so it is built only
 * from the classes listed in @Import plus auto-configuration, and nothing else in com.melrorel is
 * picked up. Database, Mongo, MyBatis and PageHelper auto-configuration are all turned off. The
 * last two are named as strings, so this class does not need them on the compile classpath.
 */
package com.melrorel;

import com.melrorel.service.NettySyslogService;
import com.melrorel.service.SyslogMessageParser;
import com.melrorel.service.TaskService;
import com.melrorel.util.RestUtil;

import org.springframework.boot.SpringBootConfiguration;
import org.springframework.boot.WebApplicationType;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.autoconfigure.data.mongo.MongoDataAutoConfiguration;
import org.springframework.boot.autoconfigure.jdbc.DataSourceAutoConfiguration;
import org.springframework.boot.autoconfigure.mongo.MongoAutoConfiguration;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.context.annotation.Import;
import org.springframework.scheduling.annotation.EnableScheduling;

/**
 * Start class of the syslog agent: only the agent's classes, no DataSource and no Mongo. Its
 * settings are the "agent" profile (application-agent.yml).
 */
@SpringBootConfiguration
@EnableScheduling
@EnableAutoConfiguration(exclude = { DataSourceAutoConfiguration.class, MongoAutoConfiguration.class,
        MongoDataAutoConfiguration.class }, excludeName = {
                "org.mybatis.spring.boot.autoconfigure.MybatisAutoConfiguration",
                "com.github.pagehelper.autoconfigure.PageHelperAutoConfiguration" })
@Import({ CommonConfig.class, ScheduledTask.class, NettySyslogService.class, TaskService.class,
        SyslogMessageParser.class, RestUtil.class })
public class SyslogAgentApplication {

    public static void main(String[] args) {
        // The profile has to be set on the builder before run so that its settings are loaded.
        // WebApplicationType.NONE keeps Spring Boot from starting an embedded web server, even
        // when one is on the classpath.
        new SpringApplicationBuilder(SyslogAgentApplication.class).profiles("agent")
                .web(WebApplicationType.NONE).run(args);
    }
}
