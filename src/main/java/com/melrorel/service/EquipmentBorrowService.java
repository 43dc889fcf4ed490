/*
 * Service for asset borrowing records that forwards reads, counts, updates and owner reassignment
 * to EquipmentBorrowMapper. save assigns a UUID id and the current time before inserting, and lets
 * mapper failures reach the caller. deleteById runs in a Spring transaction. saveLog writes an
 * operation log entry through LogInfoService naming the borrower, with the borrowed content as the
 * detail. Paging relies on PageHelper.startPage applying to the next query on the thread.
 */
package com.melrorel.service;

import com.github.pagehelper.PageHelper;
import com.github.pagehelper.PageInfo;
import com.melrorel.entity.EquipmentBorrow;
import com.melrorel.mapper.EquipmentBorrowMapper;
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
public class EquipmentBorrowService {

  private static final Logger logger = LoggerFactory.getLogger(EquipmentBorrowService.class);

  @Autowired
  private EquipmentBorrowMapper equipmentBorrowMapper;
  @Autowired
  private LogInfoService logInfoService;

  public PageInfo<EquipmentBorrow> selectByParams(Map<String, Object> params, int currPage,
      int pageSize)
      throws Exception {
    // startPage pages only the very next query run on this thread, so nothing may run between it
    // and selectByParams.
    PageHelper.startPage(currPage, pageSize);
    List<EquipmentBorrow> list = equipmentBorrowMapper.selectByParams(params);
    return new PageInfo<>(list);
  }

  /**
   * The id and create time are always replaced, and exceptions from the insert propagate to the
   * caller.
   */
  public void save(EquipmentBorrow equipmentBorrow) throws Exception {
    equipmentBorrow.setId(UUIDUtil.getUUID());
    equipmentBorrow.setCreateTime(new Date());
    equipmentBorrowMapper.save(equipmentBorrow);
  }

  /**
   * The whole id array is deleted in one mapper call inside a transaction, so a runtime exception
   * rolls back every row of the batch.
   */
  @Transactional
  public int deleteById(String[] id) throws Exception {
    return equipmentBorrowMapper.deleteById(id);
  }

  public void updateById(EquipmentBorrow equipmentBorrow) throws Exception {
    equipmentBorrowMapper.updateById(equipmentBorrow);
  }

  public EquipmentBorrow selectById(String id) throws Exception {
    return equipmentBorrowMapper.selectById(id);
  }

  public int countByParams(Map<String, Object> params) throws Exception {
    return equipmentBorrowMapper.countByParams(params);
  }

  /**
   * A null record logs nothing. The first argument joins account, action, label and boPerson; the
   * second carries the label plus boContent.
   */
  public void saveLog(HttpServletRequest request, String action,
      EquipmentBorrow equipmentBorrow) {
    if (null == equipmentBorrow) {
      return;
    }
    logInfoService.save(
        HostUtil.getAccountByRequest(request).getAccount() + action + "资产借用信息：" +
            equipmentBorrow.getBoPerson(), "资产借用信息：" + equipmentBorrow.getBoContent(),
        "2");
  }

  public void updateToTargetAccount(Map<String, Object> params) throws Exception {
    equipmentBorrowMapper.updateToTargetAccount(params);
  }

}
