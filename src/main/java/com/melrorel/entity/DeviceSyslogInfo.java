package com.melrorel.entity;

import java.util.Date;

public class DeviceSyslogInfo extends BaseEntity {

    private static final long serialVersionUID = 1L;

    private String gatherLogContent;//行内容

    /**
     * The row count is held as text.
     */
    private String gatherRows;//当前行数

    private String logSize;//日志大小

    private java.util.Date createTime;//创建时间

    public String getGatherLogContent() {
        return gatherLogContent;
    }

    public void setGatherLogContent(String gatherLogContent) {
        this.gatherLogContent = gatherLogContent;
    }

    public String getGatherRows() {
        return gatherRows;
    }

    public void setGatherRows(String gatherRows) {
        this.gatherRows = gatherRows;
    }

    public String getLogSize() {
        return logSize;
    }

    public void setLogSize(String logSize) {
        this.logSize = logSize;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }
}
