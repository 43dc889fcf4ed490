/*
 * Checks configured service endpoints and records each result. taskThreadHandler chooses an HTTP
 * check (checkUrl) or a TCP port check (checkPort) from the address's scheme; either one fills a
 * HeathState with response time, body text and any error message, and returns whether the check
 * passed. The handler then saves that HeathState, records its size, passes the error to
 * MessageErrorUtils, writes the monitor's new state ("1" ok, "2" failed), response time and round
 * time, and finally sends a warning or recovery notice through WarnOtherUtil. The other methods
 * are plain mapper lookups and updates.
 */
package com.melrorel.service;

import cn.hutool.http.HttpRequest;
import cn.hutool.http.HttpResponse;

import com.melrorel.entity.HeathMonitor;
import com.melrorel.entity.HeathState;
import com.melrorel.mapper.HeathMonitorMapper;
import com.melrorel.util.FormatUtil;
import com.melrorel.util.MessageErrorUtils;
import com.melrorel.util.msg.WarnOtherUtil;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 服务接口监控. heathUrl 为 http(s) 地址时请求接口, 比较状态码和响应内容; 为 host:port 时检测端口是否可连接.
 */
@Service
public class HeathMonitorService {

    private static final Logger logger = LoggerFactory.getLogger(HeathMonitorService.class);

    /** 连接和读取超时ms */
    private static final int TIME_OUT = 10 * 1000;

    /** 保存的响应内容最多字符数 */
    private static final int MAX_BODY_CHARS = 100 * 1000;

    @Autowired
    private HeathMonitorMapper heathMonitorMapper;

    @Autowired
    private HeathStateService heathStateService;

    @Autowired
    private LogSizeInfoService logSizeInfoService;

    @Autowired
    private MessageErrorUtils messageErrorUtils;

    /**
     * 全部接口
     */
    public List<HeathMonitor> selectAllByParams() throws Exception {
        // Passes "" for active, so no state filter is applied and every monitor is listed.
        return selectAllByParams("");
    }

    /**
     * 按状态(active)查询, 为空时查询全部
     */
    public List<HeathMonitor> selectAllByParams(String active) throws Exception {
        Map<String, Object> params = new HashMap<>();
        params.put("active", active);
        return heathMonitorMapper.selectAllByParams(params);
    }

    public HeathMonitor selectById(String id) throws Exception {
        return heathMonitorMapper.selectById(id);
    }

    /**
     * 只修改不为 null 的字段
     */
    public void updateById(HeathMonitor heathMonitor) throws Exception {
        heathMonitorMapper.updateById(heathMonitor);
    }

    /**
     * 检测一个接口: 记录一条 HeathState, 更新接口的状态和响应时间, 异常或恢复时告警.
     * 停用(active 为 2)的接口不检测.
     *
     * @param heathMonitor 接口
     * @param date         本轮检测时间
     */
    public void taskThreadHandler(HeathMonitor heathMonitor, Date date) {
        // A disabled monitor or one without an address is skipped entirely: no state row, no
        // update and no alert.
        if ("2".equals(heathMonitor.getActive()) || StringUtils.isBlank(heathMonitor.getHeathUrl())) {
            return;
        }
        HeathState heathState = new HeathState();
        heathState.setHeathId(heathMonitor.getId());
        // Trimming first keeps an address with leading spaces from falling into the port branch.
        String url = heathMonitor.getHeathUrl().trim();
        boolean isOk;
        if (url.toLowerCase().startsWith("http://") || url.toLowerCase().startsWith("https://")) {
            isOk = checkUrl(heathMonitor, url, heathState);
        } else {
            isOk = checkPort(url, heathState);
        }
        // The size is taken from the stored body, which is at most MAX_BODY_CHARS characters, not
        // from the full response.
        heathState.setResponseBodySize(FormatUtil.getStrSize(heathState.getBodyInfo()));
        logSizeInfoService.addLogSize(heathState.getBodyInfo());
        heathStateService.save(heathState);
        // On success the error message is null; MessageErrorUtils receives it either way.
        messageErrorUtils.setErrorMsgHandler(heathMonitor.getId(), heathState.getErrorMsg());
        // A failed state update is only logged, so the alert below is still sent.
        try {
            // A fresh object carries only the id and changed fields; updateById writes non-null
            // fields only, so the rest of the monitor's settings stay as they are.
            HeathMonitor update = new HeathMonitor();
            update.setId(heathMonitor.getId());
            update.setState(isOk ? "1" : "2");
            update.setResTimes(heathState.getResTimes());
            // createTime is set to the round's time, so all monitors checked in one round share
            // the same value.
            update.setCreateTime(date);
            heathMonitorMapper.updateById(update);
        } catch (Exception e) {
            logger.error("更新服务接口状态错误：" + heathMonitor.getAppName(), e);
        }
        // The last argument is true when the check failed.
        WarnOtherUtil.sendHeathInfo(heathMonitor, heathState.getErrorMsg(), !isOk);
    }

