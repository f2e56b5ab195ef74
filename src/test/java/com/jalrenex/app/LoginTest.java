package com.jalrenex.app;

import static org.junit.Assert.assertEquals;

import com.jalrenex.app.activity.LoginActivity;
import com.jalrenex.app.activity.MenuActivity;

import org.junit.Test;

public class LoginTest extends AppTest {

	@Test
	public void launcherShowsTheSignInForm() {
		LoginActivity login = start(LoginActivity.class);
		assertEquals("用户名", ((android.widget.EditText) login.findViewById(R.id.login_edit_user)).getHint().toString());
		assertEquals("记住密码", text(login.findViewById(R.id.login_remember_pwd)));
		assertEquals("登录", text(login.findViewById(R.id.login_sign)));
	}

	@Test
	public void rightPasswordOpensTheMenu() {
		MenuActivity menu = signIn("zhangsan", "123456");
		assertEquals("欢迎！张三", text(menu.findViewById(R.id.welcomeStaff)));
	}
}
