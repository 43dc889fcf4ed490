/*
 * Maps one tag/group row, a name plus its account, on top of BaseEntity. It holds no member list,
 * since other records point to it by id.
 */
package com.melrorel.entity;

/**
 * 标签(分组) host_group; work orders and equipment name groups by id.
 */
public class HostGroup extends BaseEntity {

    private static final long serialVersionUID = 1L;

    private String groupName;

    private String account;

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }
}
