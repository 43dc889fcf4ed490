/*
 * Builds the dashboard summary page for the logged-in account: mainList resolves the account from
 * the request, gathers monitored files, database log entries, health monitors and hosts, and
 * stores counts, sums and averages as model attributes before rendering the "index" view. Accounts
 * with role "admin" or "guest" see every record, while any other account sees only records whose
 * account or host matches its own. Each helper method catches and logs its own exceptions, so one
 * failing figure only leaves its own attributes unset. Host figures come from the in-memory
 * StaticKeys.HOST_INFO_LIST rather than from a service query.
 */
package com.melrorel.controller;

import cn.hutool.core.collection.CollectionUtil;

import com.melrorel.config.CommonConfig;
import com.melrorel.entity.AccountInfo;
import com.melrorel.entity.DbInfoLog;
import com.melrorel.entity.FileWarnInfo;
import com.melrorel.entity.HeathMonitor;
import com.melrorel.entity.HostInfo;
import com.melrorel.entity.LogSizeInfo;
import com.melrorel.service.DbInfoLogService;
import com.melrorel.service.FileWarnInfoService;
import com.melrorel.service.FileWarnStateService;
import com.melrorel.service.HeathMonitorService;
import com.melrorel.service.HostInfoService;
import com.melrorel.service.LogInfoService;
import com.melrorel.service.LogSizeInfoService;
import com.melrorel.util.FormatUtil;
import com.melrorel.util.HostUtil;
import com.melrorel.util.license.LicenseUtil;
import com.melrorel.util.staticvar.StaticKeys;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.RequestMapping;

/**
 * @描述 central dashboard
 *
 **/
@Controller
@RequestMapping(value = "/dash")
public class DashboardController {

    private static final Logger logger = LoggerFactory.getLogger(DashboardController.class);

    @Resource
    private LogInfoService logInfoService;

    @Resource
    private FileWarnInfoService fileWarnInfoService;

    @Resource
    private FileWarnStateService fileWarnStateService;

    @Resource
    private HeathMonitorService heathMonitorService;

    @Resource
    private DbInfoLogService dbInfoLogService;

    @Autowired
    private LogSizeInfoService logSizeInfoService;

    @Autowired
    private HostInfoService hostInfoService;

    /**
     * Supplies the configured values read here: password expiry, history data setting, warning
     * script, data API switch and the admin credentials compared in applicationDataInfo.
     */
    @Autowired
    CommonConfig commonConfig;

    @Autowired
    private MongoTemplate mongoTemplate;

