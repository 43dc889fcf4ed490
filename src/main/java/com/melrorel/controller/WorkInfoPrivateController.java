/*
 * Serves the private work-order pages: a filtered, paged list, an Excel export of the same
 * filters, two detail views, and two endpoints that remember in the session which list columns and
 * search fields to hide. The list and export build one shared parameter map and URL suffix,
 * starting from workInfoService.addPrefixParams and then adding one filter per non-empty field,
 * always forcing workPrivate to "1". Both decorate each returned row with its attachment count and
 * with readable group names before handing it on. The list page reads the two session keys that
 * the hide endpoints write, and seeds them when absent.
 */
package com.melrorel.controller;

import com.github.pagehelper.PageInfo;
import com.melrorel.config.CommonConfig;
import com.melrorel.entity.AccountInfo;
import com.melrorel.entity.HostGroup;
import com.melrorel.entity.WorkFileInfo;
import com.melrorel.entity.WorkHandleInfo;
import com.melrorel.entity.WorkInfo;
import com.melrorel.service.AccountInfoService;
import com.melrorel.service.ExcelExportService;
import com.melrorel.service.HostGroupService;
import com.melrorel.service.LogInfoService;
import com.melrorel.service.WorkFileInfoService;
import com.melrorel.service.WorkHandleInfoService;
import com.melrorel.service.WorkInfoService;
import com.melrorel.util.HostUtil;
import com.melrorel.util.PageUtil;
import com.melrorel.util.WorkUtil;
import com.melrorel.util.staticvar.StaticKeys;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

/** 
*
* 描述：隐私工单控制类
*/
@Controller
@RequestMapping("/workInfoPrivate")
public class WorkInfoPrivateController {
	
	private static final Logger logger = LoggerFactory.getLogger(WorkInfoPrivateController.class);

	@Resource
	private WorkInfoService workInfoService;

	@Resource
	private WorkHandleInfoService workHandleInfoService;

	@Resource
	private LogInfoService logInfoService;

	@Autowired
	private AccountInfoService accountInfoService;

	@Resource
	private HostGroupService hostGroupService;

	@Autowired
	private WorkFileInfoService workFileInfoService;

	@Resource
	private ExcelExportService excelExportService;

	/**
	 * Supplies the comma-separated work type list for the list page and the attachment type
	 * setting for the handle view.
	 */
	@Autowired
	private CommonConfig commonConfig;

