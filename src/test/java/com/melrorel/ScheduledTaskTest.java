/*
 * Runs the scheduled jobs by hand against the running server, without waiting for the scheduler.
 * Each test seeds its own rows in MariaDB or documents in Mongo under ids it owns. It then calls
 * one or more task methods and reads the effect back through JdbcTemplate, MongoTemplate, the
 * StaticKeys caches or HTTP pages on the random port. When a task's result shows up only after the
 * call returns, the test polls with short sleeps for up to about ten seconds before asserting.
 */
package com.melrorel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.melrorel.dto.SubtitleDto;
import com.melrorel.entity.FileWarnState;
import com.melrorel.entity.LogSizeInfo;
import com.melrorel.service.LogSizeInfoService;
import com.melrorel.task.ScheduledTask;
import com.melrorel.util.staticvar.StaticKeys;

import java.net.ServerSocket;
import java.util.Date;
import java.util.List;

import org.bson.Document;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.web.server.LocalServerPort;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.ui.ExtendedModelMap;

class ScheduledTaskTest extends ServerTestBase {

    @Autowired
    private ScheduledTask scheduledTask;
    @Autowired
    private LogSizeInfoService logSizeInfoService;
    @Autowired
    private JdbcTemplate jdbc;
    @Autowired
    private MongoTemplate mongoTemplate;
    /**
     * This is the random port the server listens on. It is used to build a monitor URL that points
     * back at this same server.
     */
    @LocalServerPort
    private int port;

    /**
     * The heath_monitor poll below relies on the row existing with a null state, because
     * queryForObject throws when no row matches rather than returning null.
     */
    private String state(String table, String id) {
        return jdbc.queryForObject("select state from " + table + " where id = ?", String.class, id);
    }

    @Test
    void hostsSilentForOverTwoHoursAreMarkedDown() {
        // Removes rows left by earlier runs, since the local MariaDB keeps its data between runs
        // and old rows could clash with the insert.
        jdbc.update("delete from host_info where id in ('task-old', 'task-new')");
        // Both hosts start in state '1'. One was created three hours ago, clearly beyond the
        // two-hour limit in the test name, and one was created now.
        jdbc.update("insert into host_info (id, hostname, state, create_time) values"
                + " ('task-old', '10.8.0.1', '1', now() - interval 3 hour), ('task-new', '10.8.0.2', '1', now())");
        scheduledTask.checkHostStateTask();
        assertEquals("2", state("host_info", "task-old"));
        assertEquals("1", state("host_info", "task-new"));
        // After initTask, the host cache must still hold the host whose state was just changed,
        // and the list page must show the one that stayed up.
        scheduledTask.initTask();
        assertTrue(StaticKeys.HOST_INFO_LIST.stream().anyMatch(h -> "10.8.0.1".equals(h.getHostname())));
        assertTrue(rest.getForObject("/hostInfo/list", String.class).contains("10.8.0.2"));
    }

    @Test
    void healthMonitorsStoreTheStateOfAnOpenAndAClosedPort() throws Exception {
        int closedPort;
        // Binding port 0 and closing the socket at once gives a port that was free a moment ago
        // and is now very likely closed, so connections to it are refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        jdbc.update("delete from heath_monitor where id in ('task-open', 'task-closed')");
        // Both monitors carry heath_status '200'. One fetches this server's own knowledge-base
        // list and one fetches the closed port.
        jdbc.update("insert into heath_monitor (id, app_name, heath_url, method, heath_status, active, create_time) values"
                + " ('task-open', 'open', ?, 'GET', '200', '1', now()), ('task-closed', 'closed', ?, 'GET', '200', '1', now())",
                "http://127.0.0.1:" + port + "/knowledgeBase/list", "http://127.0.0.1:" + closedPort + "/");
        scheduledTask.heathMonitorTask();
        // The state column starts null for both rows, so the loop waits up to 100 × 100 ms = 10 s
        // until both are set.
        for (int i = 0; i < 100 && (state("heath_monitor", "task-open") == null || state("heath_monitor", "task-closed") == null); i++) {
            Thread.sleep(100);
        }
        // The reachable URL must end in '1' and the refused one in '2'. The closed monitor's state
        // list must also show the connection error text.
        assertEquals("1", state("heath_monitor", "task-open"));
        assertEquals("2", state("heath_monitor", "task-closed"));
        assertTrue(rest.getForObject("/heathMonitorState/list?heathId=task-closed", String.class).contains("Connection refused"));
    }

