/*
 * Row model for the EasyExcel asset-borrowing export. Each String field maps to one column:
 * @ExcelProperty gives the header text and the index (0 to 10) gives the order, and @ColumnWidth
 * gives the width. The layout matches the asset-issue export column for column, so the two sheets
 * line up. All values, including dates and state, are written as text exactly as set.
 */
package com.melrorel.dto;

import com.alibaba.excel.annotation.ExcelProperty;
import com.alibaba.excel.annotation.write.style.ColumnWidth;

import java.io.Serializable;

/**
 * @description 资产借用Excel导出类
 *
 */
public class EquipmentBorrowExcelDto implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Column 0, the borrowing department; indexes must stay unique and contiguous so that the
     * columns come out in field order.
     */
    @ExcelProperty(value = "借用部门", index = 0)
    @ColumnWidth(18)
    private String boDept;

    @ExcelProperty(value = "借用人员", index = 1)
    @ColumnWidth(18)
    private String boPerson;

    /**
     * Column 2, the handling person; it uses the same field name and position as the issue export.
     */
    @ExcelProperty(value = "经办人员", index = 2)
    @ColumnWidth(18)
    private String jingBanRen;

    /**
     * The borrow date is a preformatted string, written without any date format.
     */
    @ExcelProperty(value = "借用日期", index = 3)
    @ColumnWidth(18)
    private String boDate;

    /**
     * Column 4, the purpose text; the field is named drawUse here too, so it matches the getter
     * name in the issue export.
     */
    @ExcelProperty(value = "用途说明", index = 4)
    @ColumnWidth(30)
    private String drawUse;

    /**
     * The return date string may be left unset when the asset is still out, in which case the cell
     * is written empty.
     */
    @ExcelProperty(value = "归还时间", index = 5)
    @ColumnWidth(18)
    private String boBackDate;

    /**
     * The asset state is written as whatever text the caller sets; no code values are translated
     * here.
     */
    @ExcelProperty(value = "资产状态", index = 6)
    @ColumnWidth(18)
    private String boState;

    /**
     * Column 7 holds a description of the borrowed assets at width 30, for longer text.
     */
    @ExcelProperty(value = "借用资产信息", index = 7)
    @ColumnWidth(30)
    private String boContent;

    @ExcelProperty(value = "备注说明", index = 8)
    @ColumnWidth(18)
    private String remark;

    /**
     * Column 9 holds the owning account of the record.
     */
    @ExcelProperty(value = "所属账号", index = 9)
    @ColumnWidth(18)
    private String account;

    /**
     * The last column, 10, is width 20, wider than the other date columns at 18.
     */
    @ExcelProperty(value = "添加时间", index = 10)
    @ColumnWidth(20)
    private String createTime;

    public String getBoDept() {
        return boDept;
    }

    public void setBoDept(String boDept) {
        this.boDept = boDept;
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

    public String getDrawUse() {
        return drawUse;
    }

    public void setDrawUse(String drawUse) {
        this.drawUse = drawUse;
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

    public String getBoContent() {
        return boContent;
    }

    public void setBoContent(String boContent) {
        this.boContent = boContent;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }
}
