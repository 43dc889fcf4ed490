/*
 * Runs the application's timed background jobs. They refresh static state in StaticKeys and
 * attributes on the shared ServletContext, and they count and purge collected records in MongoDB.
 * reloadHostInfoList fills StaticKeys.HOST_INFO_LIST, and validateLicense counts that list when it
 * sets StaticKeys.LICENSE_STATE. heathMonitorTask and clearHisdataTask then read LICENSE_STATE to
 * cap what an unlicensed install gets. The initial delays stagger the first runs: the license
 * check at 5 seconds, the job that reads its result at 60 seconds. On a node whose nodeType is not
 * "master", four jobs return at once: the host check, the database log job, the service check and
 * the purge.
 */
package com.melrorel.task;

import cn.hutool.core.collection.CollectionUtil;

import com.mongodb.client.ListCollectionsIterable;
import com.melrorel.config.CommonConfig;
import com.melrorel.entity.DangerLogInfo;
import com.melrorel.entity.DbInfoLogState;
import com.melrorel.entity.FileWarnState;
import com.melrorel.entity.HeathMonitor;
import com.melrorel.entity.HeathState;
import com.melrorel.entity.HostInfo;
import com.melrorel.entity.LogInfo;
import com.melrorel.entity.LogSizeInfo;
import com.melrorel.entity.MailSet;
import com.melrorel.entity.OtherLogInfo;
import com.melrorel.service.DashboardService;
import com.melrorel.service.DbInfoLogService;
import com.melrorel.service.FileWarnStateService;
import com.melrorel.service.HeathMonitorService;
import com.melrorel.service.HostInfoService;
import com.melrorel.service.LogInfoService;
import com.melrorel.service.LogSizeInfoService;
import com.melrorel.service.MailSetService;
import com.melrorel.service.TaskUtilService;
import com.melrorel.util.DESUtil;
import com.melrorel.util.DateUtil;
import com.melrorel.util.FormatUtil;
import com.melrorel.util.RestUtil;
import com.melrorel.util.ServerBackupUtil;
import com.melrorel.util.ThreadPoolUtil;
import com.melrorel.util.jdbc.ConnectionUtil;
import com.melrorel.util.license.LicenseUtil;
import com.melrorel.util.msg.WarnOtherUtil;
import com.melrorel.util.msg.WarnPools;
import com.melrorel.util.staticvar.StaticKeys;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;
import javax.servlet.ServletContext;

import org.apache.commons.lang3.StringUtils;
import org.bson.Document;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

/**
 * 定时任务处理
 *
 */
@Component
public class ScheduledTask {

    private Logger logger = LoggerFactory.getLogger(ScheduledTask.class);

    @Autowired
    private LogInfoService logInfoService;

    @Autowired
    private MailSetService mailSetService;

    @Resource
    private DashboardService dashboardService;

    @Autowired
    private CommonConfig commonConfig;

    /**
     * Attributes set on this context are application-wide, so every page and request sees the
     * values these jobs put there until a later run replaces them.
     */
    @Autowired
    private ServletContext servletContext;

    @Autowired
    private RestUtil restUtil;

    @Autowired
    private MongoTemplate mongoTemplate;

    @Autowired
    private HeathMonitorService heathMonitorService;

    @Autowired
    private HostInfoService hostInfoService;

    @Autowired
    private LogSizeInfoService logSizeInfoService;

    @Resource
    private FileWarnStateService fileWarnStateService;

    @Resource
    private DbInfoLogService dbInfoLogService;

    @Autowired
    private TaskUtilService taskUtilService;

    @Resource
    private ConnectionUtil connectionUtil;

