/*
 * Serves the asset draw (checkout) pages under /equipDrawInfo: a filtered and paged list, create
 * or update with uploaded attachments, an edit form, a read-only view, multi-delete, copy, marking
 * a record returned, and an Excel export. Handlers read request values, pass query maps through
 * HostUtil.addAccountquery or check a single stored record with HostUtil.isOwnData, then call
 * EquipmentDrawService and WorkFileInfoService. Attachments are tied to a record by its id under
 * the "workInfoId" key. Exceptions are caught inside each handler, logged to slf4j and stored
 * through LogInfoService; most handlers then still return their usual view or redirect.
 */
package com.melrorel.controller;

import com.github.pagehelper.PageInfo;
import com.melrorel.config.CommonConfig;
import com.melrorel.entity.AccountInfo;
import com.melrorel.entity.EquipmentDraw;
import com.melrorel.entity.WorkFileInfo;
import com.melrorel.service.EquipmentDrawService;
import com.melrorel.service.ExcelExportService;
import com.melrorel.service.LogInfoService;
import com.melrorel.service.WorkFileInfoService;
import com.melrorel.util.HostUtil;
import com.melrorel.util.PageUtil;
import com.melrorel.util.ResDataUtils;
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
import org.springframework.web.servlet.mvc.support.RedirectAttributes;

@Controller
@RequestMapping("/equipDrawInfo")
public class EquipmentDrawController {

    private static final Logger logger = LoggerFactory.getLogger(EquipmentDrawController.class);
    @Resource
    private EquipmentDrawService equipmentDrawService;
    @Resource
    private ExcelExportService excelExportService;
    @Resource
    private LogInfoService logInfoService;
    @Autowired
    private WorkFileInfoService workFileInfoService;
    /**
     * Supplies the attachment-type list that edit puts on the add/edit form.
     */
    @Autowired
    private CommonConfig commonConfig;

    /*
     * 查询资产领用信息列表
     */
    @RequestMapping("list")
    public String list(EquipmentDraw equipmentDraw, Model model,
                       HttpServletRequest request) {
        // Only filters with a non-empty value are put into params, so an omitted filter adds no
        // criterion to selectByParams.
        Map<String, Object> params = new HashMap<String, Object>();
        try {
            // Collects the same filters as query-string pieces for the pager links; drawPerson
            // "Li" with drawState "x" yields "&drawPerson=Li&drawState=x". The query uses the
            // trimmed name, while the link keeps it as typed.
            StringBuffer url = new StringBuffer();

            if (!StringUtils.isEmpty(equipmentDraw.getDrawPerson())) {
                params.put("drawPerson", equipmentDraw.getDrawPerson()
                    .trim());
                url.append("&drawPerson=").append(equipmentDraw.getDrawPerson());
            }
            if (!StringUtils.isEmpty(equipmentDraw.getAccount())) {
                params.put("account", equipmentDraw.getAccount());
                url.append("&account=").append(equipmentDraw.getAccount());
            }
            if (!StringUtils.isEmpty(equipmentDraw.getDrawState())) {
                params.put("drawState", equipmentDraw.getDrawState());
                url.append("&drawState=").append(equipmentDraw.getDrawState());
            }
            // Hands the request and params to HostUtil.addAccountquery before the query runs, so
            // that helper can add account-related criteria.
            HostUtil.addAccountquery(request,params);
            PageInfo<EquipmentDraw> pageInfo = equipmentDrawService.selectByParams(params,
                equipmentDraw.getPage(), equipmentDraw.getPageSize());
            PageUtil.initPageNumber(pageInfo, model);
            HostUtil.addAccountListModel(model);
            // The fixed "?1=1" lets every collected filter be appended with a leading "&" without
            // special-casing the first one.
            model.addAttribute("pageUrl", "/equipDrawInfo/list?1=1"
                + url.toString());
            model.addAttribute("page", pageInfo);
            model.addAttribute("equipmentDraw", equipmentDraw);
        } catch (Exception e) {
            logger.error("查询资产领用信息错误", e);
            logInfoService.save("查询资产领用信息错误", e.toString(), "2");
        }

        return "equipDraw/list";
    }

