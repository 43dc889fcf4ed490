/*
 * Shares one bounded thread pool among the asynchronous jobs.
 */
package com.melrorel.util;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 共用线程池, 用于告警发送、检测和上报等异步任务。队列满时拒绝提交(抛出异常)。
 */
public class ThreadPoolUtil {

    /**
     * Threads beyond the 10 core threads are only added once the 10000-slot queue is full, up to
     * 50; idle extra threads end after 60 seconds.
     */
    public static final ThreadPoolExecutor executor = new ThreadPoolExecutor(10, 50, 60L, TimeUnit.SECONDS,
            new LinkedBlockingQueue<>(10000));
}
