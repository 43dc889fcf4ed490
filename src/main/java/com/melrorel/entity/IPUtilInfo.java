/*
 * Holds one IP-address record as a plain bean that extends BaseEntity. It has seven String fields
 * and a Date creation time behind getters and setters that do no checks.
 */
package com.melrorel.entity;

import java.util.Date;

public class IPUtilInfo extends BaseEntity {
    private static final long serialVersionUID = 1L;

    private String ipAddress;
    /**
     * IPInfoExcelDto has a matching field for every String field here except ipUse, so this one
     * has no spreadsheet column.
     */
    private String ipUse;
    private String ipMac;
    private String ipRemark;
    private String ipState;
    private String account;
    /**
     * A Date here but a String in IPInfoExcelDto, so copying between the two needs a formatting or
     * parsing step.
     */
    private Date createTime;
    private String groupId;

    public String getIpAddress() {
        return ipAddress;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public String getIpMac() {
        return ipMac;
    }

    public void setIpMac(String ipMac) {
        this.ipMac = ipMac;
    }

    public String getIpRemark() {
        return ipRemark;
    }

    public void setIpRemark(String ipRemark) {
        this.ipRemark = ipRemark;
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

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getIpState() {
        return ipState;
    }

    public void setIpState(String ipState) {
        this.ipState = ipState;
    }

    public String getIpUse() {
        return ipUse;
    }

    public void setIpUse(String ipUse) {
        this.ipUse = ipUse;
    }

}
