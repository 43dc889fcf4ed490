package com.melrorel.util;

import java.util.UUID;

/**
 * 生成主键
 */
public class UUIDUtil {

    /** 32位无横线的UUID */
    public static String getUUID() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
