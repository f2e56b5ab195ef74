package com.jalrenex.app.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import com.jalrenex.app.R;

/**
 * Entry screen for sign-in management. Its options menu opens course creation and sign creation.
 */
public class HrSignMainActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hr_sign_main);
		
	}
	Menu mMenu;
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		mMenu = menu;
		getMenuInflater().inflate(R.menu.hr_sign_main_setting, menu);
		// Hiding runs only after inflation, once mMenu holds the items.
		hiddenEditMenu();
		return true;
	}

	// Hides the create-course entry for users without HR rights
	private void hiddenEditMenu() {
		if (null != mMenu) {
			SharedPreferences preferences = getSharedPreferences("loginInfor", Context.MODE_PRIVATE);
			String app_ids = preferences.getString("app_ids", "");
			// This uses the same substring test on "HR" as the sign list screen.
			if (app_ids.indexOf("HR")==-1) {			
				for (int i = 0; i < mMenu.size(); i++) {
					if (mMenu.getItem(i).getItemId() == R.id.hr_sign_create_course_settings) {
						mMenu.getItem(i).setVisible(false);
					}
				}
			}
		}
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		if (id == R.id.hr_sign_create_course_settings) {
			Intent intent = new Intent(getApplicationContext(), HrCreateCourseActivity.class);
			startActivity(intent);
			return true;		
		}else if (id == R.id.hr_sign_create_sign_settings) {
			Intent intent = new Intent(getApplicationContext(), HrCreateSignActivity.class);
			startActivity(intent);
			return true;		
		}
		return super.onOptionsItemSelected(item);
	}
	@Override
	public void onLoaderFinished(int type, int result) {
		
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes to MenuActivity and is consumed; other keys, such as volume, go on to the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(getApplicationContext(), MenuActivity.class);
			startActivity(intent);
			finish();
		}
		return keyCode == KeyEvent.KEYCODE_BACK;
	}
	
}
