/*
 * Passes queries and updates for the log files monitored on hosts straight to FileWarnInfoMapper,
 * building the parameter map for the hostname and active lookups.
 */
package com.melrorel.service;

import com.melrorel.entity.FileWarnInfo;
import com.melrorel.mapper.FileWarnInfoMapper;
import com.melrorel.util.mongo.ParamDto;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 主机上监控的日志文件
 */
@Service
public class FileWarnInfoService {

    @Autowired
    private FileWarnInfoMapper fileWarnInfoMapper;

    /**
     * 全部日志文件
     */
    public List<FileWarnInfo> selectAllByParams() throws Exception {
        // An empty map carries no hostname or active key, so the mapper applies no filter.
        return fileWarnInfoMapper.selectAllByParams(new HashMap<>());
    }

    /**
     * 主机的日志文件, active 为空时不按状态过滤
     */
    public List<FileWarnInfo> selectAllByParams(String hostname, String active) throws Exception {
        // Both keys are always put, even when null or empty; how an empty value is handled is left
        // to the mapper's query.
        Map<String, Object> params = new HashMap<>();
        params.put("hostname", hostname);
        params.put("active", active);
        return fileWarnInfoMapper.selectAllByParams(params);
    }

    /**
     * 按条件统计, 条件为 hostname、filePath、active 的 eq/like
     */
    public int countByParams(List<ParamDto> paramDtoList) throws Exception {
        // The ParamDto conditions go to the mapper unchanged; building them is the caller's job.
        return fileWarnInfoMapper.countByParamDtos(paramDtoList);
    }

    public FileWarnInfo selectById(String id) throws Exception {
        return fileWarnInfoMapper.selectById(id);
    }

    /**
     * 只修改不为 null 的字段
     */
    public void updateById(FileWarnInfo fileWarnInfo) throws Exception {
        fileWarnInfoMapper.updateById(fileWarnInfo);
    }
}
