/*
 * Builds the numbers of the page bar for a list page and stores them in the model as "pageNums",
 * for PageHelper results and for MongoDB page results alike. Both overloads reduce their input to
 * a current page and a page count and share pageNumbers.
 */
package com.melrorel.util;

import com.github.pagehelper.PageInfo;
import com.melrorel.util.mongo.PageResultDto;

import java.util.ArrayList;
import java.util.List;

import org.springframework.ui.Model;

/**
 * 分页页码
 */
public class PageUtil {

    /** 页码栏最多显示的页码数 */
    private static final int SHOW_PAGES = 10;

    /** MariaDB 查询结果(PageHelper)的页码, 放入 model 的 pageNums */
    public static void initPageNumber(PageInfo<?> pageInfo, Model model) {
        model.addAttribute("pageNums", pageNumbers(pageInfo.getPageNum(), pageInfo.getPages()));
    }

    /** MongoDB 查询结果的页码, 放入 model 的 pageNums; 没有查询(null)时没有页码 */
    public static void initPageNumber(PageResultDto<?> pageInfo, Model model) {
        if (null == pageInfo) {
            model.addAttribute("pageNums", new ArrayList<Integer>());
            return;
        }
        // Null fields of a MongoDB result are read as page 1 of 0 pages, which yields an empty
        // bar.
        int pageNum = pageInfo.getPageNum() == null ? 1 : pageInfo.getPageNum();
        int pages = pageInfo.getPages() == null ? 0 : pageInfo.getPages().intValue();
        model.addAttribute("pageNums", pageNumbers(pageNum, pages));
    }

    /**
     * Up to SHOW_PAGES page numbers around the current page, e.g. page 8 of 20 gives 3..12.
     */
    private static List<Integer> pageNumbers(int pageNum, int pages) {
        List<Integer> list = new ArrayList<>();
        if (pages < 1) {
            return list;
        }
        int start = Math.max(1, pageNum - SHOW_PAGES / 2);
        int end = Math.min(pages, start + SHOW_PAGES - 1);
        start = Math.max(1, end - SHOW_PAGES + 1);
        for (int i = start; i <= end; i++) {
            list.add(i);
        }
        return list;
    }
}
