/*
 * Holds the MongoDB id and the paging and sorting inputs that the entity subclasses inherit.
 * Spring Data does not persist the page, size and sort fields because they are marked @Transient.
 * The getters supply defaults: page falls back to 1 and pageSize to StaticKeys.PAGE_SIZE, and the
 * default is stored on first read. orderBy and orderType are blanked when they look like more than
 * one short token.
 */
package com.melrorel.entity;

import com.melrorel.util.staticvar.StaticKeys;

import java.io.Serializable;

import org.springframework.data.annotation.Transient;
import org.springframework.data.mongodb.core.mapping.MongoId;

/**
 * 基础类
 *
 */
public class BaseEntity implements Serializable {
    @MongoId
    private String id;
    @Transient
    private Integer page;
    @Transient
    private Integer pageSize;
    @Transient
    private String orderBy;
    @Transient
    private String orderType;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Integer getPage() {
        if (page == null) {
            page = 1;
        }
        return page;
    }

    public void setPage(Integer page) {
        this.page = page;
    }

    public Integer getPageSize() {
        if (pageSize == null) {
            pageSize = StaticKeys.PAGE_SIZE;
        }
        return pageSize;
    }

    public void setPageSize(Integer pageSize) {
        this.pageSize = pageSize;
    }

    public String getOrderBy() {
        // Example: "createTime desc" contains a space and yields "", as does any value of 20 or
        // more characters. A null orderBy is returned as null, not as "".
        if(null!=orderBy && (orderBy.length()>=20||orderBy.contains(" "))) {
            return "";
        }
        return orderBy;
    }

    public void setOrderBy(String orderBy) {
        this.orderBy = orderBy;
    }

    public String getOrderType() {
        if(null!=orderType && (orderType.length()>=20||orderType.contains(" "))){
            return "";
        }
        return orderType;
    }

    public void setOrderType(String orderType) {
        this.orderType = orderType;
    }

}