    /**
     * 保存资产领用记录
     */
    @RequestMapping("save")
    public String saveEquipmentDraw(@RequestParam("file") List<MultipartFile> fileList, EquipmentDraw equipmentDraw,
                                    Model model, HttpServletRequest request) {
        try {
            AccountInfo accountInfo = HostUtil.getAccountByRequest(request);
            // A logged-in account whose role is not "admin" has the record's account overwritten
            // with its own; admins, or requests without an account, keep the submitted value.
            if(null!=accountInfo&&!"admin".equals(accountInfo.getRole())) {
                equipmentDraw.setAccount(accountInfo.getAccount());

            }
            // An empty id means a new record; the attachment and log calls read getId() only after
            // save, so that order decides which id the files are linked to.
            if (StringUtils.isEmpty(equipmentDraw.getId())) {
                equipmentDrawService.save(equipmentDraw);
                equipmentDrawService.saveLog(request, "添加", equipmentDraw);
                workFileInfoService.saveAttachFile(fileList, equipmentDraw.getId());
            } else {
                // Before updating, the stored record's account is checked against the requester; a
                // mismatch returns error/500 before any file or record change.
                if (!HostUtil.isOwnData(request, equipmentDrawService.selectById(equipmentDraw.getId()).getAccount())) {
                    return "error/500";
                }
                // New uploads are attached first, then delAttachFile removes whatever the request
                // marks for removal, and only then are the record fields updated.
                workFileInfoService.saveAttachFile(fileList, equipmentDraw.getId());
                workFileInfoService.delAttachFile(request);
                equipmentDrawService.updateById(equipmentDraw);
                equipmentDrawService.saveLog(request, "修改", equipmentDraw);
            }
        } catch (Exception e) {
            logger.error("保存资产领用错误", e);
            logInfoService.save("保存资产领用错误", e.toString(), "2");
            // Steps that already succeeded before the exception are not undone here.
            return "error/500";
        }
        return "redirect:/equipDrawInfo/list";
    }

    /*
     * 资产领用編輯
     */
    @RequestMapping("edit")
    public String edit(Model model, HttpServletRequest request) {
        String errorMsg = "添加资产领用";
        String id = request.getParameter("id");
        EquipmentDraw equipmentDraw = new EquipmentDraw();
        try {
            // Set before branching so both the blank form and the edit form get the attachment
            // types.
            model.addAttribute("workAttachType",commonConfig.getWorkAttachType());
            // No id renders an empty add form without querying the service.
            if (StringUtils.isEmpty(id)) {
                model.addAttribute("equipmentDraw", equipmentDraw);
                return "equipDraw/add";
            }
            equipmentDraw = equipmentDrawService.selectById(id);
            // A missing record skips the ownership check and is placed on the model as null.
            if (null != equipmentDraw && !HostUtil.isOwnData(request, equipmentDraw.getAccount())) {
                return "error/500";
            }
            model.addAttribute("equipmentDraw", equipmentDraw);
            Map<String,Object> params = new HashMap<String,Object>();
            // Attachments belonging to this record are looked up by workInfoId equal to the
            // request id.
            params.put("workInfoId",id);
            List<WorkFileInfo> workFileInfoList = workFileInfoService.selectAllByParams(params);
            model.addAttribute("workFileInfoList",workFileInfoList);

        } catch (Exception e) {
            logger.error(errorMsg, e);
            logInfoService.save(errorMsg, e.toString(), "2");
        }

        return "equipDraw/add";
    }

    /*
     * 资产领用查看
     */
    @RequestMapping("view")
    public String viewChart(Model model, HttpServletRequest request) {
        String errorMsg = "查看资产领用信息错误";
        String id = request.getParameter("id");
        EquipmentDraw equipmentDraw = new EquipmentDraw();
        try {
            // Unlike edit, there is no empty-id branch; the id goes straight to selectById.
            equipmentDraw = equipmentDrawService.selectById(id);
            if (null != equipmentDraw && !HostUtil.isOwnData(request, equipmentDraw.getAccount())) {
                return "error/500";
            }
            model.addAttribute("equipmentDraw", equipmentDraw);
            Map<String,Object> params = new HashMap<String,Object>();
            params.put("workInfoId",id);
            List<WorkFileInfo> workFileInfoList = workFileInfoService.selectAllByParams(params);
            model.addAttribute("workFileInfoList",workFileInfoList);
        } catch (Exception e) {
            logger.error(errorMsg, e);
            logInfoService.save(errorMsg, e.toString(), "2");
        }
        return "equipDraw/view";
    }

    /*
     * 删除领用记录
     */
    @RequestMapping("del")
    public String delete(Model model, HttpServletRequest request, RedirectAttributes redirectAttributes) {
        String errorMsg = "删除资产领用信息错误";
        EquipmentDraw equipmentDraw = new EquipmentDraw();
        try {
            if (!StringUtils.isEmpty(request.getParameter("id"))) {
                // The id parameter may list several ids separated by commas; "3,7" becomes
                // ["3","7"].
                String[] ids = request.getParameter("id").split(",");
                // Every id is checked before anything is deleted; the first foreign record returns
                // error/500 and deletes nothing, though log entries written for earlier ids
                // remain.
                for (String id : ids) {
                    equipmentDraw = equipmentDrawService.selectById(id);
                    if (null != equipmentDraw && !HostUtil.isOwnData(request, equipmentDraw.getAccount())) {
                        return "error/500";
                    }
                    equipmentDrawService.saveLog(request, "删除", equipmentDraw);
                }
                // All ids are removed in a single call after the loop.
                equipmentDrawService.deleteById(ids);
            }
        } catch (Exception e) {
            logger.error(errorMsg, e);
            logInfoService.save(errorMsg, e.toString(), "2");
        }
        return "redirect:/equipDrawInfo/list";
    }

