/*
 * Shows the chart page of collected log size per day for a chosen period. The 'am' parameter picks
 * the period and defaults to 'am1'. Unless LICENSE_STATE is '1', any other choice is forced back
 * to 'am1` with a notice. LogSizeInfoService turns the choice into start and end times in a map,
 * supplies the list of periods and sets the subtitle. The matching LogSizeInfo records go on the
 * model as a JSON array for the chart.
 */
package com.melrorel.controller;

import cn.hutool.json.JSONUtil;

import com.melrorel.config.CommonConfig;
import com.melrorel.entity.HostInfo;
import com.melrorel.entity.LogSizeInfo;
import com.melrorel.service.FileWarnInfoService;
import com.melrorel.service.HostInfoService;
import com.melrorel.service.LogInfoService;
import com.melrorel.service.LogSizeInfoService;
import com.melrorel.util.DateUtil;
import com.melrorel.util.TokenUtils;
import com.melrorel.util.staticvar.StaticKeys;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.RequestMapping;

/**
 * @Description 按天统计采集的日志大小并以图表展现
 */
@Controller
@RequestMapping("/logAnalysis")
public class LogAnalysisController {

    private static final Logger logger = LoggerFactory.getLogger(LogAnalysisController.class);

    @Resource
    private LogInfoService logInfoService;
    @Resource
    private LogSizeInfoService logSizeInfoService;
    @Resource
    private TokenUtils tokenUtils;
    @Autowired
    private CommonConfig commonConfig;
    @Autowired
    private HostInfoService hostInfoService;
    @Resource
    private FileWarnInfoService fileWarnInfoService;

    /**
     * @Description 每天采集的日志大小图表
     */
    @RequestMapping("list")
    public String hostInfoList(HostInfo hostInfo, Model model, HttpServletRequest request) {
        // Filled by setDateParam; only 'startTime' and 'endTime' are read from it afterwards.
        Map<String, Object> params = new HashMap<String, Object>();
        try {
            String days = request.getParameter("am");
            if(StringUtils.isEmpty(days)){
                days = "am1";
            }
            // The license check runs after the default is applied, so a missing 'am' and a refused
            // choice both end as 'am1', and only the refused one sets msg.
            if (!StaticKeys.LICENSE_STATE.equals("1")&&!"am1".equals(days)) {
                days = "am1";
                model.addAttribute("msg", "个人版只能查看最近7天图表，请点击页面底部网站，联系我们升级到专业版");
            }
            logSizeInfoService.setDateParam(days, params, model);
            model.addAttribute("amList", logSizeInfoService.getDayListParam());
            Query query = new Query();
            Criteria criteria = new Criteria();
            // The createTime range is added when setDateParam left either bound in the map. Both
            // values are then parsed with DateUtil.getDate and used as inclusive gte and lte
            // bounds.
            if(null != params.get("startTime") || null != params.get("endTime")){
                criteria.and("createTime").gte(
                        DateUtil.getDate(params.get("startTime").toString())).lte(
                        DateUtil.getDate(params.get("endTime").toString()));
            }
            // With no range the Criteria is empty, and the query matches all LogSizeInfo records.
            query.addCriteria(criteria);
            List<LogSizeInfo> logSizeInfoList = logSizeInfoService.selectAllByParams(query);
            logSizeInfoService.setSubtitle(model, logSizeInfoList);
            // Converted with Hutool JSONUtil, so the template receives a JSON array instead of
            // Java objects.
            model.addAttribute("logSizeInfoList", JSONUtil.parseArray(logSizeInfoList));
        } catch (Exception e) {
            logger.error("查询每天采集的日志大小列表错误", e);
            logInfoService.save("查询每天采集的日志大小列表错误", e.toString(), "2");
        }
        // Returned even after an exception, with whichever attributes were set before it.
        return "analysis/list";
    }

}
