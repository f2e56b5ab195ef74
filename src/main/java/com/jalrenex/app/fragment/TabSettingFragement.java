/*
 * Shows the settings tab by inflating R.layout.tabsettingfragment. Each lifecycle callback logs
 * the class name at error level under the tag "yao", so the order of the create, view, pause, stop
 * and destroy steps can be followed in logcat.
 */
package com.jalrenex.app.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalrenex.app.R;

public class TabSettingFragement extends BaseFragment {
	@Override
	public void onLoaderFinished(int loaderId, int result) {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.e("yao", getClass().getName() + " onCreate");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.e("yao", getClass().getName() + " onCreateView");
		// attachToRoot is false because the fragment manager adds the returned view to container
		// itself.
		return inflater.inflate(R.layout.tabsettingfragment, container, false);
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.e("yao", getClass().getName() + " onPause");
	}

	@Override
	public void onStop() {
		super.onStop();
		Log.e("yao", getClass().getName() + " onStop");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.e("yao", getClass().getName() + " onDestroy");
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		Log.e("yao", getClass().getName() + " onDestroyView");
	}

}