    /**
     * 检测license task,以及其它设置
     */
    @Scheduled(initialDelay = 5000, fixedRate = 24 * 60 * 60 * 1000)
    public void validateLicense() {
        logger.info("validateLicense-v2.3.1------------" + DateUtil.getDateTimeString(new Date()));
        // The host list is reloaded first so the license check counts current hosts. If the reload
        // fails, the error is only logged and validation goes on with whatever list is already
        // held.
        try {
            //加载主机
            reloadHostInfoList();
        } catch (Exception e) {
            logger.error("validateLicense 前加载主机列表错误", e);
        }
        try {
            // Defaults are written on every run and then overwritten further down only when the
            // license state is "1". A lapsed license therefore falls back to the default icon,
            // logo and names on the next daily run.
            servletContext.setAttribute("icoUrl", StaticKeys.SERVER_SERVLET_CONTEXT_PATH + "/static/logincss/favicon.png");
            servletContext.setAttribute("logoUrl", StaticKeys.SERVER_SERVLET_CONTEXT_PATH + "/static/logincss/logo.png");
            servletContext.setAttribute("wgName", "WGLOG日志审计系统");
            servletContext.setAttribute("wgShortName", "WGLOG");
            //初始化预设菜单
            taskUtilService.initMenuNames();
            // The host count, the configured page size and the number of syslog source addresses
            // are passed to validation. The returned string is kept in a static field that other
            // jobs in this class compare with "1".
            StaticKeys.LICENSE_STATE = LicenseUtil.validateLicense(StaticKeys.HOST_INFO_LIST.size(), commonConfig.getPageSize(), StaticKeys.SYSLOG_IP_MAP.size());
            servletContext.setAttribute("LICENSE_STATE", StaticKeys.LICENSE_STATE);
            LicenseUtil.printLicenseTypeInfo();
            LicenseUtil.checkOutNumTask(StaticKeys.HOST_INFO_LIST.size());
            LicenseUtil.footerLicenseHandle(servletContext, commonConfig.getShowVersion());
            servletContext.setAttribute("LICENSE_NUM", StaticKeys.LICENSE_NUM);
            servletContext.setAttribute("copyRight", "true");//是否显示版权信息
            servletContext.setAttribute("copyRightLoginContent", "");//登录页自定义版权
            servletContext.setAttribute("copyRightMainContent", "");//主页自定义版权

            if (StaticKeys.LICENSE_STATE.equals("1")) {
                if (!StringUtils.isEmpty(commonConfig.getIcoName())) {
                    servletContext.setAttribute("icoUrl", StaticKeys.SERVER_SERVLET_CONTEXT_PATH + "/resources/" + commonConfig.getIcoName());
                }
                if (!StringUtils.isEmpty(commonConfig.getLogoName())) {
                    servletContext.setAttribute("logoUrl", StaticKeys.SERVER_SERVLET_CONTEXT_PATH + "/resources/" + commonConfig.getLogoName());
                }
                if (!StringUtils.isEmpty(commonConfig.getWgName())) {
                    servletContext.setAttribute("wgName", commonConfig.getWgName());
                }
                if (!StringUtils.isEmpty(commonConfig.getWgShortName())) {
                    servletContext.setAttribute("wgShortName", commonConfig.getWgShortName());
                }
                servletContext.setAttribute("copyRight", commonConfig.getCopyRight());
                if (!StringUtils.isEmpty(commonConfig.getCopyRightLoginContent()) && LicenseUtil.checkEnterpriseVersion()) {
                    servletContext.setAttribute("copyRightLoginContent", commonConfig.getCopyRightLoginContent());
                }
                if (!StringUtils.isEmpty(commonConfig.getCopyRightMainContent()) && LicenseUtil.checkEnterpriseVersion()) {
                    servletContext.setAttribute("copyRightMainContent", commonConfig.getCopyRightMainContent());
                }
            }
            // Outside the enterprise check, any context path other than "/wglog" is reset to
            // empty, both statically and as an attribute. The icon and logo URLs built above in
            // this run keep the old prefix; the next run builds them without it.
            if (!LicenseUtil.checkEnterpriseVersion() && !("/wglog").equals(StaticKeys.SERVER_SERVLET_CONTEXT_PATH)) {
                StaticKeys.SERVER_SERVLET_CONTEXT_PATH = "";
                servletContext.setAttribute("SERVER_SERVLET_CONTEXT_PATH", "");
            }
            LicenseUtil.sendOutDateMail();

            //设置自定义菜单
            taskUtilService.setDiyMenuNames();
        } catch (Exception e) {
            logger.error("检测license任务错误", e);
        }
    }

