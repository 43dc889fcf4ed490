/*
 * Carries twenty spare text slots, equipmentF0 to equipmentF19, plus an id string and a creation
 * Date, all reached through plain getters and setters. The slots have no meaning fixed in this
 * class; the code that reads and writes them decides what each one holds. Because every slot is a
 * separate field, code that works with them by number has to call the accessor for that exact
 * number.
 */
package com.melrorel.entity;

import java.util.Date;

public class EquipmentExt extends BaseEntity {
	private static final long serialVersionUID = 1L;
	/**
	 * Id string stored exactly as given; nothing here checks that it is non-null or that it
	 * matches any existing record.
	 */
	private String equipmentInfoId;
	/**
	 * Numbering starts at 0 and has no gaps, so slot n, for n from 0 to 19, is the field
	 * equipmentF plus n. No array or map sits behind the slots, so adding one means a new field
	 * with its own getter and setter.
	 */
	private String equipmentF0;
	private String equipmentF1;
	private String equipmentF2;
	private String equipmentF3;
	private String equipmentF4;
	private String equipmentF5;
	private String equipmentF6;
	private String equipmentF7;
	private String equipmentF8;
	private String equipmentF9;
	private String equipmentF10;
	private String equipmentF11;
	private String equipmentF12;
	private String equipmentF13;
	private String equipmentF14;
	private String equipmentF15;
	private String equipmentF16;
	private String equipmentF17;
	private String equipmentF18;
	/**
	 * equipmentF19 is the last slot, so a twenty-first value has nowhere to go unless the class is
	 * changed.
	 */
	private String equipmentF19;

	/**
	 * Unlike the slots, this is a Date; it and every unset slot start as null.
	 */
	private Date createTime;

	public String getEquipmentInfoId() {
		return equipmentInfoId;
	}

	public void setEquipmentInfoId(String equipmentInfoId) {
		this.equipmentInfoId = equipmentInfoId;
	}

	public String getEquipmentF0() {
		return equipmentF0;
	}

	/**
	 * Each setter stores the value unchanged, so an empty string and null stay distinct from each
	 * other.
	 */
	public void setEquipmentF0(String equipmentF0) {
		this.equipmentF0 = equipmentF0;
	}

	public String getEquipmentF1() {
		return equipmentF1;
	}

	public void setEquipmentF1(String equipmentF1) {
		this.equipmentF1 = equipmentF1;
	}

	public String getEquipmentF2() {
		return equipmentF2;
	}

	public void setEquipmentF2(String equipmentF2) {
		this.equipmentF2 = equipmentF2;
	}

	public String getEquipmentF3() {
		return equipmentF3;
	}

	public void setEquipmentF3(String equipmentF3) {
		this.equipmentF3 = equipmentF3;
	}

	public String getEquipmentF4() {
		return equipmentF4;
	}

	public void setEquipmentF4(String equipmentF4) {
		this.equipmentF4 = equipmentF4;
	}

	public String getEquipmentF5() {
		return equipmentF5;
	}

	public void setEquipmentF5(String equipmentF5) {
		this.equipmentF5 = equipmentF5;
	}

	public String getEquipmentF6() {
		return equipmentF6;
	}

	public void setEquipmentF6(String equipmentF6) {
		this.equipmentF6 = equipmentF6;
	}

	public String getEquipmentF7() {
		return equipmentF7;
	}

	public void setEquipmentF7(String equipmentF7) {
		this.equipmentF7 = equipmentF7;
	}

	public String getEquipmentF8() {
		return equipmentF8;
	}

	public void setEquipmentF8(String equipmentF8) {
		this.equipmentF8 = equipmentF8;
	}

	public String getEquipmentF9() {
		return equipmentF9;
	}

	public void setEquipmentF9(String equipmentF9) {
		this.equipmentF9 = equipmentF9;
	}

	public String getEquipmentF10() {
		return equipmentF10;
	}

	public void setEquipmentF10(String equipmentF10) {
		this.equipmentF10 = equipmentF10;
	}

	public String getEquipmentF11() {
		return equipmentF11;
	}

	public void setEquipmentF11(String equipmentF11) {
		this.equipmentF11 = equipmentF11;
	}

	public String getEquipmentF12() {
		return equipmentF12;
	}

	public void setEquipmentF12(String equipmentF12) {
		this.equipmentF12 = equipmentF12;
	}

	public String getEquipmentF13() {
		return equipmentF13;
	}

	public void setEquipmentF13(String equipmentF13) {
		this.equipmentF13 = equipmentF13;
	}

	public String getEquipmentF14() {
		return equipmentF14;
	}

	public void setEquipmentF14(String equipmentF14) {
		this.equipmentF14 = equipmentF14;
	}

	public String getEquipmentF15() {
		return equipmentF15;
	}

	public void setEquipmentF15(String equipmentF15) {
		this.equipmentF15 = equipmentF15;
	}

	public String getEquipmentF16() {
		return equipmentF16;
	}

	public void setEquipmentF16(String equipmentF16) {
		this.equipmentF16 = equipmentF16;
	}

	public String getEquipmentF17() {
		return equipmentF17;
	}

	public void setEquipmentF17(String equipmentF17) {
		this.equipmentF17 = equipmentF17;
	}

	public String getEquipmentF18() {
		return equipmentF18;
	}

	public void setEquipmentF18(String equipmentF18) {
		this.equipmentF18 = equipmentF18;
	}

	public String getEquipmentF19() {
		return equipmentF19;
	}

	public void setEquipmentF19(String equipmentF19) {
		this.equipmentF19 = equipmentF19;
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
}
