/*
 * Serves the host pages: a filtered, paged list, a delete action for one or more hosts, and a save
 * of a host's remark. In the list, each host on the page is also given a count of its file
 * warnings and a system image before rendering. Every handler logs a failure both to the logger
 * and through LogInfoService.save with type '2', then still returns its normal result. LicenseUtil
 * and HostUtil act on the model and the conditions before the list query runs.
 */
package com.melrorel.controller;

import com.melrorel.config.CommonConfig;
import com.melrorel.entity.HostInfo;
import com.melrorel.service.FileWarnInfoService;
import com.melrorel.service.HostInfoService;
import com.melrorel.service.LogInfoService;
import com.melrorel.util.HostUtil;
import com.melrorel.util.PageUtil;
import com.melrorel.util.TokenUtils;
import com.melrorel.util.license.LicenseUtil;
import com.melrorel.util.mongo.PageResultDto;
import com.melrorel.util.mongo.ParamDto;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * @Description 主机服务控制器
 */
@Controller
@RequestMapping("/hostInfo")
public class HostInfoController {

    private static final Logger logger = LoggerFactory.getLogger(HostInfoController.class);

    @Resource
    private LogInfoService logInfoService;
    @Resource
    private TokenUtils tokenUtils;
    @Autowired
    private CommonConfig commonConfig;
    @Autowired
    private HostInfoService hostInfoService;
    @Resource
    private FileWarnInfoService fileWarnInfoService;

    /**
     * @Description 主机服务列表
     */
    @RequestMapping("list")
    public String hostInfoList(HostInfo hostInfo, Model model, HttpServletRequest request) {
        try {
            // Runs before any query condition is built, and has access to the model, the request
            // and the bound filter object.
            LicenseUtil.maxLicense_10(model, request,hostInfo);
            // Holds the '&name=value' filter pairs that are appended to pageUrl so the paging
            // links keep the filters.
            StringBuffer url = new StringBuffer();
            List<ParamDto> paramDtoList = new ArrayList<ParamDto>();
            if (!StringUtils.isEmpty(hostInfo.getHostname())) {
                url.append("&hostname=").append(hostInfo.getHostname());
                // Hostname is matched with 'like', while state and account below use 'eq'.
                paramDtoList.add(new ParamDto("hostname", "like", hostInfo.getHostname()));
            }
            if (!StringUtils.isEmpty(hostInfo.getState())) {
                url.append("&state=").append(hostInfo.getState());
                paramDtoList.add(new ParamDto("state", "eq", hostInfo.getState()));
            }
            if (!StringUtils.isEmpty(hostInfo.getAccount())) {
                paramDtoList.add(new ParamDto("account", "eq", hostInfo.getAccount()));
                url.append("&account=").append(hostInfo.getAccount());
            }
            // 添加账号查询条件
            HostUtil.addAccountquery(request, paramDtoList);
            // Conditions added by HostUtil take part in the query but are not appended to url, so
            // they are not part of pageUrl.
            PageResultDto<HostInfo> pageInfo = hostInfoService.selectByParams(paramDtoList, hostInfo.getPage(), hostInfo.getPageSize());
            List<ParamDto> paramDtoFileLogList = new ArrayList<ParamDto>();
            for (HostInfo hostInfo1 : pageInfo.getList()) {
            	// One condition list is reused for every host: it is cleared and refilled with
            	// that host's hostname before each count.
            	paramDtoFileLogList.clear();
            	paramDtoFileLogList.add(new ParamDto("hostname", "eq", hostInfo1.getHostname()));
            	// The count is stored as text by concatenating it with an empty string.
            	hostInfo1.setFileLogNum(fileWarnInfoService.countByParams(paramDtoFileLogList)+"");
                // 设置系统图片
            	hostInfoService.setSysImage(hostInfo1);
            }
            PageUtil.initPageNumber(pageInfo, model);
            HostUtil.addAccountListModel(model);
            model.addAttribute("pageUrl", "/hostInfo/list?1=1" + url.toString());
            model.addAttribute("page", pageInfo);
            model.addAttribute("hostInfo", hostInfo);
        } catch (Exception e) {
            logger.error("查询监控的主机列表错误", e);
            logInfoService.save("查询监控的主机列表错误", e.toString(), "2");
        }
        return "hostInfo/list";
    }

    /**
     * 删除主机
     *
     * @param model
     * @param request
     * @return
     */
    @RequestMapping(value = "del")
    public String delete(Model model, HttpServletRequest request) {
        String errorMsg = "删除主机错误";
        try {
            HostInfo hostInfo = new HostInfo();
            if (!StringUtils.isEmpty(request.getParameter("id"))) {
                // 'id' may hold several ids separated by commas; for example, 'a,b' deletes two
                // hosts.
                String[] ids = request.getParameter("id").split(",");
                for (String id : ids) {
                    // Each host is read first so its hostname can go into the operation log. If a
                    // lookup throws, the catch skips deleteById and nothing is deleted.
                    hostInfo = hostInfoService.selectById(id);
                    logInfoService.save("删除主机：" + hostInfo.getHostname(), "删除主机：" + hostInfo.getHostname(), "2");
                }
                // All ids are deleted in one call, after every log entry has been written.
                hostInfoService.deleteById(ids);
            }
        } catch (Exception e) {
            logger.error(errorMsg, e);
            logInfoService.save(errorMsg, e.toString(), "2");
        }
        // Redirects back to the list whether or not the deletion succeeded.
        return "redirect:/hostInfo/list";
    }

    /**
     * 保存主机备注
     *
     * @param hostInfo
     * @param model
     * @param request
     * @return
     */
    @ResponseBody
    @RequestMapping(value = "saveRemark")
    public String saveHostRemark(HostInfo hostInfo, Model model, HttpServletRequest request) {
        try {
            // Only a request carrying an id updates anything; without one the method just returns.
            if (!StringUtils.isEmpty(hostInfo.getId())) {
                // The whole bound object is passed to updateById, and the hostname and remark from
                // the request go into the log entry.
                hostInfoService.updateById(hostInfo);
                logInfoService.save("修改主机备注：" + hostInfo.getHostname(), "主机备注：" + hostInfo.getRemark(), "2");
            }
        } catch (Exception e) {
            logger.error("保存主机备注信息错误", e);
            logInfoService.save("保存主机备注信息错误", e.toString(), "2");
        }
        // With @ResponseBody, this string is written as the response text instead of being
        // resolved as a view or redirect.
        return "redirect:/hostInfo/list";
    }

}
