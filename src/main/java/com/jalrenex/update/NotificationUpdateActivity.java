package com.jalrenex.update;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalrenex.app.R;
import com.jalrenex.app.utils.Constants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Downloads the new version from Constants.updateUrl, showing its progress, then hands the file
 * to the package installer. Cancel stops the download.
 */
public class NotificationUpdateActivity extends Activity {
	private ProgressBar progressBar;
	private TextView currentPos;
	private Handler handler = new Handler(Looper.getMainLooper());

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_update);
		progressBar = findViewById(R.id.progressbar1);
		currentPos = findViewById(R.id.currentPos);
		findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MyApp.isDownload = false;
				finish();
			}
		});
		final File apk = new File(getExternalFilesDir(null), "update.apk");
		new Thread() {
			@Override
			public void run() {
				download(Constants.updateUrl, apk);
			}
		}.start();
	}

	private void download(String url, final File apk) {
		boolean done = false;
		try {
			URLConnection con = new URL(url).openConnection();
			int length = con.getContentLength();
			InputStream in = con.getInputStream();
			OutputStream out = new FileOutputStream(apk);
			try {
				byte[] buf = new byte[4096];
				int total = 0;
				int n;
				while (MyApp.isDownload && (n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
					total += n;
					showProgress(length > 0 ? total * 100 / length : 0);
				}
				done = MyApp.isDownload;
			} finally {
				in.close();
				out.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		MyApp.isDownload = false;
		if (!done) {
			apk.delete();
			return;
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				finish();
			}
		});
	}

	private void showProgress(final int percent) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				progressBar.setProgress(percent);
				currentPos.setText(percent + "%");
			}
		});
	}
}
