/*
 * Tracks how much log content has been collected and reads or writes the stored daily size records
 * behind a size history chart. addLogSize adds each content's UTF-8 byte count, and one to the
 * count, to shared counters in StaticKeys, while save stores a record built from a size string and
 * count the caller passes in. For display, setDateParam turns a range code into startTime and
 * endTime params, and setSubtitle sums up a list of records into model attributes. getDayListParam
 * lists the same range codes that setDateParam checks. List, page and save calls go through
 * MongoBaseService, and lookup by id goes through MongoTemplate.
 */
package com.melrorel.service;

import com.melrorel.dto.MessageDto;
import com.melrorel.dto.SubtitleDto;
import com.melrorel.entity.LogSizeInfo;
import com.melrorel.util.DateUtil;
import com.melrorel.util.FormatUtil;
import com.melrorel.util.UUIDUtil;
import com.melrorel.util.mongo.MongoBaseService;
import com.melrorel.util.mongo.PageQueryDto;
import com.melrorel.util.mongo.PageResultDto;
import com.melrorel.util.staticvar.StaticKeys;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Sort;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.stereotype.Service;
import org.springframework.ui.Model;

@Service
public class LogSizeInfoService {

    private static final Logger logger = LoggerFactory.getLogger(LogSizeInfoService.class);

    @Autowired
    private MongoTemplate mongoTemplate;

    @Autowired
    private MongoBaseService mongoBaseService;

    /**
     * 按条件查询日志大小数据
     *
     * @param orderName
     * @param orderRules
     * @return
     */
    public List<LogSizeInfo> selectAllByParams(String orderName, String orderRules) {
        // Any exception from the query is logged and turned into an empty list, so callers cannot
        // tell a failure from no data.
        try {
            Query query = new Query();
            // Only the exact strings "ASC" and "DESC" add a sort on orderName; null or any other
            // value leaves the query unsorted.
            if ("ASC".equals(orderRules)) {

                query.with(Sort.by(Sort.Order.asc(orderName)));
            }
            if ("DESC".equals(orderRules)) {

                query.with(Sort.by(Sort.Order.desc(orderName)));
            }
            return mongoBaseService.listByQuery(query, new LogSizeInfo());
        } catch (Exception e) {
            logger.error("查询错误", e);
            return new ArrayList<>();
        }
    }

    /**
     * 按条件查询日志大小数据
     *
     * @param query
     * @return
     */
    public List<LogSizeInfo> selectAllByParams(Query query) {
        try {
            return mongoBaseService.listByQuery(query, new LogSizeInfo());
        } catch (Exception e) {
            logger.error("查询错误", e);
            return new ArrayList<>();
        }
    }


    /**
     * 按条件分页查询日志大小数据
     *
     * @param paramDtoList
     * @param currPage
     * @param pageSize
     * @return
     * @throws Exception
     */
    public PageResultDto selectByParams(List paramDtoList, int currPage, int pageSize) throws Exception {
        PageQueryDto pageQueryDto = new PageQueryDto();
        pageQueryDto.setSize(pageSize);
        pageQueryDto.setCurrentPageNum(currPage);
        pageQueryDto.setParams(paramDtoList);
        // Pages are always sorted by "_id" in descending order; the filter comes from the caller's
        // parameter list.
        return mongoBaseService.selectByParams(pageQueryDto, LogSizeInfo.class, "_id", "DESC", "");
    }

    /**
     * 保存日志大小数据
     *
     * @param todayLogSize
     * @param todayLogCount
     */
    public void save(String todayLogSize, Integer todayLogCount) {
        LogSizeInfo logSizeInfo = new LogSizeInfo();
        logSizeInfo.setTodayLogSize(todayLogSize);
        logSizeInfo.setTodayLogCount(todayLogCount);
        // A new id is made on every call, so calling save twice stores two records even for the
        // same day.
        logSizeInfo.setId(UUIDUtil.getUUID());
        logSizeInfo.setTodayDate(DateUtil.getCurrentDate());
        logSizeInfo.setCreateTime(new Date());
        // A failed write is only logged; the caller gets no exception and cannot tell whether the
        // record was stored.
        try {
            mongoBaseService.save(logSizeInfo);
        } catch (Exception e) {
            logger.error("保存日志采集大小信息错误", e);
        }
    }

    /**
     * 根据主键更新
     *
     * @param logSizeInfo
     * @throws Exception
     */
    public void update(LogSizeInfo logSizeInfo) throws Exception {

        // The entity's own id picks the record to update, so it must be set before this call.
        mongoBaseService.update(logSizeInfo, logSizeInfo.getId());
    }

