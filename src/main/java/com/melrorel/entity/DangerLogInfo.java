/*
 * Maps documents of the DANGER_LOG_INFO MongoDB collection through Spring Data's @Document
 * annotation. Every field is a String except createTime, which is a Date. It only stores values
 * through getters and setters. The id, page, pageSize, orderBy and orderType members come from
 * BaseEntity, and of those only the id is persisted.
 */
package com.melrorel.entity;

import java.util.Date;

import org.springframework.data.mongodb.core.mapping.Document;

@Document(collection = "DANGER_LOG_INFO")
public class DangerLogInfo extends BaseEntity {

    /**
     * Fixed serial version for the Serializable contract inherited from BaseEntity. Changing it
     * makes instances serialized with the old value fail to deserialize.
     */
    private static final long serialVersionUID = 1L;

    private String title;

    private String warnChars;

    private String hostname;

    private String logFileName;

    private String infoContent;

    /**
     * The log size is kept as text, so any numeric comparison or sum needs parsing first.
     */
    private String logSize;

    private Date createTime;


    private String account;//告警的账号


    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getWarnChars() {
        return warnChars;
    }

    public void setWarnChars(String warnChars) {
        this.warnChars = warnChars;
    }

    public String getHostname() {
        return hostname;
    }

    public void setHostname(String hostname) {
        this.hostname = hostname;
    }

    public String getLogFileName() {
        return logFileName;
    }

    public void setLogFileName(String logFileName) {
        this.logFileName = logFileName;
    }

    public String getInfoContent() {
        return infoContent;
    }

    public void setInfoContent(String infoContent) {
        this.infoContent = infoContent;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public String getLogSize() {
        return logSize;
    }

    public void setLogSize(String logSize) {
        this.logSize = logSize;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

}
