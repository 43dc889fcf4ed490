/*
 * Stores, finds, counts and removes OtherLogInfo log entries in MongoDB. Paged search and counting
 * both take the same list of parameter objects, which MongoBaseService turns into a query, so a
 * count matches the filter used for the pages. Writes and deletes log their errors instead of
 * throwing, while lookups let their exceptions reach the caller.
 */
package com.melrorel.service;

import com.melrorel.entity.OtherLogInfo;
import com.melrorel.util.UUIDUtil;
import com.melrorel.util.mongo.MongoBaseService;
import com.melrorel.util.mongo.PageQueryDto;
import com.melrorel.util.mongo.PageResultDto;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Sort;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.stereotype.Service;

@Service
public class OtherLogInfoService {

    private Logger logger = LoggerFactory.getLogger(OtherLogInfoService.class);

    @Autowired
    private MongoTemplate mongoTemplate;

    @Autowired
    private MongoBaseService mongoBaseService;

    /**
     * 按条件分页查询日志数据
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
        // Sorted by "_id" descending; unlike the other services here, this one passes
        // "infoContent" rather than an empty string as the last argument.
        return mongoBaseService.selectByParams(pageQueryDto, OtherLogInfo.class, "_id", "DESC", "infoContent");
    }

    /**
     * 按查询条件统计日志数量
     *
     * @param paramDtoList
     */
    public Long countByParams(List paramDtoList) throws Exception {

        PageQueryDto pageQueryDto = new PageQueryDto();
        // Page size and page number are fixed values that only fill the DTO; the filter comes from
        // the parameter list, and mongoTemplate.count counts the matches.
        pageQueryDto.setSize(20);
        pageQueryDto.setCurrentPageNum(1);
        pageQueryDto.setParams(paramDtoList);
        Query query = mongoBaseService.handleParam(pageQueryDto);
        return mongoTemplate.count(query, OtherLogInfo.class);
    }

    /**
     * 保存
     */
    public void save(OtherLogInfo otherLogInfo) {
        try {
            // Any id or creation time already on the passed object is overwritten, and the
            // caller's object is changed in place.
            otherLogInfo.setId(UUIDUtil.getUUID());
            otherLogInfo.setCreateTime(new Date());
            mongoTemplate.save(otherLogInfo);
        } catch (Exception e) {
            logger.error("保存日志错误", e);
        }
    }

    /**
     * 根据主键删除日志信息
     *
     * @param id
     */
    public void deleteById(String[] id) {
        try {
            // Removes every record whose _id is in the array; ids with no match are ignored, and
            // errors are only logged.
            Query query = Query.query(Criteria.where("_id").in(id));
            mongoTemplate.remove(query, OtherLogInfo.class);
        } catch (Exception e) {
            logger.error("删除错误", e);
        }
    }

    /**
     * 根据主键查询
     *
     * @param id
     * @return
     * @throws Exception
     */
    public OtherLogInfo selectById(String id) throws Exception {
        return mongoTemplate.findById(id, OtherLogInfo.class);
    }

    /**
     * 根据ids查询
     *
     * @param ids
     * @return
     */
    public List<OtherLogInfo> selectByIdArray(String ids) {
        Query query = new Query();
        Criteria criteria = new Criteria();
        // A comma-separated string such as "a,b" becomes ["a","b"]; a null string throws
        // NullPointerException before any query runs.
        List<String> values = Arrays.asList(ids.split(","));
        criteria.and("_id").in(values);
        query.addCriteria(criteria);
        // 按Id倒序
        query.with(Sort.by(Sort.Order.desc("_id")));
        return mongoTemplate.find(query, OtherLogInfo.class);
    }
}
