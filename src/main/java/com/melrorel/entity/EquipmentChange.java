/*
 * Holds one equipment_change row on top of BaseEntity. It only stores values, and the kind of
 * change is told apart by the changeType code rather than by subclasses.
 */
package com.melrorel.entity;

import java.util.Date;

/**
 * 资产维修(changeType 1)、处置(2)、盘点(3)记录 equipment_change
 */
public class EquipmentChange extends BaseEntity {

    private static final long serialVersionUID = 1L;

    private String changeName;
    /**
     * A string code, so a missing value is null and matches none of the three kinds.
     */
    private String changeType;
    /**
     * Free text with no format check here, while createTime is a Date, so the two may differ in
     * both form and value.
     */
    private String changeDate;
    private String changeDesc;
    private String account;
    private Date createTime;

    public String getChangeName() {
        return changeName;
    }

    public void setChangeName(String changeName) {
        this.changeName = changeName;
    }

    public String getChangeType() {
        return changeType;
    }

    public void setChangeType(String changeType) {
        this.changeType = changeType;
    }

    public String getChangeDate() {
        return changeDate;
    }

    public void setChangeDate(String changeDate) {
        this.changeDate = changeDate;
    }

    public String getChangeDesc() {
        return changeDesc;
    }

    public void setChangeDesc(String changeDesc) {
        this.changeDesc = changeDesc;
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
