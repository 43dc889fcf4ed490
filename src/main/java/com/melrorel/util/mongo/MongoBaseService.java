/*
 * Wraps MongoTemplate with generic save, delete, update, lookup and paged-search operations for
 * entities of type T keyed by ID. Most operations take an entity instance only to read its runtime
 * class, which selects the mapped collection. Paged search runs through handleParam, which turns a
 * PageQueryDto's ParamDto list into one AND-ed Criteria. doSelectByParams then adds projection,
 * sort, skip and limit, and counts the matches. The write methods catch every exception, log it
 * and return null, so callers must treat null as failure.
 */
package com.melrorel.util.mongo;

import cn.hutool.core.collection.CollectionUtil;

import com.mongodb.client.ClientSession;
import com.mongodb.client.MongoClient;
import com.mongodb.client.result.DeleteResult;
import com.mongodb.client.result.UpdateResult;
import com.melrorel.util.DateUtil;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Sort;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.mongodb.core.query.Update;
import org.springframework.stereotype.Service;

@Service
public class MongoBaseService<T,ID>{
    private static final Logger logger = LoggerFactory.getLogger(MongoBaseService.class);
    /**
     * Performs every read and write in this class.
     */
    @Autowired
    private MongoTemplate mongoTemplate;
    /**
     * Used only to open the client session that updateWithTransaction runs in.
     */
    @Autowired
    private MongoClient mongoClient;

    /**
     * Returns the saved entity as MongoTemplate gives it back, an insert or a replace keyed on its
     * id, or null if saving threw.
     */
    public <S extends T> S save(S s){
        S result = null;
        try {
            result = mongoTemplate.save(s);
        }catch (Exception e){
            logger.error("保存数据失败, entity={}",s,e);
        }
        return result;
    }

    /**
     * Only the runtime class of s is used, to pick the collection; its field values play no part
     * in the match. Returns null on failure.
     */
    public <S extends T> DeleteResult deleteById(S s, ID id){
        DeleteResult deleteResult = null;
        try {
            Query query = Query.query(Criteria.where("_id").is(id));
            deleteResult =  mongoTemplate.remove(query,s.getClass());
        }catch (Exception e){
            logger.error("根据id删除数据失败, id={}",id,e);
        }
        return deleteResult;
    }

    /**
     * Same removal as the instance-based overload, with the collection chosen from the given
     * class.
     */
    public <S extends T> DeleteResult deleteById(Class<S> tClass, ID id){
        DeleteResult deleteResult = null;
        try {
            Query query = Query.query(Criteria.where("_id").is(id));
            deleteResult =  mongoTemplate.remove(query,tClass);
        }catch (Exception e){
            logger.error("根据id删除数据失败, id={}",id,e);
        }
        return deleteResult;
    }

    /**
     * Removes every document whose _id is in ids; the number removed is in the DeleteResult.
     */
    public <S extends T> DeleteResult deleteByIds(S s, List<ID> ids){
        DeleteResult deleteResult = null;
        try {
            Query query = Query.query(Criteria.where("_id").in(ids));
            deleteResult =  mongoTemplate.remove(query,s.getClass());
        }catch (Exception e){
            logger.error("批量删除数据失败, ids={}",ids,e);
        }
        return deleteResult;
    }

    /**
     * Partial update: each non-null field declared directly on the runtime class is written with
     * $set. Null fields keep their stored values, and fields inherited from superclasses are never
     * written. For example, an entity with name set and age null changes only name. Returns null
     * if reflection or the update throws.
     */
    public  <S extends T> UpdateResult update(S s, ID id){
        try {
            //动态数据修改
            Query query = Query.query(Criteria.where("_id").is(id));
            Update update = new Update();
            Field[] fields =  s.getClass().getDeclaredFields();
            for (Field field:fields){
                field.setAccessible(true);
                String name = field.getName();
                // Skipped because it is a serialization constant, not document data.
                if ("serialVersionUID".equals(name)){
                    continue;
                }
                Object objectValue = field.get(s);
                if (ObjectUtils.allNotNull(objectValue)){
                    update.set(name, objectValue);
                }
            }
            // updateFirst changes at most one document, and the _id match makes it the one with
            // this id.
            return mongoTemplate.updateFirst(query, update, s.getClass());
        }catch (Exception e){
            logger.error("修改数据失败, id={}",id,e);
        }
        return null;
    }

