package com.melrorel.util.staticvar;

import com.melrorel.dto.EquipmentExtDynDto;
import com.melrorel.entity.AccountInfo;
import com.melrorel.entity.HostInfo;
import com.melrorel.entity.MailSet;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.boot.system.ApplicationHome;

/**
 * Static keys and in-memory caches of the server.
 */
public class StaticKeys {

    /** 默认每页条数, base.pageSize 覆盖 */
    public static Integer PAGE_SIZE = 20;

    /** 授权状态, "1" 为已授权, 其余为个人版 */
    public static String LICENSE_STATE = "0";

    /** 授权数量(网络设备), 个人版为10 */
    public static int LICENSE_NUM = 10;

    /** 节点数量未超出授权时为 true, 为 false 时停止接收上报数据 */
    public static boolean START_SAVE_DATA = true;

    /** 应用的 server.servlet.context-path */
    public static String SERVER_SERVLET_CONTEXT_PATH = "";

    /** 程序所在目录, 上传文件和配置文件放在其下 */
    public static String JAR_PATH = initJarPath();

    /** 告警邮件设置, 为 null 时不发邮件 */
    public static MailSet mailSet = null;

    /** 监控的主机列表 */
    public static List<HostInfo> HOST_INFO_LIST = new ArrayList<>();

    /** 账号 -> 账号信息 */
    public static Map<String, AccountInfo> ACCOUNT_INFO_MAP = new NullKeyMap<>();

    /** syslog设备 hostname -> 备注 */
    public static Map<String, String> SYSLOG_IP_MAP = new NullKeyMap<>();

    /** 资产字段名称, 如 equipmentName -> 资产名称 */
    public static Map<String, String> EQUIPMENT_COLNAMES_MAP = new ConcurrentHashMap<>();

    /** 自定义资产扩展字段 */
    public static List<EquipmentExtDynDto> EQUIPMENT_EXT_DTO_LIST = new ArrayList<>();

    /** 登录锁定/错误次数, 每天清空 */
    public static Map<String, String> LOGIN_BLOCK_MAP = new ConcurrentHashMap<>();
    public static Map<String, Integer> LOGIN_ERROR_MAP = new ConcurrentHashMap<>();

    /** 守护进程错误, 每天清空 */
    public static Map<String, String> DAEMON_ERROR_MAP = new ConcurrentHashMap<>();

    /** 数据源/接口的错误信息, id -> 信息, 每天清空 */
    public static Map<String, String> MESSAGE_ERROR_MAP = new ConcurrentHashMap<>();

    /** 上次累计后收到的日志字节数和上报次数 */
    public static Long LOG_SIZE_CACHE = 0L;
    public static Integer LOG_GATHER_COUNT_CACHE = 0;

    /**
     * Folder of the running jar; when not started from a jar, the working directory.
     */
    private static String initJarPath() {
        File source = new ApplicationHome(StaticKeys.class).getSource();
        if (source != null && source.isFile()) {
            return source.getParentFile().getAbsolutePath();
        }
        return System.getProperty("user.dir");
    }

    /** A ConcurrentHashMap whose get answers null for a null key, as the callers of the two maps above expect. */
    public static class NullKeyMap<K, V> extends ConcurrentHashMap<K, V> {
        @Override
        public V get(Object key) {
            return null == key ? null : super.get(key);
        }
    }
}
