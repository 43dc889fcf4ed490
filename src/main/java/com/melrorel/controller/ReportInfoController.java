/*
 * Builds the work-order statistics report page. One request handler settles a day window, then
 * fills the Spring model with chart data serialized as JSON arrays, plus a few plain counts. Each
 * chart is computed by its own private method run through runSafely, so a failure in one is logged
 * and stored while the page still renders without that chart. Counts come from WorkInfoService and
 * WorkHandleInfoService through parameter maps. The type and priority charts share a single work
 * list fetched once for the window.
 */
package com.melrorel.controller;

import cn.hutool.json.JSONUtil;

import com.melrorel.config.CommonConfig;
import com.melrorel.dto.ChartReportInfo;
import com.melrorel.entity.HostGroup;
import com.melrorel.entity.WorkInfo;
import com.melrorel.service.HostGroupService;
import com.melrorel.service.LogInfoService;
import com.melrorel.service.WorkHandleInfoService;
import com.melrorel.service.WorkInfoService;
import com.melrorel.util.DateUtil;
import com.melrorel.util.FormatUtil;
import com.melrorel.util.staticvar.StaticKeys;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.RequestMapping;

/**
 * 统计分析报告
 */
@Controller
@RequestMapping("/reportInfo")
public class ReportInfoController {

    private static final Logger logger = LoggerFactory.getLogger(ReportInfoController.class);

    /**
     * Fallback window used when the days parameter is missing, not numeric, or below 1.
     */
    private static final int DEFAULT_DAYS = 7;

    /**
     * Cap that resolveDays applies whenever StaticKeys.LICENSE_STATE is not "1".
     */
    private static final int FREE_MAX_DAYS = 7;

    /**
     * Hard upper bound applied in parseDays, before any license check.
     */
    private static final int MAX_DAYS = 365;

    /**
     * Query map keys; the UpTime pair is always combined with stateList for completion counts and
     * averages, while buildRangeParams uses startTime/endTime instead.
     */
    private static final String PARAM_START_UP_TIME = "startUpTime";
    private static final String PARAM_END_UP_TIME = "endUpTime";
    private static final String PARAM_STATE_LIST = "stateList";
    private static final String PARAM_STATE = "state";
    private static final String PARAM_GROUP_ID = "groupId";

    /**
     * Used both as map keys and as chart slice names; LinkedHashMap insertion order fixes the
     * slice order.
     */
    private static final String LEVEL_URGENT = "紧急优先级";
    private static final String LEVEL_HIGH = "高优先级";
    private static final String LEVEL_MIDDLE = "中优先级";
    private static final String LEVEL_LOW = "低优先级";

    private static final String WORK_PUBLIC = "公开工单";
    private static final String WORK_PRIVATE = "隐私工单";
    private static final String UNKNOWN_WORK_TYPE = "未分类";
    /**
     * Shown for an average when no row qualifies, which also avoids dividing by zero.
     */
    private static final String NO_DATA = "NaN";

    /**
     * Shared by every request and placed directly into query maps, so it is made unmodifiable to
     * keep one query from altering it for the others.
     */
    private static final List<String> COMPLETE_STATE_LIST =
            Collections.unmodifiableList(Arrays.asList("5", "4", "3"));

    @Resource
    private LogInfoService logInfoService;
    @Resource
    private WorkInfoService workInfoService;
    @Resource
    private WorkHandleInfoService workHandleInfoService;
    @Resource
    private HostGroupService hostGroupService;

    @Resource
    private CommonConfig commonConfig;

    @RequestMapping("viewReport")
    public String viewReport(Model model, HttpServletRequest request) {
        // Resolved first because every chart below depends on the same window; it is echoed back
        // as a string for the page.
        int days = resolveDays(request, model);
        model.addAttribute("days", String.valueOf(days));

        runSafely("构造新建工单、完成工单柱状图", () -> setWorkInfoSizeChart(model, days));

        List<WorkInfo> rangeWorkList = null;
        try {
            // Fetched once and reused by two charts; if this query fails, both the type and
            // priority charts are skipped rather than drawn from an empty list.
            rangeWorkList = workInfoService.selectAllByParamsNoContent(buildRangeParams(days));
        } catch (Exception e) {
            logError("查询统计分析报告错误：查询工单列表", e);
        }
        if (rangeWorkList != null) {
            // Copied into an effectively final local so the lambdas can capture it.
            List<WorkInfo> workList = rangeWorkList;
            runSafely("按工单类型统计饼图", () -> setWorkTypeChart(model, workList));
            runSafely("按工单优先级统计饼图", () -> setWorkLevelChart(model, workList));
        }

        runSafely("按工单状态统计饼图", () -> setWorkStateChart(model, days));
        // Unlike the other charts, these counts take no date range and cover every work order.
        runSafely("统计待接收、处理中、已拒绝工单数量", () -> countAllWorkState(model));
        runSafely("按标签统计工单数量", () -> setWorkInfoSizeByGroupChart(model, days, request));
        runSafely("计算工单平均处理时间和平均分", () -> workAvgTimeHandle(model, days));
        return "report/view";
    }

