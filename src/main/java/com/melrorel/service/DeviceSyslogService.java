/*
 * Stores and reads device syslog records in MongoDB, where each caller-supplied collectionName
 * picks a collection named "DEVICE_SYSLOG_" plus that suffix. Paging and counting build a
 * PageQueryDto and leave filter building to MongoBaseService. Saving, deleting and id lookups call
 * MongoTemplate directly against the same prefixed name, so a record is reached only when every
 * call uses the same suffix. hostnameReplace rewrites the dots in a hostname as underscores.
 */
package com.melrorel.service;

import com.melrorel.entity.DeviceSyslogInfo;
import com.melrorel.util.UUIDUtil;
import com.melrorel.util.mongo.MongoBaseService;
import com.melrorel.util.mongo.PageQueryDto;
import com.melrorel.util.mongo.PageResultDto;

import java.util.ArrayList;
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
public class DeviceSyslogService {
    private static final Logger logger = LoggerFactory.getLogger(DeviceSyslogService.class);

    @Autowired
    private MongoTemplate mongoTemplate;
    @Autowired
    private MongoBaseService mongoBaseService;
    @Autowired
    private LogInfoService logInfoService;


    public PageResultDto selectByParams(List paramDtoList, int currPage, int pageSize,String collectionName) throws Exception {
        PageQueryDto pageQueryDto = new PageQueryDto();
        pageQueryDto.setSize(pageSize);
        pageQueryDto.setCurrentPageNum(currPage);
        pageQueryDto.setParams(paramDtoList);
        // Results are sorted by _id descending; the collection is the prefix plus the caller's
        // suffix, so "host1" reads DEVICE_SYSLOG_host1.
        return mongoBaseService.selectByParams(pageQueryDto,DeviceSyslogInfo.class,"_id","DESC","DEVICE_SYSLOG_"+collectionName,"gatherLogContent");
    }

    public List<DeviceSyslogInfo> selectAllByParams() {
        try {
            // Takes no collection name, unlike the other methods here; what a null query matches
            // is left to MongoBaseService. Any exception is logged and turned into an empty list,
            // so callers cannot tell a failure from no data.
            return mongoBaseService.listByQuery(null, new DeviceSyslogInfo());
        } catch (Exception e) {
            logger.error("查询错误", e);
        }
        return new ArrayList<DeviceSyslogInfo>();
    }

    public void save(DeviceSyslogInfo deviceSyslogInfo,String collectionName) {
        try {
            // Any id already on the object is overwritten with a fresh UUID and createTime is set
            // to now, so each call writes a new document. Errors are only logged, so the caller
            // never sees a failed save.
            deviceSyslogInfo.setId(UUIDUtil.getUUID());
            deviceSyslogInfo.setCreateTime(new Date());
            mongoTemplate.save(deviceSyslogInfo, "DEVICE_SYSLOG_"+collectionName);
        } catch (Exception e) {
            logger.error("保存syslog日志错误", e);
        }
    }

    public Long countByParams(List paramDtoList,String collectionName) throws Exception {
        PageQueryDto pageQueryDto = new PageQueryDto();
        pageQueryDto.setSize(10);
        pageQueryDto.setCurrentPageNum(1);
        pageQueryDto.setParams(paramDtoList);
        // The count runs the filter Query built by handleParam against the prefixed collection
        // rather than one chosen from a class.
        Query query = mongoBaseService.handleParam(pageQueryDto);
        return mongoTemplate.count(query,"DEVICE_SYSLOG_"+collectionName);
    }

    public void deleteById(String[] id,String collectionName) throws Exception {
        // Removes every document whose _id is in the array; an empty array matches nothing.
        Query query = Query.query(Criteria.where("_id").in(id));
        mongoTemplate.remove(query,"DEVICE_SYSLOG_"+collectionName);
    }

    public void deleteById(String id,String collectionName) throws Exception {
        Query query = Query.query(Criteria.where("_id").is(id));
        mongoTemplate.remove(query,"DEVICE_SYSLOG_"+collectionName);
    }

    public DeviceSyslogInfo selectById(String id,String collectionName) throws Exception {
        // Returns null when no document in that collection has the id.
        return mongoTemplate.findById(id, DeviceSyslogInfo.class,"DEVICE_SYSLOG_"+collectionName);
    }

    public List<DeviceSyslogInfo> selectByIdArray(String ids,String collectionName) {
        Query query =new Query();
        Criteria criteria = new Criteria();
        // ids is a comma-separated string and entries are not trimmed, so "a, b" looks up "a" and
        // " b"; a null ids throws NullPointerException.
        List<String> values = Arrays.asList(ids.split(","));
        criteria.and("_id").in(values);
        query.addCriteria(criteria);
        query.with(Sort.by(Sort.Order.desc("_id")));
        return mongoTemplate.find(query, DeviceSyslogInfo.class,"DEVICE_SYSLOG_"+collectionName);
    }

    /**
     * Replaces the dots in a hostname with underscores; empty input gives "".
     */
    public String hostnameReplace(String hostname){
        // For example "web.host.local" becomes "web_host_local".
        if(!StringUtils.isEmpty(hostname)){
            return hostname.replace(".","_");
        }
        return "";    
    }
    
}
