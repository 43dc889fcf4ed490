/*
 * Serves the "/equipCheck" pages over EquipmentChange records of changeType "3" with the same
 * operations as the /equipChange controller: paged list, add/edit form, read-only view, delete and
 * PDF export. Record handlers fetch the record by id from EquipmentChangeService, refuse other
 * users' data via HostUtil.isOwnData, and pair it with attachment rows whose "workInfoId" equals
 * that id. Errors go to the logger and to LogInfoService; only save turns an error into
 * "error/500", the other page handlers fall through to their usual view.
 */
package com.melrorel.controller;

import com.github.pagehelper.PageInfo;
import com.melrorel.config.CommonConfig;
import com.melrorel.entity.AccountInfo;
import com.melrorel.entity.EquipmentChange;
import com.melrorel.entity.WorkFileInfo;
import com.melrorel.service.AccountInfoService;
import com.melrorel.service.EquipmentChangeService;
import com.melrorel.service.ExcelExportService;
import com.melrorel.service.HostGroupService;
import com.melrorel.service.LogInfoService;
import com.melrorel.service.WorkFileInfoService;
import com.melrorel.util.HostUtil;
import com.melrorel.util.PDFUtil;
import com.melrorel.util.PageUtil;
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
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.multipart.MultipartFile;

@Controller
@RequestMapping("/equipCheck")
public class EquipmentCheckController {

	private static final Logger logger = LoggerFactory.getLogger(EquipmentCheckController.class);

	@Resource
	private EquipmentChangeService equipmentChangeService;
	@Resource
	private AccountInfoService accountInfoService;
	@Resource
	private LogInfoService logInfoService;
	@Resource
	private ExcelExportService excelExportService;
	@Resource
	private HostGroupService hostGroupService;

	@Autowired
	private WorkFileInfoService workFileInfoService;

	/**
	 * Source of the attachment type list shown on the add/edit form.
	 */
	@Autowired
	private CommonConfig commonConfig;

	@RequestMapping("list")
	public String equipmentCheckList(EquipmentChange equipmentChange, Model model, HttpServletRequest request) {
		Map<String, Object> params = new HashMap<>();
		try {
			// Every filter added to params is echoed into url so paging keeps the search; params
			// gets the trimmed name, the link the raw one.
			StringBuffer url = new StringBuffer();
			String changeName = null;
			if (!StringUtils.isEmpty(equipmentChange.getChangeName())) {
				changeName = equipmentChange.getChangeName();
				params.put("changeName", changeName.trim());
				url.append("&changeName=").append(changeName);
			}

			if (!StringUtils.isEmpty(equipmentChange.getAccount())) {
				params.put("account", equipmentChange.getAccount());
				url.append("&account=").append(equipmentChange.getAccount());
			}

			// Type "3" separates these records from the type-"2" ones in /equipChange;
			// addAccountquery may then narrow the query to the caller's account.
			params.put("changeType", "3");
			HostUtil.addAccountquery(request, params);
			PageInfo<EquipmentChange> pageInfo = equipmentChangeService.selectByParams(params, equipmentChange.getPage(),
					equipmentChange.getPageSize());
			PageUtil.initPageNumber(pageInfo, model);
			HostUtil.addAccountListModel(model);
			// With no filters the link is just "/equipCheck/list?1=1"; with account "bob" it
			// becomes "/equipCheck/list?1=1&account=bob".
			model.addAttribute("pageUrl", "/equipCheck/list?1=1" + url.toString());

			model.addAttribute("page", pageInfo);
			model.addAttribute("equipmentChange", equipmentChange);
		} catch (Exception e) {
			logger.error("查询资产盘点信息错误", e);
			logInfoService.save("查询资产盘点信息错误", e.toString(), "2");
		}
		return "check/list";
	}

	@RequestMapping("save")
	public String saveEquipmentChange(@RequestParam("file") List<MultipartFile> fileList,
			EquipmentChange equipmentChange, Model model, HttpServletRequest request) {
		try {
			AccountInfo accountInfo = HostUtil.getAccountByRequest(request);
			// Non-admin callers cannot choose the owner: their own account overwrites the
			// submitted one.
			if (null != accountInfo && !"admin".equals(accountInfo.getRole())) {
				equipmentChange.setAccount(accountInfo.getAccount());
			}
			// New record path: save comes first so the attachments stored next use the id left on
			// the entity, then an "添加" log entry is written.
			if (StringUtils.isEmpty(equipmentChange.getId())) {
				equipmentChangeService.save(equipmentChange);
				workFileInfoService.saveAttachFile(fileList, equipmentChange.getId());
				equipmentChangeService.saveLog(request, "添加", equipmentChange);
			} else {
				// Ownership is judged from the stored record's account, and a failure returns
				// before uploads, removals or the update happen.
				if (!HostUtil.isOwnData(request, equipmentChangeService.selectById(equipmentChange.getId()).getAccount())) {
					return "error/500";
				}
				workFileInfoService.saveAttachFile(fileList, equipmentChange.getId());
				// Order is store new uploads, remove the ones the request marks, update the
				// record, then log "修改".
				workFileInfoService.delAttachFile(request);
				equipmentChangeService.updateById(equipmentChange);
				equipmentChangeService.saveLog(request, "修改", equipmentChange);
			}
		} catch (Exception e) {
			logger.error("保存资产盘点信息错误", e);
			logInfoService.save("保存资产盘点信息错误", e.toString(), "2");
			return "error/500";
		}
		return "redirect:/equipCheck/list";
	}

