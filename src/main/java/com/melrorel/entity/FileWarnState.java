/*
 * Maps one record of the FILE_WARN_STATE collection, tied to another record through fileWarnId and
 * naming a file by host name and path. It keeps the gathered content, the start, warn and
 * difference row counts, the log size and the creation time as plain properties. Its id and
 * transient paging inputs come from BaseEntity.
 */
package com.melrorel.entity;

import java.util.Date;

import org.springframework.data.mongodb.core.mapping.Document;

@Document(collection = "FILE_WARN_STATE")
public class FileWarnState extends BaseEntity {

    /**
     * Explicit serial version. Keep it unchanged when adding compatible fields so that instances
     * serialized earlier stay readable.
     */
    private static final long serialVersionUID = -8727399990284885089L;

    private String hostname;

    private String gatherLogContent;

    /**
     * All three row counts are Strings, so they need parsing before arithmetic or numeric
     * ordering.
     */
    private String startRows;//开始行数

    private String warnRows;//告警行数

    /**
     * Set on its own; nothing in this class computes it from startRows and warnRows, so callers
     * keep the three consistent.
     */
    private String diffRows;//差异行数

    private String fileWarnId;

    private String filePath;

    private String logSize;//日志大小

    private java.util.Date createTime;//创建时间

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public String getHostname() {
        return hostname;
    }

    public void setHostname(String hostname) {
        this.hostname = hostname;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getFileWarnId() {
        return fileWarnId;
    }

    public void setFileWarnId(String fileWarnId) {
        this.fileWarnId = fileWarnId;
    }

    public String getGatherLogContent() {
        return gatherLogContent;
    }

    public void setGatherLogContent(String gatherLogContent) {
        this.gatherLogContent = gatherLogContent;
    }

    public String getStartRows() {
        return startRows;
    }

    public void setStartRows(String startRows) {
        this.startRows = startRows;
    }

    public String getWarnRows() {
        return warnRows;
    }

    public void setWarnRows(String warnRows) {
        this.warnRows = warnRows;
    }

    public String getDiffRows() {
        return diffRows;
    }

    public void setDiffRows(String diffRows) {
        this.diffRows = diffRows;
    }

    public String getLogSize() {
        return logSize;
    }

    public void setLogSize(String logSize) {
        this.logSize = logSize;
    }
}
