/*
 * Holds one work-order row: code, title, content, type, level, privacy flag, score, state, group,
 * the creating and accepting accounts with their names, a file count, and the creation and
 * last-update times. All fields are strings or dates behind getter and setter pairs.
 * WorkInfoMapper filters on most of them, and its closeWorkInfoAuto closes orders by state and
 * updateTime.
 */
package com.melrorel.entity;

import java.util.Date;

/**
 * 工单 work_info. state: 1 待接收, 2 处理中, 3 已关闭 (WorkInfoService.getStateName); workPrivate "2"
 * marks a private work order.
 */
public class WorkInfo extends BaseEntity {

    private static final long serialVersionUID = 1L;

    /**
     * WorkInfoMapper.selectMaxWorkCode reads the newest of these codes to continue the sequence;
     * this class neither builds nor checks them.
     */
    private String workCode;

    private String workTitle;

    private String workContent;

    private String workType;

    private String workLevel;

    /**
     * Kept as text; values other than "2" get no meaning in this class.
     */
    private String workPrivate;

    /**
     * Score as text; nothing here limits its range.
     */
    private String workScore;

    /**
     * A string code rather than an enum. WorkInfoMapper's stateList parameter lets one query match
     * several codes at once.
     */
    private String state;

    /**
     * Matched by the groupId parameter of WorkInfoMapper.selectByParams.
     */
    private String groupId;

    /**
     * The account key and its display name are stored side by side; the addAccount filter matches
     * the key.
     */
    private String addAccount;

    private String addAccountName;

    /**
     * As with the creator, acceptAccount is the key that the acceptAccount filter matches, and the
     * name is only for display.
     */
    private String acceptAccount;

    private String acceptAccountName;

    /**
     * A count kept as a string; this class does not derive it from the file records.
     */
    private String fileCount;

    private Date createTime;

    /**
     * WorkInfoMapper.closeWorkInfoAuto closes orders whose updateTime is before endUpTime. An
     * order whose updateTime is not advanced on changes can therefore be closed while it is still
     * in use. The startUpTime and endUpTime filters also range over this field.
     */
    private Date updateTime;

    public String getWorkCode() {
        return workCode;
    }

    public void setWorkCode(String workCode) {
        this.workCode = workCode;
    }

    public String getWorkTitle() {
        return workTitle;
    }

    public void setWorkTitle(String workTitle) {
        this.workTitle = workTitle;
    }

    public String getWorkContent() {
        return workContent;
    }

    public void setWorkContent(String workContent) {
        this.workContent = workContent;
    }

    public String getWorkType() {
        return workType;
    }

    public void setWorkType(String workType) {
        this.workType = workType;
    }

    public String getWorkLevel() {
        return workLevel;
    }

    public void setWorkLevel(String workLevel) {
        this.workLevel = workLevel;
    }

    public String getWorkPrivate() {
        return workPrivate;
    }

    public void setWorkPrivate(String workPrivate) {
        this.workPrivate = workPrivate;
    }

    public String getWorkScore() {
        return workScore;
    }

    public void setWorkScore(String workScore) {
        this.workScore = workScore;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getAddAccount() {
        return addAccount;
    }

    public void setAddAccount(String addAccount) {
        this.addAccount = addAccount;
    }

    public String getAddAccountName() {
        return addAccountName;
    }

    public void setAddAccountName(String addAccountName) {
        this.addAccountName = addAccountName;
    }

    public String getAcceptAccount() {
        return acceptAccount;
    }

    public void setAcceptAccount(String acceptAccount) {
        this.acceptAccount = acceptAccount;
    }

    public String getAcceptAccountName() {
        return acceptAccountName;
    }

    public void setAcceptAccountName(String acceptAccountName) {
        this.acceptAccountName = acceptAccountName;
    }

    public String getFileCount() {
        return fileCount;
    }

    public void setFileCount(String fileCount) {
        this.fileCount = fileCount;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public Date getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Date updateTime) {
        this.updateTime = updateTime;
    }
}