    /**
     * 内存存储日志大小和次数详情
     *
     * @param content
     */
    public String addLogSize(String content) {
        //日志内容为空，不统计
        if (StringUtils.isEmpty(content)) {
            // Empty or null content is not counted, and neither counter in StaticKeys changes.
            return "0B";
        }

        // The size is measured in UTF-8 bytes, not characters, so two Chinese characters count as
        // 6 bytes.
        try {
            //注意中文
            Integer bodyBytes = content.getBytes(StandardCharsets.UTF_8).length;
            // Locking on StaticKeys.class makes both counters change together for callers using
            // this lock, so a reader holding the same lock never sees the size added without the
            // count.
            synchronized (StaticKeys.class) {
                StaticKeys.LOG_SIZE_CACHE = StaticKeys.LOG_SIZE_CACHE + bodyBytes;
                StaticKeys.LOG_GATHER_COUNT_CACHE = StaticKeys.LOG_GATHER_COUNT_CACHE + 1;
            }
            // Returns the formatted size of this one content, not the running total held in the
            // cache.
            return FormatUtil.bytesFormatUnit(String.valueOf(bodyBytes), "byte");
        } catch (Exception e) {
            logger.error("addLogSize错误", e);
            return "0B";
        }
    }

    public LogSizeInfo selectById(String id) throws Exception {
        return mongoTemplate.findById(id, LogSizeInfo.class);
    }


    /**
     * 查询曲线图副标题
     */
    public void setSubtitle(Model model, List<LogSizeInfo> logSizeInfoList) {
        Double maxLogSize = 0D;
        // Minimum values start at their type's largest value, so the first record counted always
        // replaces them.
        Double minLogSize = Double.MAX_VALUE;
        Double avgLogSize = 0D;
        Double sumLogSize = 0D;

        Integer maxLogCount = 0;
        Integer minLogCount = Integer.MAX_VALUE;
        Double avgLogCount = 0D;
        Integer sumLogCount = 0;
        // 参与大小统计和次数统计的记录数
        int sizeNum = 0;
        int countNum = 0;
        //存放需要展示的数据
        for (LogSizeInfo logSizeInfo : logSizeInfoList) {
            // Records with no size string are skipped entirely, so their counts are also left out.
            if (StringUtils.isEmpty(logSizeInfo.getTodayLogSize())) {
                continue;
            }
            // The size string holds a byte count; for example "3145728" parses to 3145728.0, and
            // the next lines turn it into 3.0 MB.
            Double todayLogSize = Double.valueOf(logSizeInfo.getTodayLogSize());
            // Byte-to-MB value for display, to one decimal. This changes the entities in the passed
            // list.
            Double todayLogSizeMB = Double.valueOf(logSizeInfo.getTodayLogSize()) / 1024 / 1024;
            logSizeInfo.setTodayLogSizeDouble(FormatUtil.formatDouble(todayLogSizeMB, 1));
            if (!StringUtils.isEmpty(logSizeInfo.getTodayLogSize())) {
                sumLogSize += todayLogSize;
                sizeNum++;
            }
            if (todayLogSize > maxLogSize) {
                maxLogSize = todayLogSize;
            }
            if (todayLogSize < minLogSize) {
                minLogSize = todayLogSize;
            }
            // A record with a size but no count still adds to the size statistics before this
            // skip, so sizeNum can be larger than countNum.
            if (null == logSizeInfo.getTodayLogCount()) {
                continue;
            }
            // Records with equal counts change neither maximum nor minimum; the sum is kept as an
            // Integer and only cast to double when the average is taken.
            sumLogCount += logSizeInfo.getTodayLogCount();
            countNum++;
            if (logSizeInfo.getTodayLogCount() > maxLogCount) {
                maxLogCount = logSizeInfo.getTodayLogCount();
            }
            if (logSizeInfo.getTodayLogCount() < minLogCount) {
                minLogCount = logSizeInfo.getTodayLogCount();
            }
            
        }
        // Each average divides by the records its statistic counted; with none counted it would
        // divide by zero, so the average stays 0 and the minimum is set to 0.
        if (sizeNum > 0) {
            avgLogSize = sumLogSize / sizeNum;
        } else {
            minLogSize = 0D;
        }
        if (countNum > 0) {
            avgLogCount = sumLogCount.doubleValue() / countNum;
        } else {
            minLogCount = 0;
        }

        // The total, average, maximum and minimum sizes are raw byte values, each formatted by
        // FormatUtil.bytesFormatUnit before it reaches the model.
        model.addAttribute("logSizeSumGB", FormatUtil.bytesFormatUnit(sumLogSize + ""));
        SubtitleDto logSizeSubtitleDto = new SubtitleDto();
        logSizeSubtitleDto.setAvgValue(FormatUtil.bytesFormatUnit(avgLogSize + ""));
        logSizeSubtitleDto.setMaxValue(FormatUtil.bytesFormatUnit(maxLogSize + ""));
        logSizeSubtitleDto.setMinValue(FormatUtil.bytesFormatUnit(minLogSize + ""));
        model.addAttribute("logSizeSubtitleDto", logSizeSubtitleDto);

        SubtitleDto countSubtitleDto = new SubtitleDto();
        // The average count is rounded to two decimals; for example counts 3 and 4 give 3.5, shown
        // as the formatted value followed by "次".
        countSubtitleDto.setAvgValue(FormatUtil.formatDouble(avgLogCount, 2) + "次");
        countSubtitleDto.setMaxValue(maxLogCount + "次");
        countSubtitleDto.setMinValue(minLogCount + "次");
        model.addAttribute("countSubtitleDto", countSubtitleDto);

        // The total count goes through FormatUtil.numToWStr, while the average, maximum and
        // minimum counts are shown as plain numbers.
        model.addAttribute("logSizeSumCount", FormatUtil.numToWStr(sumLogCount + "") + "次");
    }

