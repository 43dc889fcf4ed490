/*
 * Spring MVC controller for the external data query API under /agentLogOpenQuery, which reads
 * hosts, file-monitor log entries, network-device syslog, database audit logs and alert logs. Each
 * endpoint takes the raw request body as a JSON object and first passes it to
 * tokenUtils.preOpenDataAPICheck; any non-empty result from that check is returned unchanged. It
 * then checks its required ids and builds a list of ParamDto filters, each a field, an operator
 * and a value, with the shared timeQueryParams helper adding a createTime bound. Services run the
 * query, with page and pageSize where the endpoint pages, and ResDataUtils wraps the result.
 * File-monitor and device queries first derive a namespace from a hostname, which picks the store
 * that the service reads.
 */
package com.melrorel.agentController;

import cn.hutool.json.JSONObject;
import cn.hutool.json.JSONUtil;

import com.melrorel.config.CommonConfig;
import com.melrorel.entity.DangerLogInfo;
import com.melrorel.entity.DbInfoLog;
import com.melrorel.entity.DbInfoLogState;
import com.melrorel.entity.DeviceSyslogInfo;
import com.melrorel.entity.FileWarnInfo;
import com.melrorel.entity.FileWarnState;
import com.melrorel.entity.HostInfo;
import com.melrorel.service.DangerLogInfoService;
import com.melrorel.service.DbInfoLogService;
import com.melrorel.service.DbInfoLogStateService;
import com.melrorel.service.DeviceSyslogService;
import com.melrorel.service.FileWarnInfoService;
import com.melrorel.service.FileWarnStateService;
import com.melrorel.service.HeathMonitorService;
import com.melrorel.service.HeathStateService;
import com.melrorel.service.HostInfoService;
import com.melrorel.service.LogInfoService;
import com.melrorel.service.LogSizeInfoService;
import com.melrorel.util.HostUtil;
import com.melrorel.util.MessageErrorUtils;
import com.melrorel.util.ResDataUtils;
import com.melrorel.util.TokenUtils;
import com.melrorel.util.mongo.PageResultDto;
import com.melrorel.util.mongo.ParamDto;
import com.melrorel.util.staticvar.StaticKeys;

import java.util.ArrayList;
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
@RequestMapping("/agentLogOpenQuery")
public class LogOpenQueryController {

	private static final Logger logger = LoggerFactory.getLogger(LogOpenQueryController.class);

	@Resource
	private LogInfoService logInfoService;
	@Autowired
	private HeathMonitorService heathMonitorService;
	@Autowired
	private LogSizeInfoService logSizeInfoService;
	@Resource
	private HeathStateService heathStateService;

	@Autowired
	private MessageErrorUtils messageErrorUtils;

	@Autowired
	private DangerLogInfoService dangerLogInfoService;
	@Autowired
	private HostInfoService hostInfoService;

	@Resource
	private DbInfoLogStateService dbInfoLogStateService;


	@Resource
	private FileWarnInfoService fileWarnInfoService;
	@Resource
	private FileWarnStateService fileWarnStateService;

	@Resource
	private DeviceSyslogService deviceSyslogService;

	@Resource
	private DbInfoLogService dbInfoLogService;

	/**
	 * Every endpoint calls this before touching any service, so a rejected request never reaches a
	 * query.
	 */
	@Autowired
	private TokenUtils tokenUtils;

	@Autowired
	private CommonConfig commonConfig;

	/**
	 * Returns the full host list from hostInfoService, without paging; hostname is optional and is
	 * passed through as read, null when the key is absent.
	 */
	@ResponseBody
	@RequestMapping(value = "hostInfoList")
	public String hostInfoList(@RequestBody String paramBean) {
		// Parsing and the cast happen outside the try, so a body that is not a JSON object throws
		// straight to Spring instead of becoming the generic error JSON.
		JSONObject agentJsonObject = (JSONObject) JSONUtil.parse(paramBean);
		// A non-empty string means the request is refused, and that string is already the complete
		// response body.
		String checkResult = tokenUtils.preOpenDataAPICheck(agentJsonObject);
		if(!StringUtils.isEmpty(checkResult)){
			return checkResult;
		}
		try {
			String hostname = agentJsonObject.getStr("hostname");
			//产生页面数据
			List<HostInfo> hostInfoList = hostInfoService.selectAllByParams(hostname);
			return ResDataUtils.resetSuccessJson(hostInfoList);
		}catch (Exception e){
			logger.error("数据接口查询主机列表错误",e);
			return ResDataUtils.resetErrorJson("系统处理异常，请稍后重试");
		}
	}

