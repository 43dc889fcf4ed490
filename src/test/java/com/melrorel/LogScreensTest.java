/*
 * Checks the server-rendered pages for hosts, database logs and device syslog by fetching their
 * HTML and matching text in it. Data is put in first through the agent endpoints or JdbcTemplate,
 * and record ids are cut out of list pages with regular expressions over the value attribute of
 * elements with class sel.
 */
package com.melrorel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.melrorel.task.ScheduledTask;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;

class LogScreensTest extends ServerTestBase {

    @Autowired
    private JdbcTemplate jdbc;
    @Autowired
    private ScheduledTask scheduledTask;

    private String page(String path) {
        return rest.getForObject(path, String.class);
    }

    @Test
    void hostsAreListedOnTheDashboardRemarkedAndDeleted() {
        post("/agentLogGo/gatherBindIp", "{\"bindIp\":\"10.7.0.1\",\"agentVer\":\"screen-agent\"}");
        // The host's id is read back by hostname for the remark and delete calls.
        String id = jdbc.queryForObject("select id from host_info where hostname = '10.7.0.1'", String.class);
        // initTask runs before the dashboard is fetched, and the page must then show a monitored
        // host count starting with a digit 1 to 9.
        scheduledTask.initTask();
        assertTrue(page("/dash/main").matches("(?s).*监控主机数</th><td>[1-9].*"));
        rest.getForObject("/hostInfo/saveRemark?id=" + id + "&remark=screen-remark", String.class);
        assertTrue(page("/hostInfo/list").contains("screen-remark"));
        rest.getForObject("/hostInfo/del?id=" + id, String.class);
        assertEquals(0, jdbc.queryForObject("select count(*) from host_info where id = ?", Integer.class, id));
    }

    @Test
    void databaseLogsAreListedViewedAndExportIsRefused() {
        jdbc.update("insert into db_info_log (id, alias_name, db_type, active, create_time) values ('screen-db', 'crm', 'mysql', '1', now())"
                + " on duplicate key update active = '1'");
        post("/agentDbInfoLogGo/minTask", "{\"dbInfoLogsUpdate\":[{\"id\":\"screen-db\",\"dbState\":\"1\"}],\"dbInfoLogStatesUpdate\":["
                + "{\"dbInfoLogId\":\"screen-db\",\"rowsNum\":1,\"gatherLogContent\":\"[{\\\"sql\\\":\\\"delete from crm_user\\\"}]\"},"
                + "{\"dbInfoLogId\":\"screen-db\",\"rowsNum\":1,\"gatherLogContent\":\"[{\\\"sql\\\":\\\"truncate crm_log\\\"}]\"}]}");
        String list = page("/dbInfoLogState/list?dbInfoLogId=screen-db");
        // Takes the first two sel values in page order and joins them as id1,id2; viewMany
        // receives both ids in one id parameter.
        String ids = list.replaceAll("(?s).*?class=\"sel\" value=\"(\\w+)\".*?class=\"sel\" value=\"(\\w+)\".*", "$1,$2");
        assertTrue(page("/dbInfoLogState/view?dbInfoLogId=screen-db&id=" + ids.split(",")[0]).contains("crm"));
        String many = page("/dbInfoLogState/viewMany?dbInfoLogId=screen-db&id=" + ids);
        assertTrue(many.contains("delete from crm_user") && many.contains("truncate crm_log"));
        // A search word that is also in the table markup is marked in the cell text only.
        assertTrue(page("/dbInfoLogState/view?dbInfoLogId=screen-db&queryWords=td&id=" + ids.split(",")[0]).contains("<td>sql</td>"));
        // With queryWords=d only the first letter of the cell text is wrapped in the yellow span,
        // while the d of the td tags stays plain markup.
        assertTrue(page("/dbInfoLogState/viewMany?dbInfoLogId=screen-db&queryWords=d&id=" + ids)
                .contains("<td><span style=\"background-color:yellow;\">d</span>elete from crm_user</td>"));
        // Export answers with a page naming the professional version rather than a log file.
        assertTrue(page("/dbInfoLogState/exportLog?dbInfoLogId=screen-db&id=" + ids).contains("professional version"));
    }

    @Test
    void deviceSyslogIsListedPerDeviceAndViewed() {
        post("/agentDeviceSyslogGo/minTask", "{\"hostname\":\"10.7.0.9\",\"gatherRows\":\"1\",\"gatherLogContent\":\"fan failure</br>\"}");
        assertTrue(page("/deviceSyslog/list").contains("10.7.0.9"));
        String list = page("/deviceSyslog/stateList?hostname=10.7.0.9");
        // The greedy leading .* makes the replacement keep the last sel value on the page.
        String id = list.replaceAll("(?s).*class=\"sel\" value=\"(\\w+)\".*", "$1");
        assertTrue(page("/deviceSyslog/view?hostname=10.7.0.9&id=" + id).contains("fan failure"));
        assertTrue(page("/deviceSyslog/viewMany?hostname=10.7.0.9&id=" + id).contains("fan failure"));
    }
}