	/**
	 * 功能描述: 工单列表展示
	 */
	@RequestMapping("list")
	public String workInfoList(WorkInfo workInfo, Model model, HttpServletRequest request) {

		String errorMsg = "查询隐私工单信息错误";
		Map<String, Object> params = new HashMap<String, Object>();
		try {
			StringBuffer url = new StringBuffer();

			// Runs first so the shared prefix filters are in params and url before this method
			// appends its own.
			workInfoService.addPrefixParams(workInfo, params, url, request, model);

			AccountInfo accountInfoSession = HostUtil.getAccountByRequest(request);
			// Only an admin may filter by accepting or adding account; any other role is limited
			// to orders tied to its own account through privateAccount, and its account filters
			// from the form are ignored.
			if ("admin".equals(accountInfoSession.getRole())) {
				if (!StringUtils.isEmpty(workInfo.getAcceptAccount())) {
					params.put("acceptAccount", workInfo.getAcceptAccount());
					url.append("&acceptAccount=").append(workInfo.getAcceptAccount());
				}
				if (!StringUtils.isEmpty(workInfo.getAddAccount())) {
					params.put("addAccount", workInfo.getAddAccount());
					url.append("&addAccount=").append(workInfo.getAddAccount());
				}
			} else {
				params.put("privateAccount", accountInfoSession.getAccount());
			}
			if (!StringUtils.isEmpty(workInfo.getGroupId())) {
				params.put("groupId", workInfo.getGroupId());
				url.append("&groupId=").append(workInfo.getGroupId());
			}
			if (!StringUtils.isEmpty(workInfo.getState())) {
				params.put("state", workInfo.getState());
				url.append("&state=").append(workInfo.getState());
			}
			if (!StringUtils.isEmpty(workInfo.getWorkLevel())) {
				params.put("workLevel", workInfo.getWorkLevel());
				url.append("&workLevel=").append(workInfo.getWorkLevel());
			}
			if (!StringUtils.isEmpty(workInfo.getWorkType())) {
				params.put("workType", workInfo.getWorkType());
				url.append("&workType=").append(workInfo.getWorkType());
			}

			// orderType is copied only when orderBy is set, even if it is empty, so a sort
			// direction alone has no effect.
			if (!StringUtils.isEmpty(workInfo.getOrderBy())) {
				params.put("orderBy", workInfo.getOrderBy());
				params.put("orderType", workInfo.getOrderType());
				url.append("&orderBy=").append(workInfo.getOrderBy());
				url.append("&orderType=").append(workInfo.getOrderType());
			}

			params.put("workPrivate", "1");
			PageInfo<WorkInfo> pageInfo = workInfoService.selectByParams(params, workInfo.getPage(), workInfo.getPageSize());

			Map<String, Object> paramsHandle = new HashMap<String, Object>();
			// paramsHandle is reused, and put replaces workInfoId on each pass, so every count
			// covers only the current row's id.
			for (WorkInfo workInfo1 : pageInfo.getList()) {
				paramsHandle.put("workInfoId", workInfo1.getId());
				int fileCount = workFileInfoService.countByParams(paramsHandle);
				// Any count that is not positive is stored as "0", so the page always gets a
				// numeric string.
				if(fileCount > 0) {
					workInfo1.setFileCount(fileCount+"");
				} else {
					workInfo1.setFileCount("0");
				}
			}

			//设置工单组名
			for(WorkInfo workInfo1: pageInfo.getList()) {
				// Overwrites the group id field with the names from returnGroupNames, so the page
				// shows names in that field instead of ids.
				workInfo1.setGroupId(hostGroupService.returnGroupNames(workInfo1.getGroupId()));
			}

			PageUtil.initPageNumber(pageInfo, model);

			HostUtil.addAccountListModel(model);
			// For example, a setting of "a,b" yields the two options "a" and "b" for the type
			// filter.
			String[] workTypeArr = commonConfig.getWorkType().split(",");
			model.addAttribute("workTypeList", workTypeArr);

			model.addAttribute("page", pageInfo);
			// The "1=1" pair lets every filter above be joined with a leading "&" without
			// special-casing the first one.
			model.addAttribute("pageUrl", "/workInfoPrivate/list?1=1" + url.toString());
			model.addAttribute("workInfo", workInfo);
			// Seeds the hide settings only when absent, so choices saved by the two endpoints
			// below survive later visits to the list.
			if (null == request.getSession().getAttribute("WorkInfoPrivateListHideColsInfo")) {
				request.getSession().setAttribute("WorkInfoPrivateListHideColsInfo", "");
			}
			if (null == request.getSession().getAttribute("WorkInfoPrivateListHideSearchsInfo")) {
				request.getSession().setAttribute("WorkInfoPrivateListHideSearchsInfo", "00,01,02,03,04,05,06");
			}

			Map<String, Object> paramsGroup = new HashMap<String, Object>();
			List<HostGroup> hostGroupList = hostGroupService.selectAllByParams(paramsGroup,request);
			model.addAttribute("hostGroupList",hostGroupList);

		} catch (Exception e) {
			logger.error(errorMsg, e);
			logInfoService.save(errorMsg, e.toString(), "2");
		}
		return "private/list";
	}

	/**
	 * 功能描述:保存隐私工单列表隐藏的列
	 */
	@ResponseBody
	@RequestMapping("saveWorkInfoListHideCols")
	public String saveWorkInfoListHideCols(Model model, HttpServletRequest request) {
		try {
			// getParameterValues returns null when no box was sent, which is stored as "" so that
			// all columns show again.
			String[] hostListHideCols = request.getParameterValues("hostListHideCols");
			if (null != hostListHideCols) {
				// For example, values "2" and "5" are stored as "2,5", the same comma format the
				// list page seeds.
				request.getSession().setAttribute("WorkInfoPrivateListHideColsInfo", StringUtils.join(hostListHideCols, ","));
			} else {
				request.getSession().setAttribute("WorkInfoPrivateListHideColsInfo", "");
			}
		} catch (Exception e) {
			logger.error("保存隐私工单列表需要隐藏的列错误", e);
			logInfoService.save("保存隐私工单列表需要隐藏的列错误", e.toString(), "2");
		}
		// With @ResponseBody this text is written as the response body rather than resolved as a
		// redirect view.
		return "redirect:/workInfoPrivate/list";
	}

