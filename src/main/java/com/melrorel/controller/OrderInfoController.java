/*
 * Serves the purchase-order pages under /orderInfo: a filtered, paged list, add/edit and read-only
 * view forms, saving with file uploads, deleting one or more orders, and PDF export. The edit,
 * view and export handlers gather the same data: the order from orderInfoService, its instance
 * rows keyed by orderInfoId and its attached files keyed by workInfoId. Every handler that loads a
 * stored order first calls HostUtil.isOwnData with that order's account and stops if it fails.
 * Failures are logged; all handlers except the list also record the error through
 * logInfoService.save with "2".
 */
package com.melrorel.controller;

import cn.hutool.core.collection.CollectionUtil;

import com.github.pagehelper.PageInfo;
import com.melrorel.config.CommonConfig;
import com.melrorel.entity.AccountInfo;
import com.melrorel.entity.OrderInfo;
import com.melrorel.entity.OrderInstance;
import com.melrorel.entity.WorkFileInfo;
import com.melrorel.service.LogInfoService;
import com.melrorel.service.OrderInfoService;
import com.melrorel.service.OrderInstanceService;
import com.melrorel.service.WorkFileInfoService;
import com.melrorel.util.HostUtil;
import com.melrorel.util.PDFUtil;
import com.melrorel.util.PageUtil;
import com.melrorel.util.ThreadPoolUtil;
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
import org.springframework.web.servlet.mvc.support.RedirectAttributes;

/**
 * <p>
 * 采购订单 前端控制器
 * </p>
 *
 */
@Controller
@RequestMapping("/orderInfo")
public class OrderInfoController {

    private void testThread(){
        final Runnable thread1 = () -> logger.info("ReportController----------testThread");
        ThreadPoolUtil.executor.execute(thread1);
    }

    private static final Logger logger = LoggerFactory.getLogger(OrderInfoController.class);

    @Resource
    private OrderInfoService orderInfoService;
    @Autowired
    private OrderInstanceService orderInstanceService;
    @Autowired
    private WorkFileInfoService workFileInfoService;
    @Resource
    private LogInfoService logInfoService;
    /**
     * Supplies the workAttachType value that the edit form receives.
     */
    @Autowired
    private CommonConfig commonConfig;

    /**
     * 采购订单列表
     * @param orderInfo
     * @param model
     * @param request
     * @return
     */
    @RequestMapping("list")
    public String orderInfoList(OrderInfo orderInfo, Model model, HttpServletRequest request) {
        // Holds only the filters the user filled in, so empty fields add no condition to the
        // query.
        Map<String, Object> params = new HashMap<String, Object>();
        try {
            // Rebuilds the same filters as a query string so that paging links keep them, e.g.
            // orderTitle "abc" and account "u1" give "&orderTitle=abc&account=u1"; the query gets
            // the trimmed title but the URL keeps the raw one.
            StringBuffer url = new StringBuffer();
            String orderTitle = request.getParameter("reportType");
            if (!StringUtils.isEmpty(orderInfo.getOrderTitle())) {
                orderTitle = orderInfo.getOrderTitle();
                params.put("orderTitle", orderTitle.trim());
                url.append("&orderTitle=").append(orderTitle);
            }

            if (!StringUtils.isEmpty(orderInfo.getAccount())) {
                params.put("account", orderInfo.getAccount());
                url.append("&account=").append(orderInfo.getAccount());
            }
            // HostUtil may add its own entries to params here, before the query runs.
            HostUtil.addAccountquery(request,params);
            // Page number and page size come from the bound OrderInfo form object.
            PageInfo pageInfo = orderInfoService.selectByParams(params, orderInfo.getPage(), orderInfo.getPageSize());
            PageUtil.initPageNumber(pageInfo, model);
            // The "?1=1" prefix means every appended filter can begin with "&".
            model.addAttribute("pageUrl", "/orderInfo/list?1=1" + url.toString());
            model.addAttribute("page", pageInfo);
            model.addAttribute("orderInfo", orderInfo);
            HostUtil.addAccountListModel(model);//添加账号列表
        } catch (Exception e) {
            logger.error("查询采购订单列表错误", e);
        }

        return "order/list";
    }


