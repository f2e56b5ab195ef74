/*
 * Lets a signed-in user change their password. The three fields are checked on the device, and if
 * all are filled and the two new entries match, they are posted with the stored login name to a
 * backend endpoint. A progress dialog opens on each submit click, and every exit path of the
 * validation and of the asynchronous response handler dismisses it. A response of "true" shows a
 * confirmation whose buttons both reset the login state and open the login screen, while Back,
 * from the header or the key, returns to settings.
 */
package com.jalrenex.app.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.jalrenex.app.R;
import com.jalrenex.app.utils.CommenHelper;
import com.jalrenex.app.utils.Constants;
import com.jalrenex.app.utils.CustomDialog;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class ChangePwdActivity extends BaseActivity {
	private String TAG = "ChangePwdActivity";
	private RelativeLayout changepwd_back;
	private Button change_btn;
	private EditText change_oldpwd, change_newpwd, changepwd_againpwd;
	View view;
	/**
	 * Replaced on every submit click, so only the dialog from the latest click is held here.
	 */
	private ProgressDialog pDialog;
	private AlphaAnimation start_anima;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		view = View.inflate(this, R.layout.changepwd, null);
		setContentView(view);
		// init must follow setContentView, because findViewById looks views up in the layout set
		// just before.
		init();

	}

	public void init() {
		changepwd_back = findViewById(R.id.changepwd_back);
		change_btn = findViewById(R.id.change_btn);
		change_oldpwd = findViewById(R.id.change_oldpwd);
		change_newpwd = findViewById(R.id.change_newpwd);
		changepwd_againpwd = findViewById(R.id.changepwd_againpwd);

		changepwd_back.setOnClickListener(clickListener);
		change_btn.setOnClickListener(clickListener);
	}

	/**
	 * One listener serves both the back area and the submit button, and chooses the action from
	 * the clicked view's id.
	 */
	public View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.changepwd_back:
				Log.e("this changeAcitivty", "go setting");
				Intent intents = new Intent(ChangePwdActivity.this, SettingActivity.class);
				// REORDER_TO_FRONT brings a settings screen already in the task forward instead of
				// stacking a new one, and finish then drops this screen.
				intents.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intents);
				finish();
				overridePendingTransition(R.anim.in_fromleft, R.anim.out_toright);
				break;
			case R.id.change_btn:
				// The dialog opens before validation, so the two failing checks in checkNull must
				// dismiss it themselves.
				pDialog = ProgressDialog.show(ChangePwdActivity.this, "请稍等", "正在请求中");
				checkNull();
				break;
			}
		}
	};

	/**
	 * Emptiness is tested before the match, so the request is sent only when all three fields are
	 * non-empty and the new entries are equal. For example, old "a", new "b", again "c" shows the
	 * newpwdno alert and sends nothing.
	 */
	public void checkNull() {
		String oldpwd = change_oldpwd.getText().toString();
		String newpwd = change_newpwd.getText().toString();
		String againpwd = changepwd_againpwd.getText().toString();
		if (CommenHelper.isStringEmpty(oldpwd) || CommenHelper.isStringEmpty(newpwd) || CommenHelper.isStringEmpty(againpwd)) {
			showAlertDialog(this, R.string.pwdnull);
			pDialog.dismiss();
		} else if (!newpwd.equals(againpwd)) {
			showAlertDialog(this, R.string.newpwdno);
			pDialog.dismiss();

		} else {
			httpChangePassword(oldpwd, newpwd);
		}
	}

	private void httpChangePassword(String pwd, String newpwd) {

		String namestr = null;
		try {
			// Every Java platform must support UTF-8, so the catch is not expected to run; if it
			// did, namestr would stay null.
			namestr = new String(Constants.loginUser.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		String urlString = "https://www.backend.example/sscBackendService/update_password";
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("name", namestr);
		params.put("password", pwd);
		params.put("new_password", newpwd);

		// posted, so the passwords go in the body and not in the URL
		client.post(urlString, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

				try {
					// Only the exact string "true" under "response" counts as success. A missing
					// key throws JSONException, which the catch below reports as a change error.
					String state = (String) response.get("response");
					if (state.equals("true")) {
						Log.e(TAG, "Success" + state);
						showAlertDialogThenLogin(ChangePwdActivity.this, R.string.pwdok);
					} else {
						showAlertDialog(ChangePwdActivity.this, R.string.changeerror);
					}
					// Dismissed after either alert is shown, so the spinner never outlives the
					// request.
					pDialog.dismiss();

				} catch (JSONException e) {
					Log.e(TAG, "detail   Failure==");
					showAlertDialog(ChangePwdActivity.this, R.string.changeerror);
					pDialog.dismiss();
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				showAlertDialog(ChangePwdActivity.this, R.string.changeerror);
				pDialog.dismiss();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				Log.e(TAG, "detail   errorResponse==");
				super.onFailure(statusCode, headers, throwable, errorResponse);
				showAlertDialog(ChangePwdActivity.this, R.string.login_error_internet);
				pDialog.dismiss();
			}
		});
	}

	/**
	 * Both buttons run goback, so after a successful change the user always ends on the login
	 * screen.
	 */
	public void showAlertDialogThenLogin(Activity mActivity, int stringId) {
		CustomDialog.Builder builder = new CustomDialog.Builder(mActivity);
		builder.setMessage(stringId);
		builder.setTitle(R.string.title_alert);
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				goback();
			}
		});
		builder.setNegativeButton(R.string.cancle, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				goback();
			}
		});
		builder.create().show();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The superclass runs first for every key; the Back handling below then replaces the
		// default result for Back.
		super.onKeyDown(keyCode, event);
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intents = new Intent(this, SettingActivity.class);
			intents.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intents);
			overridePendingTransition(R.anim.in_fromleft, R.anim.out_toright);
			finish();
		}

		// only Back is consumed; other keys, such as volume, go on to the default handling
		return keyCode == KeyEvent.KEYCODE_BACK;
	}

	@Override
	public void onLoaderFinished(int type, int result) {

	}

	/**
	 * Clears the shared login flag before opening login, and finish removes this screen so it is
	 * not left behind.
	 */
	public void goback() {
		Constants.loginstatue = "0";
		Intent intents = new Intent(ChangePwdActivity.this, LoginActivity.class);
		startActivity(intents);
		finish();
	}
}
