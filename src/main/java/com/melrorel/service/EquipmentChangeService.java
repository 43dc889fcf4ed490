/*
 * Service for asset repair, disposal and inventory records that forwards queries, counts, updates,
 * deletes and owner reassignment to EquipmentChangeMapper. save stamps a UUID id and creation
 * time, then inserts, logging rather than rethrowing a failure. saveLog turns the record's
 * changeType code into a Chinese label and writes an operation log entry through LogInfoService.
 * Paged listing relies on PageHelper.startPage binding the page to the next query on this thread.
 */
package com.melrorel.service;

import com.github.pagehelper.PageHelper;
import com.github.pagehelper.PageInfo;
import com.melrorel.entity.EquipmentChange;
import com.melrorel.mapper.EquipmentChangeMapper;
import com.melrorel.util.HostUtil;
import com.melrorel.util.UUIDUtil;

import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class EquipmentChangeService {

  private static final Logger logger = LoggerFactory.getLogger(EquipmentChangeService.class);

  @Autowired
  private EquipmentChangeMapper equipmentChangeMapper;

  @Autowired
  private LogInfoService logInfoService;

  /**
   * startPage must come directly before the mapper query, since it pages only the next query on
   * this thread.
   */
  public PageInfo selectByParams(Map<String, Object> params, int currPage, int pageSize)
      throws Exception {
    PageHelper.startPage(currPage, pageSize);
    List<EquipmentChange> list = equipmentChangeMapper.selectByParams(params);
    return new PageInfo<>(list);
  }

  public void save(EquipmentChange equipmentChange) throws Exception {
    equipmentChange.setId(UUIDUtil.getUUID());
    equipmentChange.setCreateTime(new Date());
    // An insert failure is logged and rethrown to the caller.
    try {
      equipmentChangeMapper.save(equipmentChange);
    } catch (Exception e) {
      logger.error("保存资产维修处置信息错误", e);
      throw e;
    }
  }

  public void updateById(EquipmentChange equipmentChange) throws Exception {
    equipmentChangeMapper.updateById(equipmentChange);
  }

  public int countByParams(Map<String, Object> params) throws Exception {
    return equipmentChangeMapper.countByParams(params);
  }

  /**
   * A null record writes no log. The message joins account, action, the type label and changeName,
   * with changeDesc as the detail.
   */
  public void saveLog(HttpServletRequest request, String action, EquipmentChange equipmentChange) {
    if (null == equipmentChange) {
      return;
    }
    // Default label is disposal (处置). Code "1" gives repair (维修) and "3" gives inventory (盘点). Any
    // other code, including null or "2", keeps disposal, e.g. changeType "2" logs
    // "…资产处置信息：<name>".
    String changeType = "处置";
    if ("1".equals(equipmentChange.getChangeType())) {
      changeType = "维修";
    }
    if ("3".equals(equipmentChange.getChangeType())) {
      changeType = "盘点";
    }
    logInfoService.save(
        HostUtil.getAccountByRequest(request).getAccount() + action + "资产" + changeType + "信息：" +
            equipmentChange.getChangeName(), equipmentChange.getChangeDesc(),
        "2");
  }

  public int deleteById(String[] id) throws Exception {
    return equipmentChangeMapper.deleteById(id);
  }

  public EquipmentChange selectById(String id) throws Exception {
    return equipmentChangeMapper.selectById(id);
  }

  public List<EquipmentChange> selectAllByParams(Map<String, Object> params) throws Exception {
    return equipmentChangeMapper.selectAllByParams(params);
  }

  public void updateToTargetAccount(Map<String, Object> params) throws Exception {
    equipmentChangeMapper.updateToTargetAccount(params);
  }

}
