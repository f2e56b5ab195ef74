/*
 * Shows the main menu after login. onCreate reads the staff name and the app_ids string saved
 * under "loginInfor", greets the staff member and hands app_ids to MenuImageAdapter, which decides
 * which tiles the grid shows. The back key has to be pressed twice within two seconds before the
 * home screen comes up. The settings menu item logs out by wiping the saved preferences and
 * opening LoginActivity.
 */
package com.jalrenex.app.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalrenex.app.R;
import com.jalrenex.app.adapter.MenuImageAdapter;

public class MenuActivity extends BaseActivity{
	private MenuImageAdapter adapter;
	private GridView menuLayout;
	/**
	 * Time of the last counted back press in milliseconds; it starts at 0, so the first press
	 * always takes the toast branch.
	 */
	private long mExitTime;
	private TextView welcomeStaff;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_menu);
		SharedPreferences sp = getSharedPreferences("loginInfor", MODE_PRIVATE);
		String staffName = sp.getString("staffName", "");
		// Missing keys fall back to an empty string, so the adapter never receives null from here.
		String app_ids = sp.getString("app_ids", "");
		
		welcomeStaff = findViewById(R.id.welcomeStaff);
		welcomeStaff.setText("欢迎！"+staffName);
		
		// intialize Gridview
		adapter = new MenuImageAdapter(getApplicationContext(), app_ids);
		menuLayout = findViewById(R.id.MenuActivityGrid);
		menuLayout.setAdapter(adapter);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Example: a press at t and another at t+1500 ms gives 1500, which is not over 2000,
			// so the second press goes home; a gap of 2500 ms shows the toast again and restarts
			// the window.
			if ((System.currentTimeMillis() - mExitTime) > 2000) {
				Log.e("this onKeyDown", "go onKeyDown");
				Toast.makeText(this, "再按一次退出", Toast.LENGTH_SHORT).show();
				mExitTime = System.currentTimeMillis();
			} else {
				Log.e("this finish", "go exit");
				// Brings up the launcher in a new task instead of calling finish, so this activity
				// is not finished here.
				Intent home = new Intent(Intent.ACTION_MAIN);
				home.addCategory(Intent.CATEGORY_HOME);
				home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(home);
			}

		}
		// False is returned for every key, back included, even after the home screen has been
		// started.
		return false;
	}
	
	@Override
	public void onLoaderFinished(int method, int result) {
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.action_settings) {
			// Logging out clears both the stored login and the offline list data before
			// LoginActivity opens.
			SharedPreferences sp_login = getApplication().getSharedPreferences("loginInfor", MODE_PRIVATE);
			// commit writes synchronously, so both stores are already empty when LoginActivity
			// starts.
			sp_login.edit().clear().commit();
			
			// clean the offline data
			SharedPreferences sp_listInfo = getApplication().getSharedPreferences("listInfo", MODE_PRIVATE);
			sp_listInfo.edit().clear().commit();
			
			// finish is not called, so this menu activity is left in place under LoginActivity.
			Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
			startActivity(intent);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

}
