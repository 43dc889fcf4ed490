/*
 * Creates 32-hex-digit primary keys whose first half grows with creation time.
 */
package com.melrorel.util;

import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 生成主键
 */
public class UUIDUtil {

    /** 上一个主键的时间序号: 毫秒左移16位, 同一毫秒内加1 */
    private static final AtomicLong LAST = new AtomicLong();

    /**
     * 32位十六进制主键: 前16位是创建时间和序号, 按字符串排序即按创建先后(列表按 _id 倒序为最新在前); 后16位随机
     */
    public static String getUUID() {
        // Within one millisecond T the first call gives T<<16 and the next T<<16+1. If the clock
        // goes back, last+1 still keeps each key above the previous one.
        long next = LAST.updateAndGet(last -> Math.max(System.currentTimeMillis() << 16, last + 1));
        return String.format("%016x%016x", next, ThreadLocalRandom.current().nextLong());
    }
}