    /**
     * 初始化
     */
    @Scheduled(initialDelay = 1000 * 20, fixedRate = 6 * 60 * 1000)
    public void initTask() {
        logger.info("initTask------------" + DateUtil.getDateTimeString(new Date()));
        try {
            //初始默认邮件配置
            Map<String, Object> params = new HashMap<String, Object>();
            // The parameter map is empty, so all mail settings are fetched, and only the first row
            // is used.
            List<MailSet> list = mailSetService.selectAllByParams(params);
            if (list.size() > 0) {
                MailSet selectMailSet = list.get(0);
                // Any active value other than "2" caches the setting with its password decrypted.
                // Only the in-memory object is changed and nothing is written back. Value "2", or
                // no row at all, leaves StaticKeys.mailSet null.
                if (!"2".equals(selectMailSet.getActive())) {
                    selectMailSet.setFromPwd(DESUtil.decryptForServerDb(selectMailSet.getFromPwd()));
                    StaticKeys.mailSet = selectMailSet;
                } else {
                    logger.info("已设置暂停邮件告警发送");
                    StaticKeys.mailSet = null;
                }
            } else {
                StaticKeys.mailSet = null;
            }
            DateUtil.checkPwdExp(commonConfig.getPwdExpDate());

            //加载主机列表
            reloadHostInfoList();

        } catch (Exception e) {
            logger.error("initTask错误", e);
        }
    }

    /**
     * 重新加载主机
     */
    private void reloadHostInfoList() {
        // A null result keeps the previous list, while an empty list replaces it.
        List<HostInfo> latest = hostInfoService.selectAllByParams();
        if (latest != null) {
            StaticKeys.HOST_INFO_LIST = latest;
        }
    }


    /**
     * 计算总的日志采集次数
     */
    @Scheduled(initialDelay = 1000 * 25, fixedRate = 60 * 60 * 1000)
    public void handleFileWarnState() {
        try {
            // estimatedDocumentCount reads collection metadata rather than scanning documents, so
            // this hourly total is cheap but approximate.
            Long sumWarnState = mongoTemplate.getCollection("FILE_WARN_STATE").estimatedDocumentCount();
            sumWarnState += mongoTemplate.getCollection("OTHER_LOG_INFO").estimatedDocumentCount();
            sumWarnState += mongoTemplate.getCollection("DB_INFO_LOG_STATE").estimatedDocumentCount();
            sumWarnState += mongoTemplate.getCollection("HEATH_STATE").estimatedDocumentCount();
            sumWarnState += mongoTemplate.getCollection("WORK_FILE_INFO").estimatedDocumentCount();
            sumWarnState += mongoTemplate.getCollection("DANGER_LOG_INFO").estimatedDocumentCount();
            //检查日志文件最新状态分表
            ListCollectionsIterable<Document> collections = mongoTemplate.getDb().listCollections();
            // Per-host and per-device collections are found by name prefix. "FILE_WARN_STATE" has
            // no trailing underscore, so it is not matched here and is not counted twice.
            for (Document collection : collections) {
                String collectionName = collection.getString("name");
                if (!StringUtils.isEmpty(collectionName) && collectionName.startsWith("FILE_WARN_STATE_")) {
                    sumWarnState += mongoTemplate.getCollection(collectionName).estimatedDocumentCount();
                }
                //设备只统计syslog库
                if (!StringUtils.isEmpty(collectionName) && collectionName.startsWith("DEVICE_SYSLOG_")) {
                    sumWarnState += mongoTemplate.getCollection(collectionName).estimatedDocumentCount();
                }
            }
            servletContext.setAttribute("sumWarnState", FormatUtil.numToWStr(sumWarnState));
        } catch (Exception e) {
            logger.error("计算总的采集次数错误", e);
        }
    }

