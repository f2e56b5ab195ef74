package com.jalrenex.cusview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalrenex.app.R;

/**
 * A ListView with a pull-down header (row 0) and a load-more footer. Pulling the first row down
 * past the header's height and letting go refreshes; scrolling to the last row loads more. The
 * listener hides each again when its work is done.
 */
public class RefreshListView extends ListView implements AbsListView.OnScrollListener {
	private static final int PULL_DOWN = 0;
	private static final int RELEASE_REFRESH = 1;
	private static final int REFRESHING = 2;

	private View headerView;
	private TextView headerState;
	private int headerHeight;
	private View footerView;
	private int footerHeight;
	private int downY = -1;
	private int state = PULL_DOWN;
	private boolean isLoadingMore = false;
	private OnRefreshListener mOnRefreshListener;

	public RefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		headerView = View.inflate(context, R.layout.listview_header, null);
		headerState = headerView.findViewById(R.id.tv_listview_header_state);
		headerView.measure(0, 0);
		headerHeight = headerView.getMeasuredHeight();
		headerView.setPadding(0, -headerHeight, 0, 0);
		// header and footer hold no item, so they take no clicks
		addHeaderView(headerView, null, false);

		footerView = View.inflate(context, R.layout.listview_footer, null);
		footerView.measure(0, 0);
		footerHeight = footerView.getMeasuredHeight();
		footerView.setPadding(0, -footerHeight, 0, 0);
		addFooterView(footerView, null, false);
		setOnScrollListener(this);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mOnRefreshListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = (int) ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (downY == -1) {
				downY = (int) ev.getY();
			}
			int paddingTop = -headerHeight + ((int) ev.getY() - downY) / 2;
			if (state != REFRESHING && getFirstVisiblePosition() == 0 && paddingTop > -headerHeight) {
				headerView.setPadding(0, paddingTop, 0, 0);
				int newState = paddingTop > 0 ? RELEASE_REFRESH : PULL_DOWN;
				if (newState != state) {
					state = newState;
					headerState.setText(state == RELEASE_REFRESH ? "松开刷新" : "下拉刷新");
				}
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
			downY = -1;
			if (state == RELEASE_REFRESH) {
				state = REFRESHING;
				headerView.setPadding(0, 0, 0, 0);
				headerState.setText("正在刷新...");
				if (mOnRefreshListener != null) {
					mOnRefreshListener.onDownPullRefresh();
				}
			} else if (state == PULL_DOWN) {
				headerView.setPadding(0, -headerHeight, 0, 0);
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	public void hideHeaderView() {
		headerView.setPadding(0, -headerHeight, 0, 0);
		headerState.setText("下拉刷新");
		state = PULL_DOWN;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if ((scrollState == SCROLL_STATE_IDLE || scrollState == SCROLL_STATE_FLING)
				&& !isLoadingMore && getLastVisiblePosition() == getCount() - 1) {
			isLoadingMore = true;
			footerView.setPadding(0, 0, 0, 0);
			setSelection(getCount());
			if (mOnRefreshListener != null) {
				mOnRefreshListener.onLoadingMore();
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	public void hideFooterView() {
		footerView.setPadding(0, -footerHeight, 0, 0);
		isLoadingMore = false;
	}
}
