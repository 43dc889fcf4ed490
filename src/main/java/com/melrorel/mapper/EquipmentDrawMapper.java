/*
 * Declares filtered listing, count, insert, batch delete, update, load by id and account
 * reassignment for asset draw records.
 */
package com.melrorel.mapper;

import com.melrorel.entity.EquipmentDraw;

import java.util.List;
import java.util.Map;

/**
 * 资产领用 equipment_draw
 */
public interface EquipmentDrawMapper {

    List<EquipmentDraw> selectByParams(Map<String, Object> params) throws Exception;

    int countByParams(Map<String, Object> params) throws Exception;

    void save(EquipmentDraw entity) throws Exception;

    /**
     * An array of ids deletes several rows in one call and returns the number removed.
     */
    int deleteById(String[] id) throws Exception;

    int updateById(EquipmentDraw entity) throws Exception;

    EquipmentDraw selectById(String id) throws Exception;

    /**
     * Its arguments come in a map whose keys the mapping defines.
     */
    void updateToTargetAccount(Map<String, Object> params) throws Exception;
}
