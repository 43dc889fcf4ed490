package com.melrorel.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 日期工具类
 */
public class DateUtil {

    private static final Logger logger = LoggerFactory.getLogger(DateUtil.class);

    private static final String DATE_PATTERN = "yyyy-MM-dd";
    private static final String DATETIME_PATTERN = "yyyy-MM-dd HH:mm:ss";
    private static final String DATETIME_NOCHAR_PATTERN = "yyyyMMddHHmmss";

    /** 当前日期 yyyy-MM-dd */
    public static String getCurrentDate() {
        return new SimpleDateFormat(DATE_PATTERN).format(new Date());
    }

    /** 当前时间 yyyy-MM-dd HH:mm:ss */
    public static String getCurrentDateTime() {
        return getDateTimeString(new Date());
    }

    /** 当前时间 yyyyMMddHHmmss, 用作文件名 */
    public static String getCurrentDateTimeNoChar() {
        return new SimpleDateFormat(DATETIME_NOCHAR_PATTERN).format(new Date());
    }

    /** 日期转为 yyyy-MM-dd HH:mm:ss, null 返回 "" */
    public static String getDateTimeString(Date date) {
        if (date == null) {
            return "";
        }
        return new SimpleDateFormat(DATETIME_PATTERN).format(date);
    }

    /**
     * Parses "yyyy-MM-dd HH:mm:ss", or "yyyy-MM-dd" (start of that day). A value in another
     * format throws IllegalArgumentException.
     */
    public static Date getDate(String dateStr) {
        if (StringUtils.isBlank(dateStr)) {
            throw new IllegalArgumentException("日期为空");
        }
        String value = dateStr.trim();
        String pattern = value.length() > DATE_PATTERN.length() ? DATETIME_PATTERN : DATE_PATTERN;
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        format.setLenient(false);
        try {
            return format.parse(value);
        } catch (ParseException e) {
            throw new IllegalArgumentException("日期格式错误: " + dateStr, e);
        }
    }

    /** 当前时间往前 days 天, yyyy-MM-dd HH:mm:ss */
    public static String getDateBefore(int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, -days);
        return getDateTimeString(calendar.getTime());
    }

    /**
     * True from 06:00 to 06:29, the window in which the daily clear task (06:05) deletes history
     * data.
     */
    public static boolean isClearTime() {
        Calendar calendar = Calendar.getInstance();
        return calendar.get(Calendar.HOUR_OF_DAY) == 6 && calendar.get(Calendar.MINUTE) < 30;
    }

    /**
     * Logs a warning when the admin password expiry date (yyyy-MM-dd) has passed or is at most 7
     * days away. An empty date means no expiry.
     */
    public static void checkPwdExp(String pwdExpDate) {
        if (StringUtils.isBlank(pwdExpDate)) {
            return;
        }
        try {
            Date expDate = getDate(pwdExpDate);
            long leftDays = (expDate.getTime() - System.currentTimeMillis()) / (24L * 3600 * 1000);
            if (expDate.getTime() < System.currentTimeMillis()) {
                logger.warn("管理员密码已于{}到期，请尽快修改", pwdExpDate);
            } else if (leftDays <= 7) {
                logger.warn("管理员密码将于{}到期，请尽快修改", pwdExpDate);
            }
        } catch (Exception e) {
            logger.error("密码到期日期设置错误: {}", pwdExpDate, e);
        }
    }
}
