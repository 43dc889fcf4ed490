/*
 * Serves the web pages for browsing syslog records gathered from network devices: a device list
 * built from the static IP-to-remark map, a paged and filtered record list per device, a view of
 * one or several records, and two plain-text exports of chosen records. Every handler that reads
 * records first turns the hostname request parameter into a storage namespace through
 * deviceSyslogService.hostnameReplace and queries only inside it. The list and export handlers
 * read the license state and device quota from StaticKeys and never change them. Exports turn the
 * "</br>" separators held in record content into newlines before writing the .log file.
 */
package com.melrorel.controller;

import cn.hutool.json.JSONObject;

import com.melrorel.config.CommonConfig;
import com.melrorel.entity.DeviceSyslogInfo;
import com.melrorel.service.DeviceSyslogService;
import com.melrorel.service.LogInfoService;
import com.melrorel.util.DateUtil;
import com.melrorel.util.MessageErrorUtils;
import com.melrorel.util.PageUtil;
import com.melrorel.util.TokenUtils;
import com.melrorel.util.jdbc.ConnectionUtil;
import com.melrorel.util.mongo.PageResultDto;
import com.melrorel.util.mongo.ParamDto;
import com.melrorel.util.staticvar.StaticKeys;

import java.io.BufferedOutputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.RequestMapping;

/***
 * 查看网络设备syslog日志
 */
@Controller
@RequestMapping("/deviceSyslog")
public class DeviceSyslogController {
	private static final Logger logger = LoggerFactory.getLogger(DeviceSyslogController.class);

	/**
	 * Resolves hostnames to namespaces and runs every record query; no handler here talks to
	 * storage any other way.
	 */
	@Resource
	private DeviceSyslogService deviceSyslogService;
	/**
	 * Keeps an error entry for failed queries in stateList, stateView and viewMany, next to the
	 * logger call.
	 */
	@Resource
	private LogInfoService logInfoService;
	@Resource
	private ConnectionUtil connectionUtil;
	@Autowired
	private CommonConfig commonConfig;
	@Autowired
	private TokenUtils tokenUtils;
	@Autowired
	private MessageErrorUtils messageErrorUtils;
	
	@RequestMapping(value = "list")
	public String syslogHostNameList(Model model, HttpServletRequest request) {
		try {
				// Each device becomes one row whose id and hostname are both the map key and whose
				// remark is the map value.
				List<JSONObject> result = new ArrayList<>();
				
				for (Map.Entry<String, String> entry : StaticKeys.SYSLOG_IP_MAP.entrySet()) {
				    String key = entry.getKey();
					String value = entry.getValue();
					JSONObject item = new JSONObject();
					item.set("id", key);
					item.set("hostname", key);
					item.set("remark", value);
					result.add(item);
				}
				// When the license state is not "1", only the first 10 devices are kept, in the
				// map's iteration order.
				if(result.size() > 10 && !StaticKeys.LICENSE_STATE.equals("1")) {
					logger.info("个人版只能监测10个网络设备");
					model.addAttribute("msg", "个人版只能监测10个网络设备");
					result = result.subList(0, 10);
				}
				// The licensed count applies after the 10-device cap, so with 15 devices, a state
				// other than "1" and a quota of 5, the list drops to 10 and then to 5, and the
				// second message replaces the first in "msg".
				if(result.size() > StaticKeys.LICENSE_NUM) {
					logger.info("当前网络设备数量" + result.size() + "，授权设备数量" + StaticKeys.LICENSE_NUM);
					model.addAttribute("msg", "当前网络设备数量" + result.size() + "，授权设备数量" + StaticKeys.LICENSE_NUM);
					result = result.subList(0, StaticKeys.LICENSE_NUM);
				}
				model.addAttribute("resultList", result);
		} catch (Exception e) {
			logger.error("查询网络设备错误", e);
		}

		return "deviceSyslog/list";
	}

