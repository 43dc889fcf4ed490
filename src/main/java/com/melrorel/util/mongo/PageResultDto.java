/*
 * Holds one page of a MongoDB result. The defaults (0 rows, 0 pages, page 1, empty list) make a
 * new object read as an empty result, and PageUtil still treats null pages or pageNum as 0 and 1.
 */
package com.melrorel.util.mongo;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of a MongoDB query.
 */
public class PageResultDto<T> {

    /** 总条数 */
    private Long total = 0L;
    /** 总页数 */
    private Long pages = 0L;
    /** 当前页 */
    private Integer pageNum = 1;
    /** 当前页数据 */
    private List<T> list = new ArrayList<>();

    public Long getTotal() {
        return total;
    }

    public void setTotal(Long total) {
        this.total = total;
    }

    public Long getPages() {
        return pages;
    }

    public void setPages(Long pages) {
        this.pages = pages;
    }

    public Integer getPageNum() {
        return pageNum;
    }

    public void setPageNum(Integer pageNum) {
        this.pageNum = pageNum;
    }

    public List<T> getList() {
        return list;
    }

    /**
     * Accepts null, which replaces the empty default list.
     */
    public void setList(List<T> list) {
        this.list = list;
    }
}
