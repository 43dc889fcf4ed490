/*
 * Turns a raw syslog line into a DeviceSyslogInfo. `parse` strips the `<PRI>` prefix and splits it
 * into facility (pri / 8) and severity (pri % 8). It then sends the body to the RFC5424 path when
 * a version digit "1" and a space follow, and to the RFC3164 path otherwise. Each path fills
 * hostname, message and a log time written as "yyyy-MM-dd HH:mm:ss.SSS" in the system default
 * zone. A missing header, an unparsable timestamp or a thrown exception falls back to the receive
 * time, and the static patterns and formatters are the only state.
 */
package com.melrorel.service;

import com.melrorel.entity.DeviceSyslogInfo;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.MonthDay;
import java.time.OffsetDateTime;
import java.time.Year;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * syslog 报文解析工具。
 *
 * <p>按 RFC5424 / RFC3164 两种格式解析时间戳与主机名，并把 syslog 的 Facility / Severity
 * 解析为 {@link DeviceSyslogInfo} 的 facility / level 字段。</p>
 */
public class SyslogMessageParser {

    private static final Logger logger = LoggerFactory.getLogger(SyslogMessageParser.class);

    /** syslog PRI 前缀，例如 {@code <34>} */
    private static final Pattern PRI_PATTERN = Pattern.compile("^<(\\d{1,3})>(.*)$", Pattern.DOTALL);
    /** RFC5424 版本号后紧跟一个空格，例如 {@code 1 2023-... }，RFC3164 无此前缀 */
    private static final Pattern RFC5424_VERSION_PATTERN = Pattern.compile("^(\\d)\\s(.*)$", Pattern.DOTALL);
    /** RFC3164 格式，例如 {@code Feb  5 12:34:56 host foo activity: msg} */
    private static final Pattern RFC3164_HEADER_PATTERN = Pattern
            .compile("^([A-Za-z]{3}\\s+\\d{1,2}\\s\\d{2}:\\d{2}:\\d{2})\\s(\\S+)\\s(.*)$", Pattern.DOTALL);

    /**
     * Case-insensitive with an English locale, so "Feb", "feb" and "FEB" all parse whatever the
     * JVM default locale is.
     */
    private static final DateTimeFormatter RFC3164_MONTH_DAY_FORMATTER = new DateTimeFormatterBuilder()
            .parseCaseInsensitive().appendPattern("MMM d").toFormatter(Locale.ENGLISH);
    private static final DateTimeFormatter OUTPUT_TIME_FORMATTER = DateTimeFormatter
            .ofPattern("yyyy-MM-dd HH:mm:ss.SSS");

    /**
     * 解析一条 syslog 报文，以接收时刻为当前时间。
     *
     * @param rawMessage syslog 报文原文（可带 {@code <PRI>} 前缀）
     * @param sourceIp   报文来源设备 IP
     * @return 解析结果
     */
    public static DeviceSyslogInfo parse(String rawMessage, String sourceIp) {
        // Uses the wall clock at the moment of the call as the receive time, which is the fallback
        // for every missing or bad timestamp.
        return parse(rawMessage, sourceIp, System.currentTimeMillis());
    }

    public static DeviceSyslogInfo parse(String rawMessage, String sourceIp, long receiveTimeMillis) {
        DeviceSyslogInfo info = new DeviceSyslogInfo();
        info.setRawMessage(rawMessage);
        info.setIp(sourceIp);
        // Null or empty input gets an empty message and the receive time, and facility and level
        // stay unset.
        if (rawMessage == null || rawMessage.isEmpty()) {
            info.setMessage("");
            info.setLogTime(formatMillis(receiveTimeMillis));
            return info;
        }

        try {
            String remaining = rawMessage;
            Matcher priMatcher = PRI_PATTERN.matcher(remaining);
            // Without a PRI prefix, the whole raw text becomes the message and facility and level
            // stay unset.
            if (!priMatcher.matches()) {
                logger.warn("syslog报文缺少<PRI>前缀，按非标准格式处理，原文: {}", rawMessage);
                info.setMessage(rawMessage);
                info.setLogTime(formatMillis(receiveTimeMillis));
                return info;
            }
            // Example: "<34>..." gives pri 34, so facility 34 / 8 = 4 and severity 34 % 8 = 2.
            int pri = Integer.parseInt(priMatcher.group(1));
            int facility = pri / 8;
            int severity = pri % 8;
            info.setFacility(String.valueOf(facility));
            info.setLevel(String.valueOf(severity));
            remaining = priMatcher.group(2);

            Matcher versionMatcher = RFC5424_VERSION_PATTERN.matcher(remaining);
            // Only version "1" takes the RFC5424 path; a body such as "2 ..." goes to the RFC3164
            // path with the digit still in it.
            if (versionMatcher.matches() && "1".equals(versionMatcher.group(1))) {
                parseRfc5424Body(versionMatcher.group(2), info, receiveTimeMillis);
            } else {
                parseRfc3164Body(remaining, info, receiveTimeMillis);
            }
        } catch (Exception e) {
            logger.error("解析syslog报文异常，原文: {}", rawMessage, e);
            // Keeps a message that a parse step already set before the exception; otherwise the
            // raw text is used.
            if (info.getMessage() == null) {
                info.setMessage(rawMessage);
            }
        }
        // Guarantees a log time for every return path that reaches here, including nil RFC5424
        // timestamps and unmatched RFC3164 headers.
        if (info.getLogTime() == null) {
            info.setLogTime(formatMillis(receiveTimeMillis));
        }
        return info;
    }

