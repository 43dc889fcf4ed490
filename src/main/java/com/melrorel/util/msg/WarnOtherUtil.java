/*
 * Sends alerts and notices by mail and by an optional external script. Each sendUtil call trims
 * the content, tries the mail, then runs the script; each step logs its own failure, so one
 * failing does not stop the other. Down and recovery alerts for data sources and service
 * interfaces go through WarnPools keys: the down alert is sent only when
 * WarnPools.putIfAbsent(key) returns true, and the recovery notice only when WarnPools.remove(key)
 * does. Mail settings are read from StaticKeys.mailSet at each send, and the script path comes
 * from the injected CommonConfig.
 */
package com.melrorel.util.msg;

import com.melrorel.config.CommonConfig;
import com.melrorel.entity.DbInfoLog;
import com.melrorel.entity.DbInfoLogState;
import com.melrorel.entity.FileWarnInfo;
import com.melrorel.entity.HeathMonitor;
import com.melrorel.entity.MailSet;
import com.melrorel.entity.WorkInfo;
import com.melrorel.util.staticvar.StaticKeys;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mail.SimpleMailMessage;
import org.springframework.mail.javamail.JavaMailSenderImpl;
import org.springframework.stereotype.Component;

/**
 * 告警和通知. 邮件发往 StaticKeys.mailSet 设置的SMTP服务器和收件人, mailSet 为 null(未设置或已暂停)时不发邮件;
 * 设置了 base.warnScript 时另外执行该脚本, 参数为标题和内容.
 */
@Component
public class WarnOtherUtil {

    private static final Logger logger = LoggerFactory.getLogger(WarnOtherUtil.class);

    /** 告警内容最多字符数 */
    private static final int MAX_CONTENT_CHARS = 3000;

    /** 连接和发送超时ms */
    private static final String MAIL_TIME_OUT = "15000";

    /**
     * Filled by the setter when the bean is created; runWarnScript skips the script while it is
     * null.
     */
    private static CommonConfig commonConfig;

    @Autowired
    public void setCommonConfig(CommonConfig config) {
        commonConfig = config;
    }

    /**
     * 发送告警或通知
     *
     * @param title   标题
     * @param content 内容
     * @param account 相关账号, 可为空
     */
    public static void sendUtil(String title, String content, String account) {
        // The account is only logged; it does not change the recipients.
        if (!StringUtils.isEmpty(account)) {
            logger.info("通知账号{}：{}", account, title);
        }
        // Content over 3000 characters is cut and ends with "..."; null becomes "". The title is
        // not shortened.
        content = StringUtils.abbreviate(StringUtils.defaultString(content), MAX_CONTENT_CHARS);
        sendMail(title, content);
        runWarnScript(title, content);
    }

    /**
     * 工单通知
     */
    public static void sendUtil(String title, String content, String account, WorkInfo workInfo) {
        if (workInfo != null) {
            logger.info("工单通知，工单ID：{}", workInfo.getWorkCode());
        }
        sendUtil(title, content, account);
    }

    /**
     * 日志文件出现告警关键字
     *
     * @param isWarn 为 false 时不发送
     */
    public static void sendFileWarnDown(FileWarnInfo fileWarnInfo, String filePath, String warnContent, boolean isWarn) {
        if (!isWarn || fileWarnInfo == null) {
            return;
        }
        // Only the content passes through toText; the title is used as is.
        String title = "日志告警：" + fileWarnInfo.getHostname();
        String content = "主机：" + fileWarnInfo.getHostname()
                + "，日志备注：" + StringUtils.defaultString(fileWarnInfo.getRemark())
                + "，日志文件：" + filePath
                + "，告警关键字：" + StringUtils.defaultString(fileWarnInfo.getWarnChars())
                + "，告警内容：" + toText(warnContent);
        sendUtil(title, content, "");
    }

    /**
     * 数据源连接失败时告警一次, 恢复时通知一次
     *
     * @param isDown true 连接失败, false 正常
     */
    public static void sendDbDown(DbInfoLog dbInfoLog, boolean isDown) {
        if (dbInfoLog == null) {
            return;
        }
        // "db_" and "heath_" prefixes keep data source and interface ids apart in the same
        // WarnPools.
        String key = "db_" + dbInfoLog.getId();
        if (isDown) {
            if (WarnPools.putIfAbsent(key)) {
                // ConnectionUtil stores this message just before calling here, so the alert
                // carries the current error.
                String errorMsg = StaticKeys.MESSAGE_ERROR_MAP.getOrDefault(dbInfoLog.getId(), "");
                sendUtil("数据库连接失败：" + dbInfoLog.getAliasName(),
                        "数据库日志审计连接失败：" + dbInfoLog.getAliasName() + "，类型：" + StringUtils.defaultString(dbInfoLog.getDbType())
                                + (StringUtils.isEmpty(errorMsg) ? "" : "，错误信息：" + errorMsg), "");
            }
        } else {
            if (WarnPools.remove(key)) {
                sendUtil("数据库连接已恢复：" + dbInfoLog.getAliasName(),
                        "数据库日志审计连接已恢复：" + dbInfoLog.getAliasName(), "");
            }
        }
    }

