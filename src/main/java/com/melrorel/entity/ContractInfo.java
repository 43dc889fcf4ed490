/*
 * Holds one contract record as a bean that extends BaseEntity, with plain getters and setters and
 * no logic of its own. Every business field, the amount and contract date included, is a String,
 * while createTime is a java.util.Date.
 */
package com.melrorel.entity;

import java.util.Date;

public class ContractInfo extends BaseEntity {
    private static final long serialVersionUID = 1L;

    private String conTitle;
    private String conCode;
    /**
     * Kept as text, so nothing here rounds or adds it up; any numeric check or sum must parse it
     * first and deal with a value that does not parse.
     */
    private String conAmount;
    private String conJiafang;
    private String conYifang;
    private String conRemark;
    /**
     * A String date, unlike createTime below, so code that compares the two has to convert one
     * side first.
     */
    private String conDate;

    private Date createTime;
    private String account;

    public String getConTitle() {
        return conTitle;
    }

    public void setConTitle(String conTitle) {
        this.conTitle = conTitle;
    }

    public String getConAmount() {
        return conAmount;
    }

    public void setConAmount(String conAmount) {
        this.conAmount = conAmount;
    }

    public String getConJiafang() {
        return conJiafang;
    }

    public void setConJiafang(String conJiafang) {
        this.conJiafang = conJiafang;
    }

    public String getConYifang() {
        return conYifang;
    }

    public void setConYifang(String conYifang) {
        this.conYifang = conYifang;
    }

    public String getConRemark() {
        return conRemark;
    }

    public void setConRemark(String conRemark) {
        this.conRemark = conRemark;
    }

    /**
     * Returns the stored Date object itself, so a caller that changes it also changes this record.
     */
    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getConCode() {
        return conCode;
    }

    public void setConCode(String conCode) {
        this.conCode = conCode;
    }

    public String getConDate() {
        return conDate;
    }

    public void setConDate(String conDate) {
        this.conDate = conDate;
    }
}