	@RequestMapping(value ="stateList")
	public String stateList(DeviceSyslogInfo deviceSyslogInfo, Model model, HttpServletRequest request) {
		try {
			String hostname = request.getParameter("hostname");
			String gatherLogContent = deviceSyslogInfo.getGatherLogContent();
			// Stays empty unless a date range is given; it then holds the start day of the range.
			String fistCreatetime = "";
			// Collects "&name=value" pairs that the paging links repeat, so the next page keeps
			// the same filters.
			StringBuffer url = new StringBuffer();

			List<ParamDto> paramDtoList = new ArrayList<ParamDto>();

			if (!StringUtils.isEmpty(hostname)) {
				url.append("&hostname=").append(hostname);
			}

			if (!StringUtils.isEmpty(gatherLogContent)) {
				// Only the content filter is URL-encoded, since free text may hold spaces or
				// symbols; the same text goes to the query as a "like" match.
				url.append("&gatherLogContent=").append(URLEncoder.encode(gatherLogContent, "UTF-8"));
				paramDtoList.add(new ParamDto("gatherLogContent", "like", gatherLogContent));
			} else {
				deviceSyslogInfo.setGatherLogContent("");
			}
			// 时间范围格式：开始日期 - 结束日期
			String startTime = request.getParameter("startTime");
			if (!StringUtils.isEmpty(startTime)) {
				// A range "A - B" becomes the filter "A 00:00:00,B 23:59:59", so both end days are
				// fully included; a value without " - " makes the [1] lookup throw, and the catch
				// below logs it.
				fistCreatetime = startTime.split(" - ")[0].trim();
				String endCreatetime = startTime.split(" - ")[1].trim();
				paramDtoList.add(new ParamDto("createTime", "between",
						fistCreatetime + " 00:00:00" + "," + endCreatetime + " 23:59:59"));

				url.append("&startTime=").append(startTime);
				model.addAttribute("startTime", startTime);
			}
			Integer pageSize = deviceSyslogInfo.getPageSize();
			String requestPageSize = request.getParameter("pageSizeValue");
			// A page size in the request overrides the one bound to the entity and is echoed back
			// so the page-size selector and the links keep it.
			if (!StringUtils.isEmpty(requestPageSize)) {
				pageSize = Integer.valueOf(requestPageSize);
				model.addAttribute("pageSizeValue", requestPageSize);
				url.append("&pageSizeValue=").append(requestPageSize);
			}

			PageResultDto<DeviceSyslogInfo> pageInfo = null;
			// With no hostname no query runs, and pageInfo stays null when it reaches PageUtil and
			// the page.
			if (!StringUtils.isEmpty(hostname)) {
				String nameSpace = deviceSyslogService.hostnameReplace(hostname);
				pageInfo = deviceSyslogService.selectByParams(paramDtoList, deviceSyslogInfo.getPage(), pageSize,
						nameSpace);
			}

			PageUtil.initPageNumber(pageInfo, model);
			// The "1=1" placeholder lets every collected pair start with "&".
			model.addAttribute("pageUrl", "/deviceSyslog/stateList?1=1" + url.toString());
			model.addAttribute("page", pageInfo);
			model.addAttribute("deviceSyslogInfo", deviceSyslogInfo);
			String remark = "";
			// The device's remark, if any, is shown after the hostname in full-width parentheses,
			// e.g. "host（core switch）".
			if(!StringUtils.isEmpty(StaticKeys.SYSLOG_IP_MAP.get(hostname))) {
				remark = "（" + StaticKeys.SYSLOG_IP_MAP.get(hostname) + "）";
			}
			model.addAttribute("hostname", hostname);
			model.addAttribute("hostnameRemark", hostname + remark);
		} catch (Exception e) {
			logger.error("查询设备syslog日志错误", e);
			logInfoService.save("查询设备syslog日志错误", e.toString(), "2");
		}

		return "deviceSyslog/stateList";
	}

