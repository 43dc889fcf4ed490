/*
 * Declares the asset table's reads and writes. EquipmentService wraps each method and pages
 * selectByParams with PageHelper.
 */
package com.melrorel.mapper;

import com.melrorel.entity.Equipment;

import java.util.List;
import java.util.Map;

/**
 * 资产设备 equipment_info
 */
public interface EquipmentMapper {

    List<Equipment> selectByParams(Map<String, Object> params) throws Exception;

    List<Equipment> selectAllByParams(Map<String, Object> params) throws Exception;

    void save(Equipment entity) throws Exception;

    int updateById(Equipment entity) throws Exception;

    /**
     * Batch delete by an array of ids; EquipmentService runs it inside a transaction.
     */
    int deleteById(String[] id) throws Exception;

    /**
     * Used by EquipmentService.selectById for single lookups.
     */
    Equipment selectById(String id) throws Exception;
}
