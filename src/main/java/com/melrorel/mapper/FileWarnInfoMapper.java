/*
 * Reads log-file watch settings by a filter map, counts them from a list of page conditions, and
 * loads or updates one by id. @Param names that list paramList so the mapping can iterate over it
 * by that name.
 */
package com.melrorel.mapper;

import com.melrorel.entity.FileWarnInfo;
import com.melrorel.util.mongo.ParamDto;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Param;

/**
 * 日志文件监控 file_warn_info
 */
public interface FileWarnInfoMapper {

    /** params: hostname, active */
    List<FileWarnInfo> selectAllByParams(Map<String, Object> params) throws Exception;

    /** 页面的查询条件(ParamDto), 字段 hostname、filePath、active */
    int countByParamDtos(@Param("paramList") List<ParamDto> paramList) throws Exception;

    FileWarnInfo selectById(String id) throws Exception;

    /**
     * Returns the number of rows changed, which is 0 when the id matches nothing.
     */
    int updateById(FileWarnInfo fileWarnInfo) throws Exception;
}
