/*
 * Declares host reads either by a filter map or by a list of page conditions, plus load by id,
 * insert, update and batch delete.
 */
package com.melrorel.mapper;

import com.melrorel.entity.HostInfo;
import com.melrorel.util.mongo.ParamDto;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Param;

/**
 * 主机 host_info
 */
public interface HostInfoMapper {

    /** params: hostname(模糊), account, state */
    List<HostInfo> selectAllByParams(Map<String, Object> params) throws Exception;

    /** 页面的查询条件(ParamDto), 字段 hostname、state、account */
    List<HostInfo> selectByParamDtos(@Param("paramList") List<ParamDto> paramList) throws Exception;

    HostInfo selectById(String id) throws Exception;

    /**
     * Unlike the other methods here, save and updateById declare no checked exception.
     */
    void save(HostInfo hostInfo);

    int updateById(HostInfo hostInfo);

    /**
     * Removes every host whose id is in the array and returns the count deleted.
     */
    int deleteById(String[] id) throws Exception;
}
