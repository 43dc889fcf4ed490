/*
 * Describes one row of a software-licence spreadsheet for EasyExcel. Each of the eight String
 * fields is bound to one of columns 0 through 7 and given a header label and a width. Values pass
 * in and out only through the plain accessors, which store whatever they are given, null included,
 * without checking it.
 */
package com.melrorel.dto;

import com.alibaba.excel.annotation.ExcelProperty;
import com.alibaba.excel.annotation.write.style.ColumnWidth;

import java.io.Serializable;

public class LicenseInfoExcelDto implements Serializable {
    /**
     * Set explicitly so the serialized version id stays fixed when the field list changes, rather
     * than being derived from the class shape.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Indexes 0 to 7 decide the column order in the sheet, whatever order the fields are declared
     * in, so each index must stay unique.
     */
    @ExcelProperty(value = "软件名称", index = 0)
    @ColumnWidth(30)
    private String licName;
    @ExcelProperty(value = "规格说明", index = 1)
    @ColumnWidth(20)
    private String licDesc;
    /**
     * The start and end of the licence term are plain text, so the sheet shows them exactly as
     * set, and nothing here checks that the start comes before the end.
     */
    @ExcelProperty(value = "授权开始时间", index = 2)
    @ColumnWidth(20)
    private String licStart;
    @ExcelProperty(value = "授权到期时间", index = 3)
    @ColumnWidth(20)
    private String licEnd;
    /**
     * Width 30 goes to licName, licGys and licRemark; the other columns use 20 or 18.
     */
    @ExcelProperty(value = "供应商", index = 4)
    @ColumnWidth(30)
    private String licGys;
    @ExcelProperty(value = "备注说明", index = 5)
    @ColumnWidth(30)
    private String licRemark;
    @ExcelProperty(value = "所属账号", index = 6)
    @ColumnWidth(18)
    private String account;
    /**
     * A String, not a Date, so the caller formats the time before setting it.
     */
    @ExcelProperty(value = "添加时间", index = 7)
    @ColumnWidth(20)
    private String createTime;

    public String getLicName() {
        return licName;
    }

    public void setLicName(String licName) {
        this.licName = licName;
    }

    public String getLicDesc() {
        return licDesc;
    }

    public void setLicDesc(String licDesc) {
        this.licDesc = licDesc;
    }

    public String getLicStart() {
        return licStart;
    }

    public void setLicStart(String licStart) {
        this.licStart = licStart;
    }

    public String getLicEnd() {
        return licEnd;
    }

    public void setLicEnd(String licEnd) {
        this.licEnd = licEnd;
    }

    public String getLicGys() {
        return licGys;
    }

    public void setLicGys(String licGys) {
        this.licGys = licGys;
    }

    public String getLicRemark() {
        return licRemark;
    }

    public void setLicRemark(String licRemark) {
        this.licRemark = licRemark;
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
