package com.jalrenex.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.jalrenex.app.activity.ChangePwdActivity;
import com.jalrenex.app.activity.LoginActivity;
import com.jalrenex.app.activity.MenuActivity;
import com.jalrenex.app.activity.SettingActivity;
import com.jalrenex.update.NotificationUpdateActivity;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class SettingTest extends AppTest {

	@Test
	public void backAndChangePasswordOpenTheirScreens() {
		SettingActivity setting = start(SettingActivity.class);
		setting.findViewById(R.id.setting_back).performClick();
		opened(MenuActivity.class);
		setting = start(SettingActivity.class);
		setting.findViewById(R.id.setting_changepwd).performClick();
		opened(ChangePwdActivity.class);
	}

	@Test
	public void newerVersionIsDownloadedAndHandedToTheInstaller() throws Exception {
		SettingActivity setting = start(SettingActivity.class);
		setting.findViewById(R.id.setting_update).performClick();
		waitFor(() -> "检测到新版本".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		NotificationUpdateActivity update = opened(NotificationUpdateActivity.class);
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		assertEquals("100%", text(update.findViewById(R.id.currentPos)));
		Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertArrayEquals("update package of the backend stand-in".getBytes("UTF-8"),
				Files.readAllBytes(new File(install.getData().getPath()).toPath()));
	}

	@Test
	public void sameVersionIsAlreadyNewest() {
		backend.setLatestVersion(1);
		try {
			SettingActivity setting = start(SettingActivity.class);
			setting.findViewById(R.id.setting_update).performClick();
			assertEquals("当前已是最新版本", dialogMessage());
		} finally {
			backend.setLatestVersion(2);
		}
	}

	private static String changePassword(String old, String newPwd, String again) {
		ChangePwdActivity change = start(ChangePwdActivity.class);
		type(change, R.id.change_oldpwd, old);
		type(change, R.id.change_newpwd, newPwd);
		type(change, R.id.changepwd_againpwd, again);
		change.findViewById(R.id.change_btn).performClick();
		return dialogMessage();
	}

	@Test
	public void changedPasswordIsTheOneSignInChecks() {
		signIn("wangwu", "123456");
		try {
			assertEquals("密码修改成功，请重新登录", changePassword("123456", "654321", "654321"));
			clickDialogOk();
			opened(LoginActivity.class);
			assertEquals("欢迎！王五", text(signIn("wangwu", "654321").findViewById(R.id.welcomeStaff)));
		} finally {
			changePassword("654321", "123456", "123456");
		}
	}

	@Test
	public void passwordChecksShowTheirAlerts() {
		signIn("wangwu", "123456");
		assertEquals("密码不能为空", changePassword("123456", "", ""));
		assertEquals("两次输入的新密码不一致", changePassword("123456", "a1", "b2"));
		assertEquals("密码修改失败", changePassword("wrong", "a1", "a1"));
	}
}
