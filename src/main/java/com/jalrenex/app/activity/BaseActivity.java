package com.jalrenex.app.activity;

import android.app.Activity;
import android.content.DialogInterface;

import com.jalrenex.app.R;
import com.jalrenex.app.utils.CustomDialog;

import java.util.Map;

/**
 * Base of every screen: the loader callback and the alert dialogs the screens show.
 */
public abstract class BaseActivity extends Activity {

	public abstract void onLoaderFinished(int type, int result);

	private static final DialogInterface.OnClickListener DISMISS = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		}
	};

	/**
	 * Alert with OK and cancel; both only close it.
	 */
	public void showAlertDialog(Activity mActivity, int stringId) {
		CustomDialog.Builder builder = new CustomDialog.Builder(mActivity);
		builder.setTitle(R.string.title_alert);
		builder.setMessage(stringId);
		builder.setPositiveButton(R.string.ok, DISMISS);
		builder.setNegativeButton(R.string.cancle, DISMISS);
		builder.create().show();
	}

	public void showAlertDialogWithoutCancel(Activity mActivity, int stringId) {
		showAlertDialogWithoutCancel(mActivity, stringId, DISMISS);
	}

	/**
	 * Alert with OK alone, which runs the listener.
	 */
	public void showAlertDialogWithoutCancel(Activity mActivity, int stringId, DialogInterface.OnClickListener listener) {
		CustomDialog.Builder builder = new CustomDialog.Builder(mActivity);
		builder.setTitle(R.string.title_alert);
		builder.setMessage(stringId);
		builder.setPositiveButton(R.string.ok, listener);
		builder.create().show();
	}

	/**
	 * Alert whose message and button text come from the keys "message" and "buttonMessage".
	 */
	public void showAlertDialogPramWithoutCancel(Activity mActivity, Map<String, String> mapPram, DialogInterface.OnClickListener listener) {
		CustomDialog.Builder builder = new CustomDialog.Builder(mActivity);
		builder.setTitle(R.string.title_alert);
		builder.setMessage(mapPram.get("message"));
		builder.setPositiveButton(mapPram.get("buttonMessage"), listener);
		builder.create().show();
	}
}
