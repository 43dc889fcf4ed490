/*
 * Serves the pages for a monitor's collected state records: a filtered, paged list, a detail view
 * of one record, a combined view of several records, and a download of their body text. Each page
 * handler builds query conditions or loads records through HeathStateService and
 * HeathMonitorService. It puts the results on the model and returns a template name. Any exception
 * is logged, and the same template is still returned with whatever attributes were set before the
 * failure. Both views put the raw 'id' parameter on the model as heathStateIds, which is the
 * parameter name exportLog reads.
 */
package com.melrorel.controller;

import com.melrorel.config.CommonConfig;
import com.melrorel.entity.HeathMonitor;
import com.melrorel.entity.HeathState;
import com.melrorel.service.HeathMonitorService;
import com.melrorel.service.HeathStateService;
import com.melrorel.service.LogInfoService;
import com.melrorel.util.DateUtil;
import com.melrorel.util.MessageErrorUtils;
import com.melrorel.util.PageUtil;
import com.melrorel.util.TokenUtils;
import com.melrorel.util.mongo.PageResultDto;
import com.melrorel.util.mongo.ParamDto;
import com.melrorel.util.staticvar.StaticKeys;

import java.io.BufferedOutputStream;
import java.util.ArrayList;
import java.util.List;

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

/**
 * 状态监控
 */
@Controller
@RequestMapping("/heathMonitorState")
public class HeathMonitorStateController {
    private static final Logger logger = LoggerFactory.getLogger(HeathMonitorStateController.class);

    @Resource
    private HeathStateService heathStateService;

    @Resource
    private HeathMonitorService heathMonitorService;

    @Autowired
    private MessageErrorUtils messageErrorUtils; 

    @Resource
    private LogInfoService logInfoService;

    @Resource
    private TokenUtils tokenUtils;

    @Autowired
    private CommonConfig commonConfig;

    /**
     * 查询日志列表
     *
     * @param heathState
     * @param model
     * @param request
     * @return
     */
    @RequestMapping("list")
    public String stateList(HeathState heathState, Model model, HttpServletRequest request) {
        try {
            // Collects the active filters as '&name=value' pairs. For example, heathId 5 and
            // bodyInfo 'err' give '&heathId=5&bodyInfo=err'. This text is later appended to
            // '/heathMonitorState/list?1=1', so that pageUrl keeps the same filters.
            StringBuffer url = new StringBuffer();
            List<ParamDto> paramDtoList = new ArrayList<ParamDto>();
            HeathMonitor heathMonitor = null;
            if (!StringUtils.isEmpty(heathState.getHeathId())) {
            	// The monitor is looked up only when a heathId is given; otherwise the
            	// heathMonitor attribute on the model is null.
            	heathMonitor = heathMonitorService.selectById(heathState.getHeathId());
                url.append("&heathId=").append(heathState.getHeathId());
                paramDtoList.add(new ParamDto("heathId", "eq", heathState.getHeathId()));
            }
            if (!StringUtils.isEmpty(heathState.getBodyInfo())) {
            	url.append("&bodyInfo=").append(heathState.getBodyInfo());
            	// A non-empty body text filter becomes a 'like' condition, while heathId above
            	// uses 'eq'.
            	paramDtoList.add(new ParamDto("bodyInfo", "like", heathState.getBodyInfo()));
            } else {
            	// Null or empty is normalized to an empty string before heathState is put on the
            	// model.
            	heathState.setBodyInfo("");
            }
            // The 'startTime' parameter carries the whole range as 'A - B'. Splitting on ' - '
            // gives A and B, and the condition value becomes 'A 00:00:00,B 23:59:59', so both end
            // days are covered in full. A value without ' - ' makes index 1 throw, and the catch
            // returns the page without a query result.
            String timeRange = request.getParameter("startTime");
            if (!StringUtils.isEmpty(timeRange)) {
                String startTime = timeRange.split(" - ")[0].trim();
                String endTime = timeRange.split(" - ")[1].trim();
                paramDtoList.add(new ParamDto("createTime", "between", startTime + " 00:00:00" + "," + endTime + " 23:59:59"));
                url.append("&startTime=").append(timeRange);
                model.addAttribute("startTime", timeRange);
            }
            // The page size bound on the object is replaced by 'pageSizeValue' when that parameter
            // is present. A non-numeric value throws in Integer.valueOf, and the query is skipped.
            Integer pageSize = heathState.getPageSize();
            String requestPageSize = request.getParameter("pageSizeValue");
            if (!StringUtils.isEmpty(requestPageSize)) {
                pageSize = Integer.valueOf(requestPageSize);
                model.addAttribute("pageSizeValue", requestPageSize);
                url.append("&pageSizeValue=").append(requestPageSize);
            }

            // The service receives the condition list, the page number bound from the request and
            // the chosen size.
            PageResultDto<HeathState> pageInfo = heathStateService.selectByParams(paramDtoList, heathState.getPage(), pageSize);
            PageUtil.initPageNumber(pageInfo, model);
            model.addAttribute("pageUrl", "/heathMonitorState/list?1=1" + url.toString());
            model.addAttribute("page", pageInfo);
            model.addAttribute("heathMonitor", heathMonitor);
            model.addAttribute("heathState", heathState);
        } catch (Exception e) {
            logger.error("查询API采集日志列表错误", e);
        }
        // Returned even after an exception, so the list template renders with the attributes set
        // up to the failure.
        return "heath/logList";
    }