    /**
     * 根据条件设置时间范围
     * @param am
     * @param params
     * @param model
     */
    public void setDateParam(String am, Map<String, Object> params, Model model) {
        // The literal text "null" is treated the same as no selection, so it falls into the 7-day
        // default below.
        if ("null".equals(am)) {
            am = "";
        }
        try {
            String nowTime = DateUtil.getCurrentDateTime();
            // Codes am1 to am6 set startTime to 7, 15, 20, 30, 60 or 90 days before now, and
            // endTime to the current time.
            if (!StringUtils.isEmpty(am)) {
                if ("am1".equals(am)) {
                    params.put("startTime", DateUtil.getDateBefore(7));
                    params.put("endTime", nowTime);
                }
                if ("am2".equals(am)) {
                    params.put("startTime", DateUtil.getDateBefore(15));
                    params.put("endTime", nowTime);
                }
                if ("am3".equals(am)) {
                    params.put("startTime", DateUtil.getDateBefore(20));
                    params.put("endTime", nowTime);
                }
                if ("am4".equals(am)) {
                    params.put("startTime", DateUtil.getDateBefore(30));
                    params.put("endTime", nowTime);
                }
                if ("am5".equals(am)) {
                    params.put("startTime", DateUtil.getDateBefore(60));
                    params.put("endTime", nowTime);

                }

                if ("am6".equals(am)) {

                    params.put("startTime", DateUtil.getDateBefore(90));
                    params.put("endTime", nowTime);
                }

                // am7 adds no startTime or endTime, so the query is not limited by time; any code
                // not listed here also adds no range but is still put in the model.
                if ("am7".equals(am)) {

                }
                model.addAttribute("am", am);

            } else {
                // With no code, the 7-day range is used and "am1" is put in the model so the page
                // shows that choice as selected.
                params.put("startTime", DateUtil.getDateBefore(7));
                params.put("endTime", nowTime);
                model.addAttribute("am", "am1");
            }
        } catch (Exception e) {
            // If building a date fails, the error is only logged and params may lack the range, so
            // the query runs without that time limit.
            logger.error("查看采集日志的历史大小图表组装日期查询条件错误", e);
        }
    }
    
    
    /**
     * 获取时间选择
     * @return
     */
    public List<MessageDto> getDayListParam(){

    	
        // The codes here must match the strings setDateParam checks, and each day count in the
        // labels matches the days it subtracts.
        MessageDto dto1 = new MessageDto();
        dto1.setCode("am1");
        dto1.setMsg("最近7天");

        MessageDto dto2 = new MessageDto();
        dto2.setCode("am2");
        dto2.setMsg("最近15天");

        MessageDto dto3 = new MessageDto();
        dto3.setCode("am3");
        dto3.setMsg("最近20天");

        MessageDto dto4 = new MessageDto();
        dto4.setCode("am4");
        dto4.setMsg("最近30天");

        MessageDto dto5 = new MessageDto();
        dto5.setCode("am5");
        dto5.setMsg("最近60天");

        MessageDto dto6 = new MessageDto();
        dto6.setCode("am6");
        dto6.setMsg("最近90天");

        MessageDto dto7 = new MessageDto();
        dto7.setCode("am7");
        dto7.setMsg("ALL");
        // A new list is built on every call, in order am1 to am7, so callers may change it without
        // affecting other calls.
        List<MessageDto> timeList = new ArrayList<>();
        timeList.add(dto1);
        timeList.add(dto2);
        timeList.add(dto3);
        timeList.add(dto4);
        timeList.add(dto5);
        timeList.add(dto6);
        timeList.add(dto7);
        return timeList;
    }
}
