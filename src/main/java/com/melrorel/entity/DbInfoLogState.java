/*
 * Maps one state record of the DB_INFO_LOG_STATE collection, tied to another record through the
 * dbInfoLogId string. Its fields hold the gathered content, the rows found, the log size, the
 * previous recorded time and the response times. All of them are plain bean properties with no
 * derivation between them.
 */
package com.melrorel.entity;

import org.springframework.data.annotation.Transient;
import org.springframework.data.mongodb.core.mapping.Document;

@Document(collection = "DB_INFO_LOG_STATE")
public class DbInfoLogState extends BaseEntity {

    private static final long serialVersionUID = 1L;

    private String dbInfoLogId;

    private String gatherLogContent;

    private java.util.Date createTime;

    /**
     * Response time as an Integer. resTimesSecond holds the seconds figure separately as text, and
     * neither setter derives one from the other, so both must be set.
     */
    private Integer resTimes;

    private Integer rowsNum;//查询到的行数

    private String logSize;//日志大小

    private String lastTime;//上次记录的时间

    private String resTimesSecond;//响应时间s

    @Transient
    private String errorMsg;//错误信息

    public String getDbInfoLogId() {
        return dbInfoLogId;
    }

    public void setDbInfoLogId(String dbInfoLogId) {
        this.dbInfoLogId = dbInfoLogId;
    }

    public String getGatherLogContent() {
        return gatherLogContent;
    }

    public void setGatherLogContent(String gatherLogContent) {
        this.gatherLogContent = gatherLogContent;
    }

    public java.util.Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(java.util.Date createTime) {
        this.createTime = createTime;
    }

    public Integer getResTimes() {
        return resTimes;
    }

    public void setResTimes(Integer resTimes) {
        this.resTimes = resTimes;
    }

    public String getResTimesSecond() {
        return resTimesSecond;
    }

    public void setResTimesSecond(String resTimesSecond) {
        this.resTimesSecond = resTimesSecond;
    }

    public String getLogSize() {
        return logSize;
    }

    public void setLogSize(String logSize) {
        this.logSize = logSize;
    }

    public Integer getRowsNum() {
        return rowsNum;
    }

    public void setRowsNum(Integer rowsNum) {
        this.rowsNum = rowsNum;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public String getLastTime() {
        return lastTime;
    }

    public void setLastTime(String lastTime) {
        this.lastTime = lastTime;
    }
}
