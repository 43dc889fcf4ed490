/*
 * Maps one asset row of equipment_info as plain getters and setters over BaseEntity. Every field
 * except createTime is a String, so prices, dates and service life arrive as text, and nothing
 * here parses, validates or formats them.
 */
package com.melrorel.entity;

import java.util.Date;

/**
 * 资产设备 equipment_info
 */
public class Equipment extends BaseEntity {

    /**
     * A fixed serialVersionUID keeps serialized objects readable after fields are added.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Held as given; nothing in this class generates or checks it.
     */
    private String openId;
    private String name;
    private String xinghao;
    private String person;
    private String dept;
    private String code;
    private String gongyingshang;
    /**
     * Because price is a String, "12.50" and "12.5" count as different values, and sorting as text
     * puts "100" before "20". It must be parsed before any sum or comparison.
     */
    private String price;
    /**
     * caigouDate and weibaoDate are text with no format enforced here, unlike createTime, which is
     * a Date. Comparing them as strings orders them correctly only when every value uses the same
     * zero-padded layout, such as yyyy-MM-dd.
     */
    private String caigouDate;
    private String remark;
    private String weibaoDate;
    /**
     * Holds an account name as text, the same kind of field that other entities mark as 所属账号; it
     * is set by callers, not derived.
     */
    private String account;
    /**
     * Holds a HostGroup id in text form, since HostGroup's note says equipment refers to its group
     * by id.
     */
    private String groupId;
    private String ziChanLeiBie;
    private String ziChanState;
    private String ziChanLocation;
    private String brand;
    private String orderCode;
    private String contractCode;
    private String supplierContact;
    private String assetDesc;
    private String assetCategory;
    private String assetSerialNumber;
    private String userCode;
    private String assetManager;
    /**
     * Also text, so a value such as "5" carries no unit in this class.
     */
    private String expectServiceLife;
    /**
     * The only Date field; a new instance has null here because there is no default.
     */
    private Date createTime;

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getXinghao() {
        return xinghao;
    }

    public void setXinghao(String xinghao) {
        this.xinghao = xinghao;
    }

    public String getPerson() {
        return person;
    }

    public void setPerson(String person) {
        this.person = person;
    }

    public String getDept() {
        return dept;
    }

    public void setDept(String dept) {
        this.dept = dept;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getGongyingshang() {
        return gongyingshang;
    }

    public void setGongyingshang(String gongyingshang) {
        this.gongyingshang = gongyingshang;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getCaigouDate() {
        return caigouDate;
    }

    public void setCaigouDate(String caigouDate) {
        this.caigouDate = caigouDate;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getWeibaoDate() {
        return weibaoDate;
    }

    public void setWeibaoDate(String weibaoDate) {
        this.weibaoDate = weibaoDate;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getZiChanLeiBie() {
        return ziChanLeiBie;
    }

    public void setZiChanLeiBie(String ziChanLeiBie) {
        this.ziChanLeiBie = ziChanLeiBie;
    }

    public String getZiChanState() {
        return ziChanState;
    }

    public void setZiChanState(String ziChanState) {
        this.ziChanState = ziChanState;
    }

    public String getZiChanLocation() {
        return ziChanLocation;
    }

    public void setZiChanLocation(String ziChanLocation) {
        this.ziChanLocation = ziChanLocation;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getOrderCode() {
        return orderCode;
    }

    public void setOrderCode(String orderCode) {
        this.orderCode = orderCode;
    }

    public String getContractCode() {
        return contractCode;
    }

    public void setContractCode(String contractCode) {
        this.contractCode = contractCode;
    }

    public String getSupplierContact() {
        return supplierContact;
    }

    public void setSupplierContact(String supplierContact) {
        this.supplierContact = supplierContact;
    }

    public String getAssetDesc() {
        return assetDesc;
    }

    public void setAssetDesc(String assetDesc) {
        this.assetDesc = assetDesc;
    }

    public String getAssetCategory() {
        return assetCategory;
    }

    public void setAssetCategory(String assetCategory) {
        this.assetCategory = assetCategory;
    }

    public String getAssetSerialNumber() {
        return assetSerialNumber;
    }

    public void setAssetSerialNumber(String assetSerialNumber) {
        this.assetSerialNumber = assetSerialNumber;
    }

    public String getUserCode() {
        return userCode;
    }

    public void setUserCode(String userCode) {
        this.userCode = userCode;
    }

    public String getAssetManager() {
        return assetManager;
    }

    public void setAssetManager(String assetManager) {
        this.assetManager = assetManager;
    }

    public String getExpectServiceLife() {
        return expectServiceLife;
    }

    public void setExpectServiceLife(String expectServiceLife) {
        this.expectServiceLife = expectServiceLife;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }
}
