/*
 * Reads service health-check entries by filter, loads one by id, and writes one back by id.
 */
package com.melrorel.mapper;

import com.melrorel.entity.HeathMonitor;

import java.util.List;
import java.util.Map;

/**
 * 服务接口监控 heath_monitor
 */
public interface HeathMonitorMapper {

    /** params: active, account */
    List<HeathMonitor> selectAllByParams(Map<String, Object> params) throws Exception;

    HeathMonitor selectById(String id) throws Exception;

    /**
     * Returns the number of rows changed, which is 0 for an unknown id.
     */
    int updateById(HeathMonitor heathMonitor) throws Exception;
}
