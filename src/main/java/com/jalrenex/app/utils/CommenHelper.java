package com.jalrenex.app.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

/**
 * Small shared helpers: empty strings and the image cache under Constants.CACHE.
 */
public class CommenHelper {

	public static boolean isStringEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/**
	 * The cache file of an image URL: the text after its last "/" under Constants.CACHE, e.g.
	 * "img/b.png?x=1" gives "b.png?x=1". Communicator.downloadBitmap writes it there.
	 */
	public static String getLocalPath(String url) {
		return Constants.CACHE + url.substring(url.lastIndexOf("/") + 1);
	}

	public static boolean isBtmExists(String url) {
		return new File(getLocalPath(url)).exists();
	}

	public static Bitmap getLoacalBitmap(String path) {
		return BitmapFactory.decodeFile(path);
	}

	public static Bitmap fetchBitmap(String url) {
		return Communicator.downloadBitmap(url);
	}
}
