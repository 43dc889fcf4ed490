/*
 * Declares the reads and writes for order line items. Items are inserted one at a time or as a
 * whole list, and deleted by item ids or by the header they belong to.
 */
package com.melrorel.mapper;

import com.melrorel.entity.OrderInstance;

import java.util.List;
import java.util.Map;

/**
 * 采购订单详细信息 order_instance
 */
public interface OrderInstanceMapper {

    /** params: orderInfoId */
    List<OrderInstance> selectByParams(Map<String, Object> params) throws Exception;

    List<OrderInstance> selectAllByParams(Map<String, Object> params) throws Exception;

    int countByParams(Map<String, Object> params) throws Exception;

    /**
     * Inserts the whole list in one call; the interface assigns nothing, so each item's fields
     * have to be set beforehand.
     */
    void insertList(List<OrderInstance> list) throws Exception;

    void save(OrderInstance orderInstance) throws Exception;

    int deleteById(String[] id) throws Exception;

    /**
     * Removes all items of one order and returns how many were deleted.
     */
    int deleteByOrderInfoId(String orderInfoId) throws Exception;

    OrderInstance selectById(String id) throws Exception;
}
