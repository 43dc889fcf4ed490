package com.melrorel.util.msg;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 告警标记: 已发出异常告警的对象(数据源、服务接口), 恢复时发恢复通知并去掉标记, 避免每次检测都重复告警.
 * 每天清空一次, 仍然异常的对象第二天会再告警一次.
 */
public class WarnPools {

    /** 标记 -> 告警时间 */
    private static final Map<String, Long> MEM_WARN_MAP = new ConcurrentHashMap<>();

    /**
     * 加标记, 原来没有标记时返回 true
     */
    public static boolean putIfAbsent(String key) {
        return MEM_WARN_MAP.putIfAbsent(key, System.currentTimeMillis()) == null;
    }

    /**
     * 去掉标记, 原来有标记时返回 true
     */
    public static boolean remove(String key) {
        return MEM_WARN_MAP.remove(key) != null;
    }

    /**
     * 清空告警标记
     */
    public static void clearOldData() {
        MEM_WARN_MAP.clear();
    }
}
