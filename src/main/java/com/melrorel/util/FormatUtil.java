/*
 * Static helpers that turn numbers and strings into display text: byte sizes with units, rounded
 * doubles, milliseconds as seconds, seconds as days, hours and minutes, and counts in units of 万,
 * plus checks for numeric strings and blocked keys in shell commands. bytesFormatUnit is shared by
 * getStrSize, and formatDouble does the rounding for sizes and counts.
 */
package com.melrorel.util;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

/**
 * 格式化工具类
 */
public class FormatUtil {

    /**
     * Optional minus, digits, and an optional fraction with at least one digit; "1.", ".5" and
     * "+1" do not match.
     */
    private static final Pattern NUMBER_PATTERN = Pattern.compile("^-?\\d+(\\.\\d+)?$");
    /**
     * Each step up the array is a factor of 1024, so the order matters.
     */
    private static final String[] UNITS = { "B", "KB", "MB", "GB", "TB", "PB" };

    /** 字节数转为带单位的大小, 如 1536 -> 1.5KB */
    public static String bytesFormatUnit(String size) {
        return bytesFormatUnit(size, "byte");
    }

    /**
     * Size with unit. sizeUnit is the unit of the given value: "byte"/"B", "KB", "MB" or "GB".
     * An empty value gives "0B".
     */
    public static String bytesFormatUnit(String size, String sizeUnit) {
        if (StringUtils.isBlank(size)) {
            return "0B";
        }
        // A value that isn't a number throws NumberFormatException to the caller.
        double value = Double.parseDouble(size.trim());
        int unitIndex = 0;
        // The search starts at index 1, so "byte", "B" and any unknown unit all leave the value in
        // bytes.
        if (sizeUnit != null) {
            String unit = sizeUnit.trim().toUpperCase();
            for (int i = 1; i < UNITS.length; i++) {
                if (UNITS[i].equals(unit)) {
                    unitIndex = i;
                    break;
                }
            }
        }
        // Divides by 1024 until below 1024 or at PB, e.g. "1536" bytes gives 1.5 and "1.5KB",
        // "1024" gives "1.0KB", and "2048" MB gives "2.0GB".
        while (Math.abs(value) >= 1024 && unitIndex < UNITS.length - 1) {
            value = value / 1024;
            unitIndex++;
        }
        return formatDouble(value, 2) + UNITS[unitIndex];
    }

    /** 按 scale 位小数四舍五入 */
    public static Double formatDouble(Double value, int scale) {
        // NaN and infinite values give 0.0, since BigDecimal.valueOf would throw on them.
        if (value == null || value.isNaN() || value.isInfinite()) {
            return 0D;
        }
        // BigDecimal.valueOf uses the double's shortest decimal form, so 2.345 rounds half-up to
        // 2.35 instead of being thrown off by binary error.
        return BigDecimal.valueOf(value).setScale(scale, RoundingMode.HALF_UP).doubleValue();
    }

    /** 字符串的UTF-8字节大小, 带单位 */
    public static String getStrSize(String content) {
        if (StringUtils.isEmpty(content)) {
            return "0B";
        }
        // Counts UTF-8 bytes, so a Chinese character counts 3, e.g. "ab中" is 5 bytes and gives
        // "5.0B".
        return bytesFormatUnit(String.valueOf(content.getBytes(StandardCharsets.UTF_8).length), "byte");
    }

    /**
     * Returns the first key of blockKeys (comma separated) that the shell command contains, or ""
     * when none.
     */
    public static String haveBlockDanger(String shell, String blockKeys) {
        if (StringUtils.isEmpty(shell) || StringUtils.isBlank(blockKeys)) {
            return "";
        }
        // Keys are tried in the given order and matched as substrings; empty pieces are skipped,
        // e.g. "rm -rf /" with keys "shutdown, rm" returns "rm".
        for (String key : blockKeys.split(",")) {
            String blockKey = key.trim();
            if (!blockKey.isEmpty() && shell.contains(blockKey)) {
                return blockKey;
            }
        }
        return "";
    }

    /** 是否为数字(整数或小数) */
    public static boolean isNumber(String value) {
        if (StringUtils.isBlank(value)) {
            return false;
        }
        return NUMBER_PATTERN.matcher(value.trim()).matches();
    }

    /** 毫秒转为秒, 保留3位小数; null 返回 "" */
    public static String msToSecond(Integer ms) {
        if (ms == null) {
            return "";
        }
        // Divides to 3 decimals and drops trailing zeros, e.g. 1500 gives "1.5" and 1000 gives
        // "1".
        return BigDecimal.valueOf(ms).divide(BigDecimal.valueOf(1000), 3, RoundingMode.HALF_UP)
                .stripTrailingZeros().toPlainString();
    }

    /** 数量转为以万为单位的文字, 如 123456 -> 12.35万 */
    public static String numToWStr(Long num) {
        if (num == null) {
            return "0";
        }
        // Below 10000 the plain number is returned; 123456 / 10000 = 12.3456 rounds to "12.35万".
        if (Math.abs(num) < 10000) {
            return String.valueOf(num);
        }
        return formatDouble(num / 10000D, 2) + "万";
    }

    public static String numToWStr(String num) {
        if (StringUtils.isBlank(num)) {
            return "0";
        }
        // A non-integer string such as "1.5" throws NumberFormatException.
        return numToWStr(Long.valueOf(num.trim()));
    }

    /** 秒数转为 x天x小时x分钟, 不足一分钟为 x秒 */
    public static String timesToDay(long seconds) {
        // Negative input is treated as 0 and gives "0秒".
        if (seconds < 0) {
            seconds = 0;
        }
        // 90061 gives 1 day, 1 hour, 1 minute, so "1天1小时1分钟"; leftover seconds are dropped once
        // any larger unit shows, e.g. 3601 gives "1小时".
        long days = seconds / 86400;
        long hours = seconds % 86400 / 3600;
        long minutes = seconds % 3600 / 60;
        StringBuilder sb = new StringBuilder();
        if (days > 0) {
            sb.append(days).append("天");
        }
        if (hours > 0) {
            sb.append(hours).append("小时");
        }
        if (minutes > 0) {
            sb.append(minutes).append("分钟");
        }
        // Only reached when the total is under a minute, e.g. 45 gives "45秒".
        if (sb.length() == 0) {
            sb.append(seconds).append("秒");
        }
        return sb.toString();
    }
}
