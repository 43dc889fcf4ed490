/*
 * Spring MVC controller under /dbInfoLogState that serves collected database log-state records as
 * a filtered, paged list, as a detail page for one record or several merged records, and as a
 * plain-text download. The list turns each filter into a ParamDto of field, operator and value for
 * DbInfoLogStateService.selectByParams, and it also echoes each filter into a query string so
 * pagination links keep them. Both detail handlers render the same template: they turn gathered
 * content into HTML through queryResultToHtml, optionally highlight search words, and put the
 * record's last time into the parent DbInfoLog's query SQL. Every handler catches and logs its
 * exceptions.
 */
package com.melrorel.controller;

import cn.hutool.json.JSONArray;
import cn.hutool.json.JSONUtil;

import com.melrorel.config.CommonConfig;
import com.melrorel.entity.DbInfoLog;
import com.melrorel.entity.DbInfoLogState;
import com.melrorel.service.DbInfoLogService;
import com.melrorel.service.DbInfoLogStateService;
import com.melrorel.service.LogInfoService;
import com.melrorel.util.DateUtil;
import com.melrorel.util.FormatUtil;
import com.melrorel.util.PageUtil;
import com.melrorel.util.TokenUtils;
import com.melrorel.util.mongo.PageResultDto;
import com.melrorel.util.mongo.ParamDto;
import com.melrorel.util.staticvar.StaticKeys;

import java.io.BufferedOutputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import javax.annotation.Resource;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.RequestMapping;

@Controller
@RequestMapping("/dbInfoLogState")
public class DbInfoLogStateController {

    private static final Logger logger = LoggerFactory.getLogger(DbInfoLogStateController.class);

    @Resource
    private DbInfoLogStateService dbInfoLogStateService;
    @Resource
    private DbInfoLogService dbInfoLogService;
    @Resource
    private LogInfoService logInfoService;
    @Resource
    private TokenUtils tokenUtils;

    /**
     * Supplies sqlInKeys, which both detail handlers hand to the view unchanged.
     */
    @Autowired
    private CommonConfig commonConfig;

    /**
     * The page number comes from the bound object, while the page size comes from the bound object
     * unless the raw pageSizeValue parameter overrides it.
     */
    @RequestMapping("list")
    public String stateList(DbInfoLogState dbInfoLogState, Model model, HttpServletRequest request) {
        try {
            // Collects "&name=value" pairs that are later appended after "?1=1", so every pair can
            // start with & and no first parameter needs special handling.
            StringBuffer url = new StringBuffer();
            List<ParamDto> paramDtoList = new ArrayList<ParamDto>();

            DbInfoLog dbInfoLog = null;
            // With a parent id, the parent DbInfoLog is loaded for the page and rows are
            // restricted to that id by equality.
            if (!StringUtils.isEmpty(dbInfoLogState.getDbInfoLogId())) {
                dbInfoLog = dbInfoLogService.selectById(dbInfoLogState.getDbInfoLogId());
                url.append("&dbInfoLogId=").append(dbInfoLogState.getDbInfoLogId());
                paramDtoList.add(new ParamDto("dbInfoLogId", "eq", dbInfoLogState.getDbInfoLogId()));
            }

            if (!StringUtils.isEmpty(dbInfoLogState.getGatherLogContent())) {
                // Only the free-text content is URL-encoded in the link, since it may contain
                // spaces or &; the other values are appended as they arrive.
                url.append("&gatherLogContent=").append(URLEncoder.encode(dbInfoLogState.getGatherLogContent(), "UTF-8"));
                paramDtoList.add(new ParamDto("gatherLogContent", "like", dbInfoLogState.getGatherLogContent()));
            } else {
                // An empty filter is normalised to "" so the model carries an empty string back to
                // the form instead of null.
                dbInfoLogState.setGatherLogContent("");
            }

            // This parameter holds a whole range "A - B", split on " - "; it becomes the between
            // value "A 00:00:00,B 23:59:59", so both end days are covered in full.
            String timeRange = request.getParameter("startTime");
            if (!StringUtils.isEmpty(timeRange)) {
                String startTime = timeRange.split(" - ")[0].trim();
                String endTime = timeRange.split(" - ")[1].trim();
                paramDtoList.add(new ParamDto("createTime", "between", startTime + " 00:00:00" + "," + endTime + " 23:59:59"));
                url.append("&startTime=").append(timeRange);
                model.addAttribute("startTime", timeRange);
            }
            Integer pageSize = dbInfoLogState.getPageSize();
            String requestPageSize = request.getParameter("pageSizeValue");
            if (!StringUtils.isEmpty(requestPageSize)) {
                pageSize = Integer.valueOf(requestPageSize);
                model.addAttribute("pageSizeValue", requestPageSize);
                url.append("&pageSizeValue=").append(requestPageSize);
            }
            PageResultDto<DbInfoLogState> pageInfo = dbInfoLogStateService.selectByParams(paramDtoList,
                    dbInfoLogState.getPage(), pageSize);
            // Fills the display-only resTimesSecond field of each row on this page from its
            // resTimes.
            for (DbInfoLogState dbInfoLogStateTmp : pageInfo.getList()) {
                dbInfoLogStateTmp.setResTimesSecond(FormatUtil.msToSecond(dbInfoLogStateTmp.getResTimes()));
            }
            PageUtil.initPageNumber(pageInfo, model);
            model.addAttribute("pageUrl", "/dbInfoLogState/list?1=1" + url.toString());
            model.addAttribute("page", pageInfo);
            model.addAttribute("dbInfoLog", dbInfoLog);
            model.addAttribute("dbInfoLogState", dbInfoLogState);

        } catch (Exception e) {
            logger.error("查询数据库日志审计信息错误", e);
        }

        return "mysql/logList";
    }

