/*
 * Describes one log-collecting host that runs the agent: who it is, its system, how often and how
 * much it reports, where its log rows go and whether it is online. fileLogNum and sysImage travel
 * with the object for list pages but are not table columns.
 */
package com.melrorel.entity;

/**
 * 日志采集主机(agent), 表 host_info
 */
public class HostInfo extends BaseEntity {

    private static final long serialVersionUID = 1L;

    private String hostname;//主机IP(agent的bindIp)

    private String hostnameExt;//主机名

    private String agentVer;//agent版本

    private String platForm;//系统类型, 如 linux、windows

    private String platformVersion;//系统版本

    /**
     * submitSeconds and maxLogRows are numbers held as strings, so parse them before use; as text,
     * "30" compares less than "5".
     */
    private String submitSeconds;//上报间隔(秒)

    private String maxLogRows;//每次最多读取的日志行数

    private String nameSpace;//日志分表名, 为空时存入 FILE_WARN_STATE

    /**
     * A string code; an instance that has not been filled has null here, which matches neither "1"
     * nor "2".
     */
    private String state;//1在线, 2离线

    private String account;//所属账号

    private String remark;//备注

    private java.util.Date createTime;//最后上报时间

    /**
     * A count held as text, for example "3" for three watched files.
     */
    private String fileLogNum;//监控的日志文件数量, 列表页计算, 非表字段

    private String sysImage;//系统图标文件名, 列表页设置, 非表字段

    public String getHostname() {
        return hostname;
    }

    public void setHostname(String hostname) {
        this.hostname = hostname;
    }

    public String getHostnameExt() {
        return hostnameExt;
    }

    public void setHostnameExt(String hostnameExt) {
        this.hostnameExt = hostnameExt;
    }

    public String getAgentVer() {
        return agentVer;
    }

    public void setAgentVer(String agentVer) {
        this.agentVer = agentVer;
    }

    public String getPlatForm() {
        return platForm;
    }

    public void setPlatForm(String platForm) {
        this.platForm = platForm;
    }

    public String getPlatformVersion() {
        return platformVersion;
    }

    public void setPlatformVersion(String platformVersion) {
        this.platformVersion = platformVersion;
    }

    public String getSubmitSeconds() {
        return submitSeconds;
    }

    public void setSubmitSeconds(String submitSeconds) {
        this.submitSeconds = submitSeconds;
    }

    public String getMaxLogRows() {
        return maxLogRows;
    }

    public void setMaxLogRows(String maxLogRows) {
        this.maxLogRows = maxLogRows;
    }

    public String getNameSpace() {
        return nameSpace;
    }

    public void setNameSpace(String nameSpace) {
        this.nameSpace = nameSpace;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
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

    public String getFileLogNum() {
        return fileLogNum;
    }

    public void setFileLogNum(String fileLogNum) {
        this.fileLogNum = fileLogNum;
    }

    public String getSysImage() {
        return sysImage;
    }

    public void setSysImage(String sysImage) {
        this.sysImage = sysImage;
    }
}