	/**
	 * 功能描述:保存隐私工单列表需要隐藏的查询条件
	 */
	@ResponseBody
	@RequestMapping("saveWorkInfoListHideSearchs")
	public String saveWorkInfoListHideSearchs(Model model, HttpServletRequest request) {
		try {
			String[] hostListHideSearchs = request.getParameterValues("hostListHideSearchs");
			if (null != hostListHideSearchs) {
				request.getSession().setAttribute("WorkInfoPrivateListHideSearchsInfo", StringUtils.join(hostListHideSearchs, ","));
			} else {
				request.getSession().setAttribute("WorkInfoPrivateListHideSearchsInfo", "");
			}
		} catch (Exception e) {
			logger.error("隐私工单列表需要隐藏的查询条件错误", e);
			logInfoService.save("隐私工单列表需要隐藏的查询条件错误", e.toString(), "2");
		}
		return "redirect:/workInfoPrivate/list";
	}

	/**
	 * 功能描述:列表工单导出到excel
	 */
	@RequestMapping("exportListExcel")
	public void exportListExcel(WorkInfo workInfo, Model model, HttpServletRequest request , HttpServletResponse response) {
		try {
			// Without the license state "1", a plain message is written and nothing is exported.
			if (!StaticKeys.LICENSE_STATE.equals("1")) {
				response.setContentType("text/html;charset=UTF-8");
				response.getOutputStream().write("The module needs to professional version. Please contact us at www.vendor.example".getBytes());
				return;
			}
			Map<String, Object> params = new HashMap<String, Object>();

			StringBuffer url = new StringBuffer();

			workInfoService.addPrefixParams(workInfo, params, url, request, model);

			// Unlike the list page, the account filters here apply to every role, and
			// privateAccount is added on top for non-admins.
			if (!StringUtils.isEmpty(workInfo.getAcceptAccount())) {
				params.put("acceptAccount", workInfo.getAcceptAccount());
				url.append("&acceptAccount=").append(workInfo.getAcceptAccount());
			}
			if (!StringUtils.isEmpty(workInfo.getAddAccount())) {
				params.put("addAccount", workInfo.getAddAccount());
				url.append("&addAccount=").append(workInfo.getAddAccount());
			}
			//非管理员只能导出与自己相关的隐私工单
			AccountInfo accountInfoSession = HostUtil.getAccountByRequest(request);
			// A missing session account skips the private filter instead of failing.
			if (null != accountInfoSession && !"admin".equals(accountInfoSession.getRole())) {
				params.put("privateAccount", accountInfoSession.getAccount());
			}
			if (!StringUtils.isEmpty(workInfo.getGroupId())) {
				params.put("groupId", workInfo.getGroupId());
				url.append("&groupId=").append(workInfo.getGroupId());
			}
			if (!StringUtils.isEmpty(workInfo.getState())) {
				params.put("state", workInfo.getState());
				url.append("&state=").append(workInfo.getState());
			}
			if (!StringUtils.isEmpty(workInfo.getWorkLevel())) {
				params.put("workLevel", workInfo.getWorkLevel());
				url.append("&workLevel=").append(workInfo.getWorkLevel());
			}
			if (!StringUtils.isEmpty(workInfo.getWorkType())) {
				params.put("workType", workInfo.getWorkType());
				url.append("&workType=").append(workInfo.getWorkType());
			}

			if (!StringUtils.isEmpty(workInfo.getOrderBy())) {
				params.put("orderBy", workInfo.getOrderBy());
				params.put("orderType", workInfo.getOrderType());
				url.append("&orderBy=").append(workInfo.getOrderBy());
				url.append("&orderType=").append(workInfo.getOrderType());
			}

			params.put("workPrivate", "1");
			// Fetches one page of up to 50000 rows, so for example a match of 60000 orders exports
			// only the first 50000 in the chosen order.
			PageInfo<WorkInfo> pageInfo = workInfoService.selectByParams(params, 1, 50000);
			Map<String, Object> paramsHandle = new HashMap<String, Object>();
			for (WorkInfo workInfo1 : pageInfo.getList()) {
				paramsHandle.put("workInfoId", workInfo1.getId());
				int fileCount = workFileInfoService.countByParams(paramsHandle);
				if(fileCount > 0) {
					workInfo1.setFileCount(fileCount+"");
				} else {
					workInfo1.setFileCount("0");
				}
			}

			//设置工单组名
			for(WorkInfo workInfo1: pageInfo.getList()) {
				workInfo1.setGroupId(hostGroupService.returnGroupNames(workInfo1.getGroupId()));
			}

			// The export service writes the workbook straight to the response, which is why this
			// method returns nothing.
			excelExportService.exportWorkInfoListExcel(pageInfo.getList(), response);

		} catch (Exception e) {
			logger.error("工单列表导出excel错误", e);
			logInfoService.save("工单列表导出excel错误", e.toString(), "2");
		}
	}


