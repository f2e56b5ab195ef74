/*
 * Base for the app's fragments, giving each one a shared image loader instance, an abstract
 * onLoaderFinished callback, an empty top-bar click hook and static helpers. NewFragment swaps a
 * fragment into R.id.view_container inside one transaction recorded on the back stack under the
 * given mark, and backToLastFragment pops that stack, so each NewFragment call is undone by one
 * back step. The two showErrorAlertDialog overloads build and show the same alert from either a
 * string resource or a literal message.
 */
package com.jalrenex.app.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.widget.PopupWindow;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.jalrenex.app.R;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public abstract class BaseFragment extends Fragment {

	private static List<String> listStack = new ArrayList<String>();
    PopupWindow mPopupWindow;
	/**
	 * ImageLoader.getInstance returns one process-wide instance, so every fragment shares its
	 * configuration and caches.
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	/**
	 * 加载成功后显示
	 * 
	 * @param loaderId
	 *            加载成功的loaderId
	 * @param result
	 *            加载的结果
	 */
	public abstract void onLoaderFinished(int loaderId, int result);

	/**
	 * 启动一个新的fragment
	 * 
	 * @param mActivity
	 *            目标
	 * @param fragment
	 *            启动的fragment
	 * @param mark
	 *            返回栈标识
	 */
	public static void NewFragment(Activity mActivity, BaseFragment fragment,
			String mark) {

		FragmentManager fragmentManager = mActivity.getFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		if (listStack.contains(mark)) {
			fragmentTransaction.remove(fragment);
		}
		// The transaction is recorded under mark, so a later popBackStack reverses this replace
		// and brings back the previous fragment.
		fragmentTransaction.addToBackStack(mark);
		// set before replace, as animations apply to the operations that follow them
		fragmentTransaction.setCustomAnimations(R.anim.in_fromright,
				R.anim.out_toleft);
		fragmentTransaction.replace(R.id.view_container, fragment);
		// commit schedules the transaction to run on the main thread rather than running it at
		// once.
		fragmentTransaction.commit();

	}

	/**
	 * 返回上一个fragment
	 * 
	 * @param mActivity
	 */
	public static void backToLastFragment(Activity mActivity) {
		FragmentManager fragmentManager = mActivity.getFragmentManager();
		// 移除返回栈的栈顶元素，在此即返回上一个Fragment
		fragmentManager.popBackStack();
	}

	/**
	 * 点击top bar事件
	 * 
	 * @param mActivity
	 * @param mFragment
	 */
	public void doTopClickListener(Activity mActivity, BaseFragment mFragment) {
		// 在此事件中dispose该按钮点击操作

	}

	/**
	 * 显示提示框
	 * @param mActivity
	 * @param resId
	 */
	protected static void showErrorAlertDialog(Activity mActivity, int resId) {

		// Both buttons have null listeners, so pressing either one just dismisses the dialog.
		AlertDialog alertDialog = new AlertDialog.Builder(mActivity)
				.setTitle(R.string.title_alert).setMessage(resId)
				.setPositiveButton(R.string.ok, null)
				.setNegativeButton(R.string.cancle, null).create();
		alertDialog.show();

	}
	
	/**
	 * 显示提示框
	 * @param mActivity
	 * @param msg
	 */
	protected static void showErrorAlertDialog(Activity mActivity, String msg) {

		AlertDialog alertDialog = new AlertDialog.Builder(mActivity)
				.setTitle(R.string.title_alert).setMessage(msg)
				.setPositiveButton(R.string.ok, null)
				.setNegativeButton(R.string.cancle, null).create();
		alertDialog.show();

	}


}
