/*
 * Finds the client address of a request, preferring proxy headers over the socket address, and
 * classifies an address as local, internal or external.
 */
package com.melrorel.util;

import cn.hutool.core.net.NetUtil;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;

/**
 * 请求IP
 */
public class IpUtil {

    private static final String UNKNOWN = "unknown";

    /**
     * Client address: the first address of X-Forwarded-For, else X-Real-IP, else the remote
     * address.
     */
    public static String getIpAddr(HttpServletRequest request) {
        String ip = request.getHeader("X-Forwarded-For");
        if (StringUtils.isNotBlank(ip) && !UNKNOWN.equalsIgnoreCase(ip)) {
            return ip.split(",")[0].trim();
        }
        ip = request.getHeader("X-Real-IP");
        if (StringUtils.isNotBlank(ip) && !UNKNOWN.equalsIgnoreCase(ip)) {
            return ip.trim();
        }
        ip = request.getRemoteAddr();
        // IPv6 loopback is rewritten so that callers, including getIpLocation, see a single form
        // for the local machine.
        if ("0:0:0:0:0:0:0:1".equals(ip)) {
            ip = "127.0.0.1";
        }
        return ip;
    }

    /** IP归属: 本机、内网或外网 */
    public static String getIpLocation(String ip) {
        if (StringUtils.isBlank(ip)) {
            return "";
        }
        if ("127.0.0.1".equals(ip) || "localhost".equalsIgnoreCase(ip) || "0:0:0:0:0:0:0:1".equals(ip)) {
            return "本机";
        }
        try {
            // Any exception thrown by the check gives "" instead of a location.
            if (NetUtil.isInnerIP(ip)) {
                return "内网";
            }
        } catch (Exception e) {
            return "";
        }
        return "外网";
    }
}
