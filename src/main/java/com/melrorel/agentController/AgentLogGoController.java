/*
 * Receives HTTP posts from monitoring agents and third parties, checks a token in each JSON body,
 * and writes what they report through the service layer. The log-report path (minTask) splits each
 * file's gathered content into parts of at most 5000 lines at </br> boundaries, numbers each
 * part's lines with calcPartRows and countLogRows, saves every part as a FileWarnState, and then
 * updates the FileWarnInfo row. Alerts and completion notices run on ThreadPoolUtil.executor, so
 * the reply does not wait for them. The other endpoints register or refresh a host by its bindIp
 * and hand an agent its active log watches after screening their shell commands against a
 * configured block list. They also store free-form third-party logs and record an agent's report
 * that a watch's shell command has run.
 */
package com.melrorel.agentController;

import cn.hutool.json.JSONObject;
import cn.hutool.json.JSONUtil;

import com.melrorel.config.CommonConfig;
import com.melrorel.entity.FileWarnInfo;
import com.melrorel.entity.FileWarnState;
import com.melrorel.entity.HostInfo;
import com.melrorel.entity.OtherLogInfo;
import com.melrorel.service.DangerLogInfoService;
import com.melrorel.service.FileWarnInfoService;
import com.melrorel.service.FileWarnStateService;
import com.melrorel.service.HostInfoService;
import com.melrorel.service.LogInfoService;
import com.melrorel.service.LogSizeInfoService;
import com.melrorel.service.OtherLogInfoService;
import com.melrorel.util.DateUtil;
import com.melrorel.util.FormatUtil;
import com.melrorel.util.IpUtil;
import com.melrorel.util.MessageErrorUtils;
import com.melrorel.util.ResDataUtils;
import com.melrorel.util.ThreadPoolUtil;
import com.melrorel.util.TokenUtils;
import com.melrorel.util.msg.WarnOtherUtil;
import com.melrorel.util.staticvar.StaticKeys;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/agentLogGo")
public class AgentLogGoController {
	private static final Logger logger = LoggerFactory.getLogger(AgentLogGoController.class);

	/**
	 * Line separator inside gathered log content; splitting and row counting both treat each
	 * occurrence as the end of one line, and splitting never cuts inside it.
	 */
	private static final String LOG_LINE_END = "</br>";
	
	@Resource
	private LogInfoService logInfoService;
	@Autowired
	private FileWarnInfoService fileWarnInfoService;	
	@Autowired
	private FileWarnStateService fileWarnStateService;
	@Autowired
	private HostInfoService hostInfoService;
	@Autowired
	private OtherLogInfoService otherLogInfoService;
	@Autowired
	private DangerLogInfoService dangerLogInfoService;
	@Autowired
	private LogSizeInfoService logSizeInfoService;
	@Autowired
	private TokenUtils tokenUtils;
	@Autowired
	private CommonConfig commonConfig;
	@Autowired
	private MessageErrorUtils messageErrorUtils;

