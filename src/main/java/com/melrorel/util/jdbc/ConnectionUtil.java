/*
 * Collects database operation logs from every active data source on the shared thread pool. For
 * each source, gatherDbLog puts the last collection time into the source's SQL, runs it through a
 * fresh JDBC connection with login and query timeouts, saves the rows through
 * DbInfoLogStateService and then updates the source's state, response time and last time. The
 * per-source error message in MessageErrorUtils is set before the down alert is sent, because
 * WarnOtherUtil.sendDbDown reads it back for the alert text; success clears it and sends the
 * recovery notice. Rows found also go to the keyword alert.
 */
package com.melrorel.util.jdbc;

import cn.hutool.json.JSONUtil;

import com.melrorel.entity.DbInfoLog;
import com.melrorel.entity.DbInfoLogState;
import com.melrorel.service.DbInfoLogService;
import com.melrorel.service.DbInfoLogStateService;
import com.melrorel.util.DESUtil;
import com.melrorel.util.DateUtil;
import com.melrorel.util.MessageErrorUtils;
import com.melrorel.util.ThreadPoolUtil;
import com.melrorel.util.msg.WarnOtherUtil;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 数据库操作日志采集: 连接每个启用的数据源, 执行 logQuerySql(LAST_TASK_TIME_MARK 换为上次采集时间),
 * 结果存入 DB_INFO_LOG_STATE, 更新数据源的状态和采集时间, 连接失败或日志含告警关键字时告警.
 */
@Component
public class ConnectionUtil {

    private static final Logger logger = LoggerFactory.getLogger(ConnectionUtil.class);

    /** 上次采集时间的占位符 */
    public static final String LAST_TASK_TIME_MARK = "LAST_TASK_TIME_MARK";

    /** 连接超时(秒) */
    private static final int LOGIN_TIME_OUT = 10;

    /** 查询超时(秒) */
    private static final int QUERY_TIME_OUT = 60;

    @Autowired
    private DbInfoLogService dbInfoLogService;

    @Autowired
    private DbInfoLogStateService dbInfoLogStateService;

    @Autowired
    private MessageErrorUtils messageErrorUtils;

    /**
     * 每个启用的数据源在线程池中采集一次
     */
    public void taskThreadHandler() throws Exception {
        // Inactive sources are loaded too and skipped below; only an active value of "1" is
        // collected.
        List<DbInfoLog> dbInfoLogList = dbInfoLogService.selectAllByParams();
        for (DbInfoLog dbInfoLog : dbInfoLogList) {
            if (!"1".equals(dbInfoLog.getActive())) {
                continue;
            }
            // Each source runs on its own pool task. If the pool rejects a task, the exception
            // leaves this method and the remaining sources are not submitted in this round.
            ThreadPoolUtil.executor.execute(() -> gatherDbLog(dbInfoLog));
        }
    }

