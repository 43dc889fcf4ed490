/*
 * Describes one log file watched on a host: which file, which keywords raise a warning and what
 * command runs then, plus the read progress last reported. Settings and reported progress share
 * the same object.
 */
package com.melrorel.entity;

/**
 * 主机上监控的日志文件, 表 file_warn_info
 */
public class FileWarnInfo extends BaseEntity {

    private static final long serialVersionUID = 1L;

    /**
     * Holds an IP, the same form as HostInfo.hostname, whose comment also calls it the host IP.
     */
    private String hostname;//主机IP

    private String filePath;//日志文件路径

    private String warnChars;//告警关键字, 多个用逗号分隔

    /**
     * Stored as given; nothing in this class checks it against blocked keywords.
     */
    private String customShell;//出现告警时agent执行的处理指令

    private String active;//1启用, 2停用

    /**
     * fileSize, warnRows and fileTotalNum are numbers held as strings, so they must be parsed
     * before comparing or adding. As text, "900" sorts after "1000".
     */
    private String fileSize;//文件大小(byte)

    private String warnRows;//已读取到的行数

    private String fileTotalNum;//累计读取的文件数

    private String remark;//备注

    private java.util.Date createTime;//最后上报时间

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

    public String getWarnChars() {
        return warnChars;
    }

    public void setWarnChars(String warnChars) {
        this.warnChars = warnChars;
    }

    public String getCustomShell() {
        return customShell;
    }

    public void setCustomShell(String customShell) {
        this.customShell = customShell;
    }

    public String getActive() {
        return active;
    }

    public void setActive(String active) {
        this.active = active;
    }

    public String getFileSize() {
        return fileSize;
    }

    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
    }

    public String getWarnRows() {
        return warnRows;
    }

    public void setWarnRows(String warnRows) {
        this.warnRows = warnRows;
    }

    public String getFileTotalNum() {
        return fileTotalNum;
    }

    public void setFileTotalNum(String fileTotalNum) {
        this.fileTotalNum = fileTotalNum;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public java.util.Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(java.util.Date createTime) {
        this.createTime = createTime;
    }
}
