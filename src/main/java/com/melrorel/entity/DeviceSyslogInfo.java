/*
 * Carries one device syslog entry: source IP, facility, level, host name, log time, message and
 * raw message. It also holds the gathered content, row count and log size as text. Unlike the
 * other entities here it has no @Document annotation, so it names no collection of its own. Its id
 * and paging fields come from BaseEntity.
 */
package com.melrorel.entity;

import java.util.Date;

public class DeviceSyslogInfo extends BaseEntity {

    private static final long serialVersionUID = 1L;

    private String gatherLogContent;//行内容

    /**
     * The row count is kept as a String, so ordering by it is textual: "10" sorts before "9".
     */
    private String gatherRows;//当前行数

    private String logSize;//日志大小

    private java.util.Date createTime;//创建时间

    private String ip;//来源IP

    private String facility;//设施

    private String level;//级别

    private String hostname;//主机名

    /**
     * logTime is text, separate from the Date in createTime. Nothing here parses or compares the
     * two.
     */
    private String logTime;//日志时间

    private String message;//消息

    /**
     * Kept apart from message; neither setter derives one from the other, so callers set both.
     */
    private String rawMessage;//原始报文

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

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getFacility() {
        return facility;
    }

    public void setFacility(String facility) {
        this.facility = facility;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getHostname() {
        return hostname;
    }

    public void setHostname(String hostname) {
        this.hostname = hostname;
    }

    public String getLogTime() {
        return logTime;
    }

    public void setLogTime(String logTime) {
        this.logTime = logTime;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getRawMessage() {
        return rawMessage;
    }

    public void setRawMessage(String rawMessage) {
        this.rawMessage = rawMessage;
    }
}