    /**
     * 请求接口, 状态码等于期望值(默认200)且响应包含 resKeyword 时正常
     */
    private boolean checkUrl(HeathMonitor heathMonitor, String url, HeathState heathState) {
        // Timing starts before the request is built, so response time includes connecting.
        long start = System.currentTimeMillis();
        try {
            // Any method other than POST, including null, sends a GET; a POST body is only
            // attached when postStr is not empty.
            HttpRequest request = "POST".equalsIgnoreCase(heathMonitor.getMethod()) ? HttpRequest.post(url) : HttpRequest.get(url);
            if ("POST".equalsIgnoreCase(heathMonitor.getMethod()) && !StringUtils.isEmpty(heathMonitor.getPostStr())) {
                request.body(heathMonitor.getPostStr());
            }
            // try-with-resources closes the response; the timeout is the same 10 seconds used for
            // port checks.
            try (HttpResponse response = request.timeout(TIME_OUT).execute()) {
                // Response time is taken as soon as execute returns, before the status and body
                // are checked.
                heathState.setResTimes((int) (System.currentTimeMillis() - start));
                heathState.setHeathStatus(response.getStatus());
                String body = StringUtils.defaultString(response.body());
                // Only the first MAX_BODY_CHARS characters are stored, but the keyword check below
                // uses the full body, so a keyword past the cut-off still passes.
                heathState.setBodyInfo(StringUtils.left(body, MAX_BODY_CHARS));
                // A blank expected status means "200"; the comparison is on strings, e.g. expected
                // "201" with a 200 response gives the error "响应状态码200，期望201".
                String expectStatus = StringUtils.defaultIfBlank(heathMonitor.getHeathStatus(), "200").trim();
                if (!expectStatus.equals(String.valueOf(response.getStatus()))) {
                    heathState.setErrorMsg("响应状态码" + response.getStatus() + "，期望" + expectStatus);
                    return false;
                }
                // An empty keyword skips the content check, so only the status code decides.
                if (!StringUtils.isEmpty(heathMonitor.getResKeyword()) && !body.contains(heathMonitor.getResKeyword())) {
                    heathState.setErrorMsg("响应内容不包含：" + heathMonitor.getResKeyword());
                    return false;
                }
                return true;
            }
        } catch (Exception e) {
            // Timeouts, unknown hosts and malformed URLs end here; the elapsed time is still
            // recorded, so a timeout shows about 10000 ms.
            heathState.setResTimes((int) (System.currentTimeMillis() - start));
            heathState.setBodyInfo("");
            heathState.setErrorMsg("请求失败：" + e.getMessage());
            logger.info("服务接口请求失败：{}，{}", url, e.toString());
            return false;
        }
    }

    /**
     * 连接 host:port, 能连接时正常
     */
    private boolean checkPort(String hostPort, HeathState heathState) {
        long start = System.currentTimeMillis();
        // The last colon splits host from port, e.g. "db.local:3306" gives host "db.local" and
        // port 3306.
        int index = hostPort.lastIndexOf(':');
        // index < 1 covers an address with no colon (-1) and one with an empty host such as ":80";
        // no connection is tried.
        if (index < 1) {
            heathState.setResTimes(0);
            heathState.setBodyInfo("");
            heathState.setErrorMsg("地址格式错误，应为http(s)地址或host:port：" + hostPort);
            return false;
        }
        String host = hostPort.substring(0, index);
        try (Socket socket = new Socket()) {
            // A non-numeric or out-of-range port throws inside the try and is reported as a
            // connection failure like an unreachable host.
            socket.connect(new InetSocketAddress(host, Integer.parseInt(hostPort.substring(index + 1).trim())), TIME_OUT);
            heathState.setResTimes((int) (System.currentTimeMillis() - start));
            heathState.setBodyInfo("端口连接成功：" + hostPort);
            return true;
        } catch (Exception e) {
            heathState.setResTimes((int) (System.currentTimeMillis() - start));
            heathState.setBodyInfo("端口连接失败：" + hostPort);
            heathState.setErrorMsg("端口连接失败：" + e.getMessage());
            return false;
        }
    }
}