	@RequestMapping("edit")
	public String edit(Model model, HttpServletRequest request) {
		String errorMsg = "添加资产盘点信息";
		String id = request.getParameter("id");
		EquipmentChange equipmentChange = new EquipmentChange();
		try {
			model.addAttribute("workAttachType", commonConfig.getWorkAttachType());
			// No id opens the blank add form; workAttachType was set above so this early return
			// still has it.
			if (StringUtils.isEmpty(id)) {
				model.addAttribute("equipmentChange", equipmentChange);
				return "check/add";
			}
			equipmentChange = equipmentChangeService.selectById(id);
			// A missing record is not ownership-checked and is shown as null, while its
			// attachments are still queried by the given id.
			if (null != equipmentChange && !HostUtil.isOwnData(request, equipmentChange.getAccount())) {
				return "error/500";
			}
			model.addAttribute("equipmentChange", equipmentChange);

			Map<String, Object> params = new HashMap<String, Object>();
			params.put("workInfoId", id);
			List<WorkFileInfo> workFileInfoList = workFileInfoService.selectAllByParams(params);
			model.addAttribute("workFileInfoList", workFileInfoList);
		} catch (Exception e) {
			logger.error(errorMsg, e);
			logInfoService.save(errorMsg, e.toString(), "2");
		}
		return "check/add";
	}

	@RequestMapping("view")
	public String viewChart(Model model, HttpServletRequest request) {
		String errorMsg = "查看资产盘点信息错误";
		String id = request.getParameter("id");
		EquipmentChange equipmentChange = new EquipmentChange();
		try {
			// Read-only counterpart of edit: same ownership check and attachment list, rendered as
			// "check/view".
			equipmentChange = equipmentChangeService.selectById(id);
			if (null != equipmentChange && !HostUtil.isOwnData(request, equipmentChange.getAccount())) {
				return "error/500";
			}
			model.addAttribute("equipmentChange", equipmentChange);

			Map<String, Object> params = new HashMap<String, Object>();
			params.put("workInfoId", id);
			List<WorkFileInfo> workFileInfoList = workFileInfoService.selectAllByParams(params);
			model.addAttribute("workFileInfoList", workFileInfoList);
		} catch (Exception e) {
			logger.error(errorMsg, e);
			logInfoService.save(errorMsg, e.toString(), "2");
		}
		return "check/view";
	}

	@RequestMapping("del")
	public String delete(Model model, HttpServletRequest request) {
		String errorMsg = "删除资产盘点信息错误";
		EquipmentChange equipmentChange = new EquipmentChange();
		try {
			if (!StringUtils.isEmpty(request.getParameter("id"))) {
				// Accepts one id or a comma-separated list such as "2,9"; every id must pass the
				// ownership check and is logged before the single deleteById call for all of them.
				String[] ids = request.getParameter("id").split(",");
				for (String id : ids) {
					equipmentChange = equipmentChangeService.selectById(id);
					if (null != equipmentChange && !HostUtil.isOwnData(request, equipmentChange.getAccount())) {
						return "error/500";
					}
					equipmentChangeService.saveLog(request, "删除", equipmentChange);
				}

				equipmentChangeService.deleteById(ids);
			}
		} catch (Exception e) {
			logger.error(errorMsg, e);
			logInfoService.save(errorMsg, e.toString(), "2");
		}
		return "redirect:/equipCheck/list";
	}

	@RequestMapping("exportPDF")
	public void exportPDF(HttpServletResponse response, HttpServletRequest request) {
		try {
			// Any LICENSE_STATE other than "1" answers with a fixed text message and stops before
			// reading the record.
			if (!StaticKeys.LICENSE_STATE.equals("1")) {
				response.setContentType("text/html;charset=UTF-8");
				response.getOutputStream()
						.write("The module needs to professional version. Please contact us at www.product.example"
								.getBytes());
				return;
			}
			String id = request.getParameter("id");
			EquipmentChange equipmentChange = equipmentChangeService.selectById(id);
			// Returns with nothing written, so a non-owner receives an empty response.
			if (null != equipmentChange && !HostUtil.isOwnData(request, equipmentChange.getAccount())) {
				return;
			}

			Map<String, Object> params = new HashMap<String, Object>();
			params.put("workInfoId", id);
			List<WorkFileInfo> workFileInfoList = workFileInfoService.selectAllByParams(params);

			// The PDF is written directly to the response, which is why this handler returns void.
			PDFUtil.exportEquipmentChangePDF(equipmentChange, workFileInfoList, response);
		} catch (Exception e) {
			logger.error("导出PDF错误", e);
			logInfoService.save("导出PDF错误", e.toString(), "2");
		}
	}
}
