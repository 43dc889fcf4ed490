package com.melrorel.util;

import cn.hutool.json.JSONObject;

import com.melrorel.config.CommonConfig;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Token checks of the agent and open data interfaces. The request body carries the token as
 * "wgToken"; it must equal the setting base.wgToken (an empty setting accepts no request).
 */
@Component
public class TokenUtils {

    @Autowired
    private CommonConfig commonConfig;

    /** agent上报时校验token */
    public boolean checkAgentToken(JSONObject agentJsonObject) {
        if (agentJsonObject == null) {
            return false;
        }
        String token = agentJsonObject.getStr("wgToken");
        return StringUtils.isNotEmpty(token) && token.equals(commonConfig.getWgToken());
    }

    /** agent拉取配置时必须带上 hostname */
    public boolean checkAllowOpenData(JSONObject agentJsonObject) {
        return agentJsonObject != null && agentJsonObject.containsKey("hostname");
    }

    /**
     * Check before an open data request: returns "" when allowed, otherwise the error reply.
     */
    public String preOpenDataAPICheck(JSONObject agentJsonObject) {
        if (!"true".equals(commonConfig.getOpenDataAPI())) {
            return ResDataUtils.resetErrorJson("数据开放接口未开启");
        }
        if (!checkAgentToken(agentJsonObject)) {
            return ResDataUtils.resetErrorJson("Token is error");
        }
        return "";
    }
}
