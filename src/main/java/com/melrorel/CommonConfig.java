/*
 * Binds the properties under the "base" prefix into one Spring bean that the scheduled reporter
 * reads on each run and the syslog listener reads at startup. Every field starts as an empty
 * string rather than null, so a missing key reads back as "". The syslog ports stay strings here;
 * the listener parses them itself and treats an empty or non-numeric value as "do not start".
 * getServerPostUrl is the only getter with logic, and equals, hashCode and toString all go through
 * the getters, so they see its fallback value too.
 */
package com.melrorel;

import org.apache.commons.lang3.StringUtils;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Configuration;

/**
 * Binding fills the fields through the public setters below, so a property whose setter is removed
 * stays at its empty default.
 */
@Configuration
@ConfigurationProperties(prefix = "base")
public class CommonConfig {

    /**
     * Base REST address; ScheduledTask appends a path beginning with "/" to it directly, so a
     * trailing slash here gives "//" in the request URL.
     */
    private String serverUrl = "";
    // 上报地址,上报分离时使用,若为空则使用 serverUrl
    private String serverPostUrl = "";
    /**
     * Spring Boot relaxed binding fills this from base.wgToken or base.wg-token alike, as with the
     * other camel-case fields.
     */
    private String wgToken = "";
    /**
     * Independent of sysLogBindIp: the syslog listeners and the agentList report both read
     * sysLogBindIp, not this value.
     */
    private String bindIp = "";
    // syslog监听绑定的IP地址（与bindIp分离，互不影响）
    private String sysLogBindIp = "";
    // syslog监听UDP端口（不设默认值，需显式配置）
    private String sysLogUdpPort = "";
    // syslog监听TCP端口（不设默认值，需显式配置；未配置则不启动TCP监听）
    private String sysLogTcpPort = "";
    private String hostRemark = "";
    // 需强制按GB18030(GBK超集)解码的设备源IP列表(逗号分隔,精确匹配);
    // 其余IP先按UTF-8严格解码,失败再回退GB18030
    private String gbkIps = "";

    public String getSysLogBindIp() {
        return sysLogBindIp;
    }

    public void setSysLogBindIp(String sysLogBindIp) {
        this.sysLogBindIp = sysLogBindIp;
    }

    public String getSysLogUdpPort() {
        return sysLogUdpPort;
    }

    public void setSysLogUdpPort(String sysLogUdpPort) {
        this.sysLogUdpPort = sysLogUdpPort;
    }
    
    public String getWgToken() {
        return wgToken;
    }

    public void setWgToken(String wgToken) {
        this.wgToken = wgToken;
    }

    public String getBindIp() {
        return bindIp;
    }

