/*
 * Exercises the agent report endpoints for file logs, database logs and device syslog, then reads
 * the same data back through the open query API under /agentLogOpenQuery. Reports are posted as
 * JSON, fixtures are written straight into tables with JdbcTemplate, and every open query reply
 * must carry result success. Further tests cover one-sided time bounds, newest-first listing, the
 * splitting of long reports, and the refusals for a bad token, missing data and a closed open API,
 * which flips a shared config bean and restores it.
 */
package com.melrorel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.hutool.json.JSONArray;
import cn.hutool.json.JSONObject;

import com.melrorel.config.CommonConfig;
import com.melrorel.util.DateUtil;

import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;

class LogApiTest extends ServerTestBase {

    @Autowired
    private JdbcTemplate jdbc;
    @Autowired
    private CommonConfig commonConfig;

    /**
     * Replaces the file watch rule with the given id, so each run starts from one active rule
     * watching /var/log/<id> for ERROR on that host.
     */
    private void addFileWarn(String id, String hostname) {
        jdbc.update("delete from file_warn_info where id = ?", id);
        jdbc.update("insert into file_warn_info (id, hostname, file_path, warn_chars, active, remark, create_time)"
                + " values (?, ?, ?, 'ERROR', '1', 'app log', now())", id, hostname, "/var/log/" + id);
    }

    /**
     * Wraps post for the open query API and fails with the full reply text when result is not
     * success.
     */
    private JSONObject query(String path, String json) {
        JSONObject reply = post("/agentLogOpenQuery/" + path, json);
        assertEquals("success", reply.getStr("result"), reply.toString());
        return reply;
    }

    @Test
    void agentReportsAreReadBackThroughTheOpenQueryApi() throws Exception {
        // Registers the host by bind IP; hostInfo is a JSON string nested inside the JSON, hence
        // the doubled escapes, and its hostname is what hostInfoList must show.
        post("/agentLogGo/gatherBindIp", "{\"bindIp\":\"10.9.0.1\",\"agentVer\":\"1\",\"hostInfo\":\"{\\\"hostname\\\":\\\"api-host\\\"}\"}");
        addFileWarn("api-fw1", "10.9.0.1");
        addFileWarn("api-fw2", "10.9.0.1");
        // The agent list for the bind IP must return both rules just inserted.
        assertEquals(2, post("/agentLogGo/agentList", "{\"hostname\":\"10.9.0.1\"}").getJSONArray("data").size());
        // One minTask carries both files keyed by rule id; log lines are separated by </br>, and
        // only api-fw1 has warnContent, which the danger log detail must show later.
        assertEquals("success", post("/agentLogGo/minTask", "{\"fileWarnInfos\":{"
                + "\"api-fw1\":{\"filePath\":\"/var/log/api-fw1\",\"fileSize\":\"2048\",\"startRows\":\"1\",\"warnRows\":\"2\","
                + "\"warnContent\":\"ERROR disk full\",\"gatherLogContent\":\"ok</br>ERROR disk full</br>\"},"
                + "\"api-fw2\":{\"filePath\":\"/var/log/api-fw2\",\"fileSize\":\"99\",\"startRows\":\"1\",\"warnRows\":\"1\","
                + "\"gatherLogContent\":\"boot</br>\"}}}").getStr("result"));
        // The reported fileSize is written back onto the rule row.
        assertEquals("2048", jdbc.queryForObject("select file_size from file_warn_info where id = 'api-fw1'", String.class));
        // on duplicate key update makes the insert repeatable across runs by reactivating an
        // existing row.
        jdbc.update("insert into db_info_log (id, alias_name, db_type, active, create_time) values ('api-db', 'orders', 'mysql', '1', now())"
                + " on duplicate key update active = '1'");
        // For a database, gatherLogContent is itself a JSON array of statements in a string, which
        // the state detail must show.
        post("/agentDbInfoLogGo/minTask", "{\"dbInfoLogsUpdate\":[{\"id\":\"api-db\",\"dbState\":\"1\",\"resTimes\":12}],"
                + "\"dbInfoLogStatesUpdate\":[{\"dbInfoLogId\":\"api-db\",\"rowsNum\":1,\"gatherLogContent\":\"[{\\\"sql\\\":\\\"drop table t\\\"}]\"}]}");
        post("/agentDeviceSyslogGo/minTask", "{\"hostname\":\"10.9.0.2\",\"gatherRows\":\"2\",\"gatherLogContent\":\"link down</br>link up</br>\"}");
        // Remark content is hostname:remark, which the device list must show.
        post("/agentDeviceSyslogGo/minTaskRemark", "{\"content\":\"10.9.0.2:core switch\"}");

        assertTrue(query("hostInfoList", "{}").getStr("data").contains("api-host"));
        // The first page of state rows for api-fw1 must hold exactly one row, whose id then
        // selects the detail.
        JSONArray states = query("fileWarnStateList", "{\"fileWarnId\":\"api-fw1\",\"page\":1,\"pageSize\":10}")
                .getJSONObject("data").getJSONArray("list");
        assertEquals(1, states.size());
        assertTrue(query("fileWarnStateDetail", "{\"fileWarnId\":\"api-fw1\",\"fileWarnStateId\":\"" + states.getJSONObject(0).getStr("id") + "\"}")
                .getStr("data").contains("ERROR disk full"));
        JSONArray danger = query("dangerLogInfoList", "{\"hostname\":\"10.9.0.1\",\"page\":1,\"pageSize\":10}")
                .getJSONObject("data").getJSONArray("list");
        assertTrue(query("dangerLogInfoDetail", "{\"dangerLogInfoId\":\"" + danger.getJSONObject(0).getStr("id") + "\"}")
                .getStr("data").contains("ERROR disk full"));
        assertTrue(query("deviceInfoList", "{}").getStr("data").contains("core switch"));
        JSONArray device = query("deviceStateList", "{\"hostname\":\"10.9.0.2\",\"page\":1,\"pageSize\":10}")
                .getJSONObject("data").getJSONArray("list");
        assertTrue(query("deviceStateDetail", "{\"hostname\":\"10.9.0.2\",\"deviceSyslogId\":\"" + device.getJSONObject(0).getStr("id") + "\"}")
                .getStr("data").contains("link up"));
        assertTrue(query("dbInfoLogList", "{}").getStr("data").contains("api-db"));
        JSONArray db = query("dbInfoStateList", "{\"dbInfoLogId\":\"api-db\",\"page\":1,\"pageSize\":10}")
                .getJSONObject("data").getJSONArray("list");
        assertTrue(query("dbInfoStateDetail", "{\"dbInfoLogStateId\":\"" + db.getJSONObject(0).getStr("id") + "\"}")
                .getStr("data").contains("drop table t"));
    }