    private int resolveDays(HttpServletRequest request, Model model) {
        int days = parseDays(request.getParameter("days"));
        // 验证下是否为个人版，days只能显示最近7天的
        if (!"1".equals(StaticKeys.LICENSE_STATE) && days > FREE_MAX_DAYS) {
            days = FREE_MAX_DAYS;
            model.addAttribute("msg", "个人版只能查看最近7天图表，请点击页面底部网站（www.product.example），联系我们升级到专业版");
        }
        return days;
    }

    private static int parseDays(String daysParam) {
        // Trims before parsing. Examples: " 14 " gives 14, "abc" gives 7, "0" gives 7, and "1000"
        // is clamped to 365.
        int days = NumberUtils.toInt(StringUtils.trim(daysParam), DEFAULT_DAYS);
        if (days < 1) {
            days = DEFAULT_DAYS;
        }
        if (days > MAX_DAYS) {
            days = MAX_DAYS;
        }
        return days;
    }

    /**
     * Catches everything a chart task throws, so one failing query cannot stop the handler from
     * returning the view.
     */
    private void runSafely(String taskName, ChartTask task) {
        try {
            task.run();
        } catch (Exception e) {
            logError("查询统计分析报告错误：" + taskName, e);
        }
    }

    private void logError(String message, Exception e) {
        logger.error(message, e);
        try {
            // A failure to store the log is caught here too; otherwise logError itself could throw
            // out of runSafely's catch block.
            logInfoService.save(message, e.toString(), "2");
        } catch (Exception ex) {
            logger.error("保存系统日志失败", ex);
        }
    }

    private static String dayStr(int daysBefore) {
        // Keeps the first ten characters of DateUtil.getDateBefore's result as the date part, to
        // which callers append a time of day.
        return DateUtil.getDateBefore(daysBefore).substring(0, 10);
    }

    private Map<String, Object> buildRangeParams(int days) {
        Map<String, Object> params = new HashMap<>();
        // The window runs from dayStr(days) at midnight to dayStr(1) at 23:59:59. With days=7 it
        // spans the same seven dates that getDateList returns.
        params.put("startTime", dayStr(days) + " 00:00:00");
        params.put("endTime", dayStr(1) + " 23:59:59");
        return params;
    }

    /**
     * Issues two count queries per day, so the chart holds 2*days entries, alternating new and
     * completed orders for each date.
     */
    private void setWorkInfoSizeChart(Model model, int days) throws Exception {
        List<ChartReportInfo> chartInfoList = new ArrayList<>();
        List<String> dateList = getDateList(days);
        for (String dateStr : dateList) {
            Map<String, Object> newParams = new HashMap<>();
            newParams.put("startTime", dateStr + " 00:00:00");
            newParams.put("endTime", dateStr + " 23:59:59");
            // Drops the first five characters of the date to get a shorter axis label.
            String shortDate = dateStr.substring(5);
            chartInfoList.add(newChartInfo("新建工单", shortDate, countWork(newParams)));

            Map<String, Object> completeParams = new HashMap<>();
            completeParams.put(PARAM_START_UP_TIME, dateStr + " 00:00:00");
            completeParams.put(PARAM_END_UP_TIME, dateStr + " 23:59:59");
            completeParams.put(PARAM_STATE_LIST, COMPLETE_STATE_LIST);
            chartInfoList.add(newChartInfo("完成工单", shortDate, countWork(completeParams)));
        }
        model.addAttribute("workInfoSizeChart", JSONUtil.parseArray(chartInfoList));
    }

    private void setWorkTypeChart(Model model, List<WorkInfo> workList) {
        Map<String, Integer> workTypeMap = new LinkedHashMap<>();
        String workTypeConfig = commonConfig.getWorkType();
        // Configured types are seeded at 0 so they appear in the chart even with no orders. Empty
        // entries from input like "a,,b" are skipped.
        if (StringUtils.isNotEmpty(workTypeConfig)) {
            for (String workType : workTypeConfig.split(",")) {
                if (StringUtils.isNotEmpty(workType)) {
                    workTypeMap.put(workType, 0);
                }
            }
        }
        for (WorkInfo workInfo : workList) {
            String workType = StringUtils.isEmpty(workInfo.getWorkType()) ? UNKNOWN_WORK_TYPE : workInfo.getWorkType();
            // A type not found in the configuration is added after the configured ones. A blank
            // type is counted under UNKNOWN_WORK_TYPE.
            workTypeMap.merge(workType, 1, Integer::sum);
        }
        model.addAttribute("workTypeChart", JSONUtil.parseArray(toChartList(workTypeMap)));
    }