    public void setBindIp(String bindIp) {
        this.bindIp = bindIp;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    /**
     * The fallback fires only for null or "" (StringUtils.isEmpty); a value of just spaces counts
     * as set and is returned unchanged.
     */
    public String getServerPostUrl() {
        if(StringUtils.isEmpty(serverPostUrl)) {
            return serverUrl;
        }
        return serverPostUrl;
    }

    public void setServerPostUrl(String serverPostUrl) {
        this.serverPostUrl = serverPostUrl;
    }

    public String getHostRemark() {
        return hostRemark;
    }

    public void setHostRemark(String hostRemark) {
        this.hostRemark = hostRemark;
    }

    public String getSysLogTcpPort() {
        return sysLogTcpPort;
    }

    public void setSysLogTcpPort(String sysLogTcpPort) {
        this.sysLogTcpPort = sysLogTcpPort;
    }

    public String getGbkIps() {
        return gbkIps;
    }

    public void setGbkIps(String gbkIps) {
        this.gbkIps = gbkIps;
    }

    /**
     * Fields are compared through the getters, so serverPostUrl is compared after its fallback: a
     * config with serverPostUrl "" and serverUrl "A" equals one whose serverPostUrl is explicitly
     * "A".
     */
    @Override
    public boolean equals(final Object o) {
        if (o == this)
            return true;
        if (!(o instanceof CommonConfig))
            return false;
        CommonConfig other = (CommonConfig) o;
        // Asking the other object as well lets a subclass that overrides canEqual refuse equality
        // with a plain CommonConfig, which keeps equals symmetric.
        if (!other.canEqual(this))
            return false;
        Object this$serverUrl = this.getServerUrl();
        Object other$serverUrl = other.getServerUrl();
        if (this$serverUrl == null ? other$serverUrl != null : !this$serverUrl.equals(other$serverUrl))
            return false;
        Object this$serverPostUrl = this.getServerPostUrl();
        Object other$serverPostUrl = other.getServerPostUrl();
        if (this$serverPostUrl == null ? other$serverPostUrl != null : !this$serverPostUrl.equals(other$serverPostUrl))
            return false;
        Object this$wgToken = this.getWgToken();
        Object other$wgToken = other.getWgToken();
        if (this$wgToken == null ? other$wgToken != null : !this$wgToken.equals(other$wgToken))
            return false;
        Object this$bindIp = this.getBindIp();
        Object other$bindIp = other.getBindIp();
        if (this$bindIp == null ? other$bindIp != null : !this$bindIp.equals(other$bindIp))
            return false;
        Object this$sysLogBindIp = this.getSysLogBindIp();
        Object other$sysLogBindIp = other.getSysLogBindIp();
        if (this$sysLogBindIp == null ? other$sysLogBindIp != null : !this$sysLogBindIp.equals(other$sysLogBindIp))
            return false;
        Object this$sysLogUdpPort = this.getSysLogUdpPort();
        Object other$sysLogUdpPort = other.getSysLogUdpPort();
        if (this$sysLogUdpPort == null ? other$sysLogUdpPort != null : !this$sysLogUdpPort.equals(other$sysLogUdpPort))
            return false;
        Object this$sysLogTcpPort = this.getSysLogTcpPort();
        Object other$sysLogTcpPort = other.getSysLogTcpPort();
        if (this$sysLogTcpPort == null ? other$sysLogTcpPort != null : !this$sysLogTcpPort.equals(other$sysLogTcpPort))
            return false;
        Object this$hostRemark = this.getHostRemark();
        Object other$hostRemark = other.getHostRemark();
        if (this$hostRemark == null ? other$hostRemark != null : !this$hostRemark.equals(other$hostRemark))
            return false;
        Object this$gbkIps = this.getGbkIps();
        Object other$gbkIps = other.getGbkIps();
        if (this$gbkIps == null ? other$gbkIps != null : !this$gbkIps.equals(other$gbkIps))
            return false;
        return true;
    }

    protected boolean canEqual(final Object other) {
        return other instanceof CommonConfig;
    }

    @Override
    public int hashCode() {
        // Each getter's hash is folded in as result * 59 + hash, with 43 standing in for null; int
        // overflow simply wraps. Example with serverUrl "" and no serverPostUrl: 1 * 59 + 0 = 59,
        // then the fallback "" gives 59 * 59 + 0 = 3481. Because the same getters as equals are
        // used, equal objects get equal hashes.
        final int PRIME = 59;
        int result = 1;
        Object $serverUrl = this.getServerUrl();
        result = result * PRIME + ($serverUrl == null ? 43 : $serverUrl.hashCode());
        Object $serverPostUrl = this.getServerPostUrl();
        result = result * PRIME + ($serverPostUrl == null ? 43 : $serverPostUrl.hashCode());
        Object $wgToken = this.getWgToken();
        result = result * PRIME + ($wgToken == null ? 43 : $wgToken.hashCode());
        Object $bindIp = this.getBindIp();
        result = result * PRIME + ($bindIp == null ? 43 : $bindIp.hashCode());
        Object $sysLogBindIp = this.getSysLogBindIp();
        result = result * PRIME + ($sysLogBindIp == null ? 43 : $sysLogBindIp.hashCode());
        Object $sysLogUdpPort = this.getSysLogUdpPort();
        result = result * PRIME + ($sysLogUdpPort == null ? 43 : $sysLogUdpPort.hashCode());
        Object $sysLogTcpPort = this.getSysLogTcpPort();
        result = result * PRIME + ($sysLogTcpPort == null ? 43 : $sysLogTcpPort.hashCode());
        Object $hostRemark = this.getHostRemark();
        result = result * PRIME + ($hostRemark == null ? 43 : $hostRemark.hashCode());
        Object $gbkIps = this.getGbkIps();
        result = result * PRIME + ($gbkIps == null ? 43 : $gbkIps.hashCode());
        return result;
    }

    @Override
    public String toString() {
        // serverPostUrl is printed after its fallback, so an unset value shows the serverUrl text.
        return "CommonConfig(serverUrl=" + this.getServerUrl() + ", serverPostUrl=" + this.getServerPostUrl()
                + ", wgToken=" + this.getWgToken() + ", bindIp=" + this.getBindIp()
                + ", sysLogBindIp=" + this.getSysLogBindIp() + ", sysLogUdpPort=" + this.getSysLogUdpPort()
                + ", sysLogTcpPort=" + this.getSysLogTcpPort() + ", hostRemark=" + this.getHostRemark()
                + ", gbkIps=" + this.getGbkIps() + ")";
    }



}
