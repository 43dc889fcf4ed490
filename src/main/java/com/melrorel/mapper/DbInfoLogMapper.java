/*
 * Reads the audited data-source rows by filter or by id, and writes a changed row back by id.
 */
package com.melrorel.mapper;

import com.melrorel.entity.DbInfoLog;

import java.util.List;
import java.util.Map;

/**
 * 数据库操作日志审计的数据源 db_info_log
 */
public interface DbInfoLogMapper {

    /** params: active, account */
    List<DbInfoLog> selectAllByParams(Map<String, Object> params) throws Exception;

    DbInfoLog selectById(String id) throws Exception;

    /**
     * Returns the number of rows changed, which is 0 when no row has the id.
     */
    int updateById(DbInfoLog dbInfoLog) throws Exception;
}