	/**
	 * 功能描述:查看隐私工单信息并编辑工单处理日志
	 */
	@RequestMapping("viewHandleWork")
	public String viewHandleWork(Model model, HttpServletRequest request) {
		String id = request.getParameter("id");
		WorkInfo workInfo = new WorkInfo();
		try {
			workInfo = workInfoService.selectById(id);
			// The ownership check runs only for a found order; an order that belongs to neither
			// the adder nor the acceptor shows the error page.
			if (null != workInfo && !HostUtil.isOwnData(request, workInfo.getAddAccount(), workInfo.getAcceptAccount())) {
				return "error/500";
			}
			// The model holds this same object, so the group-name replacement on the next line
			// still reaches the page.
			model.addAttribute("workInfo", workInfo);
			workInfo.setGroupId(hostGroupService.returnGroupNames(workInfo.getGroupId()));

			Map<String, Object> params = new HashMap<String, Object>();
			// params keys files and handle entries by the order id, while paramsHandle below keys
			// each entry's files by the handle entry's own id.
			params.put("workInfoId", workInfo.getId());
			List<WorkHandleInfo> workHandleInfoList = workHandleInfoService.selectAllByParams(params);

			Map<String, Object> paramsHandle = new HashMap<String, Object>();
			// Attaches each handle entry's files to that entry, so the page can list attachments
			// under each log step.
			for (WorkHandleInfo workHandleInfo : workHandleInfoList) {
				paramsHandle.put("workInfoId", workHandleInfo.getId());
				List<WorkFileInfo> workFileInfoList = workFileInfoService.selectAllByParams(paramsHandle);
				workHandleInfo.setWorkFileInfoList(workFileInfoList);
			}
			model.addAttribute("workHandleInfoList", workHandleInfoList);

			HostUtil.addAccountListModel(model);

			// These two attributes are set only here, not in the read-only view.
			model.addAttribute("openPage", "1");
			model.addAttribute("workAttachType", commonConfig.getWorkAttachType());

			// Reuses params, so this fetches the files stored against the order id itself.
			List<WorkFileInfo> workFileInfoList = workFileInfoService.selectAllByParams(params);
			model.addAttribute("workFileInfoList", workFileInfoList);

			// Receives the number of handle entries together with the order and adds duration data
			// to the model.
			WorkUtil.workDurationHandle(workInfo, workHandleInfoList.size(), model);
		} catch (Exception e) {
			logger.error("查看并处理工单信息错误", e);
		}
		return "private/workHandle";
	}

	/**
	 * 功能描述:查看工单信息及处理日志（并无法修改处理日志）
	 */
	@RequestMapping("view")
	public String viewWorkInfo(Model model, HttpServletRequest request) {
		String id = request.getParameter("id");
		WorkInfo workInfo = new WorkInfo();
		try {
			workInfo = workInfoService.selectById(id);
			// Same ownership rule as the handle view, applied before anything is put in the model.
			if (null != workInfo && !HostUtil.isOwnData(request, workInfo.getAddAccount(), workInfo.getAcceptAccount())) {
				return "error/500";
			}
			model.addAttribute("workInfo", workInfo);
			workInfo.setGroupId(hostGroupService.returnGroupNames(workInfo.getGroupId()));

			Map<String, Object> params = new HashMap<String, Object>();
			params.put("workInfoId", workInfo.getId());
			List<WorkHandleInfo> workHandleInfoList = workHandleInfoService.selectAllByParams(params);

			Map<String, Object> paramsHandle = new HashMap<String, Object>();
			// Filled the same way as in the handle view, but this page does not get openPage or
			// the attachment type setting.
			for (WorkHandleInfo workHandleInfo : workHandleInfoList) {
				paramsHandle.put("workInfoId", workHandleInfo.getId());
				List<WorkFileInfo> workFileInfoList = workFileInfoService.selectAllByParams(paramsHandle);
				workHandleInfo.setWorkFileInfoList(workFileInfoList);
			}
			model.addAttribute("workHandleInfoList", workHandleInfoList);

			HostUtil.addAccountListModel(model);

			List<WorkFileInfo> workFileInfoList = workFileInfoService.selectAllByParams(params);
			model.addAttribute("workFileInfoList", workFileInfoList);

			// Duration data is computed as in the handle view from the order and its number of
			// handle entries.
			WorkUtil.workDurationHandle(workInfo, workHandleInfoList.size(), model);

		} catch (Exception e) {
			logger.error("查看工单信息错误", e);
		}

		// Reached after success and after a logged failure alike; only the ownership check leaves
		// early.
		return "private/view";
	}

}
