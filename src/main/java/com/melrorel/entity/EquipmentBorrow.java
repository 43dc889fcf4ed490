/*
 * Holds one equipment-borrowing record as a plain bean that extends BaseEntity. It has eleven
 * fields with matching getters and setters and no checks. The lend and return dates are Strings,
 * and createTime is the only Date.
 */
package com.melrorel.entity;

import java.util.Date;

public class EquipmentBorrow extends BaseEntity {
	private static final long serialVersionUID = 1L;
	private String boDept;
	private String remark;
	private String boPerson;
	private String jingBanRen;
	private String boDate;
	/**
	 * Free text with no ordering check against boDate; it stays null until set.
	 */
	private String boBackDate;
	/**
	 * An open String, so this class takes any value and does not limit it to a fixed set of
	 * states.
	 */
	private String boState;
	private String account;
	private Date createTime;
	private String boUse;
	private String boContent;

	public String getBoDept() {
		return boDept;
	}

	public void setBoDept(String boDept) {
		this.boDept = boDept;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getBoPerson() {
		return boPerson;
	}

	public void setBoPerson(String boPerson) {
		this.boPerson = boPerson;
	}

	public String getJingBanRen() {
		return jingBanRen;
	}

	public void setJingBanRen(String jingBanRen) {
		this.jingBanRen = jingBanRen;
	}

	public String getBoDate() {
		return boDate;
	}

	public void setBoDate(String boDate) {
		this.boDate = boDate;
	}

	public String getBoBackDate() {
		return boBackDate;
	}

	public void setBoBackDate(String boBackDate) {
		this.boBackDate = boBackDate;
	}

	public String getBoState() {
		return boState;
	}

	public void setBoState(String boState) {
		this.boState = boState;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	/**
	 * Returns the stored Date object itself, so changing the returned object also changes this
	 * record.
	 */
	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	public String getBoUse() {
		return boUse;
	}

	public void setBoUse(String boUse) {
		this.boUse = boUse;
	}

	public String getBoContent() {
		return boContent;
	}

	public void setBoContent(String boContent) {
		this.boContent = boContent;
	}
}
