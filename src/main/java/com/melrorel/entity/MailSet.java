/*
 * Holds the alert-mail settings as plain fields with getter and setter pairs: the sender address
 * and account, the stored password, the SMTP host, port and SSL switch, the recipients, a pause
 * flag and a creation time.
 */
package com.melrorel.entity;

/**
 * 告警邮件设置, 表 mail_set, 只用第一条
 */
public class MailSet extends BaseEntity {

    private static final long serialVersionUID = 1L;

    private String sendMail;//发件邮箱

    private String fromMailName;//发件账号

    /**
     * The getter returns the stored form unchanged; this class decrypts nothing.
     */
    private String fromPwd;//发件密码(DES加密)

    private String smtpHost;//SMTP服务器

    /**
     * Kept as text, so any caller that needs a number must parse it; nothing here checks that it
     * is numeric.
     */
    private String smtpPort;//SMTP端口

    /**
     * Only the value "1" has a stated meaning; the setter accepts any string.
     */
    private String smtpSSL;//1使用SSL

    /**
     * The setter does not split or check the addresses; it stores the whole string as given.
     */
    private String toMail;//收件邮箱, 多个用逗号分隔

    /**
     * Only "2" has a stated meaning here; other values are not restricted by this class.
     */
    private String active;//2暂停发送

    private java.util.Date createTime;

    public String getSendMail() {
        return sendMail;
    }

    public void setSendMail(String sendMail) {
        this.sendMail = sendMail;
    }

    public String getFromMailName() {
        return fromMailName;
    }

    public void setFromMailName(String fromMailName) {
        this.fromMailName = fromMailName;
    }

    public String getFromPwd() {
        return fromPwd;
    }

    public void setFromPwd(String fromPwd) {
        this.fromPwd = fromPwd;
    }

    public String getSmtpHost() {
        return smtpHost;
    }

    public void setSmtpHost(String smtpHost) {
        this.smtpHost = smtpHost;
    }

    public String getSmtpPort() {
        return smtpPort;
    }

    public void setSmtpPort(String smtpPort) {
        this.smtpPort = smtpPort;
    }

    public String getSmtpSSL() {
        return smtpSSL;
    }

    public void setSmtpSSL(String smtpSSL) {
        this.smtpSSL = smtpSSL;
    }

    public String getToMail() {
        return toMail;
    }

    public void setToMail(String toMail) {
        this.toMail = toMail;
    }

    public String getActive() {
        return active;
    }

    public void setActive(String active) {
        this.active = active;
    }

    public java.util.Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(java.util.Date createTime) {
        this.createTime = createTime;
    }
}