    /**
     * 采集一个数据源. 第一次采集(没有上次采集时间)从当前时间开始, 只记录时间.
     */
    private void gatherDbLog(DbInfoLog dbInfoLog) {
        Date nowTime = new Date();
        String nowTimeStr = DateUtil.getDateTimeString(nowTime);
        // On a first run the window starts now, so older log rows are never collected; the value
        // is in DateUtil.getDateTimeString format.
        String lastTime = StringUtils.isEmpty(dbInfoLog.getLastTime()) ? nowTimeStr : dbInfoLog.getLastTime();
        DbInfoLog update = new DbInfoLog();
        update.setId(dbInfoLog.getId());
        update.setCreateTime(nowTime);
        long start = System.currentTimeMillis();
        try {
            // Every occurrence of the placeholder is replaced. A null SQL becomes "", which makes
            // query throw, so the source is marked failed.
            String sql = StringUtils.defaultString(dbInfoLog.getLogQuerySql()).replace(LAST_TASK_TIME_MARK, lastTime);
            List<Map<String, Object>> rows = query(dbInfoLog, sql);
            // Covers connecting and querying, in milliseconds.
            int resTimes = (int) (System.currentTimeMillis() - start);

            DbInfoLogState dbInfoLogState = new DbInfoLogState();
            dbInfoLogState.setDbInfoLogId(dbInfoLog.getId());
            dbInfoLogState.setLastTime(lastTime);
            dbInfoLogState.setResTimes(resTimes);
            // Rows are saved before the source is updated; if saving throws, the catch marks the
            // source "2" and lastTime is not advanced, so the next run queries the same window
            // again.
            dbInfoLogStateService.save(rows, dbInfoLogState);

            update.setDbState("1");
            update.setResTimes(resTimes);
            // The next window starts at this run's start time, taken before the query ran.
            update.setLastTime(nowTimeStr);
            // Cleared on success so the page no longer shows the previous failure.
            messageErrorUtils.setErrorMsgHandler(dbInfoLog.getId(), "");
            dbInfoLogService.updateById(update);
            WarnOtherUtil.sendDbDown(dbInfoLog, false);
            // Any row sends the whole result as JSON to the keyword check; sendDbLogWarn alerts
            // only if a configured keyword appears in it.
            if (!rows.isEmpty()) {
                DbInfoLogState alertState = new DbInfoLogState();
                alertState.setGatherLogContent(JSONUtil.toJsonStr(rows));
                WarnOtherUtil.sendDbLogWarn(dbInfoLog, alertState);
            }
        } catch (Exception e) {
            logger.error("数据库操作日志采集错误：" + dbInfoLog.getAliasName(), e);
            update.setDbState("2");
            update.setResTimes((int) (System.currentTimeMillis() - start));
            // Must come before sendDbDown below, which reads this message into the alert text.
            messageErrorUtils.setErrorMsgHandler(dbInfoLog.getId(), e.getMessage());
            // A failing status update is logged on its own, so the down alert below is still sent.
            try {
                dbInfoLogService.updateById(update);
            } catch (Exception ex) {
                logger.error("更新数据源状态错误：" + dbInfoLog.getAliasName(), ex);
            }
            WarnOtherUtil.sendDbDown(dbInfoLog, true);
        }
    }

    /**
     * 执行查询, 每行为 列名 -> 值(文本)
     */
    private List<Map<String, Object>> query(DbInfoLog dbInfoLog, String sql) throws Exception {
        if (StringUtils.isBlank(dbInfoLog.getDbUrl()) || StringUtils.isBlank(sql)) {
            throw new IllegalArgumentException("数据源的连接地址或查询SQL为空");
        }
        // DriverManager's login timeout is JVM-wide, so this also applies to other DriverManager
        // connections made in the process.
        DriverManager.setLoginTimeout(LOGIN_TIME_OUT);
        // The stored password is decrypted with DESUtil.decryptForServerDb on each run.
        String passwd = DESUtil.decryptForServerDb(dbInfoLog.getPasswd());
        List<Map<String, Object>> rows = new ArrayList<>();
        // try-with-resources closes the statement and connection even when the query fails or
        // times out.
        try (Connection connection = DriverManager.getConnection(dbInfoLog.getDbUrl().trim(), dbInfoLog.getUserName(), passwd);
             Statement statement = connection.createStatement()) {
            statement.setQueryTimeout(QUERY_TIME_OUT);
            try (ResultSet resultSet = statement.executeQuery(sql)) {
                ResultSetMetaData metaData = resultSet.getMetaData();
                int columnCount = metaData.getColumnCount();
                while (resultSet.next()) {
                    Map<String, Object> row = new LinkedHashMap<>();
                    for (int i = 1; i <= columnCount; i++) {
                        Object value = resultSet.getObject(i);
                        // java.sql date and time types extend java.util.Date and become formatted
                        // text. Numbers and booleans keep their type, other values become strings,
                        // and null stays null.
                        if (value instanceof Date) {
                            value = DateUtil.getDateTimeString((Date) value);
                        } else if (value != null && !(value instanceof Number) && !(value instanceof Boolean)) {
                            value = value.toString();
                        }
                        // Keys are column labels (aliases); a repeated label overwrites the
                        // earlier column in the same row.
                        row.put(metaData.getColumnLabel(i), value);
                    }
                    rows.add(row);
                }
            }
        }
        return rows;
    }
}