    /**
     * 
     * 日志概要页面信息展示
     *
     */
    @RequestMapping(value = "main")
    public String mainList(Model model, HttpServletRequest request) {
        // If anything before the end throws, for example a null account from the request, the
        // error is logged, later attributes are never added, and the view is still returned.
        try {

            // 当前账号信息
            AccountInfo accountInfo = HostUtil.getAccountByRequest(request);

            List<FileWarnInfo> fileListAll = fileWarnInfoService.selectAllByParams();
            List<FileWarnInfo> fileList = new ArrayList<>();
            if ("admin".equals(accountInfo.getRole()) || "guest".equals(accountInfo.getRole())) {
                fileList.addAll(fileListAll);
            } else {
                // For restricted accounts, files are kept only when their hostname equals the
                // hostname of one of the account's hosts.
                List<HostInfo> hostInfoList = hostInfoService.selectAllByAccount(accountInfo.getAccount());
                for (HostInfo hostInfo : hostInfoList) {
                    // A file is added once, even when two hosts share its hostname.
                    for(FileWarnInfo fileWarnInfo:fileListAll) {
                        if(hostInfo.getHostname().equals(fileWarnInfo.getHostname()) && !fileList.contains(fileWarnInfo)) {
                            fileList.add(fileWarnInfo);
                        }
                    }
                }
            }

            model.addAttribute("fileWarnSize", fileList.size());
            String sumSize = sumLogFileSize(fileList);
            model.addAttribute("fileWarnSumSize", sumSize);
            String sumRows = sumLogFileRows(fileList);
            model.addAttribute("fileWarnSumRows", sumRows);
            sumHostNum(model, request);

            // 总共监控的日志文件
            Integer logFileSize = fileList.size();
            model.addAttribute("logFileSize", logFileSize);
            // 总共监控的设备
            model.addAttribute("deviceSyslogSize", StaticKeys.SYSLOG_IP_MAP.size());

            List<DbInfoLog> dbInfoLogListAll = dbInfoLogService.selectAllByParams();
            List<DbInfoLog> dbInfoLogList = new ArrayList<>();
            if ("admin".equals(accountInfo.getRole()) || "guest".equals(accountInfo.getRole())) {
                dbInfoLogList.addAll(dbInfoLogListAll);
            }else {
                // Database log entries match on their own account field, not through host
                // ownership as files do.
                for(DbInfoLog dbInfoLog:dbInfoLogListAll) {
                    if(accountInfo.getAccount().equals(dbInfoLog.getAccount())) {
                        dbInfoLogList.add(dbInfoLog);
                    }
                }
            }
            model.addAttribute("dbInfoLogListSize", dbInfoLogList.size());

            List<HeathMonitor> heathMonitorListAll = heathMonitorService.selectAllByParams();
            List<HeathMonitor> heathMonitorList = new ArrayList<>();
            if ("admin".equals(accountInfo.getRole()) || "guest".equals(accountInfo.getRole())) {
                heathMonitorList.addAll(heathMonitorListAll);
            }else {
                for(HeathMonitor heathMonitor:heathMonitorListAll) {
                    if(accountInfo.getAccount().equals(heathMonitor.getAccount())) {
                        heathMonitorList.add(heathMonitor);
                    }
                }
            }
            model.addAttribute("heathMonitorListSize", heathMonitorList.size());

            Integer fileTotalNum = sumLogFileNumForHistory(fileList);
            model.addAttribute("fileTotalNum", fileTotalNum);

            model.addAttribute("pwdExpDateShow", commonConfig.getPwdExpDate());

            model.addAttribute("historyDataOut", commonConfig.getHistoryDataOut());
            
            // These three helpers add their attributes independently, and each swallows its own
            // errors, so their order does not matter.
            handleHostInfo(model, request);
            applicationDataInfo(model);
            showLastLogSize(model);

            // Receives the total in-memory host count whatever the role, unlike the per-account
            // hostSize.
            LicenseUtil.outDateAlter(model, StaticKeys.HOST_INFO_LIST.size());

            model.addAttribute("WARN_LICENSE_CHECK_SIGN", StaticKeys.START_SAVE_DATA);

        } catch (Exception e) {
            logger.error("日志概要页面信息展示错误", e);
        }

        return "index";

    }

    /**
     * 
     * 计算日志文件总的大小
     *
     */
    private String sumLogFileSize(List<FileWarnInfo> fileList) {
        // Running byte total across all files; values that are empty, "0" or unparsable add
        // nothing.
        Long sumSize = 0l;
        for (FileWarnInfo fileWarnInfo : fileList) {
            try {
                if (!StringUtils.isEmpty(fileWarnInfo.getFileSize()) && !"0".equals(fileWarnInfo.getFileSize())) {
                    String fileSize = "";
                    // Keeps only the digits before the first dot, so "1024.75" adds 1024 bytes;
                    // without this, Long.valueOf would throw on a decimal string.
                    if (fileWarnInfo.getFileSize().indexOf(".") > -1) {
                        fileSize = fileWarnInfo.getFileSize().substring(0, fileWarnInfo.getFileSize().indexOf("."));
                    } else {
                        fileSize = fileWarnInfo.getFileSize();
                    }
                    sumSize = sumSize + Long.valueOf(fileSize);
                }
            } catch (Exception e) {
                logger.error("计算所有日志文件大小总和错误", e);
            }
        }
        // The total is passed as a string, and FormatUtil turns it into a unit-scaled text
        // starting from bytes.
        return FormatUtil.bytesFormatUnit(sumSize + "","byte");
    }

