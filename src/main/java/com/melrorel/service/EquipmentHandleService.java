/*
 * Writes asset operation records and builds one from the differences between an asset before and
 * after an edit. diffEquipmentData reads the same list of properties from both objects by name and
 * turns each changed one into a labelled old -> new phrase. It then saves a single record through
 * save, which assigns the id and time.
 */
package com.melrorel.service;

import com.melrorel.entity.AccountInfo;
import com.melrorel.entity.Equipment;
import com.melrorel.entity.EquipmentHandle;
import com.melrorel.mapper.EquipmentHandleMapper;
import com.melrorel.util.UUIDUtil;
import com.melrorel.util.staticvar.StaticKeys;

import java.util.Date;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanWrapper;
import org.springframework.beans.PropertyAccessorFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 资产设备操作记录 equipment_handle
 */
@Service
public class EquipmentHandleService {

    private static final Logger logger = LoggerFactory.getLogger(EquipmentHandleService.class);

    /** 比较差异的资产字段 */
    private static final String[] DIFF_FIELDS = {"name", "code", "xinghao", "dept", "person", "caigouDate",
        "gongyingshang", "price", "ziChanLeiBie", "ziChanState", "brand", "supplierContact", "assetDesc",
        "assetCategory", "assetSerialNumber", "userCode", "assetManager", "expectServiceLife", "orderCode",
        "contractCode", "ziChanLocation", "weibaoDate", "remark"};

    @Autowired
    private EquipmentHandleMapper equipmentHandleMapper;

    public void save(EquipmentHandle equipmentHandle) throws Exception {
        // A fresh id and the current time overwrite whatever the caller set, so each call inserts
        // a new row.
        equipmentHandle.setId(UUIDUtil.getUUID());
        equipmentHandle.setCreateTime(new Date());
        equipmentHandleMapper.save(equipmentHandle);
    }

    /**
     * 记录修改后(不为null)与修改前不同的字段, 如 "资产名称：旧值 -> 新值"
     */
    public void diffEquipmentData(Equipment equipment, Equipment equipmentOld, AccountInfo accountInfo) {
        // BeanWrapper reads properties by name through their getters. Each entry in DIFF_FIELDS
        // must therefore match a readable Equipment property, or getPropertyValue throws.
        BeanWrapper newBean = PropertyAccessorFactory.forBeanPropertyAccess(equipment);
        BeanWrapper oldBean = PropertyAccessorFactory.forBeanPropertyAccess(equipmentOld);
        StringBuilder content = new StringBuilder();
        for (String field : DIFF_FIELDS) {
            Object newValue = newBean.getPropertyValue(field);
            Object oldValue = oldBean.getPropertyValue(field);
            // A null new value counts as unchanged, in line with the null-skipping update, and
            // equal values are skipped too. For example, name "PC" to "PC" adds nothing, and price
            // null adds nothing.
            if (newValue == null || Objects.equals(newValue, oldValue)) {
                continue;
            }
            // ziChan fields are used as the label key as they are; the others get the prefix
            // "equipment" and a capital. For example, "xinghao" becomes "equipmentXinghao". A key
            // without a label falls back to the raw field name.
            String key = field.startsWith("ziChan") ? field : "equipment" + StringUtils.capitalize(field);
            // A null old value prints as empty text, so a first-time value appears as "label： ->
            // new；". Name "PC" changed to "Laptop" appends "label：PC -> Laptop；".
            content.append(StaticKeys.EQUIPMENT_COLNAMES_MAP.getOrDefault(key, field)).append("：")
                .append(StringUtils.defaultString((String) oldValue)).append(" -> ").append(newValue).append("；");
        }
        // Nothing changed, so no record is written.
        if (content.length() == 0) {
            return;
        }
        EquipmentHandle equipmentHandle = new EquipmentHandle();
        equipmentHandle.setEquipmentInfoId(equipment.getId());
        // Records the editor's real name, not the account key; accountInfo must not be null.
        equipmentHandle.setAccountName(accountInfo.getRealName());
        equipmentHandle.setWorkContent("修改资产设备数据：" + content);
        // A failed save is only logged, so its exception never reaches the caller.
        try {
            save(equipmentHandle);
        } catch (Exception e) {
            logger.error("保存资产设备修改记录错误", e);
        }
    }
}