    /**
     * 定时判断主机在线状态
     */
    @Scheduled(initialDelay = 1000 * 40, fixedRate =  60 * 60 * 1000)
    public void checkHostStateTask() {
        // Only the master node marks hosts offline, so only one node sends each offline alert.
        if(!"master".equals(commonConfig.getNodeType())){
            logger.info("slave节点不执行检查主机是否在线任务");
            return;
        }
        logger.info("检查主机是否在线----------"+ DateUtil.getCurrentDateTime());

        try {
            // A host whose createTime is at least this old is marked offline.
            Integer offlineMillis = 2 * 3600 * 1000 + 60*1000;
            List<HostInfo> hostList = hostInfoService.selectAllByParams();
            for(HostInfo hostInfo:hostList){
                // Hosts already in state "2" are skipped. Each host is marked and alerted once,
                // until something else changes its state back.
                if("2".equals(hostInfo.getState())){
                    continue;
                }
                Date createTime = hostInfo.getCreateTime();
                // A host with a null createTime throws here. The outer catch logs it, and the
                // hosts after it are not checked in this pass.
                long diff = System.currentTimeMillis() - createTime.getTime();
                if(diff>=offlineMillis){
                    // The update object carries only the id and the new state.
                    HostInfo hostInfoTmp = new HostInfo();
                    hostInfoTmp.setId(hostInfo.getId());
                    hostInfoTmp.setState("2");
                    hostInfoService.updateById(hostInfoTmp);

                    // The alert is sent on the shared thread pool so message delivery does not
                    // hold up the loop over hosts. The lambda captures the loop's hostInfo.
                    Runnable runnable = () -> {
                        String title = "日志采集主机已离线："+hostInfo.getHostname();
                        String commContent = hostInfo.getHostname()+"，已经超过2小时未上报状态，请检查日志采集程序是否正常运行";
                        WarnOtherUtil.sendUtil(title,commContent,"");
                    };
                    ThreadPoolUtil.executor.execute(runnable);
                }
            }
        }catch (Exception e) {
            logger.error("checkHostStateTask错误", e);
        }
    }

    /**
     * 数据库操作日志采集任务
     */
    @Scheduled(initialDelay = 1000 * 50, fixedRateString = "${base.dbTableTimes}000")
    public void tableCountTask() {
        // The database log job runs only on the master and is skipped while DateUtil.isClearTime
        // reports the purge window.
        if(!"master".equals(commonConfig.getNodeType())){
            logger.info("slave节点不执行数据库操作日志采集任务");
            return;
        }
        if(DateUtil.isClearTime()){
            logger.info("正在清空历史数据，不执行数据库操作日志采集任务----------"+DateUtil.getCurrentDateTime());
            return;
        }
        logger.info("tableCountTask------------" + DateUtil.getDateTimeString(new Date()));
        try {
            // The work itself happens in ConnectionUtil.taskThreadHandler.
            connectionUtil.taskThreadHandler();
        } catch (Exception e) {
            logger.error("数据库操作日志审计任务错误", e);
            // Besides the application log, failures are also saved through LogInfoService so they
            // appear among the stored log records.
            logInfoService.save("数据库操作日志审计任务错误", e.toString(), "2");
        }
    }


