/*
 * Declares the reads and writes for asset change records: filtered listing, count, insert, update,
 * batch delete, load by id and reassignment to another account.
 */
package com.melrorel.mapper;

import com.melrorel.entity.EquipmentChange;

import java.util.List;
import java.util.Map;

/**
 * 资产维修(changeType 1)、处置(2)、盘点(3)记录 equipment_change
 */
public interface EquipmentChangeMapper {

    List<EquipmentChange> selectByParams(Map<String, Object> params) throws Exception;

    List<EquipmentChange> selectAllByParams(Map<String, Object> params) throws Exception;

    int countByParams(Map<String, Object> params) throws Exception;

    void save(EquipmentChange entity) throws Exception;

    int updateById(EquipmentChange entity) throws Exception;

    /**
     * Takes an array, so one call can remove several rows; the result is how many were deleted.
     */
    int deleteById(String[] id) throws Exception;

    EquipmentChange selectById(String id) throws Exception;

    /**
     * Takes its arguments in a map; this interface does not fix which keys the mapping expects.
     */
    void updateToTargetAccount(Map<String, Object> params) throws Exception;
}
