/*
 * Describes one row of an IP-address spreadsheet for the EasyExcel library. Each String field is
 * tied to a fixed column by its @ExcelProperty index and gets a header label and a column width.
 * Code that fills or reads the sheet moves values only through the plain getters and setters,
 * which neither check nor convert anything.
 */
package com.melrorel.dto;

import com.alibaba.excel.annotation.ExcelProperty;
import com.alibaba.excel.annotation.write.style.ColumnWidth;

import java.io.Serializable;

public class IPInfoExcelDto implements Serializable {

    /**
     * Set explicitly so the serialized version id stays the same when fields are edited, instead
     * of being derived from the class shape.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Column indexes run from 0 to 6 with no gaps or repeats, and the header text is the value
     * string; a new field needs a free index.
     */
    @ExcelProperty(value = "IP地址", index = 0)
    @ColumnWidth(18)
    private String ipAddress;

    @ExcelProperty(value = "MAC地址", index = 1)
    @ColumnWidth(18)
    private String ipMac;

    @ExcelProperty(value = "备注说明", index = 2)
    @ColumnWidth(18)
    private String ipRemark;

    @ExcelProperty(value = "IP状态", index = 3)
    @ColumnWidth(18)
    private String ipState;

    @ExcelProperty(value = "所属账号", index = 4)
    @ColumnWidth(18)
    private String account;

    @ExcelProperty(value = "标签", index = 5)
    @ColumnWidth(18)
    private String groupId;

    /**
     * Held as a String rather than a Date, so the time must already be formatted as text before it
     * is set; this column gets width 20 instead of 18.
     */
    @ExcelProperty(value = "添加时间", index = 6)
    @ColumnWidth(20)
    private String createTime;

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


    public String getIpState() {
        return ipState;
    }

    public void setIpState(String ipState) {
        this.ipState = ipState;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }


    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }


    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }
}
