package com.jalrenex.update;

import android.app.Application;

/**
 * The application; isDownload is set while an update is being downloaded, and clearing it stops
 * the download.
 */
public class MyApp extends Application {
	public static boolean isDownload = false;

	public void setDownload(boolean download) {
		isDownload = download;
	}
}
