/*
 * Reads and writes FileWarnState records in MongoDB through two sets of overloads. Those without a
 * collection name use the collection mapped to the FileWarnState class, while those taking
 * collectionName address "FILE_WARN_STATE_" plus that suffix. Paged queries and counts go through
 * MongoBaseService with a PageQueryDto, and saves, deletes and id lookups call MongoTemplate
 * directly. A record is found by the overloads that address the same collection it was saved to.
 */
package com.melrorel.service;

import com.melrorel.entity.FileWarnState;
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
public class FileWarnStateService{

    private Logger logger = LoggerFactory.getLogger(FileWarnStateService.class);

    @Autowired
    private MongoTemplate mongoTemplate;

    @Autowired
    private MongoBaseService mongoBaseService;

    public PageResultDto selectByParams(List paramDtoList, int currPage, int pageSize) throws Exception {
        PageQueryDto pageQueryDto = new PageQueryDto();
        pageQueryDto.setSize(pageSize);
        pageQueryDto.setCurrentPageNum(currPage);
        pageQueryDto.setParams(paramDtoList);
        // Passes no collection name, so MongoBaseService decides the collection; results are
        // sorted by _id descending like the overload below.
        return mongoBaseService.selectByParams(pageQueryDto,FileWarnState.class,"_id","DESC","gatherLogContent");
    }

    public PageResultDto selectByParams(List paramDtoList, int currPage, int pageSize,String collectionName) throws Exception {
        PageQueryDto pageQueryDto = new PageQueryDto();
        pageQueryDto.setSize(pageSize);
        pageQueryDto.setCurrentPageNum(currPage);
        pageQueryDto.setParams(paramDtoList);
        // With suffix "srv1" this pages through FILE_WARN_STATE_srv1, sorted by _id descending.
        return mongoBaseService.selectByParams(pageQueryDto,FileWarnState.class,"_id","DESC","FILE_WARN_STATE_"+collectionName,"gatherLogContent");
    }

    public Long countByParams(List paramDtoList) throws Exception {
        PageQueryDto pageQueryDto = new PageQueryDto();
        pageQueryDto.setSize(20);
        pageQueryDto.setCurrentPageNum(1);
        pageQueryDto.setParams(paramDtoList);
        // Counts only in the collection mapped to FileWarnState, using the Query handleParam
        // builds from the params; records in prefixed collections are not included.
        Query query = mongoBaseService.handleParam(pageQueryDto);
        return mongoTemplate.count(query,FileWarnState.class);
    }

    public void save(FileWarnState fileWarnState) {
        try {
            // A fresh UUID replaces any existing id and createTime is set to now. Errors are
            // logged and swallowed, so the caller sees no failure.
            fileWarnState.setId(UUIDUtil.getUUID());
            fileWarnState.setCreateTime(new Date());
            mongoTemplate.save(fileWarnState);
        } catch (Exception e) {
            logger.error("保存日志错误", e);
        }
    }

    public void save(FileWarnState fileWarnState,String collectionName) {
        try {
            // Unlike the other save, this does not set createTime, so the value the caller put on
            // the object is stored as is.
            fileWarnState.setId(UUIDUtil.getUUID());
            mongoTemplate.save(fileWarnState,"FILE_WARN_STATE_"+collectionName);
        } catch (Exception e) {
            logger.error("保存日志错误", e);
        }
    }

    public void deleteById(String[] id) {
        try {
            // Works only on the class-mapped collection. Errors are logged and swallowed, unlike
            // the deleteById methods of the other services here, which throw to the caller.
            Query query = Query.query(Criteria.where("_id").in(id));
            mongoTemplate.remove(query,FileWarnState.class);
        } catch (Exception e) {
            logger.error("删除错误",e);
        }
    }

    public FileWarnState selectById(String id) throws Exception {
        // Returns null when the class-mapped collection has no document with that id.
        return mongoTemplate.findById(id, FileWarnState.class);
    }

    public FileWarnState selectById(String id,String collectionName) throws Exception {
        return mongoTemplate.findById(id, FileWarnState.class,"FILE_WARN_STATE_"+collectionName);
    }

    public List<FileWarnState> selectByIdArray(String ids) {
        Query query =new Query();
        Criteria criteria = new Criteria();
        // Splits on commas without trimming, so "a, b" looks up "a" and " b"; a null ids throws
        // NullPointerException.
        List<String> values = Arrays.asList(ids.split(","));
        criteria.and("_id").in(values);
        query.addCriteria(criteria);
        query.with(Sort.by(Sort.Order.desc("_id")));
        return mongoTemplate.find(query, FileWarnState.class);
    }

    public List<FileWarnState> selectByIdArray(String ids,String collectionName) {
        Query query =new Query();
        Criteria criteria = new Criteria();
        List<String> values = Arrays.asList(ids.split(","));
        criteria.and("_id").in(values);
        query.addCriteria(criteria);
        query.with(Sort.by(Sort.Order.desc("_id")));
        // Same lookup as the one-argument version, but against the prefixed collection.
        return mongoTemplate.find(query, FileWarnState.class,"FILE_WARN_STATE_"+collectionName);
    }


}