    /**
     * Builds the same non-null $set update as update, after starting a transaction on a new
     * session. The update result is returned only after commitTransaction succeeds.
     */
    private  <S extends T> UpdateResult updateWithTransaction(S s, ID id){
        try (ClientSession clientSession = mongoClient.startSession()) {
            clientSession.startTransaction();
            try {
                //动态数据修改
                Query query = Query.query(Criteria.where("_id").is(id));
                Update update = new Update();
                Field[] fields =  s.getClass().getDeclaredFields();
                for (Field field:fields){
                    field.setAccessible(true);
                    String name = field.getName();
                    if ("serialVersionUID".equals(name)){
                        continue;
                    }
                    Object objectValue = field.get(s);
                    if (ObjectUtils.allNotNull(objectValue)){
                        update.set(name, objectValue);
                    }
                }
                UpdateResult result = mongoTemplate.updateFirst(query, update, s.getClass());
                // 提交事务
                clientSession.commitTransaction();
                return result;
            } catch (Exception e) {
                clientSession.abortTransaction();
                logger.error("事务修改数据失败，已回滚, id={}",id,e);
            }
        } catch (Exception e) {
            logger.error("开启事务会话失败, id={}",id,e);
        }
        return null;
    }

    /**
     * Applies the caller's update to all documents matching query, not just the first.
     */
    public  <S extends T> UpdateResult updateByQuery(S s, Query query, Update update){
        try {
            return mongoTemplate.updateMulti(query, update, s.getClass());
        }catch (Exception e){
            logger.error("批量修改数据失败",  e);
        }
        return null;
    }

    /**
     * Passes an empty excludeField, so no field is removed from the projection, and uses the
     * collection mapped from the runtime class of s.
     */
    public <S extends T> PageResultDto selectByParams(PageQueryDto dto, S s, String orderName, String orderRules){
        return selectByParams(dto,s.getClass(),orderName,orderRules,"");
    }

    @SuppressWarnings("unchecked")
    public <S  extends T> S getInfoById(ID id , S s){
        // findById returns null when no document has this id.
        return (S) mongoTemplate.findById(id,s.getClass());
    }

    @SuppressWarnings("unchecked")
    public <S  extends T> List<S> getInfoByIds(List<ID> ids,  S s){
        // Result order follows the database, not the order of ids; ids that match nothing are
        // simply absent.
        Query query = Query.query(Criteria.where("_id").in(ids));
        return (List<S>) mongoTemplate.find(query,s.getClass());
    }

