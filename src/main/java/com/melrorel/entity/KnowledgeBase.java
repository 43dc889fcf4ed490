/*
 * Holds one knowledge base article, a title and its content, over BaseEntity.
 */
package com.melrorel.entity;

import java.util.Date;

import org.springframework.format.annotation.DateTimeFormat;

/**
 * 知识库 knowledge_base
 */
public class KnowledgeBase extends BaseEntity {

    private static final long serialVersionUID = 1L;

    private String knowTitle;

    private String knowContent;

    @DateTimeFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    private Date createTime;

    public String getKnowTitle() {
        return knowTitle;
    }

    public void setKnowTitle(String knowTitle) {
        this.knowTitle = knowTitle;
    }

    public String getKnowContent() {
        return knowContent;
    }

    public void setKnowContent(String knowContent) {
        this.knowContent = knowContent;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }
}