	@RequestMapping(value = "view")
	public String stateView(Model model, HttpServletRequest request) {
		try {
			
			String hostname = request.getParameter("hostname");
			String id = request.getParameter("id");
			String nameSpace = deviceSyslogService.hostnameReplace(hostname);
			DeviceSyslogInfo deviceSyslogInfo = new DeviceSyslogInfo();
			// An unknown hostname gives an empty namespace, and the page then shows a blank record
			// instead of querying.
			if (!StringUtils.isEmpty(nameSpace)) {
				deviceSyslogInfo = deviceSyslogService.selectById(id, nameSpace);
			}
			model.addAttribute("deviceSyslogInfo", deviceSyslogInfo);
			String remark = "";
			if(!StringUtils.isEmpty(StaticKeys.SYSLOG_IP_MAP.get(hostname))) {
				remark = "（" + StaticKeys.SYSLOG_IP_MAP.get(hostname) + "）";
			}
			model.addAttribute("hostname", hostname);
			model.addAttribute("hostnameRemark", hostname + remark);
			// The id is sent back so the view can offer an export of the record it shows.
			model.addAttribute("deviceSyslogInfoIds", id);
			if (null != request.getParameter("queryWords")) {
				model.addAttribute("queryWords", request.getParameter("queryWords"));
			}
		} catch (Exception e) {
			logger.error("查询设备syslog日志错误", e);
			logInfoService.save("查询设备syslog日志错误", e.toString(), "2");
		}

		return "deviceSyslog/view";
	}

	@RequestMapping(value = "viewMany")
	public String viewMany(Model model, HttpServletRequest request) {
		try {
			String hostname = request.getParameter("hostname");

			String nameSpace = deviceSyslogService.hostnameReplace(hostname);

			// The id parameter may hold several ids; they are looked up together in the device's
			// namespace.
			if (!StringUtils.isEmpty(request.getParameter("id"))) {
				List<DeviceSyslogInfo> list = deviceSyslogService.selectByIdArray(request.getParameter("id"),
						nameSpace);
				// The first record is reused as the result and changed in place; an empty result
				// makes get(0) throw, which the catch logs.
				DeviceSyslogInfo deviceSyslogInfoResult = list.get(0);
				// Each later record's content is put in front of the text built so far, so records
				// A, B, C join as "CBA".
				for (int i = 1; i < list.size(); i++) {
					deviceSyslogInfoResult
							.setGatherLogContent(list.get(i).getGatherLogContent() + deviceSyslogInfoResult.getGatherLogContent());
				}

				model.addAttribute("deviceSyslogInfo", deviceSyslogInfoResult);
			}
			model.addAttribute("deviceSyslogInfoIds", request.getParameter("id"));
			String remark = "";
			if(!StringUtils.isEmpty(StaticKeys.SYSLOG_IP_MAP.get(hostname))) {
				remark = "（" + StaticKeys.SYSLOG_IP_MAP.get(hostname) + "）";
			}
			model.addAttribute("hostname", hostname);
			model.addAttribute("hostnameRemark", hostname + remark);
			if (null != request.getParameter("queryWords")) {
				model.addAttribute("queryWords", request.getParameter("queryWords"));
			}
		} catch (Exception e) {
			logger.error("查询设备syslog日志错误", e);
			logInfoService.save("查询设备syslog日志错误", e.toString(), "2");
		}

		return "deviceSyslog/view";
	}

