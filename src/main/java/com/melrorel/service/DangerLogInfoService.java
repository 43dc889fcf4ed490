/*
 * Stores and queries DangerLogInfo records in MongoDB. Paged lookups and saves go through
 * MongoBaseService, while counts, single-id lookups and id-list lookups use MongoTemplate
 * directly. Before writing, save fills in a generated id, the current time, a title and a computed
 * size. It logs any failure and returns normally, so callers get no signal that the write did not
 * happen.
 */
package com.melrorel.service;

import com.melrorel.entity.DangerLogInfo;
import com.melrorel.util.FormatUtil;
import com.melrorel.util.UUIDUtil;
import com.melrorel.util.mongo.MongoBaseService;
import com.melrorel.util.mongo.PageQueryDto;
import com.melrorel.util.mongo.PageResultDto;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Sort;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.stereotype.Service;

@Service
public class DangerLogInfoService {

    private static final Logger logger = LoggerFactory.getLogger(DangerLogInfoService.class);

    @Autowired
    private MongoTemplate mongoTemplate;

    @Autowired
    private MongoBaseService mongoBaseService;

    public PageResultDto selectByParams(List paramDtoList, int currPage, int pageSize) throws Exception {

        // Puts the caller's filter list, page number and page size into one PageQueryDto, the form
        // that MongoBaseService.selectByParams takes.
        PageQueryDto pageQueryDto = new PageQueryDto();
        pageQueryDto.setSize(pageSize);
        pageQueryDto.setCurrentPageNum(currPage);
        pageQueryDto.setParams(paramDtoList);

        return mongoBaseService.selectByParams(pageQueryDto, DangerLogInfo.class, "_id", "DESC",
                "infoContent");
    }

    public void save(String hostname, String logFileName, String infoContent, String warnChars, String remark) {
        DangerLogInfo dangerLogInfo = new DangerLogInfo();
        dangerLogInfo.setHostname(hostname);
        dangerLogInfo.setInfoContent(infoContent);
        // A non-empty remark becomes the title; otherwise the content does, and if both are empty
        // the title stays unset. Example: with no remark, 120 characters of content give the first
        // 50 characters plus "...", 53 characters in all.
        if (StringUtils.isEmpty(remark)) {
            if (!StringUtils.isEmpty(infoContent)) {
                // Long content is cut to 50 characters plus "...".
                if (infoContent.length() > 50) {
                    dangerLogInfo.setTitle(infoContent.substring(0, 50) + "...");
                } else {
                    dangerLogInfo.setTitle(infoContent);
                }
            }
        } else {
            dangerLogInfo.setTitle(remark);
        }

        dangerLogInfo.setLogFileName(logFileName);
        dangerLogInfo.setId(UUIDUtil.getUUID());
        dangerLogInfo.setCreateTime(new Date());
        dangerLogInfo.setWarnChars(warnChars);
        // The size computation and the write share one try, so an error from either is logged and
        // the method returns without saving.
        try {
            dangerLogInfo.setLogSize(FormatUtil.getStrSize(infoContent));
            mongoBaseService.save(dangerLogInfo);
        } catch (Exception e) {
            logger.error("保存告警日志信息错误", e);
        }

    }

    public Long countByParams(List paramDtoList) throws Exception {

        // Size 10 and page 1 only fill the DTO that handleParam takes; the count is taken over the
        // query it builds from the params.
        PageQueryDto pageQueryDto = new PageQueryDto();
        pageQueryDto.setSize(10);
        pageQueryDto.setCurrentPageNum(1);
        pageQueryDto.setParams(paramDtoList);
        Query query = mongoBaseService.handleParam(pageQueryDto);
        return mongoTemplate.count(query, DangerLogInfo.class);
    }

    public DangerLogInfo selectById(String id) throws Exception {
        return mongoTemplate.findById(id, DangerLogInfo.class);
    }

    public List<DangerLogInfo> selectByIdArray(String ids) {

        Query query = new Query();
        Criteria criteria = new Criteria();
        // Ids arrive as one comma-separated string, so "a,b" matches ids a and b, and results are
        // sorted by descending _id. A null string throws on split.
        List<String> values = Arrays.asList(ids.split(","));
        criteria.and("_id").in(values);
        query.addCriteria(criteria);
        query.with(Sort.by(Sort.Order.desc("_id")));
        return mongoTemplate.find(query, DangerLogInfo.class);
    }

}
