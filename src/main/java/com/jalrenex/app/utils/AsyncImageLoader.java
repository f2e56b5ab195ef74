/*
 * Loads bitmaps off the UI thread for ImageViews whose tag holds a URL or path, then fades them
 * in. postPhotoRequest tries the soft-reference cache, then a file on disk, and otherwise records
 * the view as missing and hands an ImageDbFetcher to ThreadPool. The fetcher loads and caches the
 * bitmap, then posts the view to a main-looper handler, which looks the bitmap up again and
 * animates it in. Scroll callbacks pause fetching during a fling and resubmit every missing view
 * afterwards, and onDestroy stops the whole process.
 */
package com.jalrenex.app.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ImageView;

import java.lang.ref.SoftReference;
import java.util.HashSet;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 
 * 异步加载图片 使用举例
 * 
 * <pre>
 * AsyncImageLoader ail=new AsyncImageLoader(context, R.drawable.nopic);
 * ail.postPhotoRequest(imv); 
 * 
 * </pre>
 * 
 */
public class AsyncImageLoader {

	/**
	 * Message code for a loaded bitmap; clearImageFetching uses it to drop every pending post at
	 * once.
	 */
	private static final int FETCH_IMAGE_MSG = 1;// 图片加载完毕

	/**
	 * Soft references let the VM reclaim bitmaps under memory pressure. A reclaimed entry reads
	 * back as null and is removed on the next lookup. Pool threads fill it while the UI thread
	 * reads it, so it is a concurrent map.
	 */
	private ConcurrentHashMap<String, SoftReference<Bitmap>> mBitmapCache = null;// 存放加载成功的图片
	/**
	 * Last state passed to onScrollStateChanged. Fetch tasks read it from pool threads.
	 */
	private int mScrollState = OnScrollListener.SCROLL_STATE_IDLE;
	/**
	 * Views still waiting for a bitmap; being a set, it holds each view once however often that
	 * view is requested. Entries leave when the handler shows their bitmap or when onDestroy
	 * clears the set.
	 */
	private HashSet<ImageView> mItemsMissingImages = null;

	private ImageFetchHandler mHandler;
	private Context mContext;
	private Bitmap mDefaultPhoto;
	/** 自定义加载图片方法 */
	private Fetchable fetcher = null;
	/** 判断是否销毁 */
	private boolean isDestroy = false;

	private boolean mIsLocal = false;// 标识加载的图片是本地还是网络

	/**
	 * 异步传递图片
	 * 
	 * @param context
	 * @param defaultResId
	 *            默认图片
	 */
	public AsyncImageLoader(Context context, int defaultResId) {
		mContext = context;
		mBitmapCache = new ConcurrentHashMap<String, SoftReference<Bitmap>>();
		mItemsMissingImages = new HashSet<ImageView>();
		mHandler = new ImageFetchHandler();
		mDefaultPhoto = BitmapFactory
				.decodeResource(context.getResources(), defaultResId);
	}

	/**
	 * 异步传递图片
	 * 
	 * @param context
	 * @param defaultResId
	 *            默认图片资源Id
	 * @param isLocal
	 *            是否加载本地图片
	 */
	public AsyncImageLoader(Context context, int defaultResId, boolean isLocal) {
		mContext = context;
		mBitmapCache = new ConcurrentHashMap<String, SoftReference<Bitmap>>();
		mItemsMissingImages = new HashSet<ImageView>();
		mHandler = new ImageFetchHandler();
		// With a null context neither the default bitmap nor the local flag is set, so tasks load
		// through CommenHelper.fetchBitmap.
		if (context != null) {
			mDefaultPhoto = BitmapFactory.decodeResource(
					context.getResources(), defaultResId);
			mIsLocal = isLocal;
		}
	}

	/**
	 * 异步传递图片
	 * 
	 * @param context
	 * @param fetcher
	 *            自定义加载图片方法
	 */
	public AsyncImageLoader(Context context, Fetchable fetcher) {
		mContext = context;
		mBitmapCache = new ConcurrentHashMap<String, SoftReference<Bitmap>>();
		mItemsMissingImages = new HashSet<ImageView>();
		mHandler = new ImageFetchHandler();
		this.fetcher = fetcher;
	}

