/*
 * Settings screen whose three buttons share one click listener: back returns to MenuActivity,
 * change password opens ChangePwdActivity, and update runs a version check. The check shows a
 * progress dialog and sends a GET request with AsyncHttpClient. On a "true" response it stores the
 * download URL in Constants.updateUrl and passes the server version to checkApp. checkApp compares
 * that version with the installed versionCode and either offers a download through
 * NotificationUpdateActivity or reports that the app is current. Each success and failure callback
 * dismisses the progress dialog.
 */
package com.jalrenex.app.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.jalrenex.app.R;
import com.jalrenex.app.utils.Constants;
import com.jalrenex.update.MyApp;
import com.jalrenex.update.NotificationUpdateActivity;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingActivity extends BaseActivity{
	private String TAG = "SettingActivity";
	private RelativeLayout setting_back;
	private Button setting_update, setting_changepwd;
	View view;
	private AlphaAnimation start_anima;
	private int state;
	private MyApp app;
	private ProgressDialog pDialog;
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView; Android throws if content has
		// already been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		view = View.inflate(this, R.layout.setting, null);

		setContentView(view);
		// The update dialog sets the download flag on this MyApp instance.
		app= new MyApp();
		init();
	}
	/**
	 * Must run after setContentView, because findViewById searches the inflated setting layout.
	 */
	public void init() {
		setting_back = findViewById(R.id.setting_back);
		setting_changepwd =  (Button) findViewById(R.id.setting_changepwd);
		setting_update =  (Button) findViewById(R.id.setting_update);
		
		setting_back.setOnClickListener(clickListener);
		setting_changepwd.setOnClickListener(clickListener);
		setting_update.setOnClickListener(clickListener);

	}
	public View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.setting_back:
				Log.e("this settingActivity", "go Radar");
				Intent intents = new Intent(SettingActivity.this,MenuActivity.class);
				// REORDER_TO_FRONT brings an existing MenuActivity forward instead of stacking a
				// new one, and finish then removes this screen.
				intents.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intents);
				finish();
				overridePendingTransition(R.anim.in_fromleft, R.anim.out_toright);
				break;
			case R.id.setting_update:
				// The dialog is kept in pDialog so that the HTTP callbacks, which run later, can
				// dismiss it.
				pDialog = ProgressDialog.show(SettingActivity.this, "请稍等","正在检测中");
				httpUpdate();
				break;
			case R.id.setting_changepwd:
				Intent intentc = new Intent(SettingActivity.this,ChangePwdActivity.class);
				startActivity(intentc);
				finish();
				overridePendingTransition(R.anim.in_fromleft, R.anim.out_toright);
				break;
			default:
				break;
			}
		}
	};

	private void httpUpdate(){
		String url = "https://service.example/sscBackendService/update_app";
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(url, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {
					pDialog.dismiss();
					// The server marks success with the string "true" in "response"; any other
					// value shows the data_null alert.
					String state = (String)response.get("response");
					if (state.equals("true")){
						Log.e(TAG, "Success"+state);
						JSONObject jsonObject = response.getJSONObject("update_app");
						// The version arrives as a string and is parsed to an int so it can be
						// compared with the installed versionCode.
						int version = Integer.parseInt(jsonObject.getString("version"));
						// Stored in the static Constants.updateUrl before checkApp runs, so it is
						// already set when a download is offered.
						Constants.updateUrl = jsonObject.getString("appUrl");
						Log.e(TAG, "Success");
						checkApp(version);
					} else {
						showAlertDialog(SettingActivity.this, R.string.data_null);
						Log.e(TAG, "failure"+state);
					}
				} catch (JSONException e) {
					// Reached when "response", "update_app", "version" or "appUrl" is missing or
					// has the wrong JSON type.
					Log.e(TAG, "detail   Failure==");
					showAlertDialog(SettingActivity.this, R.string.data_null);
					pDialog.dismiss();
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				// This overload is called with a non-JSON body and reports it with the data_null
				// message.
				super.onFailure(statusCode, headers, responseString, throwable);
				showAlertDialog(SettingActivity.this, R.string.data_null);
				pDialog.dismiss();
			}
			

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				// This overload is called with a JSON error body and reports it with the network
				// error message instead.
				Log.e(TAG, "detail   errorResponse==");
				super.onFailure(statusCode, headers, throwable, errorResponse);
				showAlertDialog(SettingActivity.this, R.string.login_error_internet);
				pDialog.dismiss();
			}
		});
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed and goes to the menu the same way as the back button; other keys, such as
		// volume, go on to the default handling.
		super.onKeyDown(keyCode, event);
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intents = new Intent(SettingActivity.this,MenuActivity.class);
			intents.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intents);
			overridePendingTransition(R.anim.in_fromleft, R.anim.out_toright);
			finish();
		}
		return keyCode == KeyEvent.KEYCODE_BACK;
	}
	/**
	 * versionCode of the installed package, filled in by checkApp.
	 */
	private int currentVersionCode;
	private void checkApp(int version){
		PackageManager manager = this.getPackageManager();
		PackageInfo info;
		try {
			info = manager.getPackageInfo(this.getPackageName(), 0);
			String appVersion = info.versionName; // 版本名
			currentVersionCode = info.versionCode; // 版本号
			Log.e(TAG, "appversion"+appVersion+"currentVersionCode"+currentVersionCode);
			// Example: a server version of 12 against an installed 11 offers the update; 11 or
			// lower shows the isnewapp message.
			if (version > currentVersionCode) {
				showUpdateDialog();
			}else{
				Log.e(TAG, "version"+version);
				showAlertDialog(this, R.string.isnewapp);
			} 
		} catch (PackageManager.NameNotFoundException e) {
			// If this app's own package cannot be found, only the stack trace is printed and no
			// dialog appears.
			e.printStackTrace();
		}

	}	
	/**
	 * 更新对话框
	 */
	private void showUpdateDialog() {

		// The download button sets the download flag on app both through the field and through the
		// setter, then opens NotificationUpdateActivity; the cancel button does nothing beyond
		// closing the dialog.
		new AlertDialog.Builder(this)
				.setTitle("检测到新版本")
				.setMessage("是否下载更新?")
				.setPositiveButton("下载", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						app.isDownload = true;
						app.setDownload(true);

						Intent it = new Intent(SettingActivity.this, NotificationUpdateActivity.class);
						startActivity(it);

					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();
	}
	/**
	 * Left empty, so this screen reacts to no loader results.
	 */
	@Override
	public void onLoaderFinished(int method, int result) {
		
	}	
}
