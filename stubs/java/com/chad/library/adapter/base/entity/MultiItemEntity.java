package com.chad.library.adapter.base.entity;

/**
 * Stand-in for BaseRecyclerViewAdapterHelper's MultiItemEntity (2.x), written from this app's
 * calls: an item of a {@link com.chad.library.adapter.base.BaseMultiItemQuickAdapter} names the
 * view type (and so the layout) it is shown with.
 */
public interface MultiItemEntity {
    int getItemType();
}