    /**
     * Pages the collected entries of one file-monitor task, always filtered by fileWarnId with
     * optional substring filters and a time range.
     */
    @ResponseBody
    @RequestMapping("fileWarnStateList")
    public String fileWarnStateList(@RequestBody String paramBean) {
        JSONObject agentJsonObject = (JSONObject) JSONUtil.parse(paramBean);
        String checkResult = tokenUtils.preOpenDataAPICheck(agentJsonObject);
        if (!StringUtils.isEmpty(checkResult)) {
            return checkResult;
        }

        // The get() null test catches an absent key, and the toString test catches an empty string
        // value; either fails before any query runs.
        if (null == agentJsonObject.get("fileWarnId") || StringUtils.isEmpty(agentJsonObject.get("fileWarnId").toString())) {
            return ResDataUtils.resetErrorJson("Missing require parameters");
        }
        try {
            String fileWarnId = agentJsonObject.getStr("fileWarnId");
            List paramDtoList = new ArrayList();
            // For example, {fileWarnId:"7", filePath:"app", startTime:"S", endTime:"E"} yields
            // three filters: fileWarnId eq 7, filePath like app, and createTime between "S,E".
            paramDtoList.add(new ParamDto("fileWarnId", "eq", fileWarnId));
            String filePath = agentJsonObject.getStr("filePath");
            String gatherLogContent = agentJsonObject.getStr("gatherLogContent");
            if (StringUtils.isNotEmpty(filePath)) {
                paramDtoList.add(new ParamDto("filePath", "like", filePath));
            }
            if (StringUtils.isNotEmpty(gatherLogContent)) {
                paramDtoList.add(new ParamDto("gatherLogContent", "like", gatherLogContent));
            }
            timeQueryParams(paramDtoList, agentJsonObject);

            // The parent task is loaded only for its hostname; an unknown id returns the generic
            // error instead of an empty page.
            FileWarnInfo fileWarnInfo = fileWarnInfoService.selectById(fileWarnId);
            if (null == fileWarnInfo) {
                return ResDataUtils.resetErrorJson("系统处理异常，请稍后重试");
            }
            PageResultDto<FileWarnState> pageInfo = null;
            // An empty namespace selects the overload without one; otherwise entries are read from
            // the namespace tied to the task's host.
            String nameSpace = HostUtil.getNameSpace(fileWarnInfo.getHostname());
            if (StringUtils.isEmpty(nameSpace)) {
                // page and pageSize go through as Integer values, null when the keys are absent,
                // with no range check here.
                pageInfo = fileWarnStateService.selectByParams(paramDtoList, agentJsonObject.getInt("page"), agentJsonObject.getInt("pageSize"));
            } else {
                pageInfo = fileWarnStateService.selectByParams(paramDtoList, agentJsonObject.getInt("page"), agentJsonObject.getInt("pageSize"), nameSpace);
            }
            return ResDataUtils.resetSuccessJson(pageInfo);
        } catch (Exception e) {
            logger.error("数据接口查询主机采集日志文件的详情列表错误", e);
            return ResDataUtils.resetErrorJson("系统处理异常，请稍后重试");
        }

    }

