/*
 * Row model for the EasyExcel contract export. Each String field becomes one column, with the
 * header text from @ExcelProperty's value, the column position from its index (0 to 8) and the
 * width from @ColumnWidth. Callers fill one instance per contract through the setters. Because
 * every field is a String, amounts and dates appear exactly as the caller formatted them.
 */
package com.melrorel.dto;

import com.alibaba.excel.annotation.ExcelProperty;
import com.alibaba.excel.annotation.write.style.ColumnWidth;

import java.io.Serializable;

/**
 * 合同信息Excel导出类
 *
 */
public class ContractInfoExcelDto implements Serializable {
    
    private static final long serialVersionUID = 1L;

    /**
     * Column 0; contract name and party columns are set to width 30, wider than the code and date
     * columns at 18.
     */
    @ExcelProperty(value = "合同名称", index = 0)
    @ColumnWidth(30)
    private String conTitle;

    @ExcelProperty(value = "合同编号", index = 1)
    @ColumnWidth(18)
    private String conCode;

    /**
     * The total amount is held as text, so the cell is written as a string and not as a number.
     */
    @ExcelProperty(value = "合同总额", index = 2)
    @ColumnWidth(18)
    private String conAmount;

    @ExcelProperty(value = "合同甲方", index = 3)
    @ColumnWidth(30)
    private String conJiafang;

    @ExcelProperty(value = "合同乙方", index = 4)
    @ColumnWidth(30)
    private String conYifang;

    @ExcelProperty(value = "备注说明", index = 5)
    @ColumnWidth(30)
    private String conRemark;

    /**
     * The signing date is a preformatted string; no date format is applied when it is written.
     */
    @ExcelProperty(value = "签订时间", index = 6)
    @ColumnWidth(18)
    private String conDate;

    /**
     * Column 7 holds the owning account, the same account field that the order controllers use for
     * ownership checks.
     */
    @ExcelProperty(value = "所属账号", index = 7)
    @ColumnWidth(18)
    private String account;

    /**
     * The last column, 8, at width 20 to fit a full timestamp string.
     */
    @ExcelProperty(value = "添加时间", index = 8)
    @ColumnWidth(20)
    private String createTime;


    public String getConTitle() {
        return conTitle;
    }

    public void setConTitle(String conTitle) {
        this.conTitle = conTitle;
    }

    public String getConCode() {
        return conCode;
    }

    public void setConCode(String conCode) {
        this.conCode = conCode;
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

    public String getConDate() {
        return conDate;
    }

    public void setConDate(String conDate) {
        this.conDate = conDate;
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
