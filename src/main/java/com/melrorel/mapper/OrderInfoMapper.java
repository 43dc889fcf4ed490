/*
 * Declares the reads and writes for order headers. Line items are handled by OrderInstanceMapper
 * and tied to a header by orderInfoId.
 */
package com.melrorel.mapper;

import com.melrorel.entity.OrderInfo;

import java.util.List;
import java.util.Map;

/**
 * 采购订单主表 order_info
 */
public interface OrderInfoMapper {

    /** params: orderTitle (part of the title), account */
    List<OrderInfo> selectByParams(Map<String, Object> params) throws Exception;

    List<OrderInfo> selectAllByParams(Map<String, Object> params) throws Exception;

    int countByParams(Map<String, Object> params) throws Exception;

    void save(OrderInfo orderInfo) throws Exception;

    /**
     * Returns void, so a caller cannot tell whether any row matched the id.
     */
    void updateById(OrderInfo orderInfo) throws Exception;

    /**
     * Removes the headers whose ids are in the array. Items are removed per order through
     * OrderInstanceMapper.deleteByOrderInfoId.
     */
    int deleteById(String[] id) throws Exception;

    OrderInfo selectById(String id) throws Exception;

    /**
     * Its parameters come in a map whose keys the mapping defines.
     */
    void updateToTargetAccount(Map<String, Object> params) throws Exception;
}
