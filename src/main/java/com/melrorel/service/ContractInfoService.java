/*
 * Service layer for contract records that passes queries, counts, updates and deletes to
 * ContractInfoMapper and adds two behaviors of its own. save stamps a fresh UUID id and creation
 * time before inserting. saveLog records an operation log entry through LogInfoService, built from
 * the current request's account, an action word and the contract title. Paging works by having
 * PageHelper.startPage bind the page to the mapper query that runs right after it on the same
 * thread.
 */
package com.melrorel.service;

import com.github.pagehelper.PageHelper;
import com.github.pagehelper.PageInfo;
import com.melrorel.entity.ContractInfo;
import com.melrorel.mapper.ContractInfoMapper;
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
public class ContractInfoService {

  private static final Logger logger = LoggerFactory.getLogger(ContractInfoService.class);

  @Autowired
  private ContractInfoMapper contractInfoMapper;

  @Autowired
  private LogInfoService logInfoService;

  /**
   * startPage must run immediately before the mapper call, because it pages only the next query on
   * this thread; a query placed between them would take the paging instead.
   */
  public PageInfo selectByParams(Map<String, Object> params, int currPage, int pageSize)
      throws Exception {
    PageHelper.startPage(currPage, pageSize);
    List<ContractInfo> list = contractInfoMapper.selectByParams(params);
    return new PageInfo<>(list);
  }

  /**
   * Any id or create time already set on the passed entity is overwritten.
   */
  public void save(ContractInfo contractInfo) throws Exception {
    contractInfo.setId(UUIDUtil.getUUID());
    contractInfo.setCreateTime(new Date());

    // A failed insert is logged and rethrown to the caller.
    try {
      contractInfoMapper.save(contractInfo);
    } catch (Exception e) {
      logger.error("保存合同信息错误", e);
      throw e;
    }
  }

  public void updateById(ContractInfo contractInfo) throws Exception {
    contractInfoMapper.updateById(contractInfo);
  }

  public int countByParams(Map<String, Object> params) throws Exception {
    return contractInfoMapper.countByParams(params);
  }

  /**
   * A null contract writes no log entry. Otherwise the message is the account, then the action,
   * then the label and conTitle run together, e.g. "admin" with action "添加" gives
   * "admin添加合同信息：<title>".
   */
  public void saveLog(HttpServletRequest request, String action, ContractInfo contractInfo) {
    if (null == contractInfo) {
      return;
    }
    logInfoService.save(HostUtil.getAccountByRequest(request).getAccount() + action + "合同信息：" +
        contractInfo.getConTitle(), contractInfo.getConTitle(), "2");
  }

  public int deleteById(String[] id) throws Exception {
    return contractInfoMapper.deleteById(id);
  }

  public ContractInfo selectById(String id) throws Exception {
    return contractInfoMapper.selectById(id);
  }

  public List<ContractInfo> selectAllByParams(Map<String, Object> params) throws Exception {
    return contractInfoMapper.selectAllByParams(params);
  }

  public void updateToTargetAccount(Map<String, Object> params) throws Exception {
    contractInfoMapper.updateToTargetAccount(params);
  }
}
