/*
 * Persists and queries DbInfoLogState records in MongoDB and renders stored query results as HTML
 * table rows. Large result sets are split into batches of 5000 rows. Each batch is serialized to
 * JSON, sized through LogSizeInfoService and saved with a fresh UUID and timestamp by the
 * single-record save. Paged queries and saves go through MongoBaseService, while counts, deletes
 * and id lookups use MongoTemplate directly. Save methods log exceptions instead of throwing them.
 */
package com.melrorel.service;

import cn.hutool.core.collection.CollectionUtil;
import cn.hutool.core.collection.ListUtil;
import cn.hutool.json.JSONArray;
import cn.hutool.json.JSONUtil;

import com.melrorel.entity.DbInfoLogState;
import com.melrorel.util.UUIDUtil;
import com.melrorel.util.mongo.MongoBaseService;
import com.melrorel.util.mongo.PageQueryDto;
import com.melrorel.util.mongo.PageResultDto;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Sort;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.stereotype.Service;
import org.springframework.web.util.HtmlUtils;

@Service
public class DbInfoLogStateService {

    private static final Logger logger = LoggerFactory.getLogger(DbInfoLogStateService.class);

    @Autowired
    private MongoTemplate mongoTemplate;

    @Autowired
    private MongoBaseService mongoBaseService;

    @Autowired
    private LogInfoService logInfoService;

    @Autowired
    private LogSizeInfoService logSizeInfoService;

    public PageResultDto selectByParams(List paramDtoList, int currPage, int pageSize) throws Exception {

        PageQueryDto pageQueryDto = new PageQueryDto();
        pageQueryDto.setSize(pageSize);
        pageQueryDto.setCurrentPageNum(currPage);
        pageQueryDto.setParams(paramDtoList);

        return mongoBaseService.selectByParams(pageQueryDto, DbInfoLogState.class,
                "_id", "DESC", "gatherLogContent");
    }

    /**
     * Passes a null query and a new DbInfoLogState to listByQuery. On any error it logs and
     * returns an empty list, so callers cannot tell a failure from no data.
     */
    public List<DbInfoLogState> selectAllByParams() {
        try {
            return mongoBaseService.listByQuery(null, new DbInfoLogState());
        } catch (Exception e) {
            logger.error("查询错误",e);
            return new ArrayList<DbInfoLogState>();
        }
    }


    /**
     * One dbInfoLogState object is reused for every batch. Its content, row count and size are
     * overwritten each round, and save(DbInfoLogState) gives it a new id and time, so each batch
     * is saved under its own id. An empty list saves nothing.
     */
    public void save(List<Map<String,Object>> list,DbInfoLogState dbInfoLogState) {
        try {
            //如果数据过多，分批次保存，避免数据过大不能存入
            if (!list.isEmpty()) {
                // Example: 12000 maps produce batches of 5000, 5000 and 2000 rows.
                for (List<Map<String, Object>> batchList : ListUtil.partition(list,5000)){
                    dbInfoLogState.setGatherLogContent(JSONUtil.toJsonStr(batchList));
                    dbInfoLogState.setRowsNum(batchList.size());
                    // The size is computed from the batch JSON set just above, so gatherLogContent
                    // must be assigned before this call.
                    String logSize = logSizeInfoService.addLogSize(dbInfoLogState.getGatherLogContent());
                    dbInfoLogState.setLogSize(logSize);
                    // save(DbInfoLogState) catches its own errors, so a failed batch is logged and
                    // the loop goes on. An error from serializing or sizing ends the loop through
                    // the outer catch instead.
                    this.save(dbInfoLogState);
                }
            }
        } catch (Exception e) {
            logger.error("保存错误", e);
        }
    }

    public void saveBatchForBackup(String jsonStr,DbInfoLogState dbInfoLogState) {
        try {
            // Nothing is saved when jsonStr is blank.
            if (StringUtils.isNotBlank(jsonStr)) {
                //不超过5000行时整体保存，否则分批次保存
                if (dbInfoLogState.getRowsNum() <= 5000) {
                    this.save(dbInfoLogState);
                }else{
                    JSONArray jsonList = JSONUtil.parseArray(jsonStr);
                    List<Object> list = new ArrayList<>();
                    list.addAll(jsonList);
                    for (List<Object> batchList : ListUtil.partition(list,5000)){
                        dbInfoLogState.setGatherLogContent(JSONUtil.toJsonStr(batchList));
                        dbInfoLogState.setRowsNum(batchList.size());
                        String logSize = logSizeInfoService.addLogSize(dbInfoLogState.getGatherLogContent());
                        dbInfoLogState.setLogSize(logSize);
                        this.save(dbInfoLogState);
                    }
                }
            }
        } catch (Exception e) {
            logger.error("保存错误", e);
        }
    }

    /**
     * Overwrites any existing id and createTime before writing, so saving one object twice yields
     * two ids.
     */
    public void save(DbInfoLogState dbInfoState) {
        try {
            dbInfoState.setId(UUIDUtil.getUUID());
            dbInfoState.setCreateTime(new Date());
            mongoBaseService.save(dbInfoState);
        } catch (Exception e) {
            logger.error("保存错误", e);
        }
    }

