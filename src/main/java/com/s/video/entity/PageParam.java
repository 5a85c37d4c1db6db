/*
 * A write-only paging request whose two values are fixed by the constructor and have no getters,
 * so only serialization reads them.
 */
package com.s.video.entity;

/**
 * Paging request sent as JSON, named like the paging fields of PageDates.
 */
public class PageParam {

    private int currentPage;
    private int pageSize;

    public PageParam(int currentPage, int pageSize) {
        this.currentPage = currentPage;
        this.pageSize = pageSize;
    }
}
