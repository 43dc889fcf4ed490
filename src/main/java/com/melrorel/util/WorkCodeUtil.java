/*
 * Generates work-order numbers of the form initials plus yyyyMMdd plus a sequence. getFirstLetters
 * turns the creator's name into uppercase pinyin initials, and getMaxSeqStr picks the earlier code
 * with the latest date and highest sequence. generateCode parses that previous code to continue the count on the
 * same day or restart at 1 on a new day, and formatSequence pads the count to four digits.
 * Unparseable input restarts the sequence, and any other error falls back to a bare timestamp.
 */
package com.melrorel.util;

import cn.hutool.core.collection.CollectionUtil;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 工单编号生成器
 * 规则：创建者首字母缩写 + 日期(年月日) + 4位序号(1-1万) + 超过1万后自增位数
 * 示例：ZS202404150001
 */
public class WorkCodeUtil {

    private static final Logger logger = LoggerFactory.getLogger(WorkCodeUtil.class);

    /**
     * The groups are the shortest letter-or-digit prefix, an eight-digit yyyyMMdd date, and all
     * remaining digits as the sequence. Example: ZS202404150001 splits into ZS, 20240415 and 0001,
     * and A1202404150001 into A1, 20240415 and 0001.
     */
    private static final Pattern CODE_PATTERN = Pattern.compile(
            "^([A-Za-z0-9]*?)(\\d{4}(?:0[1-9]|1[0-2])(?:0[1-9]|[12]\\d|3[01]))(\\d+)$");

    /**
     * 获取中文名字的拼音首字母缩写
     * @param chinese 中文名字
     * @return 拼音首字母大写，如 "张三" -> "ZS"
     */
    public static String getFirstLetters(String chinese) {
        if (chinese == null || chinese.isEmpty()) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.UPPERCASE); // 大写
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE); // 无声调
        // A character in the range below uses the first letter of its first pinyin reading. Other
        // letters and digits are kept uppercased, and spaces or punctuation are dropped. Example:
        // 张三 A1 gives ZSA1.
        for (char c : chinese.toCharArray()) {
            if (isChinese(c)) {
                try {
                    String[] pinyinArr = PinyinHelper.toHanyuPinyinStringArray(c, format);
                    if (pinyinArr != null && pinyinArr.length > 0) {
                        sb.append(pinyinArr[0].charAt(0));
                    }
                } catch (BadHanyuPinyinOutputFormatCombination e) {
                    e.printStackTrace();
                }
            } else if (Character.isLetterOrDigit(c)) {
                sb.append(Character.toUpperCase(c)); // 英文/数字直接保留，并转大写
            }
        }
        return sb.toString();
    }

    private static boolean isChinese(char c) {
        // This is the basic CJK Unified Ideographs block. Characters outside it go through the
        // letter-or-digit branch instead.
        return c >= 0x4E00 && c <= 0x9FA5;
    }

    public static String getMaxSeqStr(List<String> lastCodeList){
        if(CollectionUtil.isEmpty(lastCodeList)){
            return "";
        }
        // A single code is returned without validation; only lists of two or more are parsed.
        if(lastCodeList.size() == 1){
            return lastCodeList.get(0);
        }
        long maxValue = 0;
        String maxCode = lastCodeList.get(0);
        for(String lastCode:lastCodeList){
            Matcher matcher = CODE_PATTERN.matcher(lastCode);
            // An unparseable code is skipped.
            if (!matcher.matches()) {
                logger.error("警告：编码格式无法解析，已跳过。lastCode=" + lastCode);
                continue;
            }
            // 解析上一次的日期和序号部分
            String lastSeqStr = matcher.group(3);
            long lastSeq = Long.parseLong(matcher.group(2)) * 100000000L + Long.parseLong(lastSeqStr);
            // The later date wins, then the higher sequence, and ties keep the earlier entry.
            // Given ZS202404150003 and LS202404140007, the first is returned.
            if(lastSeq > maxValue){
                maxValue = lastSeq;
                maxCode = lastCode;
            }
        }
        return maxCode;
    }

    /**
     * 生成带有累加序号的编码
     * @param lastCode 上次生成的编码（例如 ZS202404140999），如果从未生成则传 null 或空字符串
     * @param chineseName 使用当前创建者姓名重新计算字母，防止姓名修改导致前缀不一致
     * @return 新编码
     */
    public static String generateCode(String lastCode, String chineseName) {
        try {
            // 1. 获取当前创建者首字母
            String initials = getFirstLetters(chineseName);

            // 2. 获取当前日期字符串 yyyyMMdd
            String todayStr = DateUtil.getCurrentDate().replace("-", "");

            long nextSeq;

            // 3. 判断上一次生成的编码
            if (lastCode == null || lastCode.isEmpty()) {
                // 第一次生成，默认为 1
                nextSeq = 1;
                String seqStr = formatSequence(nextSeq);
                return initials + todayStr + seqStr;
            }

            // 4. 解析上一次编码
            // 使用正则提取：字母前缀 + 8位日期 + 剩余数字（序号）
            // 注意：字母部分可能包含不同长度的姓名首字母
            // 解析逻辑：找到前8位数字作为日期，后面的作为序号
            Matcher matcher = CODE_PATTERN.matcher(lastCode);
            if (!matcher.matches()) {
                logger.error("警告：上一次编码格式无法解析，将重新从1开始生成。lastCode=" + lastCode);
                String seqStr = formatSequence(1L);
                return initials + todayStr + seqStr;
            }

            // 提取日期部分
            String lastDateStr = matcher.group(2);
            // 提取序号部分
            String lastSeqStr = matcher.group(3);


            // 5. 判断日期逻辑
            if (todayStr.equals(lastDateStr)) {
                // 【情况 A】：同一天，序号累加
                long lastSeq = Long.parseLong(lastSeqStr);
                // Dates match only on an exact string, and the old prefix is discarded in favour
                // of the current initials. Example: with last code ZS202404150999 on 20240415,
                // this gives 1000 and so ZS202404151000.
                nextSeq = lastSeq + 1;
            } else {
                // 【情况 B】：跨天（新的一天），序号重置为 1
                nextSeq = 1;
            }

            // 6. 格式化序号
            String seqStr = formatSequence(nextSeq);

            // 7. 组装新编码
            return initials + todayStr + seqStr;
        } catch (Exception e) {
            logger.error("工单编码生成错误", e);
        }
        // This is reached only when something above threw, and the result has no initials or
        // sequence.
        return DateUtil.getCurrentDateTimeNoChar();
    }

    /**
     * 格式化序号：不足4位补0，超过4位自然显示
     */
    private static String formatSequence(long sequenceNum) {
        // A number below 10000 is padded to four digits, so 7 becomes 0007. After 9999 comes 10000
        // and the code grows by one digit, which the pattern still parses because the sequence
        // takes all trailing digits.
        if (sequenceNum < 10000) {
            return String.format("%04d", sequenceNum);
        } else {
            // 超过9999，直接转换为字符串（自增到 5 位、6 位...）
            return String.valueOf(sequenceNum);
        }
    }

}