    public Long countByParams(List paramDtoList) throws Exception {

        PageQueryDto pageQueryDto = new PageQueryDto();
        // Page 1 and size 10 only fill the DTO that handleParam takes; the count runs on the query
        // it builds.
        pageQueryDto.setSize(10);
        pageQueryDto.setCurrentPageNum(1);
        pageQueryDto.setParams(paramDtoList);
        Query query = mongoBaseService.handleParam(pageQueryDto);
        return mongoTemplate.count(query, DbInfoLogState.class);
    }


    public void deleteById(String[] id) throws Exception {

        // Removes every DbInfoLogState whose _id is in the array; the overload below matches a
        // single id.
        Query query = Query.query(Criteria.where("_id").in(id));
        mongoTemplate.remove(query, DbInfoLogState.class);
    }

    public void deleteById(String id) throws Exception {

        Query query = Query.query(Criteria.where("_id").is(id));
        mongoTemplate.remove(query, DbInfoLogState.class);
    }

    public void updateById(DbInfoLogState dbInfoLogState) throws Exception {
        // Delegates to MongoBaseService.update keyed by the object's own id, so the id must be
        // set.
        mongoBaseService.update(dbInfoLogState,dbInfoLogState.getId());
    }

    public DbInfoLogState selectById(String id) throws Exception {
        return mongoTemplate.findById(id, DbInfoLogState.class);
    }

    public List<DbInfoLogState> selectByIdArray(String ids) {

        Query query = new Query();
        Criteria criteria = new Criteria();
        // Ids arrive as a comma-separated string, and results are sorted by descending _id. A null
        // string throws on split.
        List<String> values = Arrays.asList(ids.split(","));
        criteria.and("_id").in(values);
        query.addCriteria(criteria);
        query.with(Sort.by(Sort.Order.desc("_id")));
        return mongoTemplate.find(query, DbInfoLogState.class);
    }


    /**
     * Renders a JSON array string as table rows with no enclosing table tag. A header row holds a
     * blank first cell and the first element's keys, then each element gets a row numbered from 1.
     * Example: [{"a":1},{"a":2,"b":3}] gives header a and rows 1|1 and 2|2. b is dropped because
     * columns come only from the first element, and a key missing in a later element gives an
     * empty cell. Keys and values are HTML-escaped.
     */
    public String queryResultToHtml(String jsonStr) {
        StringBuilder tableHtml = new StringBuilder();
        try {
            JSONArray jsonArray = JSONUtil.parseArray(jsonStr);
            // An empty array returns an empty string before any header is built, which also keeps
            // list.get(0) from failing.
            if(CollectionUtil.isEmpty(jsonArray)) {
                return "";
            }
            List<Map> list = JSONUtil.toList(jsonArray, Map.class);

            List<String> keyList = new ArrayList<String>();
            tableHtml.append("<tr><td></td>");
            for (Object key : list.get(0).keySet()) {
                tableHtml.append("<td>" + HtmlUtils.htmlEscape(key.toString()) + "</td>");
                keyList.add(key.toString());
            }
            tableHtml.append("</tr>");
            int rowsCount = 1;
            for (Map<String, Object> map : list) {
                tableHtml.append("<tr><td>" + rowsCount + "</td>");
                for (String key : keyList) {
                    if (null != map.get(key)) {
                        tableHtml.append("<td>" + HtmlUtils.htmlEscape(map.get(key).toString()) + "</td>");
                    } else {
                        tableHtml.append("<td></td>");
                    }
                }
                tableHtml.append("</tr>");
                rowsCount++;
            }
        } catch (Exception e) {
            // After an error is logged, the rows built so far are still returned, so the result
            // can be a partial table.
            logger.error("queryResultToTable", e);
        }
        return tableHtml.toString();
    }

    /**
     * Same rendering as the string overload, for an array that is already parsed; the two bodies
     * must change together to keep identical output.
     */
    public String queryResultToHtml(JSONArray jsonArray) {
        StringBuilder tableHtml = new StringBuilder();
        try {
            if(CollectionUtil.isEmpty(jsonArray)) {
                return "";
            }
            List<Map> list = JSONUtil.toList(jsonArray, Map.class);

            List<String> keyList = new ArrayList<String>();
            tableHtml.append("<tr><td></td>");
            for (Object key : list.get(0).keySet()) {
                tableHtml.append("<td>" + HtmlUtils.htmlEscape(key.toString()) + "</td>");
                keyList.add(key.toString());
            }
            tableHtml.append("</tr>");
            int rowsCount = 1;
            for (Map<String, Object> map : list) {
                tableHtml.append("<tr><td>" + rowsCount + "</td>");
                for (String key : keyList) {
                    if (null != map.get(key)) {
                        tableHtml.append("<td>" + HtmlUtils.htmlEscape(map.get(key).toString()) + "</td>");
                    } else {
                        tableHtml.append("<td></td>");
                    }
                }
                tableHtml.append("</tr>");
                rowsCount++;
            }
        } catch (Exception e) {
            logger.error("queryResultToTable", e);
        }
        return tableHtml.toString();
    }
}
