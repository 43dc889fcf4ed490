/*
 * Holds one work entry tied to an equipment id, as a plain bean that extends BaseEntity. It keeps
 * the id, the work content and the account name as text, the creation time as a Date, and a String
 * flag.
 */
package com.melrorel.entity;

import java.util.Date;

public class EquipmentHandle extends BaseEntity {
    private static final long serialVersionUID = 1L;
    private String equipmentInfoId;
    private String workContent;
    private String accountName;

    private Date createTime;
    /**
     * Kept as a String, not a boolean, so the values it takes are set by the code that writes it;
     * this class stores any value, null included.
     */
    private String allowDel;

    public String getEquipmentInfoId() {
        return equipmentInfoId;
    }

    public void setEquipmentInfoId(String equipmentInfoId) {
        this.equipmentInfoId = equipmentInfoId;
    }

    public String getWorkContent() {
        return workContent;
    }

    public void setWorkContent(String workContent) {
        this.workContent = workContent;
    }

    public String getAccountName() {
        return accountName;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public String getAllowDel() {
        return allowDel;
    }

    public void setAllowDel(String allowDel) {
        this.allowDel = allowDel;
    }
}