    /**
     * 添加或修改采购订单信息
     * @param model
     * @param request
     * @return
     */
    @RequestMapping("edit")
    public String edit(Model model, HttpServletRequest request) {
        String errorMsg="添加采购订单信息";
        String id = request.getParameter("id");
        OrderInfo orderInfo = new OrderInfo();
        try {
            model.addAttribute("workAttachType", commonConfig.getWorkAttachType());
            // Without an id the form opens empty for a new order, with row numbering starting from
            // 0.
            if (StringUtils.isEmpty(id)) {
                model.addAttribute("orderIndex", 0);
                model.addAttribute("orderInfo", orderInfo);
                return "order/add";
            }
            Map<String, Object> params = new HashMap<>();
            params.put("orderInfoId", id);
            List<OrderInstance> orderInstanceList = orderInstanceService.selectAllByParams(params);
            model.addAttribute("orderInstanceList", orderInstanceList);
            // orderIndex is the orderNum of the last instance in the returned list, so it depends
            // on the service's ordering; rows numbered 1, 2, 3 give 3, and no rows give 0.
            if(!CollectionUtil.isEmpty(orderInstanceList)){
                model.addAttribute("orderIndex", orderInstanceList.get(orderInstanceList.size() - 1).getOrderNum());
            }else{
                model.addAttribute("orderIndex", 0);
            }
            orderInfo = orderInfoService.selectById(id);
            // A null order skips the ownership check and the form is rendered with a null
            // orderInfo.
            if (null != orderInfo && !HostUtil.isOwnData(request, orderInfo.getAccount())) {
                return "error/500";
            }
            model.addAttribute("orderInfo", orderInfo);
            // params is reused, so the file query receives both orderInfoId and workInfoId set to
            // the same id.
            params.put("workInfoId",id);
            List<WorkFileInfo> workFileInfoList = workFileInfoService.selectAllByParams(params);
            model.addAttribute("workFileInfoList", workFileInfoList);
        }catch (Exception e){
            logger.error(errorMsg, e);
            logInfoService.save(errorMsg, e.toString(), "2");
        }
        return "order/add";
    }

    /**
     * 查看订单信息
     * @param model
     * @param request
     * @return
     */
    @RequestMapping("view")
    public String viewOrderInfo(Model model, HttpServletRequest request){
        String errorMsg = "查看采购订单信息";
        String id = request.getParameter("id");
        OrderInfo orderInfo = new OrderInfo();
        try {
            // The view page needs an id; unlike edit, there is no empty form for a missing id.
            if (StringUtils.isEmpty(id)) {
                return "error/500";
            }
            Map<String, Object> params = new HashMap<>();
            params.put("orderInfoId", id);
            List<OrderInstance> orderInstanceList = orderInstanceService.selectAllByParams(params);
            model.addAttribute("orderInstanceList", orderInstanceList);
            // Same orderIndex rule as edit: the last instance's orderNum, or 0 when there are
            // none.
            if(!CollectionUtil.isEmpty(orderInstanceList)){
                model.addAttribute("orderIndex", orderInstanceList.get(orderInstanceList.size() - 1).getOrderNum());
            }else{
                model.addAttribute("orderIndex", 0);
            }
            orderInfo = orderInfoService.selectById(id);
            if (null != orderInfo && !HostUtil.isOwnData(request, orderInfo.getAccount())) {
                return "error/500";
            }
            model.addAttribute("orderInfo", orderInfo);
            params.put("workInfoId",id);
            List<WorkFileInfo> workFileInfoList = workFileInfoService.selectAllByParams(params);
            model.addAttribute("workFileInfoList", workFileInfoList);
        }catch (Exception e){
            logger.error(errorMsg, e);
            logInfoService.save(errorMsg, e.toString(), "2");
        }
        return "order/view";
    }