    @Test
    void historyPastTheKeptDaysIsCleared() {
        // Forty days in milliseconds is 40 × 24 × 3600 × 1000 = 3,456,000,000, which is larger
        // than an int can hold, hence the long literal.
        Date old = new Date(System.currentTimeMillis() - 40L * 24 * 3600 * 1000);
        // Each pass writes one record both as a FileWarnState and into a syslog collection. The
        // first pass writes the old record and the second the current one, so after clearing each
        // place should hold exactly one.
        for (Date time : new Date[] { old, new Date() }) {
            FileWarnState fileWarnState = new FileWarnState();
            fileWarnState.setFileWarnId("task-clear");
            fileWarnState.setCreateTime(time);
            mongoTemplate.save(fileWarnState);
            mongoTemplate.insert(new Document("createTime", time), "DEVICE_SYSLOG_task_clear");
        }
        scheduledTask.clearHisdataTask();
        // Only the current record may remain. Query and Criteria are fully qualified because this
        // file does not import them.
        assertEquals(1, mongoTemplate.count(new org.springframework.data.mongodb.core.query.Query(
                org.springframework.data.mongodb.core.query.Criteria.where("fileWarnId").is("task-clear")), FileWarnState.class));
        assertEquals(1, mongoTemplate.getCollection("DEVICE_SYSLOG_task_clear").countDocuments());
    }

    @Test
    void withoutALicenceTheProgramStaysUnlicensedAndPausedMailIsNotUsed() {
        // With no licence installed, LICENSE_STATE must be anything but '1', and the log export
        // then answers with its professional-version notice.
        scheduledTask.validateLicense();
        assertNotEquals("1", StaticKeys.LICENSE_STATE);
        assertTrue(rest.getForObject("/deviceSyslog/exportLog?hostname=x", String.class).contains("professional version"));

        jdbc.update("delete from mail_set");
        // An inactive row ('2') must leave mailSet null. Switching it to '1' must load it, and
        // deleting every row must clear it again, so each initTask call replaces the cached value
        // rather than only filling it.
        jdbc.update("insert into mail_set (id, smtp_host, smtp_port, to_mail, active) values ('task-mail', '127.0.0.1', '2525', 'a@b.c', '2')");
        scheduledTask.initTask();
        assertNull(StaticKeys.mailSet);
        jdbc.update("update mail_set set active = '1'");
        scheduledTask.initTask();
        assertNotNull(StaticKeys.mailSet);
        jdbc.update("delete from mail_set");
        scheduledTask.initTask();
        assertNull(StaticKeys.mailSet);
    }

    @Test
    void gatheredLogSizeIsAddedToTodayForTheAnalysisPage() throws Exception {
        // Sends gathered text through the agent endpoint so that the hourly size task has
        // something to add for today.
        post("/agentLogGo/commonLogHandle", "{\"title\":\"task-size\",\"content\":\"some gathered text\"}");
        scheduledTask.logSizeHourTask();
        Thread.sleep(1100); // the page's window ends at the current whole second
        String page = rest.getForObject("/logAnalysis/list", String.class);
        // (?s) lets .* run across line breaks in the HTML. The number after the label must start
        // with 1–9, so a zero or empty count fails, and the page text is shown on failure.
        assertTrue(page.matches("(?s).*合计次数: <span>[1-9].*"), page);
    }

    /**
     * Builds a record with only today's size and count set. An empty size or a null count stands
     * for a day without that value.
     */
    private static LogSizeInfo day(String size, Integer count) {
        LogSizeInfo info = new LogSizeInfo();
        info.setTodayLogSize(size);
        info.setTodayLogCount(count);
        return info;
    }

    @Test
    void analysisMinimumsAndAveragesUseOnlyTheDaysThatHoldTheValue() {
        ExtendedModelMap model = new ExtendedModelMap();
        // The expected values show the worked case. The sizes average (20480 + 40960) / 2 = 30720
        // bytes = 30.0KB, with the empty-size day left out. The counts come from the first day
        // alone, since neither the null count nor the day with the empty size contributes, so both
        // the minimum and the average are 20000.
        logSizeInfoService.setSubtitle(model, List.of(day("20480", 20000), day("40960", null), day("", 5)));
        SubtitleDto size = (SubtitleDto) model.get("logSizeSubtitleDto");
        SubtitleDto count = (SubtitleDto) model.get("countSubtitleDto");
        assertEquals(List.of("20.0KB", "30.0KB", "20000次", "20000.0次"),
                List.of(size.getMinValue(), size.getAvgValue(), count.getMinValue(), count.getAvgValue()));
    }
}
