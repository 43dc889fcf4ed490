/*
 * Maps one check result stored in the HEATH_STATE collection and linked to its source by heathId.
 * It holds the response time, status code, body text and size, creation time and error message as
 * plain properties.
 */
package com.melrorel.entity;

import org.springframework.data.mongodb.core.mapping.Document;

@Document(collection = "HEATH_STATE")
public class HeathState extends BaseEntity {

    private static final long serialVersionUID = 1L;

    private String heathId;

    private Integer resTimes;//响应时间

    private Integer heathStatus;//响应状态码

    private String bodyInfo;//返回的body内容

    /**
     * The body size is a String, while resTimes and heathStatus are Integers. Nothing here derives
     * it from bodyInfo.
     */
    private String responseBodySize;//返回的body大小

    private java.util.Date createTime;

    private String errorMsg;//错误信息

    public String getHeathId() {
        return heathId;
    }

    public void setHeathId(String heathId) {
        this.heathId = heathId;
    }

    public Integer getResTimes() {
        return resTimes;
    }

    public void setResTimes(Integer resTimes) {
        this.resTimes = resTimes;
    }

    public Integer getHeathStatus() {
        return heathStatus;
    }

    public void setHeathStatus(Integer heathStatus) {
        this.heathStatus = heathStatus;
    }

    public String getBodyInfo() {
        return bodyInfo;
    }

    public void setBodyInfo(String bodyInfo) {
        this.bodyInfo = bodyInfo;
    }

    public String getResponseBodySize() {
        return responseBodySize;
    }

    public void setResponseBodySize(String responseBodySize) {
        this.responseBodySize = responseBodySize;
    }

    public java.util.Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(java.util.Date createTime) {
        this.createTime = createTime;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }
}