    /**
     * Returns one file-monitor entry, which needs both its own id and its parent task id, because
     * the task's hostname picks the namespace.
     */
    @ResponseBody
    @RequestMapping("fileWarnStateDetail")
    public String fileWarnStateDetail(@RequestBody String paramBean) {
        JSONObject agentJsonObject = (JSONObject) JSONUtil.parse(paramBean);
        String checkResult = tokenUtils.preOpenDataAPICheck(agentJsonObject);
        if (!StringUtils.isEmpty(checkResult)) {
            return checkResult;
        }
        if (null == agentJsonObject.get("fileWarnId") || StringUtils.isEmpty(agentJsonObject.get("fileWarnId").toString())) {
            return ResDataUtils.resetErrorJson("Missing require parameters");
        }
        if (null == agentJsonObject.get("fileWarnStateId") || StringUtils.isEmpty(agentJsonObject.get("fileWarnStateId").toString())) {
            return ResDataUtils.resetErrorJson("Missing require parameters");
        }
        try {
            String fileWarnStateId = agentJsonObject.getStr("fileWarnStateId");
            String fileWarnId = agentJsonObject.getStr("fileWarnId");
            // If no task matches, getHostname throws, and the catch returns the generic error
            // JSON.
            FileWarnInfo fileWarnInfo = fileWarnInfoService.selectById(fileWarnId);
            String nameSpace = HostUtil.getNameSpace(fileWarnInfo.getHostname());
            FileWarnState fileWarnStateResult = new FileWarnState();
            if (StringUtils.isEmpty(nameSpace)) {
                fileWarnStateResult = fileWarnStateService.selectById(fileWarnStateId);
            } else {
                fileWarnStateResult = fileWarnStateService.selectById(fileWarnStateId, nameSpace);
            }
            return ResDataUtils.resetSuccessJson(fileWarnStateResult);
        } catch (Exception e) {
            logger.error("根据ID查询主机采集日志文件的详情内容错误", e);
            return ResDataUtils.resetErrorJson("系统处理异常，请稍后重试");
        }

    }

	/**
	 * Builds the device list in memory from StaticKeys.SYSLOG_IP_MAP with no service call; each
	 * entry becomes {hostname: key, remark: value}, in the map's iteration order.
	 */
	@ResponseBody
	@RequestMapping(value = "deviceInfoList")
	public String deviceInfoList(@RequestBody String paramBean) {
		JSONObject agentJsonObject = (JSONObject) JSONUtil.parse(paramBean);
		String checkResult = tokenUtils.preOpenDataAPICheck(agentJsonObject);
		if(!StringUtils.isEmpty(checkResult)){
			return checkResult;
		}
		try {
			List<JSONObject> result = new ArrayList<>();
			for (Map.Entry<String, String> entry : StaticKeys.SYSLOG_IP_MAP.entrySet()) {
				String key = entry.getKey();
				String value = entry.getValue();
				JSONObject jsonObject = new JSONObject();
				jsonObject.set("hostname", key);
				jsonObject.set("remark", value);
				result.add(jsonObject);
			}
			return ResDataUtils.resetSuccessJson(result);
		}catch (Exception e){
			logger.error("数据接口查询网络设备的IP列表错误",e);
			return ResDataUtils.resetErrorJson("系统处理异常，请稍后重试");
		}
	}

	/**
	 * Pages the syslog of one network device; hostname is required because it decides where the
	 * records are read from.
	 */
	@ResponseBody
	@RequestMapping("deviceStateList")
	public String deviceStateList(@RequestBody String paramBean) {
		JSONObject agentJsonObject = (JSONObject) JSONUtil.parse(paramBean);
		String checkResult = tokenUtils.preOpenDataAPICheck(agentJsonObject);
		if (!StringUtils.isEmpty(checkResult)) {
			return checkResult;
		}
		if(null == agentJsonObject.get("hostname") || StringUtils.isEmpty(agentJsonObject.get("hostname").toString())){
			return ResDataUtils.resetErrorJson("Missing require parameters");
		}
		try {
			String hostname = agentJsonObject.getStr("hostname");
			// The hostname is not added as a filter, since the namespace from hostnameReplace
			// already limits the query to that device's records.
			List paramDtoList = new ArrayList();
			String gatherLogContent = agentJsonObject.getStr("gatherLogContent");
			if (StringUtils.isNotEmpty(gatherLogContent)) {
				paramDtoList.add(new ParamDto("gatherLogContent", "like", gatherLogContent));
			}
			timeQueryParams(paramDtoList, agentJsonObject);
			PageResultDto<DeviceSyslogInfo> pageInfo = null;

			if(!StringUtils.isEmpty(hostname)){
				String nameSpace = deviceSyslogService.hostnameReplace(hostname);
				pageInfo = deviceSyslogService.selectByParams(paramDtoList, agentJsonObject.getInt("page"), agentJsonObject.getInt("pageSize"), nameSpace);

			}


			return ResDataUtils.resetSuccessJson(pageInfo);
		} catch (Exception e) {
			logger.error("根据网络设备IP查询采集的日志列表错误", e);
			return ResDataUtils.resetErrorJson("系统处理异常，请稍后重试");
		}

	}

