/*
 * Signs a user in; the form may be prefilled from the loginInfor preferences. The login button
 * checks the network, shows a progress dialog and posts the credentials, and the JSON reply
 * decides what happens next. On success the staff data is copied into UserInfo and into fields,
 * written to the same preferences by save(), and MenuActivity is started; the invoice list later
 * reads staffId from those preferences. Every path that ends a login attempt dismisses the
 * progress dialog, and two Back presses within two seconds send the user to the home screen.
 */
package com.jalrenex.app.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.jalrenex.app.R;
import com.jalrenex.app.entity.UserInfo;
import com.jalrenex.app.utils.CommenHelper;
import com.jalrenex.app.utils.Constants;
import com.jalrenex.app.utils.HttpUtil;

import java.net.URLEncoder;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity{
private static final String TAG="LoginActivity";

	/**
	 * These are cached from a successful reply so that save() can write them once goActivity
	 * accepts the login.
	 */
	private String staffId,userName,userPwd,company_abbrev,staffName,app_ids,ou_ids;
	private EditText login_edit_user;
	private EditText login_edit_pwd;
	private Button login_sign;
	private ProgressDialog pDialog;
	private UserInfo info;
	private CheckBox login_remember_pwd;
	/**
	 * Time of the last Back press that showed the exit hint; because it starts at 0, the first
	 * press always shows the hint.
	 */
	private long mExitTime;

@Override
protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	// Window features must be requested before setContentView, so this call has to come first.
	requestWindowFeature(Window.FEATURE_NO_TITLE);
	setContentView(R.layout.login);
	init();
}


public void init(){

	SharedPreferences sharedPreferences = getApplication().getSharedPreferences("loginInfor", MODE_PRIVATE);
	login_sign = findViewById(R.id.login_sign);
	login_edit_user=findViewById(R.id.login_edit_user);
	login_edit_pwd=findViewById(R.id.login_edit_pwd);
	login_remember_pwd =findViewById(R.id.login_remember_pwd);
	login_sign.setOnClickListener(clickListener);

	// the label shows which backend build this is
	if("https://www.invoice-backend.example/backendService/".indexOf("203.0.113.10")>0){
		login_remember_pwd.setText(getString(R.string.login_save_password)+"  (测试版本 V1.1)");
	}
	
	if("https://www.invoice-backend.example/backendService/".indexOf("203.0.113.20")>0){
		login_remember_pwd.setText(getString(R.string.login_save_password)+"  (内网版本 V1.1)");
	}

		// The fields are prefilled only when the last accepted login stored RememberPwd as true.
		if(sharedPreferences.getBoolean("RememberPwd", false)){
			login_edit_user.setText(sharedPreferences.getString("UserName", ""));
			login_edit_pwd.setText(sharedPreferences.getString("UserPwd", ""));
			login_remember_pwd.setChecked(sharedPreferences.getBoolean("RememberPwd", false));
		}
		
}

private View.OnClickListener clickListener = new View.OnClickListener() {
	@Override
	public void onClick(View v) {
		Bundle bundle=new Bundle();
		switch (v.getId()) {
		case R.id.login_sign:
			if(HttpUtil.isNetworkAvailable(getApplicationContext())){
				// Whichever path ends the attempt dismisses the dialog opened here: empty input,
				// an error reply, a failure callback or goActivity.
				pDialog = ProgressDialog.show(LoginActivity.this, "请稍等", "正在登陆中");
				sendHttpRequest();
			}
			else{
				showAlertDialog(LoginActivity.this, R.string.noNetworkConnection);
			}
			break;
		default:
			break;
		}
	}
};

private void sendHttpRequest(){
	userName=login_edit_user.getText().toString();
	userPwd= login_edit_pwd.getText().toString();	
	// A request is sent only when both name and password are non-empty.
	if(!CommenHelper.isStringEmpty(userPwd) && !CommenHelper.isStringEmpty(userName)){
		httpLogin(userName,userPwd);
	}
	else{
		showAlertDialog(this, R.string.login_error_null);	
		pDialog.dismiss();			
	}
}

private void goActivity(UserInfo info){

	pDialog.dismiss();

	// save() runs before the next screen starts, and commit writes synchronously, so staffId is in
	// the preferences by the time the invoice list reads it.
	if(info.getStaffName()!=null){
		save();
		Constants.loginUser=info.getStaffName();
		startActivity(new Intent(getApplicationContext(),MenuActivity.class));
	}
	else{
		showAlertDialog(this, R.string.login_error);
	}

}