    /**
     * 服务接口检测任务
     */
    @Scheduled(initialDelay = 60000, fixedRateString = "${base.heathTimes}000")
    public void heathMonitorTask() {
        // The interval is the base.heathTimes property in seconds with "000" appended to make
        // milliseconds, for example 60 becomes "60000", one minute. tableCountTask uses
        // base.dbTableTimes the same way.
        if(!"master".equals(commonConfig.getNodeType())){
            logger.info("slave节点不执行检测服务接口任务");
            return;
        }
        if(DateUtil.isClearTime()){
            logger.info("正在清空历史数据，不执行服务接口监控----------"+DateUtil.getCurrentDateTime());
            return;
        }
        logger.info("heathMonitorTask------------" + DateUtil.getDateTimeString(new Date()));
        Map<String, Object> params = new HashMap<>();
        // One timestamp is taken before dispatch and shared by every check started in this pass,
        // so all its results carry the same time.
        Date date = new Date();
        try {
            List<HeathMonitor> heathMonitorAllList = heathMonitorService.selectAllByParams("");
            if (heathMonitorAllList.size() > 0) {
                // With more than ten monitors and a license state other than "1", only the first
                // ten in the returned order are checked; the rest are ignored on every run.
                if(heathMonitorAllList.size()>10 && !StaticKeys.LICENSE_STATE.equals("1")){
                    logger.info("个人版只能监测10个服务接口");
                    heathMonitorAllList = heathMonitorAllList.subList(0,10);
                }
                for (HeathMonitor heathMonitor : heathMonitorAllList) {
                    //由wgcloud-server-backup监测的接口跳过
                    if(ServerBackupUtil.isExistHeathMonitorId(heathMonitor.getId())){
                        logger.info("此接口由wgcloud-server-backup监测:"+heathMonitor.getAppName());
                        continue;
                    }
                    // Each check runs on the thread pool, so exceptions thrown inside it are not
                    // seen by the catch below.
                    Runnable runnable = () -> heathMonitorService.taskThreadHandler(heathMonitor, date);
                    ThreadPoolUtil.executor.execute(runnable);
                }
            }
        } catch (Exception e) {
            logger.error("服务接口检测任务错误", e);
            logInfoService.save("服务接口检测错误", e.toString(), "2");
        }
    }

    /**
     * 定时清空历史信息
     */
    @Scheduled(cron = "0 5 6 * * ?")
    public void clearHisdataTask() {
        // The cron expression fires every day at 06:05:00.
        logger.info("定时清空历史采集数据任务开始----------"+ DateUtil.getCurrentDateTime());
        try {
            // This return sits inside the try, so on a slave node the start message is logged but
            // the end message is not.
            if(!"master".equals(commonConfig.getNodeType())){
                logger.info("slave节点不执行清空历史监控数据任务");
                return;
            }
            //清空登录账号登录错误缓存记录
            logger.info("清空登录账号登录错误缓存记录");
            // Login lockouts and error counters live only in these maps, so a block lasts at most
            // until the next daily purge.
            StaticKeys.LOGIN_BLOCK_MAP.clear();
            StaticKeys.LOGIN_ERROR_MAP.clear();
            StaticKeys.DAEMON_ERROR_MAP.clear();
            StaticKeys.MESSAGE_ERROR_MAP.clear();
            logger.info("清空告警标记");
            WarnPools.clearOldData();
            //清空日志库保留最近x天的日志采集数据
            int historyDay = commonConfig.getHistoryDataOut();
            // Without state "1" retention is capped at 30 days: a configured 90 becomes 30, while
            // 7 stays 7.
            if (!StaticKeys.LICENSE_STATE.equals("1") && historyDay > 30) {
                logger.info("个人版保留最近30天的日志采集数据");
                historyDay = 30;
            }
            logger.info("清空" + historyDay + "天前的监控历史日志数据");
            String historyDayBefore = DateUtil.getDateBefore(historyDay);
            Date dateDel = DateUtil.getDate(historyDayBefore);
            // One query, createTime older than the cutoff, is reused for every collection below.
            // Each purged collection must store its timestamp under that field name.
            Query query = Query.query(Criteria.where("createTime").lt(dateDel));
            mongoTemplate.remove(query, FileWarnState.class);
            mongoTemplate.remove(query, LogInfo.class);
            //检查日志文件最新状态分表
            ListCollectionsIterable<Document> collections = mongoTemplate.getDb().listCollections();
            for (Document collection : collections) {
                String collectionName = collection.getString("name");
                if (!StringUtils.isEmpty(collectionName) && collectionName.startsWith("FILE_WARN_STATE_")) {
                    logger.info("清空主机日志" + collectionName + "历史数据");
                    // Removing by query deletes only the matching documents. The per-host and
                    // per-device collections themselves remain, and handleFileWarnState keeps
                    // counting them.
                    mongoTemplate.remove(query, collectionName);
                }
                if (!StringUtils.isEmpty(collectionName) && collectionName.startsWith("DEVICE_SYSLOG_")) {
                    logger.info("清空设备syslog日志" + collectionName + "历史数据");
                    mongoTemplate.remove(query, collectionName);
                }
            }
            mongoTemplate.remove(query, OtherLogInfo.class);
            mongoTemplate.remove(query, LogSizeInfo.class);
            mongoTemplate.remove(query, DangerLogInfo.class);
            mongoTemplate.remove(query, DbInfoLogState.class);
            mongoTemplate.remove(query, HeathState.class);
            // The backup monitor id cache is emptied so heathMonitorTask rebuilds its skip
            // decisions from fresh data.
            ServerBackupUtil.clearCacheIdList();
            //重置设备日志缓存
            StaticKeys.SYSLOG_IP_MAP.clear();
        } catch (Exception e) {
            logger.error("定时清空历史采集数据任务错误", e);
            logInfoService.save("定时清空历史采集数据任务错误", e.toString(), "2");
        }
        logger.info("定时清空历史采集数据任务结束----------"+ DateUtil.getCurrentDateTime());
    }

