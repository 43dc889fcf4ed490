/*
 * Maps a log-volume record in the LOG_SIZE_INFO collection. It holds today's size both as text and
 * as a Double, today's date and log count, an hourly size and the creation time, all as
 * independent properties.
 */
package com.melrorel.entity;

import java.util.Date;

import org.springframework.data.mongodb.core.mapping.Document;

@Document(collection = "LOG_SIZE_INFO")
public class LogSizeInfo extends BaseEntity {


    private static final long serialVersionUID = 1235386493642602556L;

    private String todayLogSize;

    /**
     * Numeric twin of todayLogSize. The setters do not keep the two in step, so writers set both,
     * and numeric sorting or summing should use this one.
     */
    private Double todayLogSizeDouble;

    /**
     * Kept as a String, unlike createTime, so finding a day's record means matching text in
     * whatever format writers store.
     */
    private String todayDate;

    private Integer todayLogCount;

    private String hourLogSize;

    private Date createTime;

    public String getTodayLogSize() {
        return todayLogSize;
    }

    public void setTodayLogSize(String todayLogSize) {
        this.todayLogSize = todayLogSize;
    }

    public String getHourLogSize() {
        return hourLogSize;
    }

    public void setHourLogSize(String hourLogSize) {
        this.hourLogSize = hourLogSize;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public String getTodayDate() {
        return todayDate;
    }

    public void setTodayDate(String todayDate) {
        this.todayDate = todayDate;
    }

    public Integer getTodayLogCount() {
        return todayLogCount;
    }

    public void setTodayLogCount(Integer todayLogCount) {
        this.todayLogCount = todayLogCount;
    }

    public Double getTodayLogSizeDouble() {
        return todayLogSizeDouble;
    }

    public void setTodayLogSizeDouble(Double todayLogSizeDouble) {
        this.todayLogSizeDouble = todayLogSizeDouble;
    }
}
