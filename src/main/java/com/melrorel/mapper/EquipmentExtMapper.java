/*
 * Stores the extra custom fields of assets and addresses them either by their own id or by the
 * owning asset's id.
 */
package com.melrorel.mapper;

import com.melrorel.entity.EquipmentExt;

import java.util.List;
import java.util.Map;

/**
 * 资产设备自定义扩展字段 equipment_ext
 */
public interface EquipmentExtMapper {

    List<EquipmentExt> selectByParams(Map<String, Object> params) throws Exception;

    int countByParams(Map<String, Object> params) throws Exception;

    void save(EquipmentExt entity) throws Exception;

    int deleteById(String[] id) throws Exception;

    /**
     * Takes asset ids, not extension ids, so it clears the extension rows of every listed asset.
     */
    int deleteByEquipmentId(String[] id) throws Exception;

    EquipmentExt selectById(String id) throws Exception;

    /**
     * Returns all extension rows of one asset, which may be an empty list.
     */
    List<EquipmentExt> selectByEquipmentId(String equipmentInfoId) throws Exception;

    /**
     * Matches rows by the asset id carried in the entity, not by the row's own id.
     */
    int updateByEquipmentId(EquipmentExt entity) throws Exception;
}