    /**
     * 累计当前日志大小
     */
    @Scheduled(initialDelay = 1000 * 50, fixedRate = 20 * 60 * 1000)
    public void logSizeHourTask() {
        try {
            Long nowData;
            Integer nowCount;
            // The cache is read and zeroed under the StaticKeys.class monitor, so writers that
            // lock the same monitor cannot add between the read and the reset. If a later step
            // throws, the amounts taken here are not restored.
            synchronized (StaticKeys.class) {
                nowData = StaticKeys.LOG_SIZE_CACHE;
                nowCount = StaticKeys.LOG_GATHER_COUNT_CACHE;
                //清空数据
                StaticKeys.LOG_SIZE_CACHE = 0L;
                StaticKeys.LOG_GATHER_COUNT_CACHE = 0;
            }
            //累计到当天
            List<LogSizeInfo> list = logSizeInfoService.selectAllByParams("_id","DESC");
            String todayDate = DateUtil.getCurrentDate();
            if (CollectionUtil.isEmpty(list)) {
                logSizeInfoService.save(nowData + "",nowCount);
            } else {
                LogSizeInfo logSizeInfo = list.get(0);
                // For the same day the interval is added to the stored totals. For example, stored
                // "1024" and 3 plus a cached 512 and 2 gives "1536" and 5. An interval that
                // crosses midnight is credited entirely to the new day's row.
                if (todayDate.equals(logSizeInfo.getTodayDate())) {
                    LogSizeInfo updateLogSize = new LogSizeInfo();
                    updateLogSize.setId(logSizeInfo.getId());
                    Long oldData = 0L;
                    // The size is stored as a string, so an empty value counts as 0. A null count
                    // likewise starts from 0.
                    if (!StringUtils.isEmpty(logSizeInfo.getTodayLogSize())) {
                        oldData = Long.valueOf(logSizeInfo.getTodayLogSize());
                    }
                    Integer oldCount = logSizeInfo.getTodayLogCount();
                    if(null==logSizeInfo.getTodayLogCount()){
                        oldCount = 0;
                    }
                    updateLogSize.setTodayLogSize(oldData + nowData + "");
                    updateLogSize.setTodayLogCount(oldCount + nowCount);
                    logSizeInfoService.update(updateLogSize);
                } else {
                    logSizeInfoService.save(nowData + "",nowCount);
                }
            }
        } catch (Exception e) {
            logger.error("logSizeHourTask错误", e);
        }
    }

}