    /**
     * 详细日志
     *
     * @param heathState
     * @param model
     * @param request
     * @return
     */
    @RequestMapping("view")
    public String stateView(HeathState heathState, Model model, HttpServletRequest request) {
        try {
            // The record comes from the bound id, and heathStateIds below is set from the raw 'id'
            // parameter of the same request.
            HeathState heathStateResult = heathStateService.selectById(heathState.getId());
            HeathMonitor heathMonitor = heathMonitorService.selectById(heathState.getHeathId());
            model.addAttribute("heathState", heathStateResult);
            model.addAttribute("heathMonitor", heathMonitor);
            // Error message text for this monitor is produced by MessageErrorUtils from the
            // heathId.
            model.addAttribute("heathInfoErrorMsg", messageErrorUtils.viewErrorMsgHandler(heathState.getHeathId()));
            model.addAttribute("heathId", heathMonitor.getId());
            model.addAttribute("heathStateIds", request.getParameter("id"));
            // queryWords is passed on whenever the parameter exists, even if it is empty.
            if (null != request.getParameter("queryWords")) {
                model.addAttribute("queryWords", request.getParameter("queryWords"));
            }
        } catch (Exception e) {
            logger.error("查询API日志采集详情错误", e);
        }
        // Shares this template with viewMany, which sets the same attributes except
        // heathInfoErrorMsg.
        return "heath/logView";
    }

    /**
     * 查看多个id对应的日志
     *
     * @param heathState
     * @param model
     * @param request
     * @return
     */
    @RequestMapping("viewMany")
    public String viewMany(HeathState heathState, Model model, HttpServletRequest request) {
        try {
            // The monitor is fetched before the ids are checked, so heathMonitor is set even when
            // no 'id' is given.
            HeathMonitor heathMonitor = heathMonitorService.selectById(heathState.getHeathId());
            if (!StringUtils.isEmpty(request.getParameter("id"))) {
                // The 'id' parameter is passed unchanged to selectByIdArray.
                List<HeathState> list = heathStateService.selectByIdArray(request.getParameter("id"));
                //多条数据时，拼接各条日志内容
                // The first record is modified in place and becomes the result. An empty list
                // throws here, so "heathState" is not set.
                HeathState heathStateResult = list.get(0);
                // Each later record's body is placed in front of the running text. Bodies A, B and
                // C in list order end as 'CBA': after i=1 the text is 'BA', and after i=2 it is
                // 'CBA'.
                for (int i = 1; i < list.size(); i++) {
                    heathStateResult.setBodyInfo(list.get(i).getBodyInfo() + heathStateResult.getBodyInfo());
                }
                model.addAttribute("heathState", heathStateResult);
            }
            model.addAttribute("heathMonitor", heathMonitor);
            model.addAttribute("heathId", heathMonitor.getId());
            model.addAttribute("heathStateIds", request.getParameter("id"));
            if (null != request.getParameter("queryWords")) {
                model.addAttribute("queryWords", request.getParameter("queryWords"));
            }
        } catch (Exception e) {
            logger.error("查询API日志采集详情错误", e);
        }
        return "heath/logView";
    }

    /**
     * 导出日志
     *
     * @param response
     * @param request
     */
    @RequestMapping("exportLog")
    public void exportTxt(HttpServletResponse response, HttpServletRequest request) {
        // Both streams are declared outside the try so that the finally block can close them
        // whether or not writing succeeded.
        BufferedOutputStream buff = null;
        ServletOutputStream outStr = null;
        try {
        	// Export runs only when StaticKeys.LICENSE_STATE is '1'. Otherwise a fixed notice is
        	// written as HTML and the method returns before any download headers are set; the
        	// finally block then finds both streams null.
        	if(!StaticKeys.LICENSE_STATE.equals("1")) {
            	response.setContentType("text/html;charset=UTF-8");
            	response.getOutputStream().write("The module needs to professional version. Please contact us at www.vendor.example".getBytes());
                return;
        	}
            // The current date-time text from DateUtil names the download '<that text>.log'.
            String fileName = DateUtil.getCurrentDateTimeNoChar();
            response.setCharacterEncoding("utf-8");
            response.setContentType("text/plain");
            // 'attachment' in Content-Disposition makes the browser save the body as a file
            // instead of displaying it.
            response.addHeader("Content-Disposition", "attachment;filename=" + fileName + ".log");
            String heathStateIds = request.getParameter("heathStateIds");
            // 查询的内容
            HeathState heathStateResult = new HeathState();
            //多条数据时，拼接各条日志内容
            if (!StringUtils.isEmpty(heathStateIds)) {
                List<HeathState> list = heathStateService.selectByIdArray(heathStateIds);
                // The bodies are concatenated in the same reversed order as in viewMany, with
                // later records first.
                heathStateResult = list.get(0);
                for (int i = 1; i < list.size(); i++) {
                    heathStateResult.setBodyInfo(list.get(i).getBodyInfo() + heathStateResult.getBodyInfo());
                }
            }
            outStr = response.getOutputStream();
            buff = new BufferedOutputStream(outStr);
            // The body is encoded as UTF-8, matching the character encoding set on the response.
            buff.write(heathStateResult.getBodyInfo().getBytes("UTF-8"));
            buff.flush();
            // Closing the buffered stream also closes the servlet stream it wraps. The finally
            // block repeats both closes for the path where an exception skipped this line.
            buff.close();
        } catch (Exception e) {
            logger.error("导出文件文件出错", e);
        } finally {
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
