package com.melrorel.util.mongo;

import java.util.List;

/**
 * Paging and conditions of a MongoDB query (see MongoBaseService.selectByParams).
 */
public class PageQueryDto {

    /** 当前页, 从1开始 */
    private Integer currentPageNum;
    /** 每页条数 */
    private Integer size;
    /** 查询条件, 以 AND 组合 */
    private List<ParamDto> params;

    public Integer getCurrentPageNum() {
        return currentPageNum;
    }

    public void setCurrentPageNum(Integer currentPageNum) {
        this.currentPageNum = currentPageNum;
    }

    public Integer getSize() {
        return size;
    }

    public void setSize(Integer size) {
        this.size = size;
    }

    public List<ParamDto> getParams() {
        return params;
    }

    public void setParams(List<ParamDto> params) {
        this.params = params;
    }
}
