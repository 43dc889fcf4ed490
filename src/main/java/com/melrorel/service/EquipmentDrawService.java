/*
 * Service for asset issue records that forwards reads, counts, updates and owner reassignment to
 * EquipmentDrawMapper. save assigns a UUID id and the current time before inserting, and lets
 * failures propagate. deleteById runs transactionally. saveLog writes an operation log entry
 * through LogInfoService naming the recipient, with drawContent as the detail.
 * PageHelper.startPage paging applies only to the query made right after it.
 */
package com.melrorel.service;

import com.github.pagehelper.PageHelper;
import com.github.pagehelper.PageInfo;
import com.melrorel.entity.EquipmentDraw;
import com.melrorel.mapper.EquipmentDrawMapper;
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
import org.springframework.transaction.annotation.Transactional;

@Service
public class EquipmentDrawService {

  private static final Logger logger = LoggerFactory.getLogger(EquipmentDrawService.class);

  @Autowired
  private EquipmentDrawMapper equipmentDrawMapper;
  @Autowired
  private LogInfoService logInfoService;

  public PageInfo<EquipmentDraw> selectByParams(Map<String, Object> params, int currPage,
      int pageSize)
      throws Exception {
    // Nothing may run between startPage and the mapper query, because paging attaches to the next
    // query on this thread.
    PageHelper.startPage(currPage, pageSize);
    List<EquipmentDraw> list = equipmentDrawMapper.selectByParams(params);
    return new PageInfo<>(list);
  }

  /**
   * Always overwrites id and create time; insert errors reach the caller.
   */
  public void save(EquipmentDraw equipmentDraw) throws Exception {
    equipmentDraw.setId(UUIDUtil.getUUID());
    equipmentDraw.setCreateTime(new Date());
    equipmentDrawMapper.save(equipmentDraw);
  }

  /**
   * All given ids are removed in one mapper call under a transaction, so a runtime exception
   * undoes the whole batch.
   */
  @Transactional
  public int deleteById(String[] id) throws Exception {
    return equipmentDrawMapper.deleteById(id);
  }

  public void updateById(EquipmentDraw equipmentDraw) throws Exception {
    equipmentDrawMapper.updateById(equipmentDraw);
  }

  public EquipmentDraw selectById(String id) throws Exception {
    return equipmentDrawMapper.selectById(id);
  }

  public int countByParams(Map<String, Object> params) throws Exception {
    return equipmentDrawMapper.countByParams(params);
  }

  /**
   * A null record logs nothing. The message is account, action, label and drawPerson; the detail
   * is the label plus drawContent.
   */
  public void saveLog(HttpServletRequest request, String action, EquipmentDraw equipmentDraw) {
    if (null == equipmentDraw) {
      return;
    }
    logInfoService.save(
        HostUtil.getAccountByRequest(request).getAccount() + action + "资产领用信息：" +
            equipmentDraw.getDrawPerson(), "资产领用信息：" + equipmentDraw.getDrawContent(),
        "2");
  }

  public void updateToTargetAccount(Map<String, Object> params) throws Exception {
    equipmentDrawMapper.updateToTargetAccount(params);
  }

}
