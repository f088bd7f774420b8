package com.prilanor.android.app.fanxue.interfaces;

/**
 * 搜索点击事件
 */
public interface OnSearchClickListener {

    /**
     * 搜索框点击事件
     */
    void onSearchClick(String searchKey);

    /**
     * 点击清除搜索内容
     */
    void onClearSearchKey();

}