    /**
     * The bound object carries only the state id and the parent log id; both records are loaded
     * fresh from the services.
     */
    @RequestMapping("view")
    public String stateView(DbInfoLogState dbInfoLogState, Model model, HttpServletRequest request) {
        try {
            String queryWords = request.getParameter("queryWords");
            DbInfoLogState dbInfoLogStateResult = dbInfoLogStateService.selectById(dbInfoLogState.getId());
            DbInfoLog dbInfoLog = dbInfoLogService.selectById(dbInfoLogState.getDbInfoLogId());
            // The model holds this same object reference, so the resTimesSecond set on the next
            // line still reaches the view.
            model.addAttribute("dbInfoLogState", dbInfoLogStateResult);
            dbInfoLogStateResult.setResTimesSecond(FormatUtil.msToSecond(dbInfoLogStateResult.getResTimes()));
            model.addAttribute("dbInfoLog", dbInfoLog);
            // LAST_TASK_TIME_MARK in the parent's SQL is replaced by this record's lastTime;
            // replaceAll reads the marker as a regex and lastTime as a replacement string.
            if (!StringUtils.isEmpty(dbInfoLogStateResult.getLastTime())) {
                String lastTimeSql = dbInfoLog.getLogQuerySql().replaceAll("LAST_TASK_TIME_MARK", dbInfoLogStateResult.getLastTime());
                dbInfoLog.setLogQuerySql(lastTimeSql);
            }
            model.addAttribute("dbInfoLogId", dbInfoLog.getId());
            // Passed on under the name that exportLog reads, so the page can request a download of
            // the same record.
            model.addAttribute("dbInfoLogStateIds", dbInfoLogState.getId());
            String resultTotableHtml = dbInfoLogStateService.queryResultToHtml(dbInfoLogStateResult.getGatherLogContent());
            if (!StringUtils.isEmpty(queryWords)) {
                String htmlWords = StringEscapeUtils.escapeHtml4(queryWords);
                // The search words are escaped first so they match the escaped HTML text. Only
                // occurrences in the text get wrapped, none inside a tag or an entity such as &lt;.
                resultTotableHtml = resultTotableHtml.replaceAll("(?<!&[#\\w]{0,8})" + Pattern.quote(htmlWords) + "(?![^<]*>)", "<span style=\"background-color:yellow;\">$0</span>");
            }
            model.addAttribute("resultTotableHtml", resultTotableHtml);
            model.addAttribute("sqlInKeys", commonConfig.getSqlInKeys());
            // The raw, unescaped words are echoed back for the search box, while only the escaped
            // form is used for matching.
            if (null != request.getParameter("queryWords")) {
                model.addAttribute("queryWords", request.getParameter("queryWords"));
            }
        } catch (Exception e) {
            logger.error("查询数据库日志采集详情错误", e);
        }
        return "mysql/logView";
    }

