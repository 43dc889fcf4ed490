/*
 * Wraps the mapper for purchase order detail rows with paging, counting, lookup and delete calls,
 * plus two insert paths. saveRecord stamps each row with a fresh id and the given time before one
 * batch insert; deleteByOrderInfoId removes every row of one order, which OrderInfoService calls
 * before rebuilding them. Both insert paths log failures instead of throwing.
 */
package com.melrorel.service;

import com.github.pagehelper.PageHelper;
import com.github.pagehelper.PageInfo;
import com.melrorel.entity.OrderInstance;
import com.melrorel.mapper.OrderInstanceMapper;
import com.melrorel.util.UUIDUtil;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class OrderInstanceService {

	private static final Logger logger = LoggerFactory.getLogger(OrderInstanceService.class);

	@Autowired
	private OrderInstanceMapper orderInstanceMapper;

	/**
	 * 根据条件分页查询 采购订单详细信息
	 *
	 * @throws Exception
	 */
	public PageInfo selectByParams(Map<String, Object> params, int currPage, int pageSize) throws Exception {

		// startPage must directly precede the query, as it applies to the next query run on this
		// thread.
		PageHelper.startPage(currPage, pageSize);
		List<OrderInstance> list = orderInstanceMapper.selectByParams(params);
		return new PageInfo<>(list);
	}

	/**
	 * 新增 采购订单详细信息
	 * 
	 */
	public void saveRecord(List<OrderInstance> recordList, Date dateNow) throws Exception {
		// An empty list skips the batch insert.
		if (recordList.size() < 1) {
			return;
		}
		try {
			// The caller's objects are modified in place, so the ids set here are visible to it
			// after the call.
			for (OrderInstance orderInstance : recordList) {
				orderInstance.setId(UUIDUtil.getUUID());
				orderInstance.setCreateTime(dateNow);
			}
			// A failure here is logged and rethrown to the caller.
			orderInstanceMapper.insertList(recordList);
		} catch (Exception e) {
			logger.error("批量保存采购订单详细信息错误", e);
			throw e;
		}
	}

	/**
	 * 新增 采购订单详细信息
	 *
	 */
	public void save(OrderInstance orderInstance) {
		try {
			// Unlike saveRecord, no id or creation time is assigned here; the object is inserted
			// as given.
			orderInstanceMapper.save(orderInstance);
		} catch (Exception e) {
			logger.error("保存采购订单详细信息错误", e);
		}

	}

	/**
	 * 获取 采购订单详细信息 总数
	 * 
	 * @param params
	 * @return
	 * @throws Exception
	 */
	public int countByParams(Map<String, Object> params) throws Exception {
		return orderInstanceMapper.countByParams(params);
	}

	/**
	 * 删除 采购订单详细信息 信息
	 * 
	 */
	public int deleteById(String[] id) throws Exception {
		return orderInstanceMapper.deleteById(id);
	}

	/**
	 * 获取 采购订单详细信息 信息
	 * 
	 * @param id
	 * @return
	 */
	public OrderInstance selectById(String id) throws Exception {
		return orderInstanceMapper.selectById(id);
	}

	/**
	 * 根据条件查询采购订单详细信息
	 */
	public List<OrderInstance> selectAllByParams(Map<String, Object> params) 	throws Exception{
		return orderInstanceMapper.selectAllByParams(params);
	}


	/**
	 * 根据订单id删除订单详情
	 */
	public int deleteByOrderInfoId(String orderInfoId) throws Exception {
		return orderInstanceMapper.deleteByOrderInfoId(orderInfoId);
	}
}
