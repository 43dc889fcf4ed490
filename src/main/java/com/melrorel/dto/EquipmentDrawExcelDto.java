/*
 * Row model for the EasyExcel asset-issue export. Each String field becomes one column, with the
 * header text and position (0 to 10) from @ExcelProperty and the width from @ColumnWidth. Column
 * for column it has the same layout as the borrowing export, with the person, date, return and
 * content fields renamed for issuing. Values are written as text just as the caller set them.
 */
package com.melrorel.dto;

import com.alibaba.excel.annotation.ExcelProperty;
import com.alibaba.excel.annotation.write.style.ColumnWidth;

import java.io.Serializable;

/**
 * @description 资产领用Excel导出类
 *
 */
public class EquipmentDrawExcelDto implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Column 0, the receiving department; each index must stay unique, or two fields would compete
     * for the same column.
     */
    @ExcelProperty(value = "领用部门", index = 0)
    @ColumnWidth(18)
    private String drawDept;

    @ExcelProperty(value = "领用人员", index = 1)
    @ColumnWidth(18)
    private String drawPerson;

    /**
     * Column 2, the handling person, in the same position as in the borrowing export.
     */
    @ExcelProperty(value = "经办人员", index = 2)
    @ColumnWidth(18)
    private String jingBanRen;

    /**
     * The issue date is a preformatted string, so no date format is applied when it is written.
     */
    @ExcelProperty(value = "领用时间", index = 3)
    @ColumnWidth(18)
    private String drawDate;

    /**
     * Column 4, the purpose text, at width 30 to fit free-form text.
     */
    @ExcelProperty(value = "用途说明", index = 4)
    @ColumnWidth(30)
    private String drawUse;

    /**
     * The date the asset was returned to stock; it may be left unset, which gives an empty cell.
     */
    @ExcelProperty(value = "退库时间", index = 5)
    @ColumnWidth(18)
    private String drawBackDate;

    /**
     * The asset state is written as the raw text the caller sets.
     */
    @ExcelProperty(value = "资产状态", index = 6)
    @ColumnWidth(18)
    private String drawState;

    /**
     * Column 7 describes the issued assets, at width 30.
     */
    @ExcelProperty(value = "领用资产信息", index = 7)
    @ColumnWidth(30)
    private String drawContent;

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
     * The final column, 10, at width 20 for a full timestamp string.
     */
    @ExcelProperty(value = "添加时间", index = 10)
    @ColumnWidth(20)
    private String createTime;

    public String getDrawDept() {
        return drawDept;
    }

    public void setDrawDept(String drawDept) {
        this.drawDept = drawDept;
    }

    public String getDrawPerson() {
        return drawPerson;
    }

    public void setDrawPerson(String drawPerson) {
        this.drawPerson = drawPerson;
    }

    public String getJingBanRen() {
        return jingBanRen;
    }

    public void setJingBanRen(String jingBanRen) {
        this.jingBanRen = jingBanRen;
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

    public String getDrawContent() {
        return drawContent;
    }

    public void setDrawContent(String drawContent) {
        this.drawContent = drawContent;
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
