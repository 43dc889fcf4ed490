package com.melrorel.mapper;

import com.melrorel.entity.WorkInfo;

import java.util.List;
import java.util.Map;

/**
 * 工单 work_info
 */
public interface WorkInfoMapper {

    /**
     * params: workTitle, workCode, workType, workLevel, workPrivate, state, stateList, groupId,
     * addAccount, acceptAccount, privateAccount, startTime/endTime (created), startUpTime/endUpTime
     * (updated), orderBy, orderType
     */
    List<WorkInfo> selectByParams(Map<String, Object> params) throws Exception;

    List<WorkInfo> selectAllByParams(Map<String, Object> params) throws Exception;

    /** The same rows without work_content. */
    List<WorkInfo> selectAllByParamsNoContent(Map<String, Object> params) throws Exception;

    int countByParams(Map<String, Object> params) throws Exception;

    /** The newest work codes, for the next code's sequence. */
    List<String> selectMaxWorkCode() throws Exception;

    void save(WorkInfo workInfo) throws Exception;

    int deleteById(String[] id) throws Exception;

    void updateById(WorkInfo workInfo) throws Exception;

    WorkInfo selectById(String id) throws Exception;

    /** Closes (state 3) the orders in params.state updated before params.endUpTime. */
    int closeWorkInfoAuto(Map<String, Object> params) throws Exception;
}
