/*
 * Wraps EquipmentMapper for the asset table: paged and full listing, insert with a generated id
 * and time, partial update, transactional batch delete and lookup by id. It also builds the text
 * placed in an asset's QR code from a fixed set of labelled fields.
 */
package com.melrorel.service;

import com.github.pagehelper.PageHelper;
import com.github.pagehelper.PageInfo;
import com.melrorel.entity.Equipment;
import com.melrorel.mapper.EquipmentMapper;
import com.melrorel.util.UUIDUtil;
import com.melrorel.util.staticvar.StaticKeys;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 资产设备 equipment_info
 */
@Service
public class EquipmentService {

    @Autowired
    private EquipmentMapper equipmentMapper;

    public PageInfo<Equipment> selectByParams(Map<String, Object> params, int currPage, int pageSize)
        throws Exception {
        // PageHelper applies to the next query on this thread only, so the select must follow
        // directly. currPage counts from 1, and the returned PageInfo carries the total as well as
        // the page's rows.
        PageHelper.startPage(currPage, pageSize);
        List<Equipment> list = equipmentMapper.selectByParams(params);
        return new PageInfo<>(list);
    }

    public List<Equipment> selectAllByParams(Map<String, Object> params) throws Exception {
        return equipmentMapper.selectAllByParams(params);
    }

    public void save(Equipment equipment) throws Exception {
        // Any id or time the caller set is replaced.
        equipment.setId(UUIDUtil.getUUID());
        equipment.setCreateTime(new Date());
        equipmentMapper.save(equipment);
    }

    /** 只更新不为null的字段 */
    public void updateById(Equipment equipment) throws Exception {
        equipmentMapper.updateById(equipment);
    }

    /**
     * Runs the batch delete in one transaction, which Spring rolls back by default on an unchecked
     * exception.
     */
    @Transactional
    public int deleteById(String[] id) throws Exception {
        return equipmentMapper.deleteById(id);
    }

    public Equipment selectById(String id) throws Exception {
        return equipmentMapper.selectById(id);
    }

    /**
     * 二维码内容: 资产的主要信息, 每行一项 "字段名称：值"
     */
    public String getQRCodeData(Equipment equipment) {
        // Each pair holds a label key and its value. A key with no entry in EQUIPMENT_COLNAMES_MAP
        // prints as the key itself.
        String[][] fields = {{"equipmentName", equipment.getName()}, {"equipmentCode", equipment.getCode()},
            {"equipmentXinghao", equipment.getXinghao()}, {"equipmentDept", equipment.getDept()},
            {"equipmentPerson", equipment.getPerson()}, {"ziChanLocation", equipment.getZiChanLocation()}};
        StringBuilder data = new StringBuilder();
        for (String[] field : fields) {
            // A null value prints as empty text, so a line with only the label still appears; six
            // fields give six lines.
            data.append(StaticKeys.EQUIPMENT_COLNAMES_MAP.getOrDefault(field[0], field[0])).append("：")
                .append(StringUtils.defaultString(field[1])).append("\n");
        }
        // trim drops the final newline, along with any trailing blanks of the last value.
        return data.toString().trim();
    }
}
