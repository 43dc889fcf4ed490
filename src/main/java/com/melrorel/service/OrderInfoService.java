/*
 * Manages purchase order master records and the detail rows submitted with them from a form.
 * Saving or updating first rewrites the detail rows: every existing row of the order is deleted
 * through OrderInstanceService, rows are rebuilt from request parameters whose numeric suffixes
 * collectRowIndexes gathers, and they are passed to saveRecord. Only after that is the master row
 * inserted or updated through the mapper. Queries, counts, deletes and log entries pass straight
 * through to the mapper or the log service.
 */
package com.melrorel.service;

import cn.hutool.core.collection.CollectionUtil;

import com.github.pagehelper.PageHelper;
import com.github.pagehelper.PageInfo;
import com.melrorel.entity.OrderInfo;
import com.melrorel.entity.OrderInstance;
import com.melrorel.mapper.OrderInfoMapper;
import com.melrorel.util.HostUtil;
import com.melrorel.util.UUIDUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class OrderInfoService {

	private static final Logger logger = LoggerFactory.getLogger(OrderInfoService.class);

	@Autowired
	private OrderInfoMapper orderInfoMapper;

	@Autowired
	private OrderInstanceService orderInstanceService;

	@Autowired
	private LogInfoService logInfoService;

	/**
	 * 根据条件分页查询 采购订单主表
	 *
	 * @throws Exception
	 */
	public PageInfo selectByParams(Map<String, Object> params, int currPage, int pageSize) throws Exception {

		// PageHelper binds paging to the next query on the current thread, so this call must stay
		// directly before the mapper query; the PageInfo then carries the page rows and totals.
		PageHelper.startPage(currPage, pageSize);
		List<OrderInfo> list = orderInfoMapper.selectByParams(params);
		return new PageInfo<>(list);
	}

	/**
	 * 新增 采购订单主表
	 * 
	 * @throws Exception
	 */
	@Transactional(rollbackFor = Exception.class)
	public void save(OrderInfo orderInfo, HttpServletRequest request) throws Exception {
		// The id must be set before the detail rows are written, since each row stores it as its
		// order reference; this creation time also becomes the detail rows' timestamp.
		orderInfo.setId(UUIDUtil.getUUID());
		orderInfo.setCreateTime(new Date());
		saveOrderInfoExtDatas(orderInfo, request);
		// Detail rows are already written here; a failed master insert is logged and rethrown,
		// which rolls them back.
		try {
			orderInfoMapper.save(orderInfo);
		} catch (Exception e) {
			logger.error("保存采购订单主表信息错误", e);
			throw e;
		}
	}

	/**
	 * 更新 采购订单主表
	 * 
	 * @throws Exception
	 */
	@Transactional(rollbackFor = Exception.class)
	public void updateById(OrderInfo orderInfo, HttpServletRequest request) throws Exception {
		// Detail rows are replaced before the master row changes; with a non-null request that
		// lacks orderIndex, all existing detail rows of this order are deleted and none are
		// rebuilt.
		saveOrderInfoExtDatas(orderInfo, request);
		orderInfoMapper.updateById(orderInfo);
	}

	/**
	 * 保存扩展信息 采购订单详细信息
	 * 
	 * @param orderInfo
	 * @param request
	 */
	private void saveOrderInfoExtDatas(OrderInfo orderInfo, HttpServletRequest request) throws Exception {
		// With no request, existing detail rows are left untouched.
		if (null == request) {
			return;
		}
		String orderIndex = request.getParameter("orderIndex");
		// When createTime is null, the current time is used for the rows instead.
		Date dateNow = orderInfo.getCreateTime();
		if (null == dateNow) {
			dateNow = new Date();
		}
		orderInstanceService.deleteByOrderInfoId(orderInfo.getId());
		
		List<OrderInstance> orderInstanceList = new ArrayList<OrderInstance>();
		if (!StringUtils.isEmpty(orderIndex)) {
			// orderIndex is the highest row index accepted; a non-numeric value makes
			// Integer.valueOf throw NumberFormatException out of this method.
			for (int i : collectRowIndexes(request, Integer.valueOf(orderIndex))) {
				String prodName = request.getParameter("prodName_" + i);
				String prodDesc = request.getParameter("prodDesc_" + i);
				String prodNum = request.getParameter("prodNum_" + i);
				String prodUnitPrice = request.getParameter("prodUnitPrice_" + i);
				String totalAmountTax = request.getParameter("totalAmountTax_" + i);
				String totalAmount = request.getParameter("totalAmount_" + i);
				// A row is kept if it has a name or a description; quantities and prices alone do
				// not create a row.
				if (StringUtils.isEmpty(prodName)
						&& StringUtils.isEmpty(prodDesc)) {
					continue;
				}
				OrderInstance orderInstance = new OrderInstance();
				// The row keeps its form index as its sequence number, so gaps left by skipped
				// rows stay in the numbering.
				orderInstance.setOrderNum(i);
				orderInstance.setOrderInfoId(orderInfo.getId());
				orderInstance.setCreateTime(dateNow);
				orderInstance.setProdDesc(prodDesc);
				orderInstance.setProdName(prodName);
				orderInstance.setProdNum(prodNum);
				orderInstance.setProdUnitPrice(prodUnitPrice);
				orderInstance.setTotalAmount(totalAmount);
				orderInstance.setTotalAmountTax(totalAmountTax);
				orderInstanceList.add(orderInstance);
			}
		}
		if (!CollectionUtil.isEmpty(orderInstanceList)) {
			orderInstanceService.saveRecord(orderInstanceList, dateNow);
		}
	}

	/**
	 * 获取请求中提交的明细行序号（0 到 maxIndex），按升序排列
	 */
	private static Set<Integer> collectRowIndexes(HttpServletRequest request, int maxIndex) {
		// TreeSet returns indexes ascending and merges the case where both prodName_i and
		// prodDesc_i are present.
		Set<Integer> indexes = new TreeSet<Integer>();
		for (Object key : request.getParameterMap().keySet()) {
			String name = String.valueOf(key);
			String suffix;
			if (name.startsWith("prodName_")) {
				suffix = name.substring("prodName_".length());
			} else if (name.startsWith("prodDesc_")) {
				suffix = name.substring("prodDesc_".length());
			} else {
				continue;
			}
			try {
				int index = Integer.parseInt(suffix);
				// The round-trip check rejects non-canonical suffixes: with maxIndex 2,
				// prodName_01 parses to 1 but "1" differs from "01", so it is dropped, prodName_2
				// is accepted and prodDesc_5 is out of range.
				if (index >= 0 && index <= maxIndex && String.valueOf(index).equals(suffix)) {
					indexes.add(index);
				}
			} catch (NumberFormatException e) {
				// 非数字序号，忽略
			}
		}
		return indexes;
	}

	/**
	 * 获取 采购订单主表 总数
	 * 
	 * @param params
	 * @return
	 * @throws Exception
	 */
	public int countByParams(Map<String, Object> params) throws Exception {
		return orderInfoMapper.countByParams(params);
	}

	/**
	 * 保存 采购订单主表 日志
	 * 
	 * @param request
	 * @param action
	 * @param orderInfo
	 */
	public void saveLog(HttpServletRequest request, String action, OrderInfo orderInfo) {
		if (null == orderInfo) {
			return;
		}
		// The log text joins the requesting user's account name, the action word and the order
		// title with no separators.
		logInfoService.save(
				HostUtil.getAccountByRequest(request).getAccount() + action + "采购订单信息：" + orderInfo.getOrderTitle(),
				orderInfo.getOrderTitle(), "2");
	}

	/**
	 * 删除 采购订单主表 信息
	 * 
	 * @param id
	 * @throws Exception
	 */
	public int deleteById(String[] id) throws Exception {
		return orderInfoMapper.deleteById(id);
	}

	/**
	 * 获取 采购订单主表 信息
	 * 
	 * @param id
	 * @return
	 */
	public OrderInfo selectById(String id) throws Exception {
		return orderInfoMapper.selectById(id);
	}

	/**
	 * 根据条件查询采购订单主表
	 */
	public List<OrderInfo> selectAllByParams(Map<String, Object> params) 	throws Exception{
		return orderInfoMapper.selectAllByParams(params);
	}

	/**
	 * @param params
	 * @throws Exception
	 * @Description 将相关数据置为目标账号
	 */
	public void updateToTargetAccount(Map<String, Object> params) throws Exception {
		orderInfoMapper.updateToTargetAccount(params);
	}
}
