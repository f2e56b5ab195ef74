package com.jalrenex.cusview;

/**
 * What RefreshListView asks of its owner: a refresh after a pull down, more rows at the end.
 */
public interface OnRefreshListener {

	void onDownPullRefresh();

	void onLoadingMore();
}
