/*
 * Spring MVC controller under /myWorkInfo for listing, exporting, viewing and handling the work
 * orders the signed-in account submitted. The list and export endpoints build the same filter map
 * and query it through WorkInfoService, then decorate each row with its attachment count and its
 * group names. Two session attributes hold the hidden list columns and hidden search fields: the
 * save endpoints write them, and the list page gives them defaults. The view and handle pages load
 * one order after an ownership check and attach its handling records and files, and handleWork
 * passes the form to the service before redirecting back to the handle page.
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
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.multipart.MultipartFile;

/**
 * 我提交的工单流程Controller
 */
@Controller
@RequestMapping("/myWorkInfo")
public class MyWorkInfoController {

    /**
     * Each failing endpoint logs here; all of them except the two view pages also record the error
     * through LogInfoService.
     */
    private static final Logger logger = LoggerFactory.getLogger(MyWorkInfoController.class);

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

    @Autowired
    private CommonConfig commonConfig;

    @RequestMapping("list")
    public String workInfoList(WorkInfo workInfo, Model model, HttpServletRequest request) {
        String errorMsg = "查询我提交的工单信息错误";
        Map<String, Object> params = new HashMap<>();
        try {
            StringBuffer url = new StringBuffer();
            // The service adds the common filters to params and url first, so the filters below
            // are appended after them and can override a key it set.
            workInfoService.addPrefixParams(workInfo, params, url, request, model);
            AccountInfo accountInfoSession = HostUtil.getAccountByRequest(request);
            // Non-admin accounts are limited to orders whose addAccount is their own account; an
            // admin role adds no such key and sees orders from every submitter.
            if (!"admin".equals(accountInfoSession.getRole())) {
                params.put("addAccount", accountInfoSession.getAccount());
            }
            // Each filter is applied only when non-empty, and is written both into the query map
            // and into the paging URL so that later pages keep the same filters.
            if (!StringUtils.isEmpty(workInfo.getAcceptAccount())) {
                params.put("acceptAccount", workInfo.getAcceptAccount());
                url.append("&acceptAccount=").append(workInfo.getAcceptAccount());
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
            // orderType is copied only together with orderBy, so a sort direction without a sort
            // column is ignored.
            if (!StringUtils.isEmpty(workInfo.getOrderBy())) {
                params.put("orderBy", workInfo.getOrderBy());
                params.put("orderType", workInfo.getOrderType());
                url.append("&orderBy=").append(workInfo.getOrderBy());
                url.append("&orderType=").append(workInfo.getOrderType());
            }
            // Only the requested page is loaded, so the per-row lookups below run once for each
            // row on that page and not for every match.
            PageInfo<WorkInfo> pageInfo = workInfoService.selectByParams(params, workInfo.getPage(), workInfo.getPageSize());
            //查询工单附件数量
            Map<String,Object> paramsHandle = new HashMap<>();
            // One map is reused for every row; each put replaces the previous workInfoId, so each
            // count is for the current row only.
            for (WorkInfo workInfo1 : pageInfo.getList()) {
                paramsHandle.put("workInfoId", workInfo1.getId());
                int fileCount = workFileInfoService.countByParams(paramsHandle);
                // For example, a count of 3 becomes "3", and a count of zero or below becomes "0",
                // so the view always gets a numeric string.
                if (fileCount > 0) {
                    workInfo1.setFileCount(fileCount + "");
                } else {
                    workInfo1.setFileCount("0");
                }
            }
            for (WorkInfo workInfo1 : pageInfo.getList()) {
                // After this loop the groupId field holds the display names returned by the group
                // service, not ids, so nothing after it should treat the value as an id.
                workInfo1.setGroupId(hostGroupService.returnGroupNames(workInfo1.getGroupId()));
            }
            PageUtil.initPageNumber(pageInfo, model);
            HostUtil.addAccountListModel(model);
            // The configured work types form one comma-separated string; for example "a,b" becomes
            // the two options "a" and "b".
            String[] workTypeArr = commonConfig.getWorkType().split(",");
            model.addAttribute("workTypeList", workTypeArr);
            model.addAttribute("page", pageInfo);
            // The dummy "1=1" parameter lets every appended filter begin with "&", e.g.
            // "/myWorkInfo/list?1=1&state=2".
            model.addAttribute("pageUrl", "/myWorkInfo/list?1=1" + url.toString());
            model.addAttribute("workInfo", workInfo);
            // Defaults are written only when the attribute is absent, so choices saved by the two
            // save endpoints survive later visits to the list in the same session.
            if (null == request.getSession().getAttribute("MyWorkInfoListHideColsInfo")) {
                request.getSession().setAttribute("MyWorkInfoListHideColsInfo", "");
            }
            if (null == request.getSession().getAttribute("MyWorkInfoListHideSearchsInfo")) {
                request.getSession().setAttribute("MyWorkInfoListHideSearchsInfo", "00,01,03,04,05,06");
            }

            Map<String, Object> paramsGroup = new HashMap<String, Object>();
            // The request is passed with the empty map so the service can decide from it which
            // groups to offer in the filter dropdown.
            List<HostGroup> hostGroupList = hostGroupService.selectAllByParams(paramsGroup, request);
            model.addAttribute("hostGroupList", hostGroupList);
        } catch (Exception e) {
            logger.error(errorMsg, e);
            // The view name is still returned after a failure, so the list page renders with
            // whatever model attributes were added before the exception.
            logInfoService.save(errorMsg, e.toString(), "2");
        }
        return "myWork/list";
    }

    @ResponseBody
    @RequestMapping("saveWorkInfoListHideCols")
    public String saveWorkInfoListHideCols(Model model, HttpServletRequest request) {
        try {
            // getParameterValues returns null when no checkbox was sent, which is stored as an
            // empty string; two values such as "02" and "05" are stored as "02,05".
            String[] hostListHideCols = request.getParameterValues("hostListHideCols");
            if (null != hostListHideCols) {
                request.getSession().setAttribute("MyWorkInfoListHideColsInfo", StringUtils.join(hostListHideCols, ","));
            } else {
                request.getSession().setAttribute("MyWorkInfoListHideColsInfo", "");
            }
        } catch (Exception e) {
            logger.error("保存我提交的工单列表需要隐藏的列错误", e);
            logInfoService.save("保存我提交的工单列表需要隐藏的列错误", e.toString(), "2");
        }
        return "redirect:/myWorkInfo/list";
    }

    @ResponseBody
    @RequestMapping("saveWorkInfoListHideSearchs")
    public String saveWorkInfoListHideSearchs(Model model, HttpServletRequest request) {
        try {
            // Same pattern as the column setting, stored under a separate session key read by the
            // list page.
            String[] hostListHideSearchs = request.getParameterValues("hostListHideSearchs");
            if (null != hostListHideSearchs) {
                request.getSession().setAttribute("MyWorkInfoListHideSearchsInfo", StringUtils.join(hostListHideSearchs, ","));
            } else {
                request.getSession().setAttribute("MyWorkInfoListHideSearchsInfo", "");
            }
        } catch (Exception e) {
            logger.error("我提交的工单列表需要隐藏的查询条件错误", e);
            logInfoService.save("我提交的工单列表需要隐藏的查询条件错误", e.toString(), "2");
        }
        return "redirect:/myWorkInfo/list";
    }

    /**
     * 导出excel
     *
     * @param workInfo
     * @param model
     * @param request
     * @param response
     */
    @RequestMapping("exportListExcel")
    public void exportListExcel(WorkInfo workInfo, Model model, HttpServletRequest request, HttpServletResponse response) {
        try {
            // When LICENSE_STATE is not "1", a plain-text message is written straight to the
            // response and no query or export happens.
            if (!StaticKeys.LICENSE_STATE.equals("1")) {
                response.setContentType("text/html;charset=UTF-8");
                response.getOutputStream().write("The module needs to professional version. Please contact us at www.product-vendor.example".getBytes());
                return;
            }
            Map<String, Object> params = new HashMap<>();
            StringBuffer url = new StringBuffer();
            workInfoService.addPrefixParams(workInfo, params, url, request, model);
            // The filters repeat those of the list page so the export matches what the user sees,
            // except that paging is ignored.
            if (!StringUtils.isEmpty(workInfo.getAcceptAccount())) {
                params.put("acceptAccount", workInfo.getAcceptAccount());
                url.append("&acceptAccount=").append(workInfo.getAcceptAccount());
            }
            AccountInfo accountInfoSession = HostUtil.getAccountByRequest(request);
            if (!"admin".equals(accountInfoSession.getRole())) {
                params.put("addAccount", accountInfoSession.getAccount());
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
            // All matches are fetched as one page of up to 50000 rows; anything past that limit is
            // left out of the file.
            PageInfo<WorkInfo> pageInfo = workInfoService.selectByParams(params, 1, 50000);
            //查询工单附件数量
            Map<String,Object> paramsHandle = new HashMap<>();
            // Attachment counts and group names are filled in exactly as on the list page, so the
            // exported columns show the same values.
            for (WorkInfo workInfo1 : pageInfo.getList()) {
                paramsHandle.put("workInfoId", workInfo1.getId());
                int fileCount = workFileInfoService.countByParams(paramsHandle);
                if (fileCount > 0) {
                    workInfo1.setFileCount(fileCount + "");
                } else {
                    workInfo1.setFileCount("0");
                }
            }
            for (WorkInfo workInfo1 : pageInfo.getList()) {
                workInfo1.setGroupId(hostGroupService.returnGroupNames(workInfo1.getGroupId()));
            }
            // The export service writes the workbook to the response; this method returns void so
            // Spring renders no view afterwards.
            excelExportService.exportWorkInfoListExcel(pageInfo.getList(), response);
        } catch (Exception e) {
            logger.error("工单列表导出excel错误", e);
            logInfoService.save("工单列表导出excel错误", e.toString(), "2");
        }
    }

    @RequestMapping("viewHandleWork")
    public String viewHandleWork(Model model, HttpServletRequest request) {
        String id = request.getParameter("id");
        WorkInfo workInfo = new WorkInfo();
        try {
            // The id comes straight from the request parameter and is handed to the service
            // unchanged.
            workInfo = workInfoService.selectById(id);
            // Only the submitter or the acceptor passes HostUtil.isOwnData; anyone else gets the
            // error page before anything is added to the model.
            if (null != workInfo && !HostUtil.isOwnData(request, workInfo.getAddAccount(), workInfo.getAcceptAccount())) {
                return "error/500";
            }
            model.addAttribute("workInfo", workInfo);
            // The entity was put in the model by reference just above, so the group names set here
            // still reach the page.
            workInfo.setGroupId(hostGroupService.returnGroupNames(workInfo.getGroupId()));
            //工单处理记录信息
            Map<String, Object> params = new HashMap<>();
            params.put("workInfoId", workInfo.getId());
            List<WorkHandleInfo> workHandleInfoList = workHandleInfoService.selectAllByParams(params);
            //处理记录的附件
            Map<String, Object> paramsHandle = new HashMap<>();
            for (WorkHandleInfo workHandleInfo : workHandleInfoList) {
                // Files of a handling record are looked up with that record's id under the
                // "workInfoId" key, so one key serves both orders and handling records.
                paramsHandle.put("workInfoId", workHandleInfo.getId());
                List<WorkFileInfo> workFileInfoList = workFileInfoService.selectAllByParams(paramsHandle);
                workHandleInfo.setWorkFileInfoList(workFileInfoList);
            }
            model.addAttribute("workHandleInfoList", workHandleInfoList);
            HostUtil.addAccountListModel(model);
            //处理工单page
            model.addAttribute("openPage", "1");
            model.addAttribute("workAttachType", commonConfig.getWorkAttachType());
            // Reuses params, which still holds the order's own id, so this list has the files
            // attached to the order itself, separate from the per-record files above.
            List<WorkFileInfo> workFileInfoList = workFileInfoService.selectAllByParams(params);
            model.addAttribute("workFileInfoList", workFileInfoList);
            // The number of handling records is passed along with the order so the duration values
            // can be added to the model.
            WorkUtil.workDurationHandle(workInfo, workHandleInfoList.size(), model);
        } catch (Exception e) {
            // Failures are only logged here, and the handle page is still returned with whatever
            // the model already holds.
            logger.error("查看并处理工单信息错误", e);
        }
        return "myWork/workHandle";
    }

    /**
     * 处理工单(我提交的和隐私工单的处理页共用): 更新状态和受理人, 保存处理记录及附件, 回到该工单的处理页
     */
    @RequestMapping("handleWork")
    public String handleWork(@RequestParam("file") List<MultipartFile> fileList, WorkInfo workInfo, HttpServletRequest request) {
        try {
            workInfoService.handleWork(workInfo, request, fileList);
        } catch (Exception e) {
            logger.error("处理工单错误", e);
            logInfoService.save("处理工单错误", e.toString(), "2");
        }
        // The redirect uses the id bound from the form and runs whether or not handling succeeded,
        // so the user always returns to the same order's handle page.
        return "redirect:/myWorkInfo/viewHandleWork?id=" + workInfo.getId();
    }

    @RequestMapping("view")
    public String viewWorkInfo(Model model, HttpServletRequest request) {
        String id = request.getParameter("id");
        WorkInfo workInfo = new WorkInfo();
        try {
            workInfo = workInfoService.selectById(id);
            // Same ownership rule as the handle page: only the submitter or acceptor may open this
            // read-only view.
            if (null != workInfo && !HostUtil.isOwnData(request, workInfo.getAddAccount(), workInfo.getAcceptAccount())) {
                return "error/500";
            }
            model.addAttribute("workInfo", workInfo);
            workInfo.setGroupId(hostGroupService.returnGroupNames(workInfo.getGroupId()));
            //工单处理记录信息
            Map<String, Object> params = new HashMap<>();
            params.put("workInfoId", workInfo.getId());
            // Handling records and their files are loaded the same way as on the handle page, with
            // each record's files looked up by the record id.
            List<WorkHandleInfo> workHandleInfoList = workHandleInfoService.selectAllByParams(params);
            //处理记录的附件
            Map<String, Object> paramsHandle = new HashMap<>();
            for (WorkHandleInfo workHandleInfo : workHandleInfoList) {
                paramsHandle.put("workInfoId", workHandleInfo.getId());
                List<WorkFileInfo> workFileInfoList = workFileInfoService.selectAllByParams(paramsHandle);
                workHandleInfo.setWorkFileInfoList(workFileInfoList);
            }
            model.addAttribute("workHandleInfoList", workHandleInfoList);
            HostUtil.addAccountListModel(model);
            //查询工单附件集合
            List<WorkFileInfo> workFileInfoList = workFileInfoService.selectAllByParams(params);
            model.addAttribute("workFileInfoList", workFileInfoList);
            // The count of handling records is passed for the duration values, the same as on the
            // handle page, before the read-only view is rendered.
            WorkUtil.workDurationHandle(workInfo, workHandleInfoList.size(), model);
        } catch (Exception e) {
            logger.error("查看工单信息错误", e);
        }
        return "myWork/view";
    }

}
