/*
 * Two agent endpoints for syslog reports, both answering with a JSON object whose "result" key is
 * set only on error, so an empty object means success. `minTask` saves one record per report under
 * a hostname passed through `hostnameReplace`, with its size from `addLogSize`. It then registers
 * the raw hostname in the shared `StaticKeys.SYSLOG_IP_MAP` with an empty remark. `minTaskRemark`
 * parses "host:remark" pairs and writes remarks into that same map, so the two endpoints share
 * that state.
 */
package com.melrorel.agentController;

import cn.hutool.json.JSONObject;
import cn.hutool.json.JSONUtil;

import com.melrorel.config.CommonConfig;
import com.melrorel.entity.DeviceSyslogInfo;
import com.melrorel.service.DeviceSyslogService;
import com.melrorel.service.LogSizeInfoService;
import com.melrorel.util.RestUtil;
import com.melrorel.util.TokenUtils;
import com.melrorel.util.staticvar.StaticKeys;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping(value = "/agentDeviceSyslogGo")
public class AgentDeviceSyslogGoController {

	private static final Logger logger = LoggerFactory.getLogger(AgentDeviceSyslogGoController.class);

	@Autowired
	private TokenUtils tokenUtils;

	@Autowired
	private CommonConfig commonConfig;

	@Autowired
	private DeviceSyslogService deviceSyslogService;
	@Autowired
	private LogSizeInfoService logSizeInfoService;

	@Autowired
	private RestUtil restUtil;

	/**
	 * wglog-syslog上报数据
	 */
	@ResponseBody
	@RequestMapping(value = "/minTask")
	public JSONObject minTask(@RequestBody String paramBean) {
		JSONObject agentJsonObject = (JSONObject) JSONUtil.parse(paramBean);
		logger.debug("wglog-syslog上报日志监控数据-------------" + agentJsonObject.toString());
		// Stays empty unless an error path sets "result".
		JSONObject resultJson = new JSONObject();
		boolean checkResult = tokenUtils.checkAgentToken(agentJsonObject);
		if (!checkResult) {
			logger.error("Token is error");
			resultJson.set("result", "Token is error");
			return resultJson;
		}
		try {
			if (!StaticKeys.START_SAVE_DATA) {
				logger.error("当前节点数量超过授权节点数量，停止接收数据");
				// Unlike the other error paths, this returns null instead of a result object.
				return null;
			}
			String hostname = agentJsonObject.getStr("hostname");
			// Kept as the raw string; it is not checked to be numeric.
			String gatherRows = agentJsonObject.getStr("gatherRows");
			if (StringUtils.isEmpty(hostname)) {
				logger.error("hostname is null");
				resultJson.set("result", "error: hostname is null");
				return resultJson;
			}
			String gatherLogContent = agentJsonObject.getStr("gatherLogContent");
			DeviceSyslogInfo deviceSyslogInfo = new DeviceSyslogInfo();
			deviceSyslogInfo.setGatherLogContent(gatherLogContent);
			deviceSyslogInfo.setGatherRows(gatherRows);
			// The size string returned here is stored on the record.
			String logSize = logSizeInfoService.addLogSize(gatherLogContent);
			deviceSyslogInfo.setLogSize(logSize);
			// The record is saved under the replaced hostname, while the map below is keyed by the
			// original one.
			deviceSyslogService.save(deviceSyslogInfo, deviceSyslogService.hostnameReplace(hostname));
			addHostnameMap(hostname);
			logger.info(hostname + "----------上报日志行数----------" + gatherRows);

		} catch (Exception e) {
			logger.error("解析syslog日志监控上报数据错误", e);
			resultJson.set("result", "系统处理异常，请稍后重试");
		}
		return resultJson;
	}

	/**
	 * `putIfAbsent` keeps any remark already set through `minTaskRemark`; a failure is only
	 * logged, since the record is already saved.
	 */
	private void addHostnameMap(String hostname) {
		try {
			StaticKeys.SYSLOG_IP_MAP.putIfAbsent(hostname, "");
		} catch (Exception e) {
			logger.error("syslog缓存设备IP错误", e);
		}
	}

	/**
	 * wglog-syslog上报数据，格式为 hostname:备注信息,hostname2:备注信息2
	 */
	@ResponseBody
	@RequestMapping(value = "/minTaskRemark")
	public JSONObject minTaskRemark(@RequestBody String paramBean) {
		JSONObject agentJsonObject = (JSONObject) JSONUtil.parse(paramBean);
		logger.debug("wglog-syslog上报日志监控数据-------------" + agentJsonObject.toString());
		JSONObject resultJson = new JSONObject();
		boolean checkResult = tokenUtils.checkAgentToken(agentJsonObject);
		if (!checkResult) {
			logger.error("Token is error");
			resultJson.set("result", "Token is error");
			return resultJson;
		}
		try {
			String content = agentJsonObject.getStr("content");
			if (StringUtils.isEmpty(content)) {
				logger.error("content is null");
				resultJson.set("result", "error: content is null");
				return resultJson;
			}
			logger.info("wglog-syslog上报设备IP备注----------" + content);
			// Example: "h1:core,h2:edge" yields two pairs, mapping h1 to "core" and h2 to "edge".
			String[] hostInfoArrs = content.split(",");
			for (String hostInfo : hostInfoArrs) {
				// Text before the first colon is the key. An entry like ":x" gives an empty
				// hostname and is skipped, and "h1:a:b" stores only "a".
				String hostname = hostInfo.split(":")[0];
				if (!StringUtils.isEmpty(hostname)) {
					// Because split drops trailing empty parts, "h1:" has length 1 and lands in
					// the outer else. Only an input like "h1::x" reaches the inner else. Both paths
					// clear an earlier remark.
					if (hostInfo.split(":").length > 1) {
						String remark = hostInfo.split(":")[1];
						if (!StringUtils.isEmpty(remark)) {
							// Overwrites any earlier remark for this hostname.
							StaticKeys.SYSLOG_IP_MAP.put(hostname, remark);
						} else {
							StaticKeys.SYSLOG_IP_MAP.put(hostname, "");

						}
					} else {
						StaticKeys.SYSLOG_IP_MAP.put(hostname, "");
					}
				}
			}

		} catch (Exception e) {
			// Pairs processed before the failure stay in the map.
			logger.error("解析syslog上报IP备注错误", e);
			resultJson.set("result", "系统处理异常，请稍后重试");
		}
		return resultJson;
	}

}
