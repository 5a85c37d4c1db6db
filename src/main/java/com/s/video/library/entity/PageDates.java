/*
 * Generic page holder with mutable paging fields; an instance is filled through its setters or
 * made from a whole list by the list constructor.
 */
package com.s.video.library.entity;

import java.util.List;

/**
 * One page of a paged list as the backend sends it: the items and the paging numbers.
 */
public class PageDates<T> {

    private int currentPage;
    private int pageSize;
    private int totalPage;
    private int totalCount;
    private List<T> dataList;

    public PageDates() {
    }

    /**
     * A whole list shown as its only page.
     */
    public PageDates(List<T> dataList) {
        // The list reference is kept, not copied, so later changes to that list show through
        // getDataList.
        this.dataList = dataList;
        this.currentPage = 1;
        this.totalPage = 1;
        // With a null list, pageSize and totalCount stay 0 while the page numbers still read 1 of
        // 1; a list of 7 gives page 1 of 1, size 7, count 7.
        if (dataList != null) {
            this.pageSize = dataList.size();
            this.totalCount = dataList.size();
        }
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public int getTotalPage() {
        return totalPage;
    }

    public void setTotalPage(int totalPage) {
        this.totalPage = totalPage;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public List<T> getDataList() {
        return dataList;
    }

    public void setDataList(List<T> dataList) {
        this.dataList = dataList;
    }
}
