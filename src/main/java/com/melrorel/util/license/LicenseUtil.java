/*
 * Fixes the program to the personal edition and enforces its limits. validateLicense never reads
 * the license file's content: either way it sets LICENSE_NUM to the free device count and returns
 * the unlicensed state. checkOutNumTask sets StaticKeys.START_SAVE_DATA from the host count, and
 * sendOutDateMail reads that flag, so it only reflects the latest check. outDateAlter and
 * maxLicense_10 show the limit on pages, and maxLicense_10 also caps the host list's paging.
 */
package com.melrorel.util.license;

import com.melrorel.entity.HostInfo;
import com.melrorel.util.msg.WarnOtherUtil;
import com.melrorel.util.staticvar.StaticKeys;

import java.io.File;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.ui.Model;

/**
 * 授权检查. 授权文件为程序目录下的 license.lic; 本程序没有附带授权验证公钥, 授权文件无法验证,
 * 因此没有授权文件或授权文件无法验证时都按个人版(未授权, LICENSE_STATE 为 "0")运行:
 * 最多监控 10 台主机(超出时停止接收上报数据)、10 个网络设备、10 个服务接口, 不能导出, 历史数据最多保留30天.
 */
public class LicenseUtil {

    private static final Logger logger = LoggerFactory.getLogger(LicenseUtil.class);

    /** 授权文件名, 放在程序目录(StaticKeys.JAR_PATH)下 */
    public static final String LICENSE_FILE_NAME = "license.lic";

    /** 未授权(个人版)的 LICENSE_STATE */
    public static final String UNLICENSED_STATE = "0";

    /** 个人版可监控的主机数量 */
    public static final int FREE_HOST_NUM = 10;

    /** 个人版可监控的网络设备数量 */
    public static final int FREE_DEVICE_NUM = 10;

    /** 当前版本, 只有验证通过的授权文件能改变它 */
    private static final String LICENSE_TYPE = "personal";

    private static final String LICENSE_TYPE_NAME = "个人版";

    /**
     * 检查授权文件, 返回 LICENSE_STATE 的值, 并设置授权的网络设备数量 LICENSE_NUM
     *
     * @param hostNum   当前主机数量
     * @param pageSize  每页条数设置
     * @param syslogNum 当前网络设备数量
     */
    public static String validateLicense(int hostNum, Integer pageSize, int syslogNum) {
        // The file is looked for in the program directory held in StaticKeys.JAR_PATH.
        File licenseFile = new File(StaticKeys.JAR_PATH, LICENSE_FILE_NAME);
        // Both branches lead to the same result; only the log message differs.
        if (!licenseFile.isFile()) {
            logger.info("未找到授权文件{}，按个人版运行", licenseFile.getAbsolutePath());
        } else {
            logger.warn("授权文件{}无法验证（本程序未附带授权验证公钥），按个人版运行", licenseFile.getAbsolutePath());
        }
        // Set to 10 whatever syslogNum is.
        StaticKeys.LICENSE_NUM = FREE_DEVICE_NUM;
        // The three parameters are only logged here; none of them changes the result.
        logger.info("当前主机数量{}，网络设备数量{}，每页条数{}", hostNum, syslogNum, pageSize);
        return UNLICENSED_STATE;
    }

    /**
     * 可监控的主机数量
     */
    public static int maxHostNum() {
        return FREE_HOST_NUM;
    }

    /**
     * 打印当前版本
     */
    public static void printLicenseTypeInfo() {
        logger.info("当前版本：{}，可监控主机数量{}，网络设备数量{}", LICENSE_TYPE_NAME, maxHostNum(), StaticKeys.LICENSE_NUM);
    }

    /**
     * 主机数量超过可监控的数量时停止接收上报数据(START_SAVE_DATA 为 false)
     */
    public static void checkOutNumTask(int hostNum) {
        // 10 hosts keep saving on and 11 turn it off; the flag stays as set until the next call.
        StaticKeys.START_SAVE_DATA = hostNum <= maxHostNum();
        if (!StaticKeys.START_SAVE_DATA) {
            logger.error("当前主机数量{}，超过可监控的主机数量{}，停止接收数据", hostNum, maxHostNum());
        }
    }

    /**
     * 页脚显示的版本信息
     */
    public static void footerLicenseHandle(ServletContext servletContext, String showVersion) {
        servletContext.setAttribute("licenseTypeName", LICENSE_TYPE_NAME);
        servletContext.setAttribute("showVersion", showVersion);
    }

    /**
     * 是否企业版
     */
    public static boolean checkEnterpriseVersion() {
        // LICENSE_TYPE is fixed to "personal", so this returns false whatever LICENSE_STATE holds.
        return "1".equals(StaticKeys.LICENSE_STATE) && "enterprise".equals(LICENSE_TYPE);
    }

    /**
     * 概要页的授权提醒: 主机数量超过可监控的数量时放入 licenseAlterMsg
     */
    public static void outDateAlter(Model model, int hostNum) {
        model.addAttribute("licenseTypeName", LICENSE_TYPE_NAME);
        // Same threshold as checkOutNumTask, so the page message matches the state where saving is
        // stopped.
        if (hostNum > maxHostNum()) {
            model.addAttribute("licenseAlterMsg", "当前主机数量" + hostNum + "，超过" + LICENSE_TYPE_NAME
                    + "可监控的主机数量" + maxHostNum() + "，已停止接收数据");
        }
    }

    /**
     * 授权提醒邮件. 个人版没有到期时间, 只在主机数量超出、停止接收数据时提醒(每天检查一次)
     */
    public static void sendOutDateMail() {
        // Sends nothing unless the last checkOutNumTask turned saving off.
        if (StaticKeys.START_SAVE_DATA) {
            return;
        }
        String title = "主机数量超过可监控的数量，已停止接收数据";
        // The count shown is the current size of HOST_INFO_LIST, not the count passed to
        // checkOutNumTask.
        String content = "当前主机数量" + StaticKeys.HOST_INFO_LIST.size() + "，" + LICENSE_TYPE_NAME + "可监控的主机数量"
                + maxHostNum() + "，已停止接收日志数据，请删除不用的主机";
        WarnOtherUtil.sendUtil(title, content, "");
    }

    /**
     * 主机列表: 个人版主机数量超过10台时提示, 并只显示第一页的10台
     */
    public static void maxLicense_10(Model model, HttpServletRequest request, HostInfo hostInfo) {
        // validateLicense returns "0", so this early exit only applies if LICENSE_STATE is set to
        // "1" elsewhere.
        if ("1".equals(StaticKeys.LICENSE_STATE)) {
            return;
        }
        int hostNum = StaticKeys.HOST_INFO_LIST.size();
        if (hostNum > FREE_HOST_NUM) {
            model.addAttribute("msg", LICENSE_TYPE_NAME + "只能监控" + FREE_HOST_NUM + "台主机，当前主机数量" + hostNum + "，已停止接收数据");
            // With more than 10 hosts, the host list is forced to page 1 with 10 rows, whatever
            // paging was requested.
            hostInfo.setPage(1);
            hostInfo.setPageSize(FREE_HOST_NUM);
        }
    }
}
