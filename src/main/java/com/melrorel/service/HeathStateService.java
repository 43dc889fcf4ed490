/*
 * Keeps HeathState records in the single collection mapped to the HeathState class. Paging and
 * counting are built through MongoBaseService, while deletes and id lookups go through
 * MongoTemplate directly. Writes use MongoBaseService.save and update rather than MongoTemplate,
 * so how fields are stored or merged is decided there.
 */
package com.melrorel.service;

import com.melrorel.entity.HeathState;
import com.melrorel.util.UUIDUtil;
import com.melrorel.util.mongo.MongoBaseService;
import com.melrorel.util.mongo.PageQueryDto;
import com.melrorel.util.mongo.PageResultDto;

import java.util.ArrayList;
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
public class HeathStateService{
    private static final Logger logger = LoggerFactory.getLogger(HeathStateService.class);

    @Autowired
    private MongoTemplate mongoTemplate;
    @Autowired
    private MongoBaseService mongoBaseService;
    @Autowired
    private LogInfoService logInfoService;


    public PageResultDto selectByParams(List paramDtoList, int currPage, int pageSize) throws Exception {
        PageQueryDto pageQueryDto = new PageQueryDto();
        pageQueryDto.setSize(pageSize);
        pageQueryDto.setCurrentPageNum(currPage);
        pageQueryDto.setParams(paramDtoList);
        // Sorted by createTime descending, which save fills with the current time, rather than by
        // _id as in selectByIdArray below.
        return mongoBaseService.selectByParams(pageQueryDto,HeathState.class,"createTime","DESC","gatherLogContent");
    }

    public List<HeathState> selectAllByParams() {
        try {
            // What a null query matches is left to MongoBaseService; any exception is logged and
            // gives an empty list.
            return mongoBaseService.listByQuery(null, new HeathState());
        } catch (Exception e) {
            logger.error("查询错误", e);
        }
        return new ArrayList<HeathState>();
    }

    public void save(HeathState heathState) {
        try {
            // A fresh UUID replaces any id on the object, so save always adds a record and never
            // overwrites one; use updateById to change an existing record. Errors are only logged.
            heathState.setId(UUIDUtil.getUUID());
            heathState.setCreateTime(new Date());
            mongoBaseService.save(heathState);
        } catch (Exception e) {
            logger.error("保存错误", e);
        }
    }

    public Long countByParams(List paramDtoList) throws Exception {
        PageQueryDto pageQueryDto = new PageQueryDto();
        pageQueryDto.setSize(10);
        pageQueryDto.setCurrentPageNum(1);
        pageQueryDto.setParams(paramDtoList);
        // Counts with the filter Query handleParam builds from the params, in the class-mapped
        // collection.
        Query query = mongoBaseService.handleParam(pageQueryDto);
        return mongoTemplate.count(query,HeathState.class);
    }

    public void deleteById(String[] id) throws Exception {
        Query query = Query.query(Criteria.where("_id").in(id));
        mongoTemplate.remove(query, HeathState.class);
    }

    public void deleteById(String id) throws Exception {
        // _id is unique within a collection, so this removes at most one document.
        Query query = Query.query(Criteria.where("_id").is(id));
        mongoTemplate.remove(query, HeathState.class);
    }

    public void updateById(HeathState heathState) throws Exception {
        // The entity must already carry its id, for example one read back by selectById, since the
        // update is keyed by getId.
        mongoBaseService.update(heathState,heathState.getId());
    }

    public HeathState selectById(String id) throws Exception {
        // Returns null when no document has that id.
        return mongoTemplate.findById(id, HeathState.class);
    }

    public List<HeathState> selectByIdArray(String ids) {
        Query query =new Query();
        Criteria criteria = new Criteria();
        // Entries are split on commas without trimming; a null ids throws NullPointerException.
        List<String> values = Arrays.asList(ids.split(","));
        criteria.and("_id").in(values);
        query.addCriteria(criteria);
        query.with(Sort.by(Sort.Order.desc("_id")));
        return mongoTemplate.find(query, HeathState.class);
    }

}
