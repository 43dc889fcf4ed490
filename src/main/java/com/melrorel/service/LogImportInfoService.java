/*
 * Manages LogImportInfo records in the collection mapped to that class and writes an entry through
 * LogInfoService when an offline log file is acted on. Paging lets the caller choose the sort
 * field and direction, which are passed straight to MongoBaseService. Deletes, counts and id
 * lookups go through MongoTemplate, while save and update go through MongoBaseService. Unlike the
 * other services here, save lets its exceptions reach the caller.
 */
package com.melrorel.service;

import com.melrorel.entity.LogImportInfo;
import com.melrorel.util.HostUtil;
import com.melrorel.util.UUIDUtil;
import com.melrorel.util.mongo.MongoBaseService;
import com.melrorel.util.mongo.PageQueryDto;
import com.melrorel.util.mongo.PageResultDto;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.stereotype.Service;

@Service
public class LogImportInfoService {
    private static final Logger logger = LoggerFactory.getLogger(LogImportInfoService.class);

    @Autowired
    private MongoTemplate mongoTemplate;
    @Autowired
    private MongoBaseService mongoBaseService;
    @Autowired
    private LogInfoService logInfoService;


    public PageResultDto selectByParams(List paramDtoList, int currPage, int pageSize,String orderName,String orderType) throws Exception {
        PageQueryDto pageQueryDto = new PageQueryDto();
        pageQueryDto.setSize(pageSize);
        pageQueryDto.setCurrentPageNum(currPage);
        pageQueryDto.setParams(paramDtoList);
        // orderName and orderType are passed through unchecked. The last argument is "" where the
        // other services pass "gatherLogContent".
        return mongoBaseService.selectByParams(pageQueryDto,LogImportInfo.class,orderName,orderType,"");
    }

    public List<LogImportInfo> selectAllByParams() {
        try {
            return mongoBaseService.listByQuery(null, new LogImportInfo());
        } catch (Exception e) {
            logger.error("查询错误", e);
        }
        return new ArrayList<LogImportInfo>();
    }

    public void save(LogImportInfo logImportInfo) throws Exception {
        // A fresh UUID and the current createTime are set before saving, and any exception
        // propagates to the caller instead of being logged here.
        logImportInfo.setId(UUIDUtil.getUUID());
        logImportInfo.setCreateTime(new Date());
        mongoBaseService.save(logImportInfo);
    }

    public Long countByParams(List paramDtoList) throws Exception {
        PageQueryDto pageQueryDto = new PageQueryDto();
        pageQueryDto.setSize(10);
        pageQueryDto.setCurrentPageNum(1);
        pageQueryDto.setParams(paramDtoList);
        // Counts with the filter Query handleParam builds from the params, in the class-mapped
        // collection.
        Query query = mongoBaseService.handleParam(pageQueryDto);
        return mongoTemplate.count(query,LogImportInfo.class);
    }

    public void deleteById(String[] id) throws Exception {
        Query query = Query.query(Criteria.where("_id").in(id));
        mongoTemplate.remove(query,LogImportInfo.class);
    }

    public void deleteById(String id) throws Exception {
        Query query = Query.query(Criteria.where("_id").is(id));
        mongoTemplate.remove(query,LogImportInfo.class);
    }

    public void updateById(LogImportInfo logImportInfo) throws Exception {
        // Keyed by the entity's own id, which must be set before the call.
        mongoBaseService.update(logImportInfo,logImportInfo.getId());
    }

    public LogImportInfo selectById(String id) throws Exception {
        return mongoTemplate.findById(id,LogImportInfo.class);
    }

    public void saveLog(HttpServletRequest request, String action, LogImportInfo logImportInfo){
        // A null record writes no entry at all.
        if(null==logImportInfo) {
            return;
        }
        // The parts are joined with no separator: account "admin", action "X" and log name "a.log"
        // give "adminX离线日志文件：a.log".
        String content = HostUtil.getAccountByRequest(request).getAccount()+ action + "离线日志文件：" + logImportInfo.getLogName();
        // The log name is passed again on its own beside the content, together with the fixed code
        // "2".
        logInfoService.save(content,logImportInfo.getLogName(),"2");
    }

}
