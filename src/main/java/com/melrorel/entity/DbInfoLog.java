/*
 * Describes one database whose operation log is audited: how to connect, the query that reads the
 * log, the warning keywords and the outcome of the last run. Configuration fields and result
 * fields share one object. errorMsg lives only in memory, carrying a failure message along with
 * the record.
 */
package com.melrorel.entity;

/**
 * 数据库操作日志审计的数据源, 表 db_info_log. logQuerySql 中的 LAST_TASK_TIME_MARK 换为上次采集时间
 */
public class DbInfoLog extends BaseEntity {

    private static final long serialVersionUID = 1L;

    private String aliasName;//数据源别名

    private String dbType;//数据库类型, 如 mysql、mariadb、postgresql

    private String dbUrl;//jdbc连接地址

    private String userName;//连接账号

    /**
     * This class does no decryption; the getter returns the stored form as it is.
     */
    private String passwd;//连接密码(DES加密)

    private String logQuerySql;//查询操作日志的SQL

    private String warnChars;//告警关键字, 多个用逗号分隔, 采集内容含有时告警, 为空不告警

    /**
     * Held as text rather than a Date, so it can be placed into logQuerySql directly. With the
     * fixed-width yyyy-MM-dd HH:mm:ss layout, string order matches time order.
     */
    private String lastTime;//上次采集时间 yyyy-MM-dd HH:mm:ss

    /**
     * The codes here and in active are the strings "1" and "2", so they are compared with equals,
     * not numerically. A new instance starts with null, which matches neither code.
     */
    private String dbState;//1正常, 2连接失败

    private Integer resTimes;//响应时间ms

    private String active;//1启用, 2停用

    private String account;//所属账号

    private String remark;//备注

    /**
     * Kept apart from lastTime: createTime records when the source was last checked, while
     * lastTime is the collection time that feeds the query.
     */
    private java.util.Date createTime;//最后检测时间

    private String errorMsg;//错误信息, 不入库

    public String getAliasName() {
        return aliasName;
    }

    public void setAliasName(String aliasName) {
        this.aliasName = aliasName;
    }

    public String getDbType() {
        return dbType;
    }

    public void setDbType(String dbType) {
        this.dbType = dbType;
    }

    public String getDbUrl() {
        return dbUrl;
    }

    public void setDbUrl(String dbUrl) {
        this.dbUrl = dbUrl;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPasswd() {
        return passwd;
    }

    public void setPasswd(String passwd) {
        this.passwd = passwd;
    }

    public String getLogQuerySql() {
        return logQuerySql;
    }

    public void setLogQuerySql(String logQuerySql) {
        this.logQuerySql = logQuerySql;
    }

    public String getWarnChars() {
        return warnChars;
    }

    public void setWarnChars(String warnChars) {
        this.warnChars = warnChars;
    }

    public String getLastTime() {
        return lastTime;
    }

    public void setLastTime(String lastTime) {
        this.lastTime = lastTime;
    }

    public String getDbState() {
        return dbState;
    }

    public void setDbState(String dbState) {
        this.dbState = dbState;
    }

    public Integer getResTimes() {
        return resTimes;
    }

    public void setResTimes(Integer resTimes) {
        this.resTimes = resTimes;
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

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }
}
