/*
 * Accepts a JSON report from an agent, checks its token, and writes reported database status and
 * collected log state. For each reported database it loads the stored row, writes the reported
 * values, records its error message and queues a `WarnOtherUtil.sendDbDown` task on the shared
 * thread pool. Then each optional log-state entry is saved and its size counted. Its error message
 * is recorded unless that database already reported one, and a log warning is queued that reads
 * the stored rows gathered in the first loop.
 */
package com.melrorel.agentController;

import cn.hutool.json.JSONArray;
import cn.hutool.json.JSONObject;
import cn.hutool.json.JSONUtil;

import com.melrorel.config.CommonConfig;
import com.melrorel.entity.DbInfoLog;
import com.melrorel.entity.DbInfoLogState;
import com.melrorel.service.DbInfoLogService;
import com.melrorel.service.DbInfoLogStateService;
import com.melrorel.service.LogInfoService;
import com.melrorel.service.LogSizeInfoService;
import com.melrorel.util.MessageErrorUtils;
import com.melrorel.util.ResDataUtils;
import com.melrorel.util.ThreadPoolUtil;
import com.melrorel.util.TokenUtils;
import com.melrorel.util.msg.WarnOtherUtil;
import com.melrorel.util.staticvar.StaticKeys;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping(value = "/agentDbInfoLogGo")
public class AgentDbInfoLogGoController {

	private static final Logger logger = LoggerFactory.getLogger(AgentDbInfoLogGoController.class);

	@Resource
	private LogInfoService logInfoService;

	@Autowired
	private LogSizeInfoService logSizeInfoService;

	@Autowired
	private DbInfoLogService dbInfoLogService;
	@Autowired
	private DbInfoLogStateService dbInfoLogStateService;
	@Autowired
	private MessageErrorUtils messageErrorUtils;

	@Autowired
	private TokenUtils tokenUtils;

	@Autowired
	private CommonConfig commonConfig;

	/**
	 * server-backup数据库日志审计上报数据
	 */
	@ResponseBody
	@RequestMapping(value = "/minTask")
	public String minTask(@RequestBody String paramBean) {
		// The cast and the token check sit outside the try block, so a body that is not a JSON
		// object fails before the catch below can turn it into an error JSON.
		JSONObject agentJsonObject = (JSONObject) JSONUtil.parse(paramBean);
		boolean checkResult = tokenUtils.checkAgentToken(agentJsonObject);
		if (!checkResult) {
			logger.error("Token is error");
			return ResDataUtils.resetErrorJson("Token is error");
		}
		logger.debug("server-backup数据库日志审计上报数据-------------" + agentJsonObject.toString());
		// One timestamp is shared by every row written from this report.
		Date nowTime = new Date();
		try {
			// When saving is switched off this returns null rather than an error JSON.
			if (!StaticKeys.START_SAVE_DATA) {
				logger.error("当前节点数量超过授权节点数量，停止接收数据");
				return null;
			}
			JSONArray dbInfosJsonArr = agentJsonObject.getJSONArray("dbInfoLogsUpdate");
			JSONArray logStateJsonArr = agentJsonObject.getJSONArray("dbInfoLogStatesUpdate");
			// Only `dbInfoLogsUpdate` is required; a missing `dbInfoLogStatesUpdate` just skips
			// the second loop.
			if (dbInfosJsonArr == null) {
				logger.error("dbInfoLogsUpdate is null");
				return ResDataUtils.resetErrorJson("dbInfoLogsUpdate is null");
			}
			Map<String, String> errorMsgMap = new HashMap<String, String>();
			List<DbInfoLog> dbInfoList = JSONUtil.toList(dbInfosJsonArr, DbInfoLog.class);
			// Holds each database row as it was loaded before `updateById`, keyed by id, so the
			// later log warnings see the stored record.
			Map<String, DbInfoLog> historyDbInfoLog = new HashMap<String, DbInfoLog>();
			for (DbInfoLog dbInfo : dbInfoList) {
				// The result is used without a null check, so an id with no stored row throws and
				// ends in the catch. Databases handled before it stay updated.
				DbInfoLog dbInfoSaved = dbInfoLogService.selectById(dbInfo.getId());
				historyDbInfoLog.put(dbInfoSaved.getId(), dbInfoSaved);
				// For state "1" the stored copy takes the reported `resTimes` and the warning gets
				// flag false; any other state sends the stored row unchanged with flag true.
				if ("1".equals(dbInfo.getDbState())) {
					dbInfo.setCreateTime(nowTime);
					dbInfoSaved.setResTimes(dbInfo.getResTimes());
					// The task runs later on the pool, possibly after this request has returned.
					Runnable runnable = () -> {
						WarnOtherUtil.sendDbDown(dbInfoSaved, false);
					};
					ThreadPoolUtil.executor.execute(runnable);
				} else {
					Runnable runnable = () -> {
						WarnOtherUtil.sendDbDown(dbInfoSaved, true);
					};
					ThreadPoolUtil.executor.execute(runnable);
				}
				// Writes the reported object, not the loaded copy.
				dbInfoLogService.updateById(dbInfo);
				messageErrorUtils.setErrorMsgHandler(dbInfo.getId(), dbInfo.getErrorMsg());
				// Records which databases reported their own error, so that a state-level message
				// below cannot overwrite it.
				if (!StringUtils.isEmpty(dbInfo.getErrorMsg())) {
					errorMsgMap.put(dbInfo.getId(), dbInfo.getErrorMsg());
				}
			}
			if (null != logStateJsonArr) {
				List<DbInfoLogState> dbInfoLogStateList = JSONUtil.toList(logStateJsonArr,
						DbInfoLogState.class);
				for (DbInfoLogState dbInfoLogState : dbInfoLogStateList) {
					DbInfoLogState alertState = new DbInfoLogState();
					alertState.setGatherLogContent(dbInfoLogState.getGatherLogContent());
					dbInfoLogState.setCreateTime(nowTime);
					// An empty report is stored as size "0B" with zero rows.
					if (StringUtils.isEmpty(dbInfoLogState.getGatherLogContent())) {
						dbInfoLogState.setLogSize("0B");
						dbInfoLogState.setRowsNum(0);
					}
					dbInfoLogStateService.saveBatchForBackup(dbInfoLogState.getGatherLogContent(), dbInfoLogState);
					// Example: if database "a" reported "timeout" above, a state entry for "a"
					// leaves that message in place; with no earlier message its own message is
					// recorded.
					if (StringUtils.isEmpty(errorMsgMap.get(dbInfoLogState.getDbInfoLogId()))) {
						messageErrorUtils.setErrorMsgHandler(dbInfoLogState.getDbInfoLogId(),
								dbInfoLogState.getErrorMsg());
					}
					logSizeInfoService.addLogSize(dbInfoLogState.getGatherLogContent());
					Runnable runnable = () -> {
						// Yields null when the state refers to a database that is absent from
						// `dbInfoLogsUpdate`.
						WarnOtherUtil.sendDbLogWarn(historyDbInfoLog.get(dbInfoLogState.getDbInfoLogId()), alertState);
					};
					ThreadPoolUtil.executor.execute(runnable);
				}
			}

		} catch (Exception e) {
			// Entries handled before the failure keep their writes.
			logger.error("解析server-backup数据库采集日志数据错误", e);
			return ResDataUtils.resetErrorJson("系统处理异常，请稍后重试");
		}
		return ResDataUtils.resetSuccessJson(null);
	}

}
