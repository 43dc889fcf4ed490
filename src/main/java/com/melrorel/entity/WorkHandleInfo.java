/*
 * Describes one handling step of a work order with getter and setter pairs. It holds the order it
 * belongs to, the text written, a state, the handling and accepting account names, a creation time
 * and an attached file list.
 */
package com.melrorel.entity;

import java.util.Date;
import java.util.List;

/**
 * One handling step of a work order, work_handle_info. workFileInfoList is not stored; the
 * views show the files of the step.
 */
public class WorkHandleInfo extends BaseEntity {

    private static final long serialVersionUID = 1L;

    /**
     * Links the step to its WorkInfo; WorkHandleInfoMapper.selectByParams filters steps by this
     * id.
     */
    private String workInfoId;

    private String workContent;

    /**
     * A plain string; nothing in this class ties it to the state codes that WorkInfo uses for
     * orders.
     */
    private String state;

    /**
     * Holds display names only, unlike WorkInfo, which keeps both the account key and its name.
     */
    private String handleAccountName;

    private String acceptAccountName;

    private Date createTime;

    /**
     * Null until a caller sets it. The getter returns the same list object, so changes made to it
     * show through.
     */
    private List<WorkFileInfo> workFileInfoList;

    public String getWorkInfoId() {
        return workInfoId;
    }

    public void setWorkInfoId(String workInfoId) {
        this.workInfoId = workInfoId;
    }

    public String getWorkContent() {
        return workContent;
    }

    public void setWorkContent(String workContent) {
        this.workContent = workContent;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getHandleAccountName() {
        return handleAccountName;
    }

    public void setHandleAccountName(String handleAccountName) {
        this.handleAccountName = handleAccountName;
    }

    public String getAcceptAccountName() {
        return acceptAccountName;
    }

    public void setAcceptAccountName(String acceptAccountName) {
        this.acceptAccountName = acceptAccountName;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public List<WorkFileInfo> getWorkFileInfoList() {
        return workFileInfoList;
    }

    public void setWorkFileInfoList(List<WorkFileInfo> workFileInfoList) {
        this.workFileInfoList = workFileInfoList;
    }
}