    /**
     * The id request parameter holds several ids that selectByIdArray resolves; the first record
     * found supplies the header fields shown on the page.
     */
    @RequestMapping("viewMany")
    public String viewMany(DbInfoLogState dbInfoLogState, Model model, HttpServletRequest request) {
        String queryWords = request.getParameter("queryWords");
        try {
            DbInfoLog dbInfoLog = dbInfoLogService.selectById(dbInfoLogState.getDbInfoLogId());
            // Stays "" when no ids are given or no record has content, and then the SQL keeps its
            // marker.
            String lastTime = "";
            if (!StringUtils.isEmpty(request.getParameter("id"))) {
                List<DbInfoLogState> list = dbInfoLogStateService.selectByIdArray(request.getParameter("id"));
                DbInfoLogState dbInfoLogStateResult = list.get(0);

                int countRows = 0;
                JSONArray jsonArray = new JSONArray();
                // Walks the list from last to first, so contents at indexes 0 and 1 holding [a]
                // and [b] merge as [b, a]. Because lastTime is overwritten on each pass, it ends
                // as the lastTime of the lowest-index record with content.
                for (int i = list.size() - 1; i >= 0; i--) {
                    // A record whose content is not a JSON array is logged and skipped; parsing
                    // comes first, so that record adds no rows and does not change lastTime.
                    try {
                        if (!StringUtils.isEmpty(list.get(i).getGatherLogContent())) {
                            jsonArray.addAll(JSONUtil.parseArray(list.get(i).getGatherLogContent()));
                            // A null rowsNum adds nothing, while the content of that record is
                            // still merged.
                            if (null != list.get(i).getRowsNum()) {
                                countRows += list.get(i).getRowsNum();
                            }
                            //最后一条时间
                            lastTime = list.get(i).getLastTime();
                        }
                    }catch (Exception e){
                        logger.error("json转换错误",e);
                    }
                }
                // This overload takes the merged array instead of a content string.
                String resultTotableHtml = dbInfoLogStateService.queryResultToHtml(jsonArray);
                // Highlighting works as in stateView, on the merged table.
                if (!StringUtils.isEmpty(queryWords)) {
                    String htmlWords = StringEscapeUtils.escapeHtml4(queryWords);
                    resultTotableHtml = resultTotableHtml.replaceAll("(?<!&[#\\w]{0,8})" + Pattern.quote(htmlWords) + "(?![^<]*>)", "<span style=\"background-color:yellow;\">$0</span>");
                }
                model.addAttribute("resultTotableHtml", resultTotableHtml);
                // Replaces the first record's count with the total, so records with 10 and 5 rows
                // show 15.
                dbInfoLogStateResult.setRowsNum(countRows);
                model.addAttribute("dbInfoLogState", dbInfoLogStateResult);
                dbInfoLogStateResult.setResTimesSecond(FormatUtil.msToSecond(dbInfoLogStateResult.getResTimes()));
            }
            // Without ids only the parent log, its id and the config keys reach the view, with no
            // table and no state record.
            model.addAttribute("dbInfoLog", dbInfoLog);
            if (!StringUtils.isEmpty(lastTime)) {
                String lastTimeSql = dbInfoLog.getLogQuerySql().replaceAll("LAST_TASK_TIME_MARK", lastTime);
                dbInfoLog.setLogQuerySql(lastTimeSql);
            }
            model.addAttribute("dbInfoLogId", dbInfoLog.getId());
            // The original id string is passed through unchanged for the export link.
            model.addAttribute("dbInfoLogStateIds", request.getParameter("id"));
            model.addAttribute("sqlInKeys", commonConfig.getSqlInKeys());
            if (null != request.getParameter("queryWords")) {
                model.addAttribute("queryWords", request.getParameter("queryWords"));
            }

        } catch (Exception e) {
            logger.error("查询数据库日志采集详情错误", e);
        }
        return "mysql/logView";
    }

    /**
     * 导出生成文件
     */
    @RequestMapping("exportLog")
    public void exportTxt(HttpServletResponse response, HttpServletRequest request) {
        BufferedOutputStream buff = null;
        ServletOutputStream outStr = null;
        try {

            // Export is allowed only when the static LICENSE_STATE equals "1"; otherwise an HTML
            // notice is written straight to the response stream.
            if (!StaticKeys.LICENSE_STATE.equals("1")) {
                response.setContentType("text/html;charset=UTF-8");
                response.getOutputStream().write("The module needs to professional version. Please contact us at www.vendor.example".getBytes());

            } else {
                // The file is named from the current date and time with a .log extension.
                String fileName = DateUtil.getCurrentDateTimeNoChar();
                response.setCharacterEncoding("utf-8");
                response.setContentType("text/plain");
                response.addHeader("Content-Disposition", "attachment;filename=" + fileName + ".log");

                String dbInfoLogStateIds = request.getParameter("dbInfoLogStateIds");
                // Used as it is when no ids are supplied, and otherwise replaced by the first
                // loaded record, which collects the joined text.
                DbInfoLogState dbInfoLogStateResult = new DbInfoLogState();
                if (!StringUtils.isEmpty(dbInfoLogStateIds)) {
                    List<DbInfoLogState> list = dbInfoLogStateService.selectByIdArray(dbInfoLogStateIds);
                    dbInfoLogStateResult = list.get(0);
                    // Each later entry is put in front of the text built so far, so the contents
                    // A, B, C in list order export as "CBA". A null content is joined as "".
                    for (int i = 1; i < list.size(); i++) {
                        dbInfoLogStateResult.setGatherLogContent(StringUtils.defaultString(list.get(i).getGatherLogContent()) + StringUtils.defaultString(dbInfoLogStateResult.getGatherLogContent()));
                    }
                }
                outStr = response.getOutputStream();
                buff = new BufferedOutputStream(outStr);
                // Encoded as UTF-8 to match the character encoding set on the response.
                buff.write(dbInfoLogStateResult.getGatherLogContent().getBytes("UTF-8"));
                buff.flush();
                // Closed here on success; the finally block closes again, so the streams also get
                // closed when a write throws. In the notice branch both variables stay null and
                // nothing is closed here.
                buff.close();
            }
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