    @Test
    void openQueryTakesOneTimeBoundAndTheStoredFileNameAndListsNewestFirst() {
        // Taken before the report so that a startTime bound of this value includes the new row.
        String before = DateUtil.getCurrentDateTime();
        addFileWarn("api-q", "10.9.0.4");
        post("/agentLogGo/minTask", "{\"fileWarnInfos\":{\"api-q\":{\"filePath\":\"/var/log/api-q\",\"startRows\":\"1\","
                + "\"warnRows\":\"1\",\"warnContent\":\"ERROR api-q\",\"gatherLogContent\":\"ERROR api-q</br>\"}}}");
        String file = "\"logFileName\":\"api-q\",\"page\":1,\"pageSize\":10";
        // logFileName matches the stored name api-q; each query sets only one bound, a start
        // before the report or an end from getDateBefore(-1), and each must still find the single
        // row.
        assertEquals(1, query("dangerLogInfoList", "{" + file + ",\"startTime\":\"" + before + "\"}").getJSONObject("data").getInt("total"));
        assertEquals(1, query("dangerLogInfoList", "{" + file + ",\"endTime\":\"" + DateUtil.getDateBefore(-1) + "\"}").getJSONObject("data").getInt("total"));

        // Three reports with gatherRows 1, 2 and 3 for one device must come back in the list as
        // 3,2,1.
        for (int i = 1; i <= 3; i++) {
            post("/agentDeviceSyslogGo/minTask", "{\"hostname\":\"10.9.0.5\",\"gatherRows\":\"" + i + "\",\"gatherLogContent\":\"line " + i + "</br>\"}");
        }
        JSONArray lines = query("deviceStateList", "{\"hostname\":\"10.9.0.5\",\"page\":1,\"pageSize\":10}")
                .getJSONObject("data").getJSONArray("list");
        assertEquals("3,2,1", lines.stream().map(l -> ((JSONObject) l).getStr("gatherRows")).collect(Collectors.joining(",")));
    }

    @Test
    void longReportsAreSplitIntoNumberedParts() {
        addFileWarn("api-long", "10.9.0.3");
        StringBuilder content = new StringBuilder();
        // 5001 lines, each ending in </br>, are sent as one report with startRows 10 and warnRows
        // 5010.
        for (int i = 0; i < 5001; i++) {
            content.append("row ").append(i).append("</br>");
        }
        post("/agentLogGo/minTask", "{\"fileWarnInfos\":{\"api-long\":{\"filePath\":\"/var/log/api-long\",\"startRows\":\"10\","
                + "\"warnRows\":\"5010\",\"gatherLogContent\":\"" + content + "\"}}}");
        JSONArray parts = query("fileWarnStateList", "{\"fileWarnId\":\"api-long\",\"page\":1,\"pageSize\":10}")
                .getJSONObject("data").getJSONArray("list");
        // The report is stored as two parts, and each part's range must read either 10-5010 or
        // 5010-5010.
        assertEquals(2, parts.size());
        assertTrue(parts.stream().map(p -> ((JSONObject) p).getStr("startRows") + "-" + ((JSONObject) p).getStr("warnRows"))
                .allMatch(r -> r.equals("10-5010") || r.equals("5010-5010")), parts.toString());
    }

    @Test
    void wrongTokensMissingDataAndAClosedOpenApiAreRefused() {
        // Two endpoints report the token error in result, the database one in msg.
        assertEquals("Token is error", post("/agentLogGo/minTask", "{\"wgToken\":\"bad\"}").getStr("result"));
        assertEquals("Token is error", post("/agentDeviceSyslogGo/minTask", "{\"wgToken\":\"bad\"}").getStr("result"));
        assertEquals("Token is error", post("/agentDbInfoLogGo/minTask", "{\"wgToken\":\"bad\"}").getStr("msg"));
        // The file message uses a full-width colon and the syslog message an ASCII colon, so both
        // strings must be kept exactly.
        assertEquals("error：fileWarnList is null", post("/agentLogGo/minTask", "{}").getStr("result"));
        assertEquals("error: hostname is null", post("/agentDeviceSyslogGo/minTask", "{}").getStr("result"));
        // The config bean is shared by the whole context, so finally turns the open API back on
        // for the other tests.
        commonConfig.setOpenDataAPI("false");
        try {
            assertEquals("数据开放接口未开启", post("/agentLogOpenQuery/hostInfoList", "{}").getStr("msg"));
        } finally {
            commonConfig.setOpenDataAPI("true");
        }
    }
}
