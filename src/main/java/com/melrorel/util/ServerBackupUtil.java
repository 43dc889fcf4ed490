/*
 * Keeps a concurrent set of the ids of service interfaces that the backup server watches, which
 * the local interface check consults; the set is emptied daily.
 */
package com.melrorel.util;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 由 wgcloud-server-backup 监测的服务接口id. 这些接口不再由本节点的服务接口检测任务检测; 每天清空一次.
 */
public class ServerBackupUtil {

    private static final Set<String> HEATH_MONITOR_ID_SET = ConcurrentHashMap.newKeySet();

    /**
     * 接口是否由 server-backup 监测
     */
    public static boolean isExistHeathMonitorId(String id) {
        // The null check is needed because ConcurrentHashMap's key set throws on contains(null).
        return id != null && HEATH_MONITOR_ID_SET.contains(id);
    }

    /**
     * 清空缓存的id
     */
    public static void clearCacheIdList() {
        HEATH_MONITOR_ID_SET.clear();
    }
}
