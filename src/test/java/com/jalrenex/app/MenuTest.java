/*
 * Checks that the menu after sign-in shows tiles for the user's permissions, that each tile opens
 * its screen, and that the action_settings item logs out. The tile helper reads each grid child's
 * label.
 */
package com.jalrenex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.GridView;

import com.jalrenex.app.activity.HrSignMainActivity;
import com.jalrenex.app.activity.LoginActivity;
import com.jalrenex.app.activity.MainListActivity;
import com.jalrenex.app.activity.MenuActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class MenuTest extends AppTest {

	private static String tile(MenuActivity menu, int position) {
		GridView grid = (GridView) menu.findViewById(R.id.MenuActivityGrid);
		return text(grid.getChildAt(position).findViewById(R.id.MenuActivityText));
	}

	@Test
	public void invoiceUserGetsBothTilesAndTheyOpenTheirScreens() {
		MenuActivity menu = signIn("zhangsan", "123456");
		assertEquals("供应商发票", tile(menu, 0));
		assertEquals("培训签到", tile(menu, 1));
		GridView grid = (GridView) menu.findViewById(R.id.MenuActivityGrid);
		grid.getChildAt(0).performClick();
		opened(MainListActivity.class);
		grid.getChildAt(1).performClick();
		opened(HrSignMainActivity.class);
	}

	@Test
	public void userWithoutInvoicesGetsTheHrTileAlone() {
		MenuActivity menu = signIn("lisi", "123456");
		assertEquals("培训签到", tile(menu, 0));
		// Position 1 still has a child, but its label is empty for a user without invoices.
		assertEquals("", tile(menu, 1));
	}

	@Test
	public void logOutClearsTheLoginAndOpensSignIn() {
		MenuActivity menu = signIn("zhangsan", "123456");
		shadowOf(menu).clickMenuItem(R.id.action_settings);
		opened(LoginActivity.class);
		// Logging out must leave the "loginInfor" preferences with no entries.
		assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("loginInfor", 0).getAll().isEmpty());
	}
}