	public void setDefaultIcon(Bitmap icon) {
		mDefaultPhoto = icon;
	}

	/**
	 * @param image
	 *            图片控件
	 */
	public void postPhotoRequest(ImageView image) {
		image.setImageBitmap(mDefaultPhoto);
		// The tag must be non-null: its toString is both the cache key and the fetch address.
		String url = image.getTag().toString();

		Bitmap photo = null;
		SoftReference<Bitmap> ref = mBitmapCache.get(url);
		if (ref != null) {
			photo = ref.get();
			if (photo == null) {
				// The collector cleared this soft reference, so the stale entry is dropped and the
				// image is loaded again below.
				mBitmapCache.remove(url);
			}
		}

		if (photo != null) {// 发现该位置的图片已经加载好了就开始显示
			image.setImageBitmap(photo);
		} else {// 加载图片
			// 判断一下本地是否存在
			if (CommenHelper.isBtmExists(url)) {
				photo = CommenHelper.getLoacalBitmap(CommenHelper
						.getLocalPath(url));
				image.setImageBitmap(photo);
				mBitmapCache.put(url, new SoftReference<Bitmap>(photo));
			} else {

				image.setImageBitmap(mDefaultPhoto);

				if (!mItemsMissingImages.contains(image)) {
					mItemsMissingImages.add(image);
				}

				// During a fling the view stays only in the missing set; onScrollStateChanged
				// submits it once scrolling slows or stops.
				if (mScrollState != OnScrollListener.SCROLL_STATE_FLING) {// 当ListView
																			// 滑动时，先不加载
					sendFetchImageMessage(image);
				}
			}
		}
	}

