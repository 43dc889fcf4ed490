package com.melrorel.entity;

import java.util.Date;

import org.springframework.data.mongodb.core.mapping.Document;

/**
 * One operation or task log entry, stored in the MongoDB collection LOG_INFO.
 */
@Document(collection = "LOG_INFO")
public class LogInfo extends BaseEntity {

    private static final long serialVersionUID = 1L;

    private String title;

    private String content;

    /**
     * The kind of entry as the callers pass it, e.g. "2".
     */
    private String type;

    private Date createTime;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }
}
