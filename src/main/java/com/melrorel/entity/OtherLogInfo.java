/*
 * Maps one externally submitted log to a MongoDB document holding a title, remark, content, size
 * and creation time, each read and written through a getter and setter pair.
 */
package com.melrorel.entity;

import org.springframework.data.mongodb.core.mapping.Document;

/**
 * 第三方提交的日志, MongoDB 集合 OTHER_LOG_INFO
 */
@Document(collection = "OTHER_LOG_INFO")
public class OtherLogInfo extends BaseEntity {

    private static final long serialVersionUID = 1L;

    private String title;//标题

    private String remark;//备注

    private String infoContent;//日志内容

    /**
     * Kept as a string with no unit fixed by this class, and not derived from infoContent here.
     */
    private String logSize;//日志大小

    /**
     * Written fully qualified because the file does not import Date; it stays null until set.
     */
    private java.util.Date createTime;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getInfoContent() {
        return infoContent;
    }

    public void setInfoContent(String infoContent) {
        this.infoContent = infoContent;
    }

    public String getLogSize() {
        return logSize;
    }

    public void setLogSize(String logSize) {
        this.logSize = logSize;
    }

    public java.util.Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(java.util.Date createTime) {
        this.createTime = createTime;
    }
}
