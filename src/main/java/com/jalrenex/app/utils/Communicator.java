/*
 * Static helpers that download an image into its local cache file and decode it, and that write a
 * Bitmap out as a PNG file.
 */
package com.jalrenex.app.utils;

import android.graphics.Bitmap;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.URL;
import java.net.URLConnection;

public class Communicator implements ICommuicator {

	@Override
	public Object communicate(String strPostFix, boolean bCommunicate) {

		return null;

	}

	/**
	 * 下载图片
	 * 
	 * @param url
	 * @return
	 */
	public static Bitmap downloadBitmap(String url) {
		File fileDir = new File(Constants.CACHE);
		if (!fileDir.exists()) {
			// mkdir creates only the last directory level, so SD_PATH must already exist.
			fileDir.mkdir();
		}

		InputStream inputStream = null;
		RandomAccessFile raf = null;
		boolean filebuffer = false;
		BufferedInputStream bufferedInputStream = null;
		String filePath = CommenHelper.getLocalPath(url);

		try {
			URL url_o = new URL(url);
			URLConnection con = url_o.openConnection();
			con.connect();

			// "rwd" writes content straight to the device. Opening an existing file does not
			// truncate it, so its old content is dropped first.
			raf = new RandomAccessFile(filePath, "rwd");// 建立可读写权限
			raf.setLength(0);

			int n = 0;
			inputStream = con.getInputStream();
			byte[] bs = new byte[4096];
			// Copies the response in 4096-byte chunks until read returns -1 at end of stream.
			while ((n = inputStream.read(bs)) != -1) {
				raf.write(bs, 0, n);
			}
			// The file is decoded before finally closes raf; in "rwd" mode the bytes are already
			// written to the device.
			return CommenHelper.getLoacalBitmap(filePath);
		} catch (Exception e) {
			// Any failure, from a bad URL to a decode error, deletes the partial file so none
			// stays in the cache, and the method then returns null.
			File file = new File(filePath);
			if (file.exists()) {
				file.delete();
			}
			e.printStackTrace();

		} finally {

			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (Exception e2) {
					e2.printStackTrace();
				}

			}
			if (raf != null) {
				try {
					raf.close();
				} catch (Exception e2) {
					e2.printStackTrace();
				}
			}
			if (filebuffer) {
				try {
					bufferedInputStream.close();
				} catch (Exception e2) {
					e2.printStackTrace();
				}
			}
		}
		return null;
	}

	/**
	 * 保存bitmap图片
	 * 
	 * @param bitName
	 * @param mBitmap
	 * @throws IOException
	 */
	public static void saveMyBitmap(String bitName, Bitmap mBitmap)
			throws IOException {
		File f = new File(bitName);
		f.createNewFile();
		FileOutputStream fOut = null;
		try {
			fOut = new FileOutputStream(f);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			// A file that cannot be opened reaches the caller as FileNotFoundException, while
			// flush and close failures below are only logged.
			throw e;
		}
		// PNG is lossless, so the quality value 100 has no effect.
		mBitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
		try {
			fOut.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			fOut.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