	@ResponseBody
	@RequestMapping("/minTask")
	public JSONObject minTask(@RequestBody String paramBean) {
		JSONObject agentJsonObject = (JSONObject) JSONUtil.parse(paramBean);
		logger.debug("agent上报日志监控数据-------------" + agentJsonObject.toString());
		JSONObject resultJson = new JSONObject();
		if(!tokenUtils.checkAgentToken(agentJsonObject)) {
			logger.error("Token is error");
			resultJson.set("result", "Token is error");
			return resultJson;
		}
		// One timestamp is shared by every part and record written in this request, so they all
		// carry the same create time.
		Date nowTime = new Date();
		try {
			if(!StaticKeys.START_SAVE_DATA) {
				logger.error("当前节点数量超过授权节点数量，停止接收数据");
				return null;
			}
			JSONObject fileWarnInfosJson = agentJsonObject.getJSONObject("fileWarnInfos");
			if(fileWarnInfosJson == null) {
				logger.error("fileWarnList is null");
				resultJson.set("result", "error：fileWarnList is null" );
				return resultJson;
			}
			Iterator<String> iter = fileWarnInfosJson.keySet().iterator();
			while (iter.hasNext()) {
				String id = iter.next();
				JSONObject jsonObject = fileWarnInfosJson.getJSONObject(id);				
				String filePath = jsonObject.getStr("filePath");
				String fileSize = jsonObject.getStr("fileSize");
				String fileTotalNum = jsonObject.getStr("fileTotalNum");
				String startRows = jsonObject.getStr("startRows");
				String warnRows = jsonObject.getStr("warnRows");
				String warnContent = jsonObject.getStr("warnContent");
				String gatherLogContent = jsonObject.getStr("gatherLogContent");
				String nameSpace = jsonObject.getStr("nameSpace");

				// Entries without gathered content skip part saving but still get their
				// FileWarnInfo update and, when warnContent is set, an alert.
				if (!StringUtils.isEmpty(gatherLogContent)) {
					List<String> contentList;
					List<String[]> rowsList;
					try {
						// Content is non-empty here, so splitLogContent returns at least one part,
						// and calcPartRows returns one row pair per part; this lets the loop index
						// contentList and rowsList together.
						contentList = splitLogContent(gatherLogContent, 5000);
						rowsList = calcPartRows(startRows, warnRows, contentList);
					} catch (Exception e) {
						// 切割或行号计算失败时整体保存
						logger.error("日志内容切割失败，改为整体保存，filePath=" + filePath, e);
						// The fallback keeps each list at exactly one element, so the loop below
						// still pairs content with rows.
						contentList = new ArrayList<>();
						contentList.add(gatherLogContent);
						rowsList = new ArrayList<>();
						rowsList.add(new String[]{startRows, warnRows});
					}

					for (int i = 0; i < contentList.size(); i++) {
						String partContent = contentList.get(i);
						FileWarnState state = new FileWarnState();
						state.setCreateTime(nowTime);
						state.setFilePath(filePath);
						state.setFileWarnId(id);
						state.setGatherLogContent(partContent);
						String[] partRows = rowsList.get(i);
						state.setStartRows(partRows[0]);
						// 数字型startRows时，非末尾段的结束行号取下一段的起始行号；
						//   非数字startRows时沿用计算出的结束行号
						String showWarnRows = partRows[1];
						// Example: startRows 10 with parts of 5000 and 3 lines gives {10,5009} and
						// {5010, original warnRows}; here part 0's end becomes 5010, the next
						// part's start. The parse only tests whether startRows is numeric, and a
						// failure keeps the computed value.
						if (i < contentList.size() - 1) {
							try {
								Long.parseLong(partRows[0].trim());
								showWarnRows = rowsList.get(i + 1)[0];
							} catch (Exception e) {
								logger.debug("startRows不是数字，不调整结束行号：" + partRows[0]);
							}
						}
						state.setWarnRows(showWarnRows);
						// 每段单独计算logSize
						String logSize = logSizeInfoService.addLogSize(partContent);
						state.setLogSize(logSize);
						try {
							// A non-empty nameSpace selects the save overload that takes it.
							if(StringUtils.isEmpty(nameSpace)) {
								fileWarnStateService.save(state);
							}else {
								fileWarnStateService.save(state, nameSpace);
							}
						} catch (Exception e) {
							logger.error("保存日志采集内容失败，filePath=" + filePath + "，第" + (i + 1) + "段/共" + contentList.size() + "段", e);
							// Rethrowing sends control to the outer catch, which stops the
							// remaining parts and entries and replies with the generic error text.
							// This method does not remove parts that were already saved.
							throw e;
						}
					}
				}

				// Updates, by id, only the fields the agent reports (size, warn row, total) plus
				// the request time.
				FileWarnInfo info = new FileWarnInfo();
				info.setId(id);
				info.setCreateTime(nowTime);
				info.setFileSize(fileSize);
				info.setWarnRows(warnRows);
				info.setFileTotalNum(fileTotalNum);
				fileWarnInfoService.updateById(info);

				// 含告警内容时，异步发送告警并记录危险日志
				if (!StringUtils.isEmpty(warnContent)) {
					// The task re-reads the watch by id after the update to get hostname, warn
					// chars and remark, which the agent does not send, and sends nothing if the
					// row is gone. Exceptions are printed and not propagated, so an alert failure
					// never changes the reply.
					Runnable runnable = () -> {
						try {
							FileWarnInfo fileWarnInfo = fileWarnInfoService.selectById(info.getId());
							if (fileWarnInfo != null) {
								WarnOtherUtil.sendFileWarnDown(fileWarnInfo, filePath, warnContent, true);
								dangerLogInfoService.save(fileWarnInfo.getHostname(), filePath, warnContent,
										fileWarnInfo.getWarnChars(), fileWarnInfo.getRemark());
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					};
					ThreadPoolUtil.executor.execute(runnable);
				}
			}
			resultJson.set("result", "success" );
		} catch (Exception e) {
			logger.error("解析日志监控上报数据错误", e);
			resultJson.set("result", "系统处理异常，请稍后重试" );
		}
		return resultJson;
	}

	/**
	 * 按</br>行边界把内容分成多段，每段最多maxRowsPerPart行，不在行中间截断。
	 * 恰好在内容末尾达到行数上限时不再额外切出一段。
	 */
	private List<String> splitLogContent(String content, int maxRowsPerPart) {
		// Example with maxRowsPerPart 2: "a</br>b</br>c</br>" becomes "a</br>b</br>" and "c</br>",
		// while "a</br>b</br>" stays one part because the limit is reached at the very end. Text
		// after the last </br> joins the final part.
		List<String> result = new ArrayList<>();
		if (content == null || content.isEmpty()) {
			return result;
		}
		int currentStart = 0;
		int partRows = 0;
		int idx = 0;
		while ((idx = content.indexOf(LOG_LINE_END, idx)) != -1) {
			idx += LOG_LINE_END.length();
			partRows++;
			// partRows counts separators since currentStart and resets after each cut, so each cut
			// part holds exactly maxRowsPerPart lines and the final part holds at most that many.
			if (partRows == maxRowsPerPart) {
				// 到达行数上限，准备切段
				if (idx >= content.length()) {
					// 已经到尾，不再截最后一段（避免生成空段）
					break;
				}
				result.add(content.substring(currentStart, idx));
				currentStart = idx;
				partRows = 0;
			}
		}
		// 剩余部分作为最后一段
		if (currentStart < content.length()) {
			result.add(content.substring(currentStart));
		}
		return result;
	}

	/**
	 * 按各段实际行数计算每段的起止行号，返回{partStartRows, partWarnRows}，与contentList一一对应。
	 *   partStartRows[0] = startRows，partStartRows[i+1] = partStartRows[i] + partRows[i]；
	 *   非末尾段partWarnRows[i] = partStartRows[i] + partRows[i] - 1，末尾段用原warnRows。
	 * startRows不是数字时，各段沿用原startRows和warnRows。
	 */
	public static List<String[]> calcPartRows(String startRows, String warnRows, List<String> contentList) {
		List<String[]> result = new ArrayList<>();
		if (contentList == null || contentList.isEmpty()) {
			return result;
		}
		// Any parse failure, including a null startRows, leaves startRowNum null, and then every
		// part keeps the original startRows and warnRows.
		Long startRowNum = null;
		try {
			startRowNum = Long.parseLong(startRows.trim());
		} catch (Exception e) {
			// startRows非数字，各段沿用原行号
			logger.debug("startRows不是数字，各段沿用原行号：" + startRows);
		}
		long rowOffset = 0;
		for (int i = 0; i < contentList.size(); i++) {
			String partStartRows = startRows;
			String partWarnRows = warnRows;
			if (startRowNum != null) {
				// Line counts come from countLogRows, so a part that ends in text without </br>
				// counts that text as one more line.
				int partRows = countLogRows(contentList.get(i));
				long partStart = startRowNum + rowOffset;
				partStartRows = String.valueOf(partStart);
				if (i < contentList.size() - 1) {
					partWarnRows = String.valueOf(partStart + partRows - 1);
				}
				// rowOffset is the total line count of all earlier parts, so each part's start
				// follows directly after the previous part.
				rowOffset += partRows;
			}
			result.add(new String[]{partStartRows, partWarnRows});
		}
		return result;
	}

	/**
	 * 统计内容中</br>的个数作为行数，末尾无</br>但仍有内容时再加一行
	 */
	public static int countLogRows(String content) {
		// Examples: "a</br>b" gives 2, "a</br>" gives 1, "abc" gives 1, and an empty string gives
		// 0.
		if (content == null || content.isEmpty()) {
			return 0;
		}
		int rows = 0;
		int idx = 0;
		int lastEnd = 0;
		while ((idx = content.indexOf(LOG_LINE_END, idx)) != -1) {
			idx += LOG_LINE_END.length();
			rows++;
			lastEnd = idx;
		}
		// lastEnd marks the end of the last separator, and any characters after it form an
		// unterminated final line.
		if (lastEnd < content.length()) {
			rows++;
		}
		return rows;
	}
	
	@ResponseBody
	@RequestMapping("/gatherBindIp")
	public JSONObject gatherBindIp(@RequestBody String paramBean, HttpServletRequest request) {
		JSONObject agentJsonObject = (JSONObject) JSONUtil.parse(paramBean);
		logger.debug("agent上报主机的bindIp数据-------------" + agentJsonObject.toString());
		JSONObject resultJson = new JSONObject();
		if(!tokenUtils.checkAgentToken(agentJsonObject)) {
			logger.error("Token is error");
			resultJson.set("result", "Token is error");
			return resultJson;
		}
		
		String bindIp = agentJsonObject.getStr("bindIp");
		String agentVer = agentJsonObject.getStr("agentVer");
		// These are the defaults for when hostInfo is missing or fails to parse; any field not yet
		// read when a parse exception occurs keeps its value here.
		String platform = "linux", platformVersion = "", hostnameExt = "";
		try {
			String hostInfoStr = agentJsonObject.getStr("hostInfo");
			JSONObject hostInfoJson = JSONUtil.parseObj(hostInfoStr);
			platform = hostInfoJson.getStr("platform");  
			// An absent or empty platform from the agent is stored as linux.
			if(StringUtils.isEmpty(platform)) {
				platform = "linux";
			}
			platformVersion = hostInfoJson.getStr("platformVersion"); 
			hostnameExt = hostInfoJson.getStr("hostname"); 
		}catch(Exception e) {
			logger.error("解析系统类型错误", e);
		}
		String submitSeconds = agentJsonObject.getStr("submitSeconds");
		String maxLogRows = agentJsonObject.getStr("maxLogRows");
		String nameSpace = agentJsonObject.getStr("nameSpace");
		
		if(!StringUtils.isEmpty(bindIp)) {
			 // Hosts are matched by exact string equality between the stored hostname and bindIp
			 // across all hosts, and only the first match's id is reused.
			 List<HostInfo> hostInfoList = hostInfoService.selectAllByParams();
			 boolean isExist = false;
			 HostInfo hostInfo = new HostInfo();
			 for(HostInfo hostInfoTmp : hostInfoList) {
				 if(hostInfoTmp.getHostname().equals(bindIp)) {
					 isExist = true;
					 hostInfo.setId(hostInfoTmp.getId());
					 break;
				 }
			 }
			 hostInfo.setHostname(bindIp);
			 hostInfo.setAgentVer(agentVer);
			 hostInfo.setPlatForm(platform);
			 hostInfo.setPlatformVersion(platformVersion);
			 hostInfo.setHostnameExt(hostnameExt);
			 hostInfo.setSubmitSeconds(submitSeconds);
			 hostInfo.setMaxLogRows(maxLogRows);
			 hostInfo.setNameSpace(nameSpace);
			 hostInfo.setState("1");
			 // A new host goes through save; an existing host is updated through its copied id
			 // with createTime reset to now. Both paths set state to 1.
			 if(!isExist) {
				 hostInfoService.save(hostInfo);
			 }else {
				 hostInfo.setCreateTime(new Date());
				 hostInfoService.updateById(hostInfo);
			 }
		}else {
			logger.error("主机上报的bindIp为空------------" + IpUtil.getIpAddr(request));
		}
		resultJson.set("result", "success" );
		return resultJson;
	}

	@ResponseBody
    @RequestMapping("agentList")
	public String agentList(@RequestBody String paramBean) {
		JSONObject agentJsonObject = (JSONObject) JSONUtil.parse(paramBean);
		if(!tokenUtils.checkAgentToken(agentJsonObject)) {
			logger.error("Token is error");
			return ResDataUtils.resetErrorJson("Token is error");
		}
		if(!tokenUtils.checkAllowOpenData(agentJsonObject)) {
			logger.error("Missing require parameters" );
			return ResDataUtils.resetErrorJson("Missing require parameters" );
		}

		if(null == agentJsonObject.get("hostname") ||
				StringUtils.isEmpty(agentJsonObject.get("hostname").toString())) {
			return "";
		}
		String hostname = agentJsonObject.get("hostname").toString();
		try {
			List<FileWarnInfo> fileWarnInfoList =
				fileWarnInfoService.selectAllByParams(hostname, "1");
			String cmdSplitChar = " && ";
			String blockKey = "";
			List<FileWarnInfo> fileWarnListResult = new ArrayList<>();
			for(FileWarnInfo fileWarnInfo : fileWarnInfoList) {
				// A null or empty customShell is set to an empty string before screening, so the
				// calls below receive a string.
				if(StringUtils.isEmpty(fileWarnInfo.getCustomShell())) {
					fileWarnInfo.setCustomShell("");
				}
				blockKey = FormatUtil.haveBlockDanger(
						fileWarnInfo.getCustomShell(), commonConfig.getShellToRunBlock());
				// A non-empty match from haveBlockDanger drops the whole watch from the reply, not
				// only its command, and the matched key is logged.
				if(!StringUtils.isEmpty(blockKey)) {
					logger.error(fileWarnInfo.getCustomShell() + "日志监控处理指令含有敏感字符" + blockKey + "，不进行下发");
					continue;
				}
				// Each CRLF becomes " && ", so a multi-line command is sent as one chained line;
				// for example "cd /data\r\nls" becomes "cd /data && ls". A lone LF is left
				// unchanged.
				fileWarnInfo.setCustomShell(fileWarnInfo.getCustomShell().replaceAll("\\r\\n", cmdSplitChar));
				fileWarnListResult.add(fileWarnInfo);
			}			
	    	return ResDataUtils.resetSuccessJson(fileWarnListResult);
		} catch (Exception e) {
			logger.error("agent获取日志监控信息错误", e);
			// Besides the logger entry, the error is stored through logInfoService with level "2".
			logInfoService.save("agent获取日志监控信息错误", e.toString(), "2");
			return ResDataUtils.resetErrorJson("系统处理异常，请稍后重试");
		}		
	}
	
	@ResponseBody
    @RequestMapping("commonLogHandle")
	public String agentCommonWarnHandle(@RequestBody String paramBean) {
		JSONObject agentJsonObject = (JSONObject) JSONUtil.parse(paramBean);
		String checkResult = tokenUtils.preOpenDataAPICheck(agentJsonObject);
		if(!StringUtils.isEmpty(checkResult)) {
			return checkResult;
		}
		
		try {
			// The default title stays local; otherLogInfo gets a title, remark or content only
			// when the body supplies a non-empty value.
			String title = "【第三方提交】日志接口";		    	
	    	OtherLogInfo otherLogInfo = new OtherLogInfo();  	
	    	if(null != agentJsonObject.get("title")
	    			&& !StringUtils.isEmpty(agentJsonObject.get("title").toString())) {
	    		title = agentJsonObject.get("title").toString();
	    		otherLogInfo.setTitle(title);
	    	}
			String remark = "";
	    	if(null != agentJsonObject.get("remark")
	    			&& !StringUtils.isEmpty(agentJsonObject.get("remark").toString())) {
	    		remark = agentJsonObject.get("remark").toString();
	    		otherLogInfo.setRemark(remark);
	    	}
			String content = "";
	    	if(null != agentJsonObject.get("content")
	    			&& !StringUtils.isEmpty(agentJsonObject.get("content").toString())) {
	    		content = agentJsonObject.get("content").toString();
	    		otherLogInfo.setInfoContent(content);
	    	}
			// The log size is computed even when content is absent, using the empty string.
			String logSize = logSizeInfoService.addLogSize(content);
			otherLogInfo.setLogSize(logSize);
			otherLogInfoService.save(otherLogInfo);
	    	return ResDataUtils.resetSuccessJson("success");
		} catch(Exception e) {
			logger.error("公共日志接口错误", e);
			return ResDataUtils.resetErrorJson("系统处理异常，请稍后重试");
		}		
	}
		
	@ResponseBody
	@RequestMapping("/execShellDownMsgForAgent")
	public JSONObject execShellDownMsgForAgent(@RequestBody String paramBean, HttpServletRequest request) {
		JSONObject agentJsonObject = (JSONObject) JSONUtil.parse(paramBean);
		logger.debug("agent上报成功执行日志告警的自定义处理指令-------------" + agentJsonObject.toString());
		JSONObject resultJson = new JSONObject();
		if(!tokenUtils.checkAgentToken(agentJsonObject)) {
			logger.error("Token is error");
			resultJson.set("result", "Token is error");
			return resultJson;
		}
		
		String fileWarnInfoId = agentJsonObject.getStr("fileWarnInfoId");
		String filePath = agentJsonObject.getStr("filePath");
		String state = agentJsonObject.getStr("state");
		
		try {
			if(!StringUtils.isEmpty(fileWarnInfoId)) {
			   FileWarnInfo fileWarnInfo = fileWarnInfoService.selectById(fileWarnInfoId);
			   if(null != fileWarnInfo) {
					String key = fileWarnInfoId + "_CallBackMsg";
					if(!StringUtils.isEmpty(state)) {
						messageErrorUtils.setErrorMsgHandler(key, DateUtil.getCurrentDateTime() + " " + state);
					}
					// The notice combines the stored watch's hostname and remark with the filePath
					// sent by the agent; an empty remark is shown as an empty string.
					Runnable runnable = () -> {
						try {
							if(fileWarnInfo != null) {
								String fileRemark = "";
								if(!StringUtils.isEmpty(fileWarnInfo.getRemark())) {
									fileRemark = fileWarnInfo.getRemark();
								}
								String title = "日志告警自动处理指令已执行完成：" + fileWarnInfo.getHostname();
						    	String commContent = "日志告警自动处理指令已执行完成：" + fileWarnInfo.getHostname() + "，日志备注："
										+ fileRemark + "，日志文件：" + filePath;
								WarnOtherUtil.sendUtil(title, commContent, "");
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					};
					ThreadPoolUtil.executor.execute(runnable);
			   }
			}else {
				// An empty fileWarnInfoId is only logged together with the caller's address.
				logger.error("主机上报的bindIp为空------------" + IpUtil.getIpAddr(request));
			}
		} catch(Exception e) {
			logger.error("agent上报成功执行日志告警的自定义处理指令息错误", e);
			logInfoService.save("agent上报成功执行日志告警的自定义处理指令息错误", e.toString(), "2");
		}
		resultJson.set("result", "success" );
		return resultJson;
	}
}
