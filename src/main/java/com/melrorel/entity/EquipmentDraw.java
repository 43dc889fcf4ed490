/*
 * Holds one equipment-draw record as a plain bean that extends BaseEntity. It has eleven fields
 * with matching getters and setters and no checks. The draw and return dates are Strings, and
 * createTime is the only Date.
 */
package com.melrorel.entity;

import java.util.Date;

public class EquipmentDraw extends BaseEntity {
	private static final long serialVersionUID = 1L;
	private String drawDept;
	private String remark;
	private String jingBanRen;
	private String drawPerson;
	private String drawDate;
	private String drawUse;
	/**
	 * Free text that nothing here compares with drawDate; it stays null until a caller sets it.
	 */
	private String drawBackDate;
	/**
	 * An open String, so any value, null included, is stored; no fixed set of states is enforced
	 * here.
	 */
	private String drawState;
	private String drawContent;

	private String account;
	private Date createTime;

	public String getDrawDept() {
		return drawDept;
	}

	public void setDrawDept(String drawDept) {
		this.drawDept = drawDept;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getJingBanRen() {
		return jingBanRen;
	}

	public void setJingBanRen(String jingBanRen) {
		this.jingBanRen = jingBanRen;
	}

	public String getDrawPerson() {
		return drawPerson;
	}

	public void setDrawPerson(String drawPerson) {
		this.drawPerson = drawPerson;
	}

	public String getDrawDate() {
		return drawDate;
	}

	public void setDrawDate(String drawDate) {
		this.drawDate = drawDate;
	}

	public String getDrawUse() {
		return drawUse;
	}

	public void setDrawUse(String drawUse) {
		this.drawUse = drawUse;
	}

	public String getDrawBackDate() {
		return drawBackDate;
	}

	public void setDrawBackDate(String drawBackDate) {
		this.drawBackDate = drawBackDate;
	}

	public String getDrawState() {
		return drawState;
	}

	public void setDrawState(String drawState) {
		this.drawState = drawState;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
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

	public String getDrawContent() {
		return drawContent;
	}

	public void setDrawContent(String drawContent) {
		this.drawContent = drawContent;
	}
}
