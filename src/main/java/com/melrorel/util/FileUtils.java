/*
 * Creates a directory and any missing parents when the path doesn't exist; when the path exists,
 * it returns false if the path is a regular file.
 */
package com.melrorel.util;

import java.io.File;

/**
 * 文件工具类
 */
public class FileUtils {

    /** 目录不存在时创建(含上级目录), 返回目录是否存在 */
    public static boolean existsFolder(String folderPath) {
        File folder = new File(folderPath);
        if (!folder.exists()) {
            return folder.mkdirs();
        }
        return folder.isDirectory();
    }
}