    @SuppressWarnings("unchecked")
    public <S  extends T> List<S> listByQuery(Query query, S s){
        // A null query lists the whole collection.
        if (null != query) {
            return (List<S>) mongoTemplate.find(query,s.getClass());
        }
        return (List<S>) mongoTemplate.findAll(s.getClass());
    }
    /**
     * The method-level T here is separate from the class's T, so any mapped class can be paged. A
     * non-empty collectionName overrides the collection mapped from tClass.
     */
    public <T> PageResultDto<T> selectByParams(PageQueryDto dto, Class<T> tClass, String orderName, String orderRules, String collectionName,String excludeField) {
        return doSelectByParams(dto, tClass, orderName, orderRules, collectionName,excludeField);
    }
    public <T> PageResultDto<T> selectByParams(PageQueryDto dto, Class<T> tClass, String orderName, String orderRules,String excludeField) {
        return doSelectByParams(dto, tClass, orderName, orderRules, null,excludeField);
    }
    /**
     * Mutates dto: a missing or invalid page number becomes 1 and a missing or non-positive size
     * becomes 10. The returned page number reflects that change.
     */
    private <T> PageResultDto<T> doSelectByParams(PageQueryDto dto, Class<T> tClass, String orderName, String orderRules, String collectionName,String excludeField) {
        Query query = handleParam(dto);
        if (!StringUtils.isEmpty(excludeField)) {
            query.fields().exclude(excludeField);
        }
        // 校验分页参数
        if(!ObjectUtils.allNotNull(dto.getCurrentPageNum()) || dto.getCurrentPageNum() < 1){
            dto.setCurrentPageNum(1);
        }
        if(!ObjectUtils.allNotNull(dto.getSize()) || dto.getSize() <= 0){
            dto.setSize(10);
        }
        // 统计总数
        long count = StringUtils.isEmpty(collectionName) ? mongoTemplate.count(query, tClass) : mongoTemplate.count(query, collectionName);
        // 构建分页查询条件
        int offset = (dto.getCurrentPageNum() - 1) * dto.getSize();
        // No orderName means newest first by _id. An orderName with any orderRules other than
        // exactly "ASC" or "DESC" adds no sort at all.
        if (StringUtils.isEmpty(orderName)) {
            query.with(Sort.by(Sort.Order.desc("_id")));
        }  else if ("ASC".equals(orderRules)) {
            query.with(Sort.by(Sort.Order.asc(orderName)));
        } else if ("DESC".equals(orderRules)) {
            query.with(Sort.by(Sort.Order.desc(orderName)));
        }
        // 执行查询
        query.skip(offset).limit(dto.getSize());
        List<T> list = StringUtils.isEmpty(collectionName) ? mongoTemplate.find(query, tClass) : mongoTemplate.find(query, tClass, collectionName);
        // 构建pageDTO
        PageResultDto<T> pageDTO = new PageResultDto<>();
        pageDTO.setTotal(count);
        pageDTO.setList(list);
        if(dto.getSize() != 0){
            // Ceiling division: 25 matches at size 10 give (25 + 9) / 10 = 3 pages.
            pageDTO.setPages((count + dto.getSize() - 1 ) / dto.getSize());
        }else{
            pageDTO.setPages(0L);
        }
        pageDTO.setPageNum(dto.getCurrentPageNum());
        return pageDTO;
    }
    /**
     * With no params, the empty Query matches every document. Otherwise each param adds a
     * condition on its field to a single Criteria, so all conditions must hold together.
     */
    public Query handleParam(PageQueryDto dto){
        Query query = new Query();
        List<ParamDto> params = dto.getParams();
        if (CollectionUtil.isEmpty(params)) {
            return query;
        }
        Criteria criteria = new Criteria();
        params.forEach(param -> {
            String operator = param.getOperator();
            switch (operator) {
                case "like":
                    // Pattern.quote makes the value match literally, so characters such as dots or
                    // brackets are not read as regex syntax; the match is a case-insensitive
                    // substring.
                    criteria.and(param.getFiled()).regex(Pattern.compile(".*" + Pattern.quote(param.getFiledValue()) + ".*", Pattern.CASE_INSENSITIVE));
                    break;
                case "eq":
                    criteria.and(param.getFiled()).is(param.getFiledValue());
                    break;
                case "lte":
                    // The one-sided time bounds compare as dates, as "between" does.
                    criteria.and(param.getFiled()).lte(DateUtil.getDate(param.getFiledValue()));
                    break;
                case "lt":
                    // Unlike lte and gte, lt and gt compare against the raw string value.
                    criteria.and(param.getFiled()).lt(param.getFiledValue());
                    break;
                case "gt":
                    criteria.and(param.getFiled()).gt(param.getFiledValue());
                    break;
                case "gte":
                    criteria.and(param.getFiled()).gte(DateUtil.getDate(param.getFiledValue()));
                    break;
                case "in":
                    // 将 filedValue 解析为 List
                    List<String> values = Arrays.asList(param.getFiledValue().split(","));
                    criteria.and(param.getFiled()).in(values);
                    break;
                case "between":
                    // String.split drops trailing empty parts, so "x," yields one element and
                    // fails the size check below, as does "x,y,z".
                    List<String> list = Arrays.asList(param.getFiledValue().split(","));
                    int listSize = 2;
                    if (CollectionUtil.isNotEmpty(list) && list.size() == listSize) {
                        try {
                            // Both dates are parsed before the field is chained, so a bad value adds no condition.
                            Date startDate = DateUtil.getDate(list.get(0));
                            Date endDate = DateUtil.getDate(list.get(1));
                            criteria.and(param.getFiled()).gte(startDate).lte(endDate);
                        }catch (Exception e){
                            logger.error("日期转换错误, filed={}, filedValue={}",param.getFiled(),param.getFiledValue(),e);
                        }
                    }else{
                        logger.warn("between 查询条件格式不正确，期望2个值(起始值,结束值)，实际值：{}",param.getFiledValue());
                    }
                    break;
                // An unknown operator adds nothing to the query, so the search runs without that
                // condition.
                default:
                    logger.warn("未知的查询操作符：{}，字段：{}，该查询条件已被忽略", operator, param.getFiled());
                    break;
            }
        });
        // Added once, after all params, because a single Criteria holds every condition.
        query.addCriteria(criteria);
        return query;
    }
}