	/**
	 * 导出选中的日志
	 * 
	 * @param request
	 * @param response
	 */
	@RequestMapping(value = "exportSelectLog")
	public void exportSelectLog(HttpServletRequest request, HttpServletResponse response) {
		try {
			// Without a license state of "1", a short notice is written in place of the file and
			// nothing is queried.
			if (!StaticKeys.LICENSE_STATE.equals("1")) {
				response.setContentType("text/html;charset=UTF-8");
				response.getOutputStream().write("The module needs to professional version. Please contact us at www.monitor-vendor.example".getBytes("UTF-8"));
				return;
			}

			String hostname = request.getParameter("hostname");
			String ids = request.getParameter("id");
			// Each failed precondition ends with a status code and a short text reply before any
			// file header is set.
			if (StringUtils.isEmpty(hostname) || StringUtils.isEmpty(ids)) {
				response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
				response.setContentType("text/plain;charset=UTF-8");
				response.getWriter().write("请先选择要导出的数据");
				return;
			}

			String nameSpace = deviceSyslogService.hostnameReplace(hostname);
			if (StringUtils.isEmpty(nameSpace)) {
				response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
				response.setContentType("text/plain;charset=UTF-8");
				response.getWriter().write("设备IP不正确");
				return;
			}
			List<DeviceSyslogInfo> list = deviceSyslogService.selectByIdArray(ids, nameSpace);
			if (list == null || list.isEmpty()) {
				response.setStatus(HttpServletResponse.SC_NOT_FOUND);
				response.setContentType("text/plain;charset=UTF-8");
				response.getWriter().write("未查询到选中的数据");
				return;
			}
			StringBuilder content = new StringBuilder();
			// Walking the list from its end joins records in the same reversed order as viewMany,
			// here skipping records with no content.
			for (int i = list.size() - 1; i >= 0; i--) {
				String part = list.get(i).getGatherLogContent();
				if (StringUtils.isEmpty(part)) {
					continue;
				}
				content.append(part);
			}
			String txt = content.toString().replace("</br>", "\n");
			// The file name comes from the current date and time, with ".log" appended.
			String fileName = DateUtil.getCurrentDateTimeNoChar();
			response.setCharacterEncoding("UTF-8");
			response.setContentType("text/plain;charset=UTF-8");
			response.addHeader("Content-Disposition", "attachment;filename=" + fileName + ".log");

			// The try-with-resources block closes the response stream once the text is written;
			// errors after this point are only logged, since headers may already be sent.
			try (BufferedOutputStream buff = new BufferedOutputStream(response.getOutputStream())) {
				buff.write(txt.getBytes("UTF-8"));
				buff.flush();
			}
		} catch (Exception e) {
			logger.error("导出选中设备syslog日志文件出错", e);
		}

	}

	@RequestMapping(value = "exportLog")
	public void exportTxt(HttpServletResponse response, HttpServletRequest request) {
		BufferedOutputStream buff = null;
		ServletOutputStream outStr = null;
		try {
			if (!StaticKeys.LICENSE_STATE.equals("1")) {
				response.setContentType("text/html;charset=UTF-8");
				response.getOutputStream().write("The module needs to professional version. Please contact us at www.monitor-vendor.example".getBytes());
				return;
			}
			String fileName = DateUtil.getCurrentDateTimeNoChar();
			response.setCharacterEncoding("utf-8");
			response.setContentType("text/plain");
			// Download headers are set before the hostname is read, so a later failure still
			// leaves an attachment response with no body.
			response.addHeader("Content-Disposition", "attachment;filename=" + fileName + ".log");

			String hostname = request.getParameter("hostname");

			String nameSpace = deviceSyslogService.hostnameReplace(hostname);

			DeviceSyslogInfo deviceSyslogInfoResult = new DeviceSyslogInfo();
			// The same reversed joining as in viewMany; with no id, the empty new DeviceSyslogInfo
			// is exported.
			if (!StringUtils.isEmpty(request.getParameter("id"))) {
				List<DeviceSyslogInfo> list = deviceSyslogService.selectByIdArray(request.getParameter("id"),
						nameSpace);
				deviceSyslogInfoResult = list.get(0);
				for (int i = 1; i < list.size(); i++) {
					deviceSyslogInfoResult
							.setGatherLogContent(list.get(i).getGatherLogContent() + deviceSyslogInfoResult.getGatherLogContent());
				}
			}
			// The "</br>" pattern has no regex metacharacters, so replaceAll acts as a plain
			// replace here.
			deviceSyslogInfoResult.setGatherLogContent(deviceSyslogInfoResult.getGatherLogContent().replaceAll("</br>", "\n"));

			outStr = response.getOutputStream();
			buff = new BufferedOutputStream(outStr);
			buff.write(deviceSyslogInfoResult.getGatherLogContent().getBytes("UTF-8"));
			buff.flush();
			buff.close();
		} catch (Exception e) {
			logger.error("导出文件文件出错", e);
		} finally {
			// Closes the buffered stream and the servlet stream when an earlier step threw before
			// reaching the close inside the try.
			try {
				if (buff != null) {
					buff.close();
				}
				if (outStr != null) {
					outStr.close();
				}
			} catch (Exception e) {
				logger.error("关闭流对象出错", e);
			}
		}
	}

}
