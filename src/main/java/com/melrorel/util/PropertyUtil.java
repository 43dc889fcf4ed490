/*
 * Reads a properties file as UTF-8 text into a plain string map; failures are logged and yield an
 * empty map rather than an exception.
 */
package com.melrorel.util;

import java.io.File;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 读取 properties 文件
 */
public class PropertyUtil {

    private static final Logger logger = LoggerFactory.getLogger(PropertyUtil.class);

    /**
     * All keys and values of a UTF-8 properties file. A missing or unreadable file gives an
     * empty map.
     */
    public static Map<String, String> getKeys(String filePath) {
        Map<String, String> result = new LinkedHashMap<>();
        File file = new File(filePath);
        // A missing path or a directory returns the empty map without logging.
        if (!file.isFile()) {
            return result;
        }
        Properties properties = new Properties();
        // The reader is UTF-8, so non-ASCII values in the file are read as written, without
        // escapes.
        try (Reader reader = new InputStreamReader(Files.newInputStream(file.toPath()), StandardCharsets.UTF_8)) {
            properties.load(reader);
        } catch (Exception e) {
            logger.error("读取配置文件错误: {}", filePath, e);
            // A load failure returns an empty map even if part of the file was read.
            return result;
        }
        // Key order follows stringPropertyNames, not the order in the file.
        for (String key : properties.stringPropertyNames()) {
            result.put(key, properties.getProperty(key));
        }
        return result;
    }
}
