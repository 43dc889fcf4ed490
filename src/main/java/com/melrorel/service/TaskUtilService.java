/*
 * Fills the shared asset column name map StaticKeys.EQUIPMENT_COLNAMES_MAP. initMenuNames puts all
 * preset names; setDiyMenuNames then, only when LICENSE_STATE is "1", overwrites entries from a
 * properties file under JAR_PATH and has EquipmentExtService load the extension column names.
 * initMenuNames must run before setDiyMenuNames, because putAll would otherwise overwrite the
 * custom names with the presets.
 */
package com.melrorel.service;

import com.melrorel.util.PropertyUtil;
import com.melrorel.util.staticvar.StaticKeys;

import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 定时任务用到的设置: 资产字段名称(StaticKeys.EQUIPMENT_COLNAMES_MAP)的预设值和自定义值
 */
@Service
public class TaskUtilService {

    private static final Logger logger = LoggerFactory.getLogger(TaskUtilService.class);

    /** 自定义资产字段名称的配置文件, 在程序目录下, 如 equipmentName=设备名称 */
    private static final String COL_NAMES_CONFIG_FILE = "/config/equipmentColNames.properties";

    /** 预设的资产字段名称 */
    private static final Map<String, String> DEFAULT_COL_NAMES = new LinkedHashMap<>();

    static {
        // These keys are also the only keys that setDiyMenuNames accepts from the properties file.
        DEFAULT_COL_NAMES.put("equipmentName", "资产名称");
        DEFAULT_COL_NAMES.put("equipmentCode", "资产编号");
        DEFAULT_COL_NAMES.put("equipmentXinghao", "规格型号");
        DEFAULT_COL_NAMES.put("equipmentDept", "使用部门");
        DEFAULT_COL_NAMES.put("equipmentPerson", "使用人");
        DEFAULT_COL_NAMES.put("equipmentCaigouDate", "采购日期");
        DEFAULT_COL_NAMES.put("equipmentGongyingshang", "供应商");
        DEFAULT_COL_NAMES.put("equipmentPrice", "价格(元)");
        DEFAULT_COL_NAMES.put("ziChanLeiBie", "资产类别");
        DEFAULT_COL_NAMES.put("ziChanState", "资产状态");
        DEFAULT_COL_NAMES.put("equipmentBrand", "品牌");
        DEFAULT_COL_NAMES.put("equipmentSupplierContact", "供应商联系方式");
        DEFAULT_COL_NAMES.put("equipmentAssetDesc", "资产描述");
        DEFAULT_COL_NAMES.put("equipmentAssetCategory", "资产分类");
        DEFAULT_COL_NAMES.put("equipmentAssetSerialNumber", "序列号");
        DEFAULT_COL_NAMES.put("equipmentUserCode", "使用人工号");
        DEFAULT_COL_NAMES.put("equipmentAssetManager", "资产管理员");
        DEFAULT_COL_NAMES.put("equipmentExpectServiceLife", "预计使用年限");
        DEFAULT_COL_NAMES.put("equipmentOrderCode", "订单编号");
        DEFAULT_COL_NAMES.put("equipmentContractCode", "合同编号");
        DEFAULT_COL_NAMES.put("ziChanLocation", "存放位置");
        DEFAULT_COL_NAMES.put("equipmentWeibaoDate", "维保到期日期");
        DEFAULT_COL_NAMES.put("equipmentRemark", "备注");
    }

    @Autowired
    private EquipmentExtService equipmentExtService;

    /**
     * 资产字段名称设为预设值
     */
    public void initMenuNames() {
        // putAll overwrites existing entries, so calling this again resets any custom names to the
        // presets.
        StaticKeys.EQUIPMENT_COLNAMES_MAP.putAll(DEFAULT_COL_NAMES);
    }

    /**
     * 专业版(LICENSE_STATE 为 "1")使用程序目录下 config/equipmentColNames.properties 中的自定义字段名称,
     * 并加载自定义资产扩展字段
     */
    public void setDiyMenuNames() {
        // Any other LICENSE_STATE leaves the presets in place and skips the extension names as
        // well.
        if (!StaticKeys.LICENSE_STATE.equals("1")) {
            return;
        }
        // The path is JAR_PATH with the file path appended, e.g. JAR_PATH "/opt/app" reads
        // "/opt/app/config/equipmentColNames.properties".
        Map<String, String> diyNames = PropertyUtil.getKeys(StaticKeys.JAR_PATH + COL_NAMES_CONFIG_FILE);
        for (Map.Entry<String, String> entry : diyNames.entrySet()) {
            String key = StringUtils.trimToEmpty(entry.getKey());
            // Unknown keys and blank values are ignored, e.g. "fooName=x" changes nothing and
            // "equipmentRemark=" keeps "备注"; accepted values are trimmed.
            if (DEFAULT_COL_NAMES.containsKey(key) && StringUtils.isNotBlank(entry.getValue())) {
                StaticKeys.EQUIPMENT_COLNAMES_MAP.put(key, entry.getValue().trim());
            }
        }
        // The message is logged whenever the file has any entry, even if every entry was ignored
        // above.
        if (!diyNames.isEmpty()) {
            logger.info("当前已使用自定义资产字段名称");
        }
        // Extension names are loaded even when the file is missing or empty.
        equipmentExtService.setEquipmentExtColNames();
    }
}
