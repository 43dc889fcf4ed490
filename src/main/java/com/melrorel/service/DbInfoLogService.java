/*
 * Offers the audited data sources to callers: all of them, one by id, or a partial update. Each
 * method is a direct call to DbInfoLogMapper.
 */
package com.melrorel.service;

import com.melrorel.entity.DbInfoLog;
import com.melrorel.mapper.DbInfoLogMapper;

import java.util.HashMap;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 数据库操作日志审计的数据源
 */
@Service
public class DbInfoLogService {

    @Autowired
    private DbInfoLogMapper dbInfoLogMapper;

    /**
     * 全部数据源
     */
    public List<DbInfoLog> selectAllByParams() throws Exception {
        // An empty map sets no filter, so active and account are not applied.
        return dbInfoLogMapper.selectAllByParams(new HashMap<>());
    }

    public DbInfoLog selectById(String id) throws Exception {
        return dbInfoLogMapper.selectById(id);
    }

    /**
     * 只修改不为 null 的字段
     */
    public void updateById(DbInfoLog dbInfoLog) throws Exception {
        // The row count from the mapper is dropped, so an id that matches nothing is not reported.
        dbInfoLogMapper.updateById(dbInfoLog);
    }
}
