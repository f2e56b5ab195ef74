/*
 * Covers the sign-in screen: its labels, a correct login with the remember option, the alerts for
 * bad or missing input and for no network, and the back key. Each test starts a fresh
 * LoginActivity, types into the user and password fields, clicks sign-in, and reads the dialog or
 * the next started activity. The remember test needs its steps in order, because the second start
 * reads what the first login stored.
 */
package com.jalrenex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.jalrenex.app.activity.LoginActivity;
import com.jalrenex.app.activity.MenuActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class LoginTest extends AppTest {

	@Test
	public void launcherShowsTheSignInForm() {
		LoginActivity login = start(LoginActivity.class);
		assertEquals("用户名", ((EditText) login.findViewById(R.id.login_edit_user)).getHint().toString());
		assertEquals("密码", ((EditText) login.findViewById(R.id.login_edit_pwd)).getHint().toString());
		assertEquals("记住密码", text(login.findViewById(R.id.login_remember_pwd)));
		assertEquals("登录", text(login.findViewById(R.id.login_sign)));
	}

	@Test
	public void rightPasswordOpensTheMenuAndRememberRefills() {
		LoginActivity login = start(LoginActivity.class);
		type(login, R.id.login_edit_user, "zhangsan");
		type(login, R.id.login_edit_pwd, "123456");
		((CheckBox) login.findViewById(R.id.login_remember_pwd)).setChecked(true);
		login.findViewById(R.id.login_sign).performClick();
		// Waits until sign-in has queued the next activity before checking which one it is.
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		MenuActivity menu = opened(MenuActivity.class);
		assertEquals("欢迎！张三", text(menu.findViewById(R.id.welcomeStaff)));

		// A fresh login screen must refill the name, password and checkbox stored by the previous
		// login.
		LoginActivity again = start(LoginActivity.class);
		assertEquals("zhangsan", text(again.findViewById(R.id.login_edit_user)));
		assertEquals("123456", text(again.findViewById(R.id.login_edit_pwd)));
		assertTrue(((CheckBox) again.findViewById(R.id.login_remember_pwd)).isChecked());
	}

	@Test
	public void wrongOrMissingInputShowsItsAlert() {
		LoginActivity login = start(LoginActivity.class);
		type(login, R.id.login_edit_user, "zhangsan");
		type(login, R.id.login_edit_pwd, "wrong");
		login.findViewById(R.id.login_sign).performClick();
		assertEquals("用户名或密码错误", dialogMessage());

		// Restarts with only the user name typed, so the password is empty.
		login = start(LoginActivity.class);
		type(login, R.id.login_edit_user, "zhangsan");
		login.findViewById(R.id.login_sign).performClick();
		assertEquals("用户名和密码不能为空", dialogMessage());
	}

	@Test
	public void noNetworkShowsItsAlert() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network info the device counts as offline, and clicking sign-in shows the
		// no-connection alert.
		shadowOf(cm).setActiveNetworkInfo(null);
		LoginActivity login = start(LoginActivity.class);
		login.findViewById(R.id.login_sign).performClick();
		assertEquals("当前没有可用的网络连接", dialogMessage());
	}

	@Test
	public void backTwiceGoesHome() {
		LoginActivity login = start(LoginActivity.class);
		// The first back press starts nothing; only a second press launches the home screen
		// intent.
		login.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
		login.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Intent home = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
	}
}