	/**
	 * Meant to be forwarded from an AbsListView OnScrollListener. A fling removes posted but
	 * undelivered bitmaps, while an idle or touch-scroll state submits a new task for every
	 * missing view.
	 */
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		mScrollState = scrollState;
		if (scrollState == OnScrollListener.SCROLL_STATE_FLING) {// 用户在滑动时停止加载
			clearImageFetching();
		} else {// 非滑动状态加载图片显示
			processMissingImageItems(view);
		}
	}

	/** 处理缺失图片显示 */
	private void processMissingImageItems(AbsListView view) {
		for (ImageView iv : mItemsMissingImages) {
			sendFetchImageMessage(iv);
		}
	}

	/** 从网路或本地获得图片 */
	private void sendFetchImageMessage(ImageView iv) {
		String url = iv.getTag().toString();
		ImageDbFetcher imageFetcher = new ImageDbFetcher(url, iv);

		ThreadPool.addRunnable(imageFetcher);
	}

	/** 消息更新Handler */
	private class ImageFetchHandler extends Handler {

		public ImageFetchHandler() {
			// Bound to the main looper so handleMessage can touch views, even though tasks post
			// from pool threads.
			super(Looper.getMainLooper());
		}

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case FETCH_IMAGE_MSG:
				final ImageView iv = (ImageView) msg.obj;

				if (iv != null) {
					// The bitmap is looked up by the view's current tag, not by the key the task
					// fetched, so a view reused for another item shows only what is cached under
					// its new key; with no entry, nothing happens.
					String url = iv.getTag().toString();

					SoftReference<Bitmap> ref = mBitmapCache.get(url);
					if (ref != null) {
						Bitmap photo = ref.get();

						if (photo == null) {
							// The bitmap was reclaimed between the post and now, so the request
							// starts over through postPhotoRequest.
							mBitmapCache.remove(url);
							postPhotoRequest(iv);
							break;
						}

						if (photo != null) {
							synchronized (iv) {
								String dbUrl = iv.getTag().toString();
								if (dbUrl.equals(url)) {
									mItemsMissingImages.remove(iv);

									// 淡入淡出显示图片
									final Bitmap photoTemp = photo;
									// Fades out over 300 ms, swaps the bitmap while hidden, then
									// fades in over 300 ms; the view is INVISIBLE between the two
									// animations and VISIBLE after the second.
									AlphaAnimation alphaGoneAni = new AlphaAnimation(
											1, 0);
									alphaGoneAni.setDuration(300);
									alphaGoneAni
											.setAnimationListener(new AnimationListener() {
												@Override
												public void onAnimationStart(
														Animation animation) {
												}

												@Override
												public void onAnimationRepeat(
														Animation animation) {
												}

												@Override
												public void onAnimationEnd(
														Animation animation) {
													iv.setVisibility(View.INVISIBLE);
													iv.setImageBitmap(photoTemp);

													AlphaAnimation alphaAni = new AlphaAnimation(
															0, 1);
													alphaAni.setDuration(300);
													alphaAni.setAnimationListener(new AnimationListener() {
														@Override
														public void onAnimationStart(
																Animation animation) {
														}

														@Override
														public void onAnimationRepeat(
																Animation animation) {
														}

														@Override
														public void onAnimationEnd(
																Animation animation) {
															iv.setVisibility(View.VISIBLE);
														}
													});
													iv.startAnimation(alphaAni);

												}
											});
									iv.startAnimation(alphaGoneAni);
								}
							}
						}
					}
				}
				break;
			default:
				break;
			}
		}

		public void clearImageFetching() {
			removeMessages(FETCH_IMAGE_MSG);
		}
	}

	public void clearImageFetching() {
		mHandler.clearImageFetching();
	}

	/**
	 * Tasks that start after this return at once because isDestroy stays true.
	 */
	public void onDestroy() {
		isDestroy = true;
		mBitmapCache.clear();
		mItemsMissingImages.clear();
		ThreadPool.shutdownNow();
	}

	/** 图片加载线程 */
	private class ImageDbFetcher implements Runnable {
		private String mUrl;
		private ImageView mImageView;

		public ImageDbFetcher(String url, ImageView imageView) {
			mUrl = url;
			mImageView = imageView;
		}

		@Override
		public void run() {
			// Thread.interrupted also clears the interrupt flag of the pool thread.
			if (isDestroy || Thread.interrupted()) {
				return;
			}

			if (mScrollState == OnScrollListener.SCROLL_STATE_FLING) {
				return;
			} else {
				Bitmap photo = null;
				try {
					if (mIsLocal) {
						photo = CommenHelper.getLoacalBitmap(mUrl);
					} else if (fetcher != null) {
						photo = fetcher.get(mUrl);
					} else {
						photo = CommenHelper.fetchBitmap(mUrl);
					}

				} catch (java.lang.OutOfMemoryError e) {
				}
				// After an OutOfMemoryError, photo stays null, so nothing is cached or posted and
				// the view keeps the default image.
				if (photo != null) {

					// Size cap: once the map holds more than 10 entries it is emptied before the
					// put; with 11 cached, the 12th fetch leaves only its own entry.
					if (mBitmapCache.size() > 10) {
						mBitmapCache.clear();
					}

					mBitmapCache.put(mUrl, new SoftReference<Bitmap>(photo));

					// The bitmap stays cached even when it is not posted, so the next request for
					// this key finds it.
					if (Thread.interrupted()
							|| mScrollState == OnScrollListener.SCROLL_STATE_FLING) {
						return;
					} else {
						Message msg = new Message();
						msg.what = FETCH_IMAGE_MSG;
						msg.obj = mImageView;

						// Delayed by 100 ms; if a fling starts before delivery, clearImageFetching
						// removes the post.
						mHandler.sendMessageDelayed(msg, 100);
					}
				}
			}
		}
	}

	/**
	 * Custom loader, used by fetch tasks when mIsLocal is false; get runs on a pool thread, and a
	 * null result means nothing is cached or shown.
	 */
	public interface Fetchable {
		Bitmap get(String url);

	}

}
