/*
 * Only inserts asset operation records; EquipmentHandleService fills in the id and time before it
 * calls save.
 */
package com.melrorel.mapper;

import com.melrorel.entity.EquipmentHandle;

import java.util.List;
import java.util.Map;

/**
 * 资产设备操作记录 equipment_handle
 */
public interface EquipmentHandleMapper {

    void save(EquipmentHandle entity) throws Exception;
}