    /**
     * 
     * 计算日志文件总的行数
     *
     */
    private String sumLogFileRows(List<FileWarnInfo> fileList) {
        Long sumRows = 0l;
        for (FileWarnInfo fileWarnInfo : fileList) {
            try {
                if (!StringUtils.isEmpty(fileWarnInfo.getWarnRows()) && !"0".equals(fileWarnInfo.getWarnRows())) {
                    // Unlike the size sum there is no decimal stripping here, so a value such as
                    // "12.5" throws, is logged, and that file adds nothing.
                    sumRows = sumRows + Long.valueOf(fileWarnInfo.getWarnRows());
                }
            } catch (Exception e) {
                logger.error("计算所有日志文件总行数错误", e);
            }
        }
        // The Long total is converted to display text by FormatUtil.numToWStr.
        return FormatUtil.numToWStr(sumRows);
    }

    /**
     * 
     * 计算主机总数和下线主机数
     *
     */
    private void sumHostNum(Model model, HttpServletRequest request) {
        try {

            AccountInfo accountInfo = HostUtil.getAccountByRequest(request);

            Integer hostSize = 0;
            Integer sumDownSize = 0;

            // Both counters run over the same hosts, so hostDownSize can never exceed hostSize.
            if ("admin".equals(accountInfo.getRole()) || "guest".equals(accountInfo.getRole())) {
                for (HostInfo hostInfo : StaticKeys.HOST_INFO_LIST) {
                    // A host counts as down only when its state is exactly the string "2"; every
                    // other state, including null, counts as up.
                    if ("2".equals(hostInfo.getState())) {
                        sumDownSize += 1;
                    }
                    hostSize += 1;
                }
            }else {
                for (HostInfo hostInfo : StaticKeys.HOST_INFO_LIST) {
                    if(accountInfo.getAccount().equals(hostInfo.getAccount())) {
                        if ("2".equals(hostInfo.getState())) {
                            sumDownSize += 1;
                        }
                        hostSize += 1;
                    }
                }
            }

            model.addAttribute("hostSize", hostSize);
            model.addAttribute("hostDownSize", sumDownSize);
        } catch (Exception e) {
            logger.error("计算所有主机数量错误", e);
        }
    }

    /**
     * Adds up each file's fileTotalNum, but only for files whose warnRows is non-empty and not
     * "0"; for example, files with warnRows "5" and "0" and fileTotalNum "3" and "7" give 3.
     */
    private Integer sumLogFileNumForHistory(List<FileWarnInfo> fileList) {
        Integer sumFileNum = 0;
        for (FileWarnInfo fileWarnInfo : fileList) {
            try {
                if (!StringUtils.isEmpty(fileWarnInfo.getWarnRows()) && !"0".equals(fileWarnInfo.getWarnRows())) {
                    // A null or non-numeric fileTotalNum makes Integer.valueOf throw; the file is
                    // logged and skipped.
                    sumFileNum = sumFileNum + Integer.valueOf(fileWarnInfo.getFileTotalNum());
                }
            } catch (Exception e) {
                logger.error("计算所有历史日志文件的数量错误", e);
            }
        }
        return sumFileNum;
    }