	/**
	 * Returns one device syslog record by id, read from the namespace derived from the required
	 * hostname.
	 */
	@ResponseBody
	@RequestMapping("deviceStateDetail")
	public String deviceStateDetail(@RequestBody String paramBean) {
		JSONObject agentJsonObject = (JSONObject) JSONUtil.parse(paramBean);
		String checkResult = tokenUtils.preOpenDataAPICheck(agentJsonObject);
		if (!StringUtils.isEmpty(checkResult)) {
			return checkResult;
		}
		if(null == agentJsonObject.get("hostname") || StringUtils.isEmpty(agentJsonObject.get("hostname").toString())){
			return ResDataUtils.resetErrorJson("Missing require parameters");
		}
		if(null == agentJsonObject.get("deviceSyslogId") || StringUtils.isEmpty(agentJsonObject.get("deviceSyslogId").toString())){
			return ResDataUtils.resetErrorJson("Missing require parameters");
		}
		try {
			String hostname = agentJsonObject.getStr("hostname");
			String deviceSyslogId = agentJsonObject.getStr("deviceSyslogId");

			String nameSpace = deviceSyslogService.hostnameReplace(hostname);
			DeviceSyslogInfo deviceSyslogInfo = new DeviceSyslogInfo();
			// When hostnameReplace gives an empty namespace, no lookup runs and an empty
			// DeviceSyslogInfo is returned as a success.
			if (!StringUtils.isEmpty(nameSpace)) {
				deviceSyslogInfo = deviceSyslogService.selectById(deviceSyslogId, nameSpace);
			}
			return ResDataUtils.resetSuccessJson(deviceSyslogInfo);
		} catch (Exception e) {
			logger.error("根据ID查询网络设备采集日志文件的详情内容错误", e);
			return ResDataUtils.resetErrorJson("系统处理异常，请稍后重试");
		}

	}

    /**
     * Lists the database audit sources whose active flag is the string "1", copying only id,
     * aliasName and dbType into new objects so that no other field of the stored entity reaches
     * the response.
     */
    @ResponseBody
    @RequestMapping(value = "dbInfoLogList")
    public String dbInfoLogList(@RequestBody String paramBean) {
        JSONObject agentJsonObject = (JSONObject) JSONUtil.parse(paramBean);
        String checkResult = tokenUtils.preOpenDataAPICheck(agentJsonObject);
        if(!StringUtils.isEmpty(checkResult)){
            return checkResult;
        }
        try {
            List<DbInfoLog> dbInfoLogList = dbInfoLogService.selectAllByParams();
            List<DbInfoLog> resultList = new ArrayList<>();
            // For example, three sources with active values "1", "0" and "1" give a result of two
            // entries; a null active value is skipped, since "1".equals(null) is false.
            for (DbInfoLog dbInfoLog : dbInfoLogList) {
                if ("1".equals(dbInfoLog.getActive())) {
                    DbInfoLog dbInfoLogNew =  new DbInfoLog();
                    dbInfoLogNew.setId(dbInfoLog.getId());
                    dbInfoLogNew.setAliasName(dbInfoLog.getAliasName());
                    dbInfoLogNew.setDbType(dbInfoLog.getDbType());
                    resultList.add(dbInfoLogNew);
                }
            }
            return ResDataUtils.resetSuccessJson(resultList);
        } catch (Exception e) {
            logger.error("查询数据库日志审计列表错误", e);
            return ResDataUtils.resetErrorJson("系统处理异常，请稍后重试");
        }
    }

