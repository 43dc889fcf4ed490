package com.melrorel.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Static caches of the syslog agent.
 */
public class StaticKeys {

    /** 设备ip -> 待上报的日志内容 */
    public static Map<String, StringBuilder> MAP_DEVICE_LOG = new ConcurrentHashMap<>();

    /** 设备ip -> 待上报的日志行数 */
    public static Map<String, Integer> MAP_DEVICE_LOG_ROWS = new ConcurrentHashMap<>();
}
