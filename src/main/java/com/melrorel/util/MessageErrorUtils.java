package com.melrorel.util;

import com.melrorel.util.staticvar.StaticKeys;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Component;

/**
 * Latest error message per monitored item (id), kept in StaticKeys.MESSAGE_ERROR_MAP, which is
 * cleared daily.
 */
@Component
public class MessageErrorUtils {

    /** 记录错误信息, 信息为空时清除该id的记录 */
    public void setErrorMsgHandler(String id, String errorMsg) {
        if (StringUtils.isEmpty(id)) {
            return;
        }
        if (StringUtils.isEmpty(errorMsg)) {
            StaticKeys.MESSAGE_ERROR_MAP.remove(id);
        } else {
            StaticKeys.MESSAGE_ERROR_MAP.put(id, errorMsg);
        }
    }

    /** 查看错误信息, 没有时返回 "" */
    public String viewErrorMsgHandler(String id) {
        if (StringUtils.isEmpty(id)) {
            return "";
        }
        return StaticKeys.MESSAGE_ERROR_MAP.getOrDefault(id, "");
    }
}
