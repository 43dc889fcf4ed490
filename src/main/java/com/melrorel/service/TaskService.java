/*
 * Buffers parsed syslog lines per source IP and ships them to a server. `saveLog` formats each
 * record as an HTML line and appends it, under LOG_LOCK, to shared static maps keyed by IP. A
 * device's buffer is sent at once when it reaches 5000 rows, and `submitLogTask` swaps out and
 * sends everything else that is buffered. Posts run on a shared thread pool, while
 * `submitHostRemarkTask` posts the configured host remark directly.
 */
package com.melrorel.service;

import cn.hutool.json.JSONObject;

import com.melrorel.CommonConfig;
import com.melrorel.entity.DeviceSyslogInfo;
import com.melrorel.util.RestUtil;
import com.melrorel.util.StaticKeys;
import com.melrorel.util.ThreadPoolUtil;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class TaskService {
	
	private static final Logger logger = LoggerFactory.getLogger(TaskService.class);
	
	/**
	 * Guards both StaticKeys maps together so a device's text buffer and its row count stay
	 * consistent; any code touching them must hold this lock.
	 */
	private static final Object LOG_LOCK = new Object();

	@Autowired
	private RestUtil restUtil;
	@Autowired
	private CommonConfig commonConfig;
	
	public void saveLog(DeviceSyslogInfo deviceSyslog) {
		try {
			String ip = deviceSyslog.getIp();
			// 时间 ip 级别 消息
			String gatherLogContent = deviceSyslog.getLogTime() + " " + ip + " " + deviceSyslog.getLevel() + " "
					+ escapeHtml(deviceSyslog.getMessage()) + "</br>";
			Integer totalRowsOnce = null;
			String logToServer = null;
			synchronized (LOG_LOCK) {
				StringBuilder sb = StaticKeys.MAP_DEVICE_LOG.get(ip);
				if (sb == null) {
					sb = new StringBuilder();
					StaticKeys.MAP_DEVICE_LOG.put(ip, sb);
				}
				sb.append(gatherLogContent);
				// 按行数判断日志是否达到 5000 行，达到则立即上报
				Integer oldRows = StaticKeys.MAP_DEVICE_LOG_ROWS.get(ip);
				// The first line for an IP counts as 1, so the 5000th append triggers the flush.
				int rows = (oldRows == null ? 1 : oldRows + 1);
				if (rows >= 5000) {
					totalRowsOnce = rows;
					logToServer = sb.toString();
					// Both entries are removed together so the next line for this IP starts a
					// fresh buffer with a count of 1.
					StaticKeys.MAP_DEVICE_LOG.remove(ip);
					StaticKeys.MAP_DEVICE_LOG_ROWS.remove(ip);
				} else {
					StaticKeys.MAP_DEVICE_LOG_ROWS.put(ip, rows);
				}
			}
			// Submission happens outside the lock so other devices' appends are not held up.
			if (logToServer != null) {
				submitLogToServer(ip, totalRowsOnce, logToServer, "(满5K)");
			}
		} catch (Exception e) {
			logger.error("上报采集日志错误", e);
		}
	}
	
	// 日志内容以 HTML 形式展示，消息文本按纯文本转义
	private static String escapeHtml(String text) {
		if (text == null) {
			return null;
		}
		StringBuilder out = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
				case '&': out.append("&amp;"); break;
				case '<': out.append("&lt;"); break;
				case '>': out.append("&gt;"); break;
				case '"': out.append("&quot;"); break;
				case '\'': out.append("&#39;"); break;
				default: out.append(c);
			}
		}
		return out.toString();
	}
	
	// 提交到线程池异步上报
	private void submitLogToServer(String hostname, Integer gatherRows, String gatherLogContent, String mark) {
		Runnable runnable = () -> {
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.set("hostname", hostname);
				jsonObject.set("gatherRows", gatherRows);
				jsonObject.set("gatherLogContent", gatherLogContent);
				// "hostname" carries the source IP, because callers pass the IP as this parameter.
				restUtil.post(commonConfig.getServerPostUrl() + "/agentDeviceSyslogGo/minTask", jsonObject);
				logger.info("{}----------上报日志行数{}----------{}", hostname, mark, gatherRows);
			} catch (Exception e) {
				logger.error("向server上报日志错误，设备={}", hostname, e);
			}
		};
		try {
			ThreadPoolUtil.executor.execute(runnable);
		} catch (Exception e) {
			// The buffer was already removed from the shared maps, so a rejected submission loses
			// those lines.
			logger.error("提交上报任务到线程池失败，丢弃设备{}的{}行日志", hostname, gatherRows, e);
		}
	}
	
	/**定时任务上报日志*/
	public void submitLogTask() {
		try {
			Map<String, StringBuilder> deviceLogMap;
			Map<String, Integer> deviceLogRowsMap;
			synchronized (LOG_LOCK) {
				// Copying and clearing under the lock means lines arriving during the upload go
				// into new buffers and are not lost or sent twice.
				deviceLogMap = new HashMap<>(StaticKeys.MAP_DEVICE_LOG);
				StaticKeys.MAP_DEVICE_LOG.clear();
				deviceLogRowsMap = new HashMap<>(StaticKeys.MAP_DEVICE_LOG_ROWS);
				StaticKeys.MAP_DEVICE_LOG_ROWS.clear();
			}
			for (Map.Entry<String, StringBuilder> entry : deviceLogMap.entrySet()) {
				String ip = entry.getKey();
				String gatherLogContent = entry.getValue().toString();
				if (StringUtils.isEmpty(gatherLogContent)) {
					continue;
				}
				// An IP with text but no recorded count reports 0 rows.
				submitLogToServer(ip, deviceLogRowsMap.getOrDefault(ip, 0), gatherLogContent, "(定时)");
			}
		} catch (Exception e) {
			logger.error("向server上报日志错误", e);
		}
	}
	
	/**定时任务上报设备备注*/
	public void submitHostRemarkTask() {
		try {
			// A null or empty remark sends nothing.
			if (StringUtils.isEmpty(commonConfig.getHostRemark())) {
				logger.info("----------设备备注信息未设置----------");
				return;
			}
			JSONObject jsonObject = new JSONObject();
			jsonObject.set("content", commonConfig.getHostRemark());
			logger.info("----------上报设备备注信息----------{}",commonConfig.getHostRemark());
			restUtil.post(commonConfig.getServerPostUrl() + "/agentDeviceSyslogGo/minTaskRemark", jsonObject);
		} catch (Exception e) {
			logger.error("向server上报设备备注错误", e);
		}
	}

}
