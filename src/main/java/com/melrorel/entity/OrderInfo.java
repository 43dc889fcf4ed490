/*
 * Carries one row of the order header table as plain fields with getter and setter pairs. The
 * order's line items are separate OrderInstance rows that point back to it through their
 * orderInfoId. Every field is a string except createTime, so no value is parsed, computed or
 * checked in this class.
 */
package com.melrorel.entity;

import java.util.Date;

/**
 * 采购订单主表 order_info
 */
public class OrderInfo extends BaseEntity {

    private static final long serialVersionUID = 1L;

    /**
     * Free text; this class neither generates the code nor checks that it is unique.
     */
    private String orderCode;
    private String orderTitle;
    private String orderGys;
    /**
     * Held as text rather than a Date, so its format is whatever the caller writes; createTime is
     * the only real timestamp.
     */
    private String orderDate;
    private String orderJbr;
    private String orderContact;
    private String orderPhone;
    /**
     * Both totals are strings, so any sum or comparison needs parsing first; nothing here checks
     * that they are numeric or that the two agree.
     */
    private String totalAmount;
    private String totalAmountTax;
    private String orderRemark;
    /**
     * The owning account, which the account filter of OrderInfoMapper.selectByParams matches.
     */
    private String account;
    /**
     * No default is given, so it stays null until a caller sets it.
     */
    private Date createTime;

    public String getOrderCode() {
        return orderCode;
    }

    public void setOrderCode(String orderCode) {
        this.orderCode = orderCode;
    }

    public String getOrderTitle() {
        return orderTitle;
    }

    public void setOrderTitle(String orderTitle) {
        this.orderTitle = orderTitle;
    }

    public String getOrderGys() {
        return orderGys;
    }

    public void setOrderGys(String orderGys) {
        this.orderGys = orderGys;
    }

    public String getOrderDate() {
        return orderDate;
    }

    public void setOrderDate(String orderDate) {
        this.orderDate = orderDate;
    }

    public String getOrderJbr() {
        return orderJbr;
    }

    public void setOrderJbr(String orderJbr) {
        this.orderJbr = orderJbr;
    }

    public String getOrderContact() {
        return orderContact;
    }

    public void setOrderContact(String orderContact) {
        this.orderContact = orderContact;
    }

    public String getOrderPhone() {
        return orderPhone;
    }

    public void setOrderPhone(String orderPhone) {
        this.orderPhone = orderPhone;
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

    public String getOrderRemark() {
        return orderRemark;
    }

    public void setOrderRemark(String orderRemark) {
        this.orderRemark = orderRemark;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }
}