        /**
         * Pages the collected audit log entries of one database source, always filtered by
         * dbInfoLogId eq, with an optional content substring filter and a time range.
         */
        @ResponseBody
        @RequestMapping(value = "dbInfoStateList")
        public String dbInfoStateList(@RequestBody String paramBean) {
            JSONObject agentJsonObject = (JSONObject) JSONUtil.parse(paramBean);
            String checkResult = tokenUtils.preOpenDataAPICheck(agentJsonObject);
            if(!StringUtils.isEmpty(checkResult)){
                return checkResult;
            }
            if(null == agentJsonObject.get("dbInfoLogId") || StringUtils.isEmpty(agentJsonObject.get("dbInfoLogId").toString())){
                return ResDataUtils.resetErrorJson("Missing require parameters");
            }
            try {
                String dbInfoLogId = agentJsonObject.getStr("dbInfoLogId");
                List paramDtoList = new ArrayList();
                paramDtoList.add(new ParamDto("dbInfoLogId", "eq", dbInfoLogId));
                String gatherLogContent = agentJsonObject.getStr("gatherLogContent");

                if(StringUtils.isNotEmpty(gatherLogContent)){
                    paramDtoList.add(new ParamDto("gatherLogContent", "like", gatherLogContent));
                }
                timeQueryParams(paramDtoList, agentJsonObject);

                // Unlike the file and device queries, this one uses no namespace, so every
                // source's entries are read through the same service call.
                PageResultDto<DbInfoLogState> pageInfo = dbInfoLogStateService.selectByParams(paramDtoList, agentJsonObject.getInt("page"), agentJsonObject.getInt("pageSize"));

                return ResDataUtils.resetSuccessJson(pageInfo);
            }catch (Exception e){
                logger.error("根据数据库ID查询采集的日志列表错误",e);
                return ResDataUtils.resetErrorJson("系统处理异常，请稍后重试");
            }
        }

    /**
     * Appends at most one createTime filter, because the three conditions exclude each other: both
     * bounds give between, only a start gives gte, and only an end gives lte.
     */
    private void timeQueryParams(List paramDtoList, JSONObject agentJsonObject) {
        String startTime = agentJsonObject.getStr("startTime");
        String endTime = agentJsonObject.getStr("endTime");
        if (StringUtils.isNotEmpty(startTime) && StringUtils.isNotEmpty(endTime)) {
            // Both bounds go as one comma-joined string, for example "S" and "E" become "S,E";
            // neither value is parsed or checked here.
            paramDtoList.add(new ParamDto("createTime", "between", startTime + "," + endTime));
        }
        if (StringUtils.isNotEmpty(startTime) && StringUtils.isEmpty(endTime)) {
            // get().toString() equals startTime here, because getStr has already shown the value
            // to be non-empty.
            paramDtoList.add(new ParamDto("createTime", "gte", agentJsonObject.get("startTime").toString()));
        }
        if (StringUtils.isEmpty(startTime) && StringUtils.isNotEmpty(endTime)) {
            paramDtoList.add(new ParamDto("createTime", "lte", agentJsonObject.get("endTime").toString()));
        }
    }