private void httpLogin(String userName,String userPwd){
	String urlString="https://www.invoice-backend.example/backendService/App/login_App";
	AsyncHttpClient client = new AsyncHttpClient();
	client.setSSLSocketFactory(Constants.getSocketFactory(getApplicationContext()));
	RequestParams params = new RequestParams();
	params.setContentEncoding("utf-8");
	// user name and password travel in one wrapped field, in the body of a POST so no URL holds them
	params.put("KEYDATA", "ssc1"+userName+",fh,"+userPwd+"ssc2");

	client.post(urlString, params,new JsonHttpResponseHandler() {  
		@Override  
		public void onSuccess(int statusCode, Header[] headers, JSONObject response) { 
			try{	
				// Any missing key in a success reply throws JSONException and leads to the same
				// error dialog as a non-success result.
				if(response.getString("result").equals("success")){	
						info = new UserInfo();
						info.setCompany_abbrev(response.getString("company_abbrev"));
						info.setStaffId(response.getString("staffId"));
						info.setStaffName(response.getString("staffName"));
						info.setOuid(response.getString("ouid"));
						info.setDept_name(response.getString("dept_name"));
						staffId=response.getString("staffId");
						company_abbrev=response.getString("company_abbrev");
						staffName=response.getString("staffName");
						app_ids=response.getString("app_ids");
						ou_ids=response.getString("ou_ids");
					
						goActivity(info);
				}
				else{
					Log.e(TAG, "detail   Failure==");
					showAlertDialog(LoginActivity.this, R.string.login_error);
					pDialog.dismiss();
				}
			}catch(JSONException e){
				Log.e(TAG, "detail   Failure==");
				showAlertDialog(LoginActivity.this, R.string.login_error);
				pDialog.dismiss();
				e.printStackTrace();
			}
		}   
		@Override
		public void onFailure(int statusCode, Header[] headers,
				String responseString, Throwable throwable) {
			super.onFailure(statusCode, headers, responseString, throwable);
			// Both failure overloads show the network error text and close the dialog after the
			// library's default handling.
			showAlertDialog(LoginActivity.this, R.string.login_error_internet);
			pDialog.dismiss();
		} 
		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, JSONObject errorResponse) {
			Log.e(TAG, "detail   errorResponse==");
			super.onFailure(statusCode, headers, throwable, errorResponse);
			showAlertDialog(LoginActivity.this, R.string.login_error_internet);
			pDialog.dismiss();
		}    
	});
}



public void save(){
	SharedPreferences sharedPreferences = getApplication().getSharedPreferences("loginInfor", MODE_PRIVATE);
	SharedPreferences.Editor editor = sharedPreferences.edit();
	// With the box unchecked, the stored name and password are left as they were, but RememberPwd
	// becomes false, so init no longer fills them in.
	if (login_remember_pwd.isChecked()) {
		editor.putString("UserName", userName);
		editor.putString("UserPwd", userPwd);
	}
	editor.putString("staffId", staffId);
	editor.putString("company_abbrev",company_abbrev);
	editor.putString("staffName", staffName);
	editor.putString("app_ids", app_ids);
	editor.putString("ou_ids", ou_ids);
	editor.putBoolean("RememberPwd", login_remember_pwd.isChecked());
	editor.commit();
}



@Override
public boolean onKeyDown(int keyCode, KeyEvent event) {
	if ((keyCode == KeyEvent.KEYCODE_BACK)) {
		// Example: a press at 0 ms shows the hint, and a second press at 1500 ms goes home, while
		// one at 2500 ms shows the hint again. Going home moves the app to the background without
		// finishing this activity.
		if ((System.currentTimeMillis() - mExitTime) > 2000) {
			Log.e("this onKeyDown", "go onKeyDown");
			Toast.makeText(this, "再按一次退出", Toast.LENGTH_SHORT).show();
			mExitTime = System.currentTimeMillis();
		} else {
			Log.e("this finish", "go exit");
			
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_HOME);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}
	}
	return false;
}

@Override
public void onLoaderFinished(int type, int result) {
	
}


/**
 * Returns an empty string for null input, empty input or any exception. Otherwise it turns the
 * text into bytes with the platform default charset, reads them back as UTF-8 and form-encodes the
 * result, so a b becomes a+b.
 */
public static String toURLEncoded(String str)
{
	if ((str == null) || (str.equals("")))
	{
		return "";
	}
	try
	{
		String decoded = new String(str.getBytes(), "UTF-8");
		return URLEncoder.encode(decoded, "UTF-8");
	}
	catch (Exception e) {
	}
	return "";
}
}
