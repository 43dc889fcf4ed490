/*
 * Carries one line item of a purchase order as getter and setter pairs. It is linked to its header
 * through orderInfoId and holds its position, product fields, amounts and a creation time.
 */
package com.melrorel.entity;

import java.util.Date;

/**
 * 采购订单详细信息 order_instance; orderNum is the row's index in the order form
 */
public class OrderInstance extends BaseEntity {

    private static final long serialVersionUID = 1L;

    /**
     * Id of the OrderInfo header. OrderInstanceMapper filters and deletes by this value, so all
     * items of one order share it.
     */
    private String orderInfoId;
    /**
     * A boxed Integer, so it is null until set; the quantities and prices below are kept as
     * strings instead.
     */
    private Integer orderNum;
    private String prodName;
    private String prodDesc;
    /**
     * Quantity, unit price and both totals are strings. This class does not compute totalAmount
     * from prodNum and prodUnitPrice, so callers have to keep them in step.
     */
    private String prodNum;
    private String prodUnitPrice;
    private String totalAmount;
    private String totalAmountTax;
    private Date createTime;

    public String getOrderInfoId() {
        return orderInfoId;
    }

    public void setOrderInfoId(String orderInfoId) {
        this.orderInfoId = orderInfoId;
    }

    public Integer getOrderNum() {
        return orderNum;
    }

    public void setOrderNum(Integer orderNum) {
        this.orderNum = orderNum;
    }

    public String getProdName() {
        return prodName;
    }

    public void setProdName(String prodName) {
        this.prodName = prodName;
    }

    public String getProdDesc() {
        return prodDesc;
    }

    public void setProdDesc(String prodDesc) {
        this.prodDesc = prodDesc;
    }

    public String getProdNum() {
        return prodNum;
    }

    public void setProdNum(String prodNum) {
        this.prodNum = prodNum;
    }

    public String getProdUnitPrice() {
        return prodUnitPrice;
    }

    public void setProdUnitPrice(String prodUnitPrice) {
        this.prodUnitPrice = prodUnitPrice;
    }

    public String getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(String totalAmount) {
        this.totalAmount = totalAmount;
    }

    public String getTotalAmountTax() {
        return totalAmountTax;
    }

    public void setTotalAmountTax(String totalAmountTax) {
        this.totalAmountTax = totalAmountTax;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }
}