    /*
     * 导出领用列表为excel
     */
    @RequestMapping("exportListExcel")
    public void exportListExcel(EquipmentDraw equipmentDraw, Model model, HttpServletRequest request, HttpServletResponse response) {
        try {
            // Unless LICENSE_STATE equals "1", a plain notice is written to the response and no
            // export happens.
            if(!StaticKeys.LICENSE_STATE.equals("1")) {
                response.setContentType("text/html;charset=UTF-8");
                response.getOutputStream()
                    .write(("The module needs to professional version. Please contact us at www.product-vendor.example").getBytes());
                return;
            }
            // Applies the same filters as list, but builds no pager URL.
            Map<String, Object> params = new HashMap<String, Object>();

            if (!StringUtils.isEmpty(equipmentDraw.getDrawPerson())) {
                params.put("drawPerson", equipmentDraw.getDrawPerson()
                    .trim());
            }
            if (!StringUtils.isEmpty(equipmentDraw.getAccount())) {
                params.put("account", equipmentDraw.getAccount());
            }
            if (!StringUtils.isEmpty(equipmentDraw.getDrawState())) {
                params.put("drawState", equipmentDraw.getDrawState());
            }
            HostUtil.addAccountquery(request,params);
            // Fetches one page of at most 10000 rows, so with 12000 matches only the first 10000
            // are exported.
            int pageNumber = 1;
            PageInfo<EquipmentDraw> pageInfo = equipmentDrawService.selectByParams(params,
                pageNumber, 10000);
            // The service writes the workbook directly into the response, which is why this
            // handler returns void.
            excelExportService.exportEquipmentDrawListExcel(pageInfo.getList(), response);

        } catch (Exception e) {
            logger.error("所有资产领用列表导出excel错误", e);
            logInfoService.save("所有资产领用列表导出excel错误", e.toString(), "2");
        }
    }

    /**
     * Duplicates a stored record as a new one and returns to the list.
     */
    @RequestMapping("copyDraw")
    public String copyEquipment(Model model, HttpServletRequest request) {
        String errorMsg = "添加资产领用信息";
        String id = request.getParameter("id");
        try {
            if (StringUtils.isEmpty(id)) {
                return "redirect:/equipDrawInfo/list";
            }
            EquipmentDraw equipmentDraw = equipmentDrawService.selectById(id);
            if (null != equipmentDraw && !HostUtil.isOwnData(request, equipmentDraw.getAccount())) {
                return "error/500";
            }
            // Clearing the id makes save treat the record as new instead of overwriting the
            // source.
            equipmentDraw.setId(null);
            // Marks the copy by appending "_1" to the person, so "Wang" becomes "Wang_1".
            equipmentDraw.setDrawPerson(equipmentDraw.getDrawPerson()+"_1");
            equipmentDrawService.save(equipmentDraw);
            equipmentDrawService.saveLog(request, "添加", equipmentDraw);
        } catch (Exception e) {
            logger.error(errorMsg, e);
            logInfoService.save(errorMsg, e.toString(), "2");
        }

        return "redirect:/equipDrawInfo/list";
    }

    /**
     * Returns JSON rather than a view, so the caller gets an error or success payload.
     */
    @ResponseBody
    @RequestMapping("backEquipment")
    public String backEquipment(Model model, HttpServletRequest request) {
        String errorMsg = "资产领用退库操作";
        try {
            // Only the id and the state "已退库" are set on the object handed to updateById; the
            // other fields are left unset.
            EquipmentDraw equipmentDraw = new EquipmentDraw();
            equipmentDraw.setId(request.getParameter("id"));
            equipmentDraw.setDrawState("已退库");
            // Ownership is checked against the stored record, not the fresh object, because the
            // fresh object has no account.
            if (!HostUtil.isOwnData(request, equipmentDrawService.selectById(equipmentDraw.getId()).getAccount())) {
                return ResDataUtils.resetErrorJson(errorMsg);
            }
            equipmentDrawService.updateById(equipmentDraw);
        } catch (Exception e) {
            logger.error(errorMsg, e);
            logInfoService.save(errorMsg, e.toString(), "2");
            return ResDataUtils.resetErrorJson(errorMsg);
        }
        return ResDataUtils.resetSuccessJson(null);
    }
}
