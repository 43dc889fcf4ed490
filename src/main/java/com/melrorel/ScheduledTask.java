/*
 * Runs three fixed-rate Spring jobs: a push of collected logs through TaskService every 10
 * minutes, a 2-hour report of the syslog bind IP and VERSION followed by the device remark, and a
 * 10-minute heartbeat log line. Each job catches its own exceptions, so a failed report is only
 * logged and later runs still fire.
 */
package com.melrorel;

import cn.hutool.json.JSONObject;

import com.melrorel.service.TaskService;
import com.melrorel.util.DateUtil;
import com.melrorel.util.RestUtil;

import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

@Component
public class ScheduledTask {

    private Logger logger = LoggerFactory.getLogger(ScheduledTask.class);

    private static final String VERSION = "v2.3.1";
    
    @Autowired
    private CommonConfig commonConfig;

    @Autowired
    private RestUtil restUtil;

    @Autowired
    private TaskService taskService;

    
    //每10分钟上报一次采集日志
    @Scheduled(initialDelay = 20000, fixedRate = 10 * 60000)
    public void submitSyslogTask() {
        // The first run is 20000 ms (20 s) after startup, then every 10 × 60000 = 600000 ms.
        try {
            taskService.submitLogTask();
        } catch (Exception e) {
            logger.error("向server上报采集日志错误",e);
        }
    }

    
    //每2小时上报一次设备说明和本机bindIp
    @Scheduled(initialDelay = 220000, fixedRate = 120 * 60000)
    public void submitServerBackupIPTask() {
        // 上报本机bindip
        try {
            // The field sent as bindIp is sysLogBindIp, and the post goes to serverUrl, not
            // getServerPostUrl; the separate try blocks let the remark report run even when this
            // post fails.
            JSONObject paramsJson = new JSONObject();
            paramsJson.set("bindIp", commonConfig.getSysLogBindIp());
            paramsJson.set("version", VERSION);
            restUtil.post(commonConfig.getServerUrl() + "/serverBackupMonitor/agentList", paramsJson);
        } catch (Exception e) {
            logger.error("向server上报本机bindIp错误",e);
        }
        // 上报设备说明
        try {
            taskService.submitHostRemarkTask();
        } catch (Exception e) {
            logger.error("向server上报设备备注错误",e);
        }
    }

    /**
     * Starts 10 s after startup, repeats every 10 minutes, and only writes a log line with the
     * version and the current time.
     */
    @Scheduled(initialDelay = 10000, fixedRate = 10 * 60000)
    public void getServerListTask() {
        logger.info("wglog-syslog "+ VERSION +" www.vendor.example getServerListTask------------" + DateUtil.getDateTimeString(new Date()));
    }

}
