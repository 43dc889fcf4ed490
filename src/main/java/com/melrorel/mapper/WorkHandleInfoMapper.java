/*
 * Declares the reads and writes for work-order handling steps, which are filtered by the owning
 * order's id.
 */
package com.melrorel.mapper;

import com.melrorel.entity.WorkHandleInfo;

import java.util.List;
import java.util.Map;

/**
 * 工单处理记录 work_handle_info
 */
public interface WorkHandleInfoMapper {

    /** params: workInfoId */
    List<WorkHandleInfo> selectByParams(Map<String, Object> params) throws Exception;

    List<WorkHandleInfo> selectAllByParams(Map<String, Object> params) throws Exception;

    int countByParams(Map<String, Object> params) throws Exception;

    void save(WorkHandleInfo workHandleInfo) throws Exception;

    /**
     * An array of ids deletes several steps at once and returns the count.
     */
    int deleteById(String[] id) throws Exception;

    /**
     * Returns void, so a missing id is not reported to the caller.
     */
    void updateById(WorkHandleInfo workHandleInfo) throws Exception;

    WorkHandleInfo selectById(String id) throws Exception;
}