    /**
     * 
     * 计算主机程序读取日志的平均值
     *
     */
    private void handleHostInfo(Model model, HttpServletRequest request) {
        try {

            AccountInfo accountInfo = HostUtil.getAccountByRequest(request);

            Integer sumSubmitTime = 0;
            // Defaults of 300 seconds and 2000 rows are shown when the account has no hosts.
            double avgSubmitTime = 5 * 60d;
            Integer sumMaxLogRows = 0;
            double avgMaxLogRows = 2 * 1000d;
            Integer hostSize = 0;

            if ("admin".equals(accountInfo.getRole()) || "guest".equals(accountInfo.getRole())) {
                for (HostInfo hostInfo : StaticKeys.HOST_INFO_LIST) {
                    // A non-numeric submitSeconds or maxLogRows throws out of the whole loop to
                    // the outer catch, so neither average attribute is added.
                    sumSubmitTime = sumSubmitTime + Integer.valueOf(hostInfo.getSubmitSeconds());
                    sumMaxLogRows = sumMaxLogRows + Integer.valueOf(hostInfo.getMaxLogRows());
                    hostSize++;
                }
            }else {
                for (HostInfo hostInfo : StaticKeys.HOST_INFO_LIST) {
                    if(accountInfo.getAccount().equals(hostInfo.getAccount())) {
                        sumSubmitTime = sumSubmitTime + Integer.valueOf(hostInfo.getSubmitSeconds());
                        sumMaxLogRows = sumMaxLogRows + Integer.valueOf(hostInfo.getMaxLogRows());
                        hostSize++;
                    }
                }
            }

            // This check prevents division by zero.
            if (hostSize > 0) {
                // The casts force floating-point division: two hosts with 60 and 120 seconds give
                // 90.0, shown as "90.00s".
                avgSubmitTime = (double) sumSubmitTime / hostSize;
                avgMaxLogRows = (double) sumMaxLogRows / hostSize;
            }
            model.addAttribute("avgSubmitTime", FormatUtil.formatDouble(avgSubmitTime, 2) + "s");
            model.addAttribute("avgMaxLogRows", FormatUtil.formatDouble(avgMaxLogRows, 2));
        } catch (Exception e) {
            logger.error("计算所有监控主机的平均值错误", e);
        }
    }

    private void showLastLogSize(Model model) {
        try {

            // Records are fetched in descending "_id" order, and only the first one supplies
            // today's figures.
            List<LogSizeInfo> list = logSizeInfoService.selectAllByParams("_id", "DESC");
            if(!CollectionUtil.isEmpty(list)) {
                String todayLogSize = FormatUtil.bytesFormatUnit(list.get(0).getTodayLogSize(),"byte");
                model.addAttribute("todayLogSize", todayLogSize);
                // A missing count on that record is shown as 0 rather than left out of the model.
                if(null!=list.get(0).getTodayLogCount()) {
                    model.addAttribute("todayLogCount", list.get(0).getTodayLogCount());
                }else {
                    model.addAttribute("todayLogCount", 0);
                }
            }else {
                // With no records at all, fixed zero values are shown so the page never lacks
                // these attributes.
                model.addAttribute("todayLogSize", "0KB");
                model.addAttribute("todayLogCount", 0);
            }

        } catch (Exception e) {
            logger.error("计算所有日志文件大小总和错误", e);
        }
    }

    private void applicationDataInfo(Model model) {
        try {

            String warnType = "未设置";
            // The three checks cover separate combinations of mail settings present and warning
            // script set, so at most one matches; with neither, the "not set" label stays.
            if (null != StaticKeys.mailSet && !StringUtils.isEmpty(commonConfig.getWarnScript())) {
                warnType = "邮件+脚本";
            }
            if (null == StaticKeys.mailSet && !StringUtils.isEmpty(commonConfig.getWarnScript())) {
                warnType = "脚本";
            }
            if (null != StaticKeys.mailSet && StringUtils.isEmpty(commonConfig.getWarnScript())) {
                warnType = "邮件";
            }
            model.addAttribute("warnType", warnType);

            String openDataAPIVal = "已关闭";
            // Only the exact string "true" counts as enabled; any other value, including null or
            // "TRUE", shows the closed label.
            if ("true".equals(commonConfig.getOpenDataAPI())) {
                openDataAPIVal = "已开启";
            }
            model.addAttribute("openDataAPIVal", openDataAPIVal);

            String adminAccount = "默认";
            // Only a default or modified label reaches the model, never the configured account
            // name itself.
            if (!"admin".equals(commonConfig.getAccount())) {
                adminAccount = "已修改";
            }
            model.addAttribute("adminAccount", adminAccount);

            String adminPwd = "默认";
            // The configured password is compared with a fixed default literal, and only the
            // resulting label is added to the model.
            if (!"111111".equals(commonConfig.getAccountPwd())) {
                adminPwd = "已修改";
            }
            model.addAttribute("adminPwd", adminPwd);

        } catch (Exception e) {
            logger.error("系统核心参数读取错误", e);
        }
    }

}
