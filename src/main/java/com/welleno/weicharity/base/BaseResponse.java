package com.welleno.weicharity.base;

/**
 * Paging state a MoreScrollView asks its listener for.
 */
public class BaseResponse {
    private boolean hasNextPage;

    public boolean isHasNextPage() {
        return hasNextPage;
    }

    public void setHasNextPage(boolean hasNextPage) {
        this.hasNextPage = hasNextPage;
    }
}
