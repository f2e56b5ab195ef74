package com.jalrenex.app.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Endless list adapter: shows the loaded items plus one trailing loading row while more may exist,
 * and binding that row fetches the next page through the callback.
 */
public class PageAdapter<T> extends BaseAdapter {
	public interface IPageAdapter<T> {
		public List<T> nextPage(int start, int page_size);

		public View getView(int position, View view, ViewGroup parent, T t);
	}

	/**
	 * Starts true, so the first count includes the loading row.
	 */
	private boolean mHasLeft = true;// 是否还有下一页
	private ArrayList<T> mResult = null;
	private IPageAdapter<T> mCallback = null;
	private Context mContext = null;
	private LayoutInflater mInflater;
	private int mPageSize;
	private int mStart = 0;
	/** True while a page fetch is under way; touched on the UI thread only. */
	private boolean mLoading = false;
	private int mRes;
	private int mLoadingRes;

	/**
	 * 
	 * @param context
	 * @param callback
	 * @param pageSize
	 * @param res
	 *            元素对应的布局
	 * @param loadingRes
	 *            “正在加载”对应的布局
	 */
	public PageAdapter(Context context, IPageAdapter<T> callback, int pageSize,
			int res, int loadingRes) {
		mContext = context;
		// With a null context nothing is stored, and getView will fail later.
		if (mContext != null) {
			mInflater = LayoutInflater.from(mContext);
			mCallback = callback;
			mPageSize = pageSize;
			mRes = res;
			mLoadingRes = loadingRes;
			mHasLeft = true;
		}
	}

	/**
	 * 初始化添加数据
	 * 
	 * @param iniData
	 */
	public void setInitData(List<T> iniData) {
		// iniData must be non-null, because its size is read below in every case; it also must be
		// set before getCount, which reads mResult.
		if (iniData != null || mResult != null) {
			if (mResult == null) {
				mResult = new ArrayList<T>();
			}
			mResult.clear();
			mResult.addAll(iniData);
		}
		// the list now holds just iniData, so the next page starts after it
		mStart = iniData.size();
	}

	@Override
	public int getCount() {
		return mHasLeft ? mResult.size() + 1 : mResult.size();
	}

	@Override
	public Object getItem(int position) {
		return mResult.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The row at index size() is the loading row. When it is bound and no fetch is under way, a
		// new thread runs nextPage off the UI thread, and the result is applied on mHandler.
		if (position == mResult.size()) {
			convertView = mInflater.inflate(mLoadingRes, parent, false);
			if (mLoading) {
				return convertView;
			}
			mLoading = true;
			new Thread() {
				@Override
				public void run() {
					tmps = mCallback.nextPage(mStart, mPageSize);
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							if (tmps == null) {
								mHasLeft = false;
							} else {
								// A null or short page ends paging: with pageSize 20, 20 rows keep
								// the loading row and 7 rows remove it.
								if (tmps.size() < mPageSize) {
									mHasLeft = false;
								} else {
									mHasLeft = true;
								}
								mResult.addAll(tmps);
								mStart += tmps.size();
							}
							mLoading = false;
							notifyDataSetChanged();
						}
					});
				}
			}.start();
		} else {

			// Compares the view's id with the row layout id, so recycled loading rows get
			// re-inflated as item rows.
			if ((convertView == null && mRes != 0)
					|| (convertView != null && convertView.getId() != mRes)) {
				convertView = mInflater.inflate(mRes, parent, false);
			}
			convertView = mCallback.getView(position, convertView, parent,
					mResult.get(position));
		}
		return convertView;
	}

	private List<T> tmps;
	/**
	 * Created when the adapter is built, so it posts to that thread's Looper; build the adapter on
	 * the UI thread so notifyDataSetChanged runs there.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			notifyDataSetChanged();
		}
	};

}
