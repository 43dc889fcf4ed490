/*
 * Starts the web server side as a Spring Boot application, with scheduling on and MyBatis mappers
 * picked up from com.melrorel.mapper. The component scan covers com.melrorel and its subpackages
 * but leaves out the agent classes and anything assignable to them. The CommonConfig named in that
 * filter is com.melrorel.CommonConfig, because it is used unqualified from this package;
 * com.melrorel.config.CommonConfig is still scanned.
 */
package com.melrorel;

import com.melrorel.service.NettySyslogService;
import com.melrorel.service.SyslogMessageParser;
import com.melrorel.service.TaskService;

import org.mybatis.spring.annotation.MapperScan;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.FilterType;
import org.springframework.scheduling.annotation.EnableScheduling;

/**
 * Start class of the server (web application). The syslog agent's classes are left out; they
 * start from {@link SyslogAgentApplication}.
 */
@SpringBootApplication
@EnableScheduling
@MapperScan("com.melrorel.mapper")
@ComponentScan(excludeFilters = @ComponentScan.Filter(type = FilterType.ASSIGNABLE_TYPE, classes = {
        CommonConfig.class, ScheduledTask.class, NettySyslogService.class, TaskService.class,
        SyslogMessageParser.class, SyslogAgentApplication.class }))
public class ServerApplication {

    public static void main(String[] args) {
        SpringApplication.run(ServerApplication.class, args);
    }
}
