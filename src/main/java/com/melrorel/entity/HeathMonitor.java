/*
 * Holds one service check: what address to probe and how, the expected status and keyword, and the
 * outcome of the latest check. Settings and the latest result live in the same object.
 */
package com.melrorel.entity;

/**
 * 服务接口监控, 表 heath_monitor. heathUrl 为 http(s) 地址时检测接口, 为 host:port 时检测端口
 */
public class HeathMonitor extends BaseEntity {

    private static final long serialVersionUID = 1L;

    private String appName;//服务名称

    private String heathUrl;//接口地址或 host:port

    /**
     * A plain string; nothing here limits it to GET or POST or changes its case, so "get" and
     * "GET" are different values.
     */
    private String method;//请求方式 GET、POST

    /**
     * Kept independently of method, so the object can carry a body whatever the method is.
     */
    private String postStr;//POST请求的body

    /**
     * This class does not set the 200 default named in the comment; a new instance has null here,
     * so the default has to be applied wherever the value is read.
     */
    private String heathStatus;//期望的响应状态码, 默认200

    private String resKeyword;//响应内容须包含的字符, 为空不检查

    private Integer resTimes;//最近一次响应时间ms

    /**
     * state is the result of the last check and active is the on/off switch; the two are
     * independent, so a stopped monitor still keeps its last state.
     */
    private String state;//最近一次检测结果, 1正常, 2异常

    private String active;//1启用, 2停用

    private String account;//所属账号

    private String remark;//备注

    private java.util.Date createTime;//最近一次检测时间

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getHeathUrl() {
        return heathUrl;
    }

    public void setHeathUrl(String heathUrl) {
        this.heathUrl = heathUrl;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getPostStr() {
        return postStr;
    }

    public void setPostStr(String postStr) {
        this.postStr = postStr;
    }

    public String getHeathStatus() {
        return heathStatus;
    }

    public void setHeathStatus(String heathStatus) {
        this.heathStatus = heathStatus;
    }

    public String getResKeyword() {
        return resKeyword;
    }

    public void setResKeyword(String resKeyword) {
        this.resKeyword = resKeyword;
    }

    public Integer getResTimes() {
        return resTimes;
    }

    public void setResTimes(Integer resTimes) {
        this.resTimes = resTimes;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getActive() {
        return active;
    }

    public void setActive(String active) {
        this.active = active;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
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
