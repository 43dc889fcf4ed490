/*
 * Holds the server's "base" settings. Spring binds each base.* property through the matching
 * setter, and a field keeps its initializer value when its property is absent. On/off settings are
 * kept as the strings "true"/"false" rather than booleans, and list settings as one
 * comma-separated string, so readers must compare or split the text themselves. Two setters also
 * copy values into static fields of StaticKeys, so the context path and page size can be read by
 * code that cannot reach this bean; those statics change only when Spring binds.
 */
package com.melrorel.config;

import com.melrorel.util.staticvar.StaticKeys;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Configuration;

/**
 * Server settings, bound from the "base" prefix. (The syslog agent has its own
 * com.melrorel.CommonConfig.)
 */
@Configuration
@ConfigurationProperties(prefix = "base")
public class CommonConfig {

    // 数据开放接口和agent上报使用的token
    private String wgToken = "";
    // 节点类型 master/slave, 只有master执行采集检查任务
    private String nodeType = "master";
    // 未登录时使用的账号(account_info表)
    private String account = "admin";
    /**
     * The password that goes with account above; it is held exactly as configured, and this class
     * does no hashing.
     */
    private String accountPwd = "111111";
    // 列表默认每页条数
    private Integer pageSize = 20;
    // 历史采集数据保留天数
    private Integer historyDataOut = 30;
    // 管理员密码到期日期 yyyy-MM-dd, 为空则不检查
    private String pwdExpDate = "";
    // 数据开放接口是否开启 true/false
    private String openDataAPI = "false";
    // 告警脚本
    private String warnScript = "";
    // 日志处理指令中禁止下发的关键字, 逗号分隔
    private String shellToRunBlock = "";
    // 数据库操作日志检查的sql关键字
    private String sqlInKeys = "";
    // 工单类型, 逗号分隔
    private String workType = "";
    // 允许上传的附件类型, 逗号分隔
    private String workAttachType = "";
    // 页面是否显示版本
    private String showVersion = "true";
    // 自定义名称/图标(授权版使用)
    private String icoName = "";
    /**
     * logoName, wgName and wgShortName join icoName in the 自定义名称/图标 group, and all default to
     * empty strings rather than null, so callers can use string methods on them when they are
     * unset.
     */
    private String logoName = "";
    private String wgName = "";
    private String wgShortName = "";
    /**
     * Kept as a string that defaults to "true", so any check on it is a string comparison, not a
     * boolean test.
     */
    private String copyRight = "true";
    // 资产是否显示标签(分组) true/false
    private String hostGroup = "false";
    /**
     * These default to empty strings, and nothing in this class trims or checks them.
     */
    private String copyRightLoginContent = "";
    private String copyRightMainContent = "";

    /**
     * Keeps StaticKeys.SERVER_SERVLET_CONTEXT_PATH in line with server.servlet.context-path.
     */
    @Value("${server.servlet.context-path:}")
    public void setServerServletContextPath(String contextPath) {
        // The default after the colon gives an empty string when server.servlet.context-path is
        // unset, and the null check also keeps null out of the static, so readers can concatenate
        // it without checking. For example, "/wg" stays "/wg", and an absent setting becomes "".
        StaticKeys.SERVER_SERVLET_CONTEXT_PATH = contextPath == null ? "" : contextPath;
    }

    public String getWgToken() {
        return wgToken;
    }

    public void setWgToken(String wgToken) {
        this.wgToken = wgToken;
    }

    public String getNodeType() {
        return nodeType;
    }

    public void setNodeType(String nodeType) {
        this.nodeType = nodeType;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getAccountPwd() {
        return accountPwd;
    }

    public void setAccountPwd(String accountPwd) {
        this.accountPwd = accountPwd;
    }

    /**
     * Returns the raw bound value, which may be 0 or negative even when StaticKeys.PAGE_SIZE holds
     * something else.
     */
    public Integer getPageSize() {
        return pageSize;
    }

    /**
     * The configured size is also the default page size of every entity (StaticKeys.PAGE_SIZE).
     */
    public void setPageSize(Integer pageSize) {
        this.pageSize = pageSize;
        // The field always takes the bound value, but the shared static takes only positive sizes.
        // A setting of 50 makes PAGE_SIZE 50, while 0, a negative number or null leave it as it
        // was, so paging never gets a size below one from here. The binder calls this setter only
        // when base.page-size is present, so this code never copies the field default of 20 into
        // the static.
        if (pageSize != null && pageSize > 0) {
            StaticKeys.PAGE_SIZE = pageSize;
        }
    }

    public Integer getHistoryDataOut() {
        return historyDataOut;
    }

    public void setHistoryDataOut(Integer historyDataOut) {
        this.historyDataOut = historyDataOut;
    }

    public String getPwdExpDate() {
        return pwdExpDate;
    }

    public void setPwdExpDate(String pwdExpDate) {
        this.pwdExpDate = pwdExpDate;
    }

    public String getOpenDataAPI() {
        return openDataAPI;
    }

    public void setOpenDataAPI(String openDataAPI) {
        this.openDataAPI = openDataAPI;
    }

    public String getWarnScript() {
        return warnScript;
    }

    public void setWarnScript(String warnScript) {
        this.warnScript = warnScript;
    }

    public String getShellToRunBlock() {
        return shellToRunBlock;
    }

    public void setShellToRunBlock(String shellToRunBlock) {
        this.shellToRunBlock = shellToRunBlock;
    }

    public String getSqlInKeys() {
        return sqlInKeys;
    }

    public void setSqlInKeys(String sqlInKeys) {
        this.sqlInKeys = sqlInKeys;
    }

    public String getWorkType() {
        return workType;
    }

    public void setWorkType(String workType) {
        this.workType = workType;
    }

    public String getWorkAttachType() {
        return workAttachType;
    }

    public void setWorkAttachType(String workAttachType) {
        this.workAttachType = workAttachType;
    }

    public String getShowVersion() {
        return showVersion;
    }

    public void setShowVersion(String showVersion) {
        this.showVersion = showVersion;
    }

    public String getIcoName() {
        return icoName;
    }

    public void setIcoName(String icoName) {
        this.icoName = icoName;
    }

    public String getLogoName() {
        return logoName;
    }

    public void setLogoName(String logoName) {
        this.logoName = logoName;
    }

    public String getWgName() {
        return wgName;
    }

    public void setWgName(String wgName) {
        this.wgName = wgName;
    }

    public String getWgShortName() {
        return wgShortName;
    }

    public void setWgShortName(String wgShortName) {
        this.wgShortName = wgShortName;
    }

    public String getHostGroup() {
        return hostGroup;
    }

    public void setHostGroup(String hostGroup) {
        this.hostGroup = hostGroup;
    }

    public String getCopyRight() {
        return copyRight;
    }

    public void setCopyRight(String copyRight) {
        this.copyRight = copyRight;
    }

    public String getCopyRightLoginContent() {
        return copyRightLoginContent;
    }

    public void setCopyRightLoginContent(String copyRightLoginContent) {
        this.copyRightLoginContent = copyRightLoginContent;
    }

    public String getCopyRightMainContent() {
        return copyRightMainContent;
    }

    public void setCopyRightMainContent(String copyRightMainContent) {
        this.copyRightMainContent = copyRightMainContent;
    }
}
