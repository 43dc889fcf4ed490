/*
 * Builds the JSON reply bodies of the data interfaces with one shared setting for dates and nulls.
 */
package com.melrorel.util;

import cn.hutool.json.JSONConfig;
import cn.hutool.json.JSONObject;

/**
 * 数据接口的返回内容: {"result":"success","msg":"","data":...} 或 {"result":"error","msg":"..."}
 */
public class ResDataUtils {

    private static JSONConfig jsonConfig() {
        // Dates are written as text in this pattern, and null values are kept, so a null data
        // still appears as "data":null.
        return JSONConfig.create().setDateFormat("yyyy-MM-dd HH:mm:ss").setIgnoreNullValue(false);
    }

    public static String resetSuccessJson(Object data) {
        JSONObject json = new JSONObject(jsonConfig());
        json.set("result", "success");
        json.set("msg", "");
        json.set("data", data);
        return json.toString();
    }

    public static String resetErrorJson(String msg) {
        JSONObject json = new JSONObject(jsonConfig());
        json.set("result", "error");
        json.set("msg", msg);
        return json.toString();
    }
}