    private static String formatMillis(long epochMillis) {
        LocalDateTime dateTime = LocalDateTime.ofInstant(Instant.ofEpochMilli(epochMillis), ZoneId.systemDefault());
        return OUTPUT_TIME_FORMATTER.format(dateTime);
    }

    private static void parseRfc3164Body(String body, DeviceSyslogInfo info, long receiveTimeMillis) {
        Matcher headerMatcher = RFC3164_HEADER_PATTERN.matcher(body);
        if (headerMatcher.matches()) {
            // Collapses the padded day in "Feb  5" to "Feb 5" so the fixed-length offsets in
            // parseRfc3164Time line up.
            String timePart = headerMatcher.group(1).replaceAll("\\s+", " ");
            String hostname = headerMatcher.group(2);
            String msg = headerMatcher.group(3);
            info.setHostname(hostname);
            info.setMessage(msg);
            info.setLogTime(parseRfc3164Time(timePart, receiveTimeMillis));
        } else {
            // Without a recognisable header, hostname and log time stay unset and parse fills the
            // time from the receive time.
            info.setMessage(body.trim());
        }
    }

    private static void parseRfc5424Body(String body, DeviceSyslogInfo info, long receiveTimeMillis) {
        // RFC5424: VERSION TIMESTAMP HOSTNAME APP-NAME PROCID MSGID STRUCTURED-DATA [MSG]
        String[] parts = body.trim().split("\\s+", 6);
        // "-" is the nil value; logTime stays null here and parse later substitutes the receive
        // time.
        if (parts.length >= 1 && !"-".equals(parts[0])) {
            info.setLogTime(parseRfc5424Time(parts[0], receiveTimeMillis));
        }
        if (parts.length >= 2 && !"-".equals(parts[1])) {
            info.setHostname(parts[1]);
        }
        // With fewer than six fields there is no structured data or message, so the message
        // becomes empty.
        String tail = parts.length >= 6 ? parts[5] : "";
        info.setMessage(stripStructuredData(tail).trim());
    }

    /** 跳过任意个连续 STRUCTURED-DATA 元素（若为 {@code -} 则仅跳过该 nil 值），返回剩余消息内容 */
    private static String stripStructuredData(String text) {
        if (text == null) {
            return "";
        }
        String s = text.trim();
        // Example: "- hello" returns "hello", and a lone "-" returns "".
        if (s.startsWith("-")) {
            return s.length() > 1 ? s.substring(1).trim() : "";
        }
        int idx = 0;
        // Each pass consumes one bracketed element, counting depth and toggling on quotes so a "]"
        // inside a quoted value does not end it. Example: `[a x="]"] msg` returns "msg".
        while (idx < s.length() && s.charAt(idx) == '[') {
            int depth = 0;
            int i = idx;
            boolean inQuotes = false;
            for (; i < s.length(); i++) {
                char c = s.charAt(i);
                if (c == '"') {
                    inQuotes = !inQuotes;
                } else if (!inQuotes && c == '[') {
                    depth++;
                } else if (!inQuotes && c == ']') {
                    depth--;
                    if (depth == 0) {
                        // Steps past the closing bracket; if brackets never balance, i reaches the
                        // end and the result is empty.
                        i++;
                        break;
                    }
                }
            }
            // 移动到下一个 element 起始处（跳过可能的空格）
            idx = i;
            while (idx < s.length() && s.charAt(idx) == ' ') {
                idx++;
            }
        }
        return s.substring(idx);
    }

    private static String parseRfc3164Time(String timePart, long receiveTimeMillis) {
        try {
            // timePart 形如 "Feb 5 12:34:56"（多个空格已压缩为一个），末尾 8 位为时分秒
            MonthDay monthDay = MonthDay.parse(timePart.substring(0, timePart.length() - 9).trim(),
                    RFC3164_MONTH_DAY_FORMATTER);
            // Example: "Feb 5 12:34:56" has length 14, so the month-day is "Feb 5" (drop the last
            // 9 chars) and the time is "12:34:56".
            String timeOnly = timePart.substring(timePart.length() - 8);
            String[] hms = timeOnly.split(":");
            // RFC3164 carries neither year nor sub-second part, so milliseconds come from the
            // receive time and the year from the current clock. A receive time ending in 123 gives
            // ".123".
            int millisOfSecond = (int) (receiveTimeMillis % 1000);
            LocalDateTime result = LocalDateTime.of(Year.now().getValue(), monthDay.getMonthValue(),
                    monthDay.getDayOfMonth(), Integer.parseInt(hms[0]), Integer.parseInt(hms[1]), Integer.parseInt(hms[2]),
                    millisOfSecond * 1000000);
            return OUTPUT_TIME_FORMATTER.format(result);
        } catch (Exception e) {
            logger.warn("解析RFC3164时间戳失败: {}，使用接收时刻兜底", timePart);
            // Also reached for an invalid date such as "Feb 29" in a non-leap current year.
            return formatMillis(receiveTimeMillis);
        }
    }

    private static String parseRfc5424Time(String timePart, long receiveTimeMillis) {
        try {
            // Needs an ISO offset timestamp such as "...T10:00:00Z" or "+08:00"; the instant is
            // then shifted into the system default zone.
            OffsetDateTime odt = OffsetDateTime.parse(timePart);
            LocalDateTime local = odt.atZoneSameInstant(ZoneId.systemDefault()).toLocalDateTime();
            return OUTPUT_TIME_FORMATTER.format(local);
        } catch (Exception e) {
            logger.warn("解析RFC5424时间戳失败: {}，使用接收时刻兜底", timePart);
            return formatMillis(receiveTimeMillis);
        }
    }

}
