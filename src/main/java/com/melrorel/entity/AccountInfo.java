/*
 * Maps one account row on top of BaseEntity. It only holds values, with no checks or conversion.
 */
package com.melrorel.entity;

/**
 * 账号信息 account_info. role "admin" sees every record; other roles see their own.
 */
public class AccountInfo extends BaseEntity {

    /**
     * A fixed serialVersionUID keeps the serialized form compatible when fields change, instead of
     * letting Java compute one from the class shape.
     */
    private static final long serialVersionUID = 1L;

    private String account;

    private String realName;

    /**
     * Stores whatever string the caller sets; this class does no hashing or comparison.
     */
    private String passwd;

    private String role;

    private String state;

    private String remark;

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public String getPasswd() {
        return passwd;
    }

    public void setPasswd(String passwd) {
        this.passwd = passwd;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