    private void setWorkStateChart(Model model, int days) throws Exception {
        Map<String, Object> rangeParams = buildRangeParams(days);
        List<ChartReportInfo> chartInfoList = new ArrayList<>();
        chartInfoList.add(newChartInfo("工单评论次数", countHandleByState(rangeParams, "0")));
        // States "1" and "2" are counted together in a single query through stateList.
        chartInfoList.add(newChartInfo("工单处理次数", countHandleByStateList(rangeParams, Arrays.asList("1", "2"))));
        chartInfoList.add(newChartInfo("工单关闭次数", countHandleByState(rangeParams, "3")));
        chartInfoList.add(newChartInfo("工单拒绝次数", countHandleByState(rangeParams, "4")));
        chartInfoList.add(newChartInfo("工单完成数量", countHandleByState(rangeParams, "5")));
        model.addAttribute("workStateChart", JSONUtil.parseArray(chartInfoList));
    }

    private void countAllWorkState(Model model) throws Exception {
        // Each model key ends with the state value it counts.
        model.addAttribute("workStateSize_1", countWorkByState("1"));
        model.addAttribute("workStateSize_2", countWorkByState("2"));
        model.addAttribute("workStateSize_4", countWorkByState("4"));
    }

    private void setWorkInfoSizeByGroupChart(Model model, int days, HttpServletRequest request) throws Exception {
        Map<String, Object> rangeParams = buildRangeParams(days);
        List<ChartReportInfo> chartInfoList = new ArrayList<>();
        // The request is passed along to the group service. A null result leaves the chart as an
        // empty array.
        List<HostGroup> hostGroupList = hostGroupService.selectAllByParams(new HashMap<>(), request);
        if (hostGroupList != null) {
            for (HostGroup hostGroup : hostGroupList) {
                // Copies the range map for each group so one group's id never leaks into the next
                // query.
                Map<String, Object> params = new HashMap<>(rangeParams);
                params.put(PARAM_GROUP_ID, hostGroup.getId());
                chartInfoList.add(newChartInfo(hostGroup.getGroupName(), countWork(params)));
            }
        }
        model.addAttribute("workInfoGroupSizeChart", JSONUtil.parseArray(chartInfoList));
    }

    private void setWorkLevelChart(Model model, List<WorkInfo> workList) {
        Map<String, Integer> workLevelMap = new LinkedHashMap<>();
        workLevelMap.put(LEVEL_URGENT, 0);
        workLevelMap.put(LEVEL_HIGH, 0);
        workLevelMap.put(LEVEL_MIDDLE, 0);
        workLevelMap.put(LEVEL_LOW, 0);

        Map<String, Integer> workPrivateMap = new LinkedHashMap<>();
        workPrivateMap.put(WORK_PUBLIC, 0);
        workPrivateMap.put(WORK_PRIVATE, 0);

        for (WorkInfo workInfo : workList) {
            String level = workInfo.getWorkLevel();
            if ("紧急".equals(level)) {
                workLevelMap.merge(LEVEL_URGENT, 1, Integer::sum);
            } else if ("高".equals(level)) {
                workLevelMap.merge(LEVEL_HIGH, 1, Integer::sum);
            } else if ("中".equals(level)) {
                workLevelMap.merge(LEVEL_MIDDLE, 1, Integer::sum);
            } else if ("低".equals(level)) {
                workLevelMap.merge(LEVEL_LOW, 1, Integer::sum);
            } else if (StringUtils.isEmpty(level)) {
                // A blank level counts as middle priority. A non-blank level that matches none of
                // the four is not counted at all, so the slices can total less than the list size.
                workLevelMap.merge(LEVEL_MIDDLE, 1, Integer::sum);
            }

            String workPrivate = workInfo.getWorkPrivate();
            if ("2".equals(workPrivate)) {
                workPrivateMap.merge(WORK_PUBLIC, 1, Integer::sum);
            } else if ("1".equals(workPrivate)) {
                workPrivateMap.merge(WORK_PRIVATE, 1, Integer::sum);
            } else if (StringUtils.isEmpty(workPrivate)) {
                // A blank privacy value counts as public, and any other unmatched value is
                // skipped.
                workPrivateMap.merge(WORK_PUBLIC, 1, Integer::sum);
            }
        }
        model.addAttribute("workLevelChart", JSONUtil.parseArray(toChartList(workLevelMap)));
        model.addAttribute("workPrivateChart", JSONUtil.parseArray(toChartList(workPrivateMap)));
    }