    /**
     * 保存采购订单信息
     * @param orderInfo
     * @param model
     * @param request
     * @return
     */
    @RequestMapping("save")
    public String saveOrder(@RequestParam(value = "file") List<MultipartFile> fileList,
                            OrderInfo orderInfo, Model model, HttpServletRequest request) {
        try {
            AccountInfo accountInfo = HostUtil.getAccountByRequest(request);
            // A non-admin caller always saves under their own account, whatever account was
            // submitted; admins and requests without an account keep the submitted value.
            if (null != accountInfo && !("admin".equals(accountInfo.getRole()))) {
                orderInfo.setAccount(accountInfo.getAccount());
            }
            // An empty id means insert, otherwise update.
            if (StringUtils.isEmpty(orderInfo.getId())) {
                orderInfoService.save(orderInfo, request);
                // Attachments are linked by the id read after save, so they rely on save having
                // set it on orderInfo.
                workFileInfoService.saveAttachFile(fileList, orderInfo.getId());
                orderInfoService.saveLog(request, "添加", orderInfo);
            } else {
                // Ownership is checked against the stored record's account, not the account on the
                // submitted form.
                if (!HostUtil.isOwnData(request, orderInfoService.selectById(orderInfo.getId()).getAccount())) {
                    return "error/500";
                }
                // New uploads are stored before the files marked for removal are deleted and
                // before the order row is updated.
                workFileInfoService.saveAttachFile(fileList, orderInfo.getId());
                // 删除需要删除的文件
                workFileInfoService.delAttachFile(request);
                orderInfoService.updateById(orderInfo, request);
                orderInfoService.saveLog(request, "修改", orderInfo);
            }
        } catch (Exception e) {
            logger.error("保存采购订单信息错误", e);
            logInfoService.save("保存采购订单信息错误", e.toString(), "2");
            // Any exception shows the error page instead of redirecting; steps already completed
            // are not reversed here.
            return "error/500";
        }
        return "redirect:/orderInfo/list";
    }

    /**
     * 删除采购订单信息
     * @param model
     * @param request
     * @return
     */
    @RequestMapping("del")
    public String delete(Model model, HttpServletRequest request, RedirectAttributes redirectAttributes) {
        String errorMsg="删除采购订单错误";
        OrderInfo orderInfo = new OrderInfo();
        try {
            if (!StringUtils.isEmpty(request.getParameter("id"))) {
                // The id parameter may hold several comma-separated ids, e.g. "3,7" gives
                // ["3","7"].
                String[] ids = request.getParameter("id").split(",");
                for(String id : ids){
                    orderInfo = orderInfoService.selectById(id);
                    // If any one order fails the ownership check, nothing is deleted, but delete
                    // log entries for ids checked before it have already been saved.
                    if (null != orderInfo && !HostUtil.isOwnData(request, orderInfo.getAccount())) {
                        return "error/500";
                    }
                    orderInfoService.saveLog(request, "删除", orderInfo);
                }
                // All ids are deleted in one call, only after every id has passed the check.
                orderInfoService.deleteById(ids);
            }
        } catch (Exception e) {
            logger.error(errorMsg, e);
            logInfoService.save(errorMsg, e.toString(), "2");
        }
        return "redirect:/orderInfo/list";
    }

    /**
     * 订单PDF数据导出
     * @param response
     * @param request
     */
    @RequestMapping("exportPDF")
    public void exportPDF(HttpServletResponse response, HttpServletRequest request){
        try {
            // Unless StaticKeys.LICENSE_STATE is "1", a plain-text notice is written in place of
            // the PDF and nothing is exported.
            if(!StaticKeys.LICENSE_STATE.equals("1")){
                response.setContentType("text/html;charset=UTF-8");
                response.getOutputStream().write("The module needs to professional version. Please contact us at www.vendor.example".getBytes());
                return;
            }
            OrderInfo orderInfo = new OrderInfo();
            String id = request.getParameter("id");
            orderInfo= orderInfoService.selectById(id);
            // A request for another account's order returns with an empty response body.
            if (null != orderInfo && !HostUtil.isOwnData(request, orderInfo.getAccount())) {
                return;
            }
            Map<String, Object> params = new HashMap<>();
            params.put("orderInfoId", id);
            List<OrderInstance> orderInstanceList = orderInstanceService.selectAllByParams(params);
            // As in edit, params now carries both keys when the files are queried.
            params.put("workInfoId",id);
            List<WorkFileInfo> workFileInfoList = workFileInfoService.selectAllByParams(params);
            // PDFUtil writes the document straight to the response, which is why this handler
            // returns no view name.
            PDFUtil.exportPDF(orderInfo, orderInstanceList, workFileInfoList, response);
        } catch (Exception e) {
            logger.error("导出PDF错误", e);
            logInfoService.save("导出PDF错误", e.toString(), "2");
        }

    }

}