        /**
         * Returns one database audit log entry by dbInfoLogStateId, with no parent id or namespace
         * needed.
         */
        @ResponseBody
        @RequestMapping("dbInfoStateDetail")
        public String dbInfoStateDetail(@RequestBody String paramBean){
            JSONObject agentJsonObject = (JSONObject) JSONUtil.parse(paramBean);
            String checkResult = tokenUtils.preOpenDataAPICheck(agentJsonObject);
            if(!StringUtils.isEmpty(checkResult)){
                return checkResult;
            }
            if(null == agentJsonObject.get("dbInfoLogStateId") || StringUtils.isEmpty(agentJsonObject.get("dbInfoLogStateId").toString())){
                return ResDataUtils.resetErrorJson("Missing require parameters");
            }
            try{
                // toString() also accepts a numeric JSON id, which is then passed on as its text
                // form.
                String dbInfoLogStateId = agentJsonObject.get("dbInfoLogStateId").toString();
                DbInfoLogState dbInfoLogStateResult = dbInfoLogStateService.selectById(dbInfoLogStateId);
                return ResDataUtils.resetSuccessJson(dbInfoLogStateResult);
            }catch (Exception e){
                logger.error("数据接口根据ID查询数据库审计日志的详情内容错误",e);
                return ResDataUtils.resetErrorJson("系统处理异常，请稍后重试");
            }
        }

	/**
	 * Pages alert log entries; every filter is optional, so a body holding only the token check
	 * fields and paging sends the service an empty filter list.
	 */
	@ResponseBody
	@RequestMapping(value = "dangerLogInfoList")
	public String dangerLogInfoList(@RequestBody String paramBean) {
		JSONObject agentJsonObject = (JSONObject) JSONUtil.parse(paramBean);
		String checkResult = tokenUtils.preOpenDataAPICheck(agentJsonObject);
		if(!StringUtils.isEmpty(checkResult)){
			return checkResult;
		}
		try {
			String hostname = agentJsonObject.getStr("hostname");
			List paramDtoList = new ArrayList();
			if(StringUtils.isNotEmpty(hostname)){
				// hostname here is a substring match, unlike the device endpoints, where it
				// selects a namespace.
				paramDtoList.add(new ParamDto("hostname", "like", hostname));
			}
			String logFileName = agentJsonObject.getStr("logFileName");
			String infoContent = agentJsonObject.getStr("infoContent");
			if(StringUtils.isNotEmpty(logFileName)){
				paramDtoList.add(new ParamDto("logFileName", "like", logFileName));
			}
			if(StringUtils.isNotEmpty(infoContent)){
				paramDtoList.add(new ParamDto("infoContent", "like", infoContent));
			}
			timeQueryParams(paramDtoList, agentJsonObject);
			PageResultDto<DangerLogInfo> pageInfo = dangerLogInfoService.selectByParams(paramDtoList, agentJsonObject.getInt("page"), agentJsonObject.getInt("pageSize"));
			return ResDataUtils.resetSuccessJson(pageInfo);
		}catch (Exception e){
			logger.error("数据接口查询日志告警内容列表错误",e);
			return ResDataUtils.resetErrorJson("系统处理异常，请稍后重试");
		}
	}
	/**
	 * Returns one alert log entry by its required dangerLogInfoId.
	 */
	@ResponseBody
	@RequestMapping(value = "dangerLogInfoDetail")
	public String dangerLogInfoDetail(@RequestBody String paramBean) {
		JSONObject agentJsonObject = (JSONObject) JSONUtil.parse(paramBean);
		String checkResult = tokenUtils.preOpenDataAPICheck(agentJsonObject);
		if(!StringUtils.isEmpty(checkResult)){
			return checkResult;
		}
		if(null == agentJsonObject.get("dangerLogInfoId") || StringUtils.isEmpty(agentJsonObject.get("dangerLogInfoId").toString())){
			return ResDataUtils.resetErrorJson("Missing require parameters");
		}
		try {
			String dangerLogInfoId = agentJsonObject.getStr("dangerLogInfoId");
			// Whatever selectById returns, null included, is passed to resetSuccessJson, so an
			// unknown id still takes the success path.
			DangerLogInfo dangerLogInfo = dangerLogInfoService.selectById(dangerLogInfoId);
			return ResDataUtils.resetSuccessJson(dangerLogInfo);
		}catch (Exception e){
			logger.error("数据接口查询日志告警内容详情错误",e);
			return ResDataUtils.resetErrorJson("系统处理异常，请稍后重试");
		}
	}
}