    /**
     * 采集的数据库操作日志含有数据源的告警关键字(warnChars, 逗号分隔)时告警
     */
    public static void sendDbLogWarn(DbInfoLog dbInfoLog, DbInfoLogState dbInfoLogState) {
        if (dbInfoLog == null || dbInfoLogState == null || StringUtils.isBlank(dbInfoLog.getWarnChars())
                || StringUtils.isEmpty(dbInfoLogState.getGatherLogContent())) {
            return;
        }
        String content = dbInfoLogState.getGatherLogContent();
        List<String> hitKeys = new ArrayList<>();
        // Matching ignores case and spaces around each keyword, and blank parts are skipped. E.g.
        // warnChars "drop, delete" with content containing "DELETE" reports "delete"; a keyword
        // listed twice is reported twice.
        for (String key : dbInfoLog.getWarnChars().split(",")) {
            if (!StringUtils.isBlank(key) && StringUtils.containsIgnoreCase(content, key.trim())) {
                hitKeys.add(key.trim());
            }
        }
        if (hitKeys.isEmpty()) {
            return;
        }
        sendUtil("数据库操作日志告警：" + dbInfoLog.getAliasName(),
                "数据源：" + dbInfoLog.getAliasName() + "，告警关键字：" + String.join(",", hitKeys) + "，日志内容：" + content, "");
    }

    /**
     * 服务接口异常时告警一次, 恢复时通知一次
     *
     * @param isDown true 异常, false 正常
     */
    public static void sendHeathInfo(HeathMonitor heathMonitor, String errorMsg, boolean isDown) {
        String key = "heath_" + heathMonitor.getId();
        if (isDown) {
            if (WarnPools.putIfAbsent(key)) {
                sendUtil("服务接口异常：" + heathMonitor.getAppName(),
                        "服务接口异常：" + heathMonitor.getAppName() + "，地址：" + heathMonitor.getHeathUrl()
                                + "，错误信息：" + StringUtils.defaultString(errorMsg), "");
            }
        } else {
            if (WarnPools.remove(key)) {
                sendUtil("服务接口已恢复：" + heathMonitor.getAppName(),
                        "服务接口已恢复：" + heathMonitor.getAppName() + "，地址：" + heathMonitor.getHeathUrl(), "");
            }
        }
    }

    /**
     * 日志内容的换行标记 </br> 换为换行
     */
    private static String toText(String content) {
        // Only file log alerts use this to turn the stored line marks into real line breaks.
        return StringUtils.defaultString(content).replace("</br>", "\n");
    }

    /**
     * 按 StaticKeys.mailSet 发邮件, 未设置或已暂停时不发
     */
    private static void sendMail(String title, String content) {
        // The settings are read once, so a change made during this send is not seen halfway.
        MailSet mailSet = StaticKeys.mailSet;
        if (mailSet == null) {
            return;
        }
        // Without a server, recipients or sender address, the mail is skipped and logged instead.
        if (StringUtils.isBlank(mailSet.getSmtpHost()) || StringUtils.isBlank(mailSet.getToMail())
                || StringUtils.isBlank(mailSet.getSendMail())) {
            logger.error("邮件设置不完整，不发送邮件：{}", title);
            return;
        }
        try {
            boolean ssl = "1".equals(mailSet.getSmtpSSL());
            JavaMailSenderImpl sender = new JavaMailSenderImpl();
            sender.setHost(mailSet.getSmtpHost().trim());
            // A blank port means 465 with SSL and 25 without; a non-numeric port throws, and the
            // catch below logs it, so no mail is sent.
            sender.setPort(StringUtils.isBlank(mailSet.getSmtpPort()) ? (ssl ? 465 : 25) : Integer.parseInt(mailSet.getSmtpPort().trim()));
            sender.setDefaultEncoding("UTF-8");
            Properties props = new Properties();
            // Login is only used when a password is set; the user name is fromMailName, or the
            // sender address when that is blank.
            if (!StringUtils.isEmpty(mailSet.getFromPwd())) {
                sender.setUsername(StringUtils.defaultIfBlank(mailSet.getFromMailName(), mailSet.getSendMail()).trim());
                sender.setPassword(mailSet.getFromPwd());
                props.put("mail.smtp.auth", "true");
            }
            if (ssl) {
                props.put("mail.smtp.ssl.enable", "true");
            }
            // Each of the three timeouts is 15000 ms, so an unreachable server holds the calling
            // thread only for a bounded time per step.
            props.put("mail.smtp.connectiontimeout", MAIL_TIME_OUT);
            props.put("mail.smtp.timeout", MAIL_TIME_OUT);
            props.put("mail.smtp.writetimeout", MAIL_TIME_OUT);
            sender.setJavaMailProperties(props);

            SimpleMailMessage message = new SimpleMailMessage();
            message.setFrom(mailSet.getSendMail().trim());
            // Recipients are split on commas or semicolons and trimmed, so "a, b;c" gives three
            // recipients.
            message.setTo(StringUtils.stripAll(mailSet.getToMail().split("[,;]")));
            message.setSubject(title);
            message.setText(content);
            sender.send(message);
            logger.info("告警邮件已发送：{}", title);
        } catch (Exception e) {
            logger.error("发送告警邮件错误：" + title, e);
        }
    }

    /**
     * 执行告警脚本 base.warnScript, 参数为标题和内容, 最多等待60秒
     */
    private static void runWarnScript(String title, String content) {
        if (commonConfig == null || StringUtils.isBlank(commonConfig.getWarnScript())) {
            return;
        }
        try {
            // The script, title and content are passed as separate arguments without a shell, so
            // spaces or quotes in the title or content stay inside one argument.
            ProcessBuilder builder = new ProcessBuilder(commonConfig.getWarnScript().trim(), title, content);
            builder.redirectErrorStream(true);
            // Output is discarded so the script cannot stall on a full output pipe.
            builder.redirectOutput(ProcessBuilder.Redirect.DISCARD);
            Process process = builder.start();
            // After 60 seconds the process is destroyed and logged; the caller waits at most that
            // long here.
            if (!process.waitFor(60, TimeUnit.SECONDS)) {
                process.destroy();
                logger.error("告警脚本执行超时：{}", commonConfig.getWarnScript());
            }
        } catch (Exception e) {
            logger.error("执行告警脚本错误：" + commonConfig.getWarnScript(), e);
        }
    }
}
