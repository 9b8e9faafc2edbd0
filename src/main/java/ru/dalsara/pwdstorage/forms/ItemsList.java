package ru.dalsara.pwdstorage.forms;

import java.util.List;

/**
 * One page of items with the total count, the count on this page and the number of pages.
 */
public class ItemsList {
    private List<ItemForm> items;
    private long totalCount;
    private int pageCount;
    private int pages;

    public List<ItemForm> getItems() {
        return items;
    }

    public void setItems(List<ItemForm> items) {
        this.items = items;
    }

    public long getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(long totalCount) {
        this.totalCount = totalCount;
    }

    public int getPageCount() {
        return pageCount;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    public int getPages() {
        return pages;
    }

    public void setPages(int pages) {
        this.pages = pages;
    }
}