    private List<String> getDateList(int days) {
        List<String> dateList = new ArrayList<>(days);
        // Oldest date first. Example: days=3 yields dayStr(3), dayStr(2), dayStr(1).
        for (int i = days; i >= 1; i--) {
            dateList.add(dayStr(i));
        }
        return dateList;
    }

    /**
     * Averages over orders whose state is in COMPLETE_STATE_LIST within the window. Orders missing
     * either timestamp are left out of the time average only, and orders without a usable score
     * are left out of the score average only.
     */
    private void workAvgTimeHandle(Model model, int days) throws Exception {
        Map<String, Object> params = new HashMap<>();
        params.put(PARAM_START_UP_TIME, dayStr(days) + " 00:00:00");
        params.put(PARAM_END_UP_TIME, dayStr(1) + " 23:59:59");
        params.put(PARAM_STATE_LIST, COMPLETE_STATE_LIST);
        List<WorkInfo> workInfoList = workInfoService.selectAllByParamsNoContent(params);

        long timeDiffSum = 0L;
        int timeCount = 0;
        double scoreSum = 0.0;
        int scoreCount = 0;
        if (workInfoList != null) {
            for (WorkInfo workInfo : workInfoList) {
                Date updateTime = workInfo.getUpdateTime();
                Date createTime = workInfo.getCreateTime();
                if (updateTime != null && createTime != null) {
                    // Differences are summed in milliseconds as a long.
                    timeDiffSum += updateTime.getTime() - createTime.getTime();
                    timeCount++;
                }
                if (StringUtils.isNotEmpty(workInfo.getWorkScore())) {
                    // A non-numeric score parses as -1 and, like any negative score, is excluded.
                    double score = NumberUtils.toDouble(workInfo.getWorkScore().trim(), -1D);
                    if (score >= 0D) {
                        scoreSum += score;
                        scoreCount++;
                    }
                }
            }
        }

        if (timeCount > 0) {
            // Integer division, so any sub-millisecond remainder is dropped before converting to
            // seconds.
            long timeDiffAvg = timeDiffSum / timeCount;
            model.addAttribute("workAvgTime", FormatUtil.timesToDay(timeDiffAvg / 1000));
        } else {
            model.addAttribute("workAvgTime", NO_DATA);
        }

        if (scoreCount > 0) {
            double scoreAvg = scoreSum / scoreCount;
            model.addAttribute("workAvgScore", FormatUtil.formatDouble(scoreAvg, 2));
        } else {
            model.addAttribute("workAvgScore", NO_DATA);
        }
    }

    private int countWork(Map<String, Object> params) throws Exception {
        Integer size = workInfoService.countByParams(params);
        // A null count from the service is treated as 0.
        return size == null ? 0 : size;
    }

    private int countWorkByState(String state) throws Exception {
        Map<String, Object> params = new HashMap<>();
        params.put(PARAM_STATE, state);
        return countWork(params);
    }

    private int countHandleByState(Map<String, Object> rangeParams, String state) throws Exception {
        Map<String, Object> params = new HashMap<>(rangeParams);
        params.put(PARAM_STATE, state);
        Integer size = workHandleInfoService.countByParams(params);
        return size == null ? 0 : size;
    }

    private int countHandleByStateList(Map<String, Object> rangeParams, List<String> stateList) throws Exception {
        Map<String, Object> params = new HashMap<>(rangeParams);
        params.put(PARAM_STATE_LIST, stateList);
        Integer size = workHandleInfoService.countByParams(params);
        return size == null ? 0 : size;
    }

    /**
     * Variant used by the daily bar chart, which also needs a date label.
     */
    private static ChartReportInfo newChartInfo(String name, String dateStr, int value) {
        ChartReportInfo chartInfo = newChartInfo(name, value);
        chartInfo.setDateStr(dateStr);
        return chartInfo;
    }

    private static ChartReportInfo newChartInfo(String name, int value) {
        ChartReportInfo chartInfo = new ChartReportInfo();
        chartInfo.setName(name);
        chartInfo.setValue(value);
        return chartInfo;
    }

    /**
     * Keeps the map's iteration order, so a LinkedHashMap's seeding order becomes the chart order.
     */
    private static List<ChartReportInfo> toChartList(Map<String, Integer> map) {
        List<ChartReportInfo> chartInfoList = new ArrayList<>(map.size());
        for (Map.Entry<String, Integer> entry : map.entrySet()) {
            chartInfoList.add(newChartInfo(entry.getKey(), entry.getValue()));
        }
        return chartInfoList;
    }

    @FunctionalInterface
    private interface ChartTask {
        void run() throws Exception;
    }
}
