package com.jalrenex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;

import com.jalrenex.app.activity.HrAddSignActivity;
import com.jalrenex.app.activity.HrConfirmCourseActivity;
import com.jalrenex.app.activity.HrCreateCourseActivity;
import com.jalrenex.app.activity.HrCreateSignActivity;
import com.jalrenex.app.activity.HrSignListActivity;
import com.jalrenex.app.activity.HrSignMainActivity;
import com.jalrenex.app.activity.MenuActivity;
import com.jalrenex.app.utils.CustomDialog;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

public class HrTest extends AppTest {

	private static void touch(Activity screen, int id) {
		long t = SystemClock.uptimeMillis();
		screen.findViewById(id).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
	}

	private static void pickTime(Activity screen, int id, int hour, int minute) {
		touch(screen, id);
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateTime(hour, minute);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> !picker.isShowing());
	}

	private static void pickDate(Activity screen, int year, int month, int day) {
		touch(screen, R.id.courseDate);
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(year, month, day);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> !picker.isShowing());
	}

	private static String submit(Activity screen) {
		ShadowDialog.reset();
		screen.findViewById(R.id.submitBtn).performClick();
		return dialogMessage();
	}

	private static HrCreateCourseActivity courseForm() {
		signIn("zhangsan", "123456");
		HrCreateCourseActivity create = start(HrCreateCourseActivity.class);
		Spinner ou = (Spinner) create.findViewById(R.id.ouSpinner);
		waitFor(() -> ou.getAdapter() != null);
		return create;
	}

	/** Creates a course as zhangsan, who teaches it, and returns the sign list it opens. */
	private static HrSignListActivity createCourse(String name) {
		HrCreateCourseActivity create = courseForm();
		((Spinner) create.findViewById(R.id.ouSpinner)).setSelection(0);
		type(create, R.id.courseName, name);
		pickDate(create, 2026, 11, 24);
		pickTime(create, R.id.courseStartTime, 9, 5);
		pickTime(create, R.id.courseEndTime, 10, 30);
		assertEquals("提交成功", submit(create));
		clickDialogOk();
		return opened(HrSignListActivity.class);
	}

	/** "name status" of each sign the list shows, once it has loaded. */
	private static List<String> signs(Activity screen) {
		ListView list = (ListView) screen.findViewById(R.id.signList);
		waitFor(() -> list.getAdapter() != null);
		layout(list);
		List<String> rows = new ArrayList<>();
		for (int i = 1; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			rows.add(text(row.findViewById(R.id.signListitem_staffName)) + " " + text(row.findViewById(R.id.signListitem_signStatus)));
		}
		return rows;
	}

	private static void refreshUntil(Activity screen, List<String> expected) {
		long[] last = { 0 };
		waitFor(() -> {
			if (signs(screen).equals(expected)) {
				return true;
			}
			if (System.currentTimeMillis() - last[0] > 500) {
				last[0] = System.currentTimeMillis();
				screen.findViewById(R.id.refreshButton).performClick();
			}
			return false;
		});
	}

	private static HrSignListActivity addSign(HrSignListActivity list, String staffId) {
		list.findViewById(R.id.submitBtn).performClick();
		HrAddSignActivity add = opened(HrAddSignActivity.class);
		type(add, R.id.staffId, staffId);
		assertEquals("提交成功", submit(add));
		clickDialogOk();
		return opened(HrSignListActivity.class);
	}

	/** The options menu as the action bar builds it. */
	private static Menu optionsMenu(Activity screen) {
		Menu menu = new RoboMenu(screen);
		screen.onCreateOptionsMenu(menu);
		return menu;
	}

	@Test
	public void hrHomeOffersCreateCourseOnlyToHrUsers() {
		GridView tiles = (GridView) signIn("zhangsan", "123456").findViewById(R.id.MenuActivityGrid);
		tiles.getChildAt(1).performClick();
		HrSignMainActivity home = opened(HrSignMainActivity.class);
		Menu menu = optionsMenu(home);
		assertTrue(menu.findItem(R.id.hr_sign_create_course_settings).isVisible());
		shadowOf(home).clickMenuItem(R.id.hr_sign_create_course_settings);
		opened(HrCreateCourseActivity.class);
		shadowOf(home).clickMenuItem(R.id.hr_sign_create_sign_settings);
		opened(HrCreateSignActivity.class);
		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		opened(MenuActivity.class);

		signIn("wangwu", "123456");
		menu = optionsMenu(start(HrSignMainActivity.class));
		assertFalse(menu.findItem(R.id.hr_sign_create_course_settings).isVisible());
		assertTrue(menu.findItem(R.id.hr_sign_create_sign_settings).isVisible());
	}

	@Test
	public void newCourseOpensItsOwnSignList() {
		HrSignListActivity list = createCourse("新员工培训");
		assertEquals("新员工培训[张三 北京厂 2026-12-24  09:05 -10:30 ]", text(list.findViewById(R.id.courseTitle)));
		assertEquals(new ArrayList<String>(), signs(list));
		assertNotNull(list.findViewById(R.id.cbAll));
	}

	@Test
	public void courseFormChecksEachField() {
		HrCreateCourseActivity create = courseForm();
		assertEquals("10000001", text(create.findViewById(R.id.teacherId)));
		assertEquals("请选择装瓶厂", submit(create));
		((Spinner) create.findViewById(R.id.ouSpinner)).setSelection(1);
		assertEquals("请输入课程名称", submit(create));
		type(create, R.id.courseName, "一二三四五六七八九十一二三四五六七八九十一");
		assertEquals("课程名称不能超过20个字", submit(create));
		type(create, R.id.courseName, "消防演练");
		type(create, R.id.teacherId, "1234");
		assertEquals("讲师编号必须为8位", submit(create));
		type(create, R.id.teacherId, "99999999");
		assertEquals("员工编号不存在", submit(create));
		type(create, R.id.teacherId, "10000004");
		assertEquals("请选择课程日期", submit(create));
		assertEquals("赵六", text(create.findViewById(R.id.teacherName)));
		pickDate(create, 2026, 11, 28);
		assertEquals("请选择开始时间", submit(create));
		pickTime(create, R.id.courseStartTime, 14, 0);
		assertEquals("请选择结束时间", submit(create));
	}

	@Test
	public void teacherIdIsCheckedOnLeavingTheField() {
		HrCreateCourseActivity create = courseForm();
		View teacherId = create.findViewById(R.id.teacherId);
		type(create, R.id.teacherId, "99999999");
		teacherId.getOnFocusChangeListener().onFocusChange(teacherId, false);
		assertEquals("员工编号不存在", dialogMessage());
		ShadowDialog.reset();
		type(create, R.id.teacherId, "10000004");
		teacherId.getOnFocusChangeListener().onFocusChange(teacherId, false);
		waitFor(() -> text(create.findViewById(R.id.teacherName)).equals("赵六"));
		assertNull(ShadowDialog.getLatestDialog());
	}

	private static Spinner openCourses(HrCreateSignActivity choose) {
		Spinner courses = (Spinner) choose.findViewById(R.id.courseSpinner);
		waitFor(() -> courses.getAdapter() != null);
		return courses;
	}

	private static int indexOf(Spinner spinner, String item) {
		for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
			if (spinner.getItemAtPosition(i).toString().startsWith(item)) {
				return i;
			}
		}
		return -1;
	}

	private static HrSignListActivity openSeededCourse(HrCreateSignActivity choose, Spinner courses) {
		courses.setSelection(indexOf(courses, "消防安全培训"));
		choose.findViewById(R.id.submitBtn).performClick();
		return opened(HrSignListActivity.class);
	}

	@Test
	public void courseToSignIsChosenAmongOpenCoursesFilteredByTeacher() {
		signIn("lisi", "123456");
		HrCreateSignActivity choose = start(HrCreateSignActivity.class);
		Spinner courses = openCourses(choose);
		assertTrue(indexOf(courses, "消防安全培训[李四 上海厂 2026-12-20 09:00-10:30]") >= 0);
		assertEquals("请选择课程", submit(choose));

		type(choose, R.id.staffName, "没有这个讲师");
		assertEquals(0, courses.getAdapter().getCount());
		type(choose, R.id.staffName, "李四");
		HrSignListActivity list = openSeededCourse(choose, courses);
		assertTrue(text(list.findViewById(R.id.courseTitle)).startsWith("消防安全培训[李四"));
		assertTrue(signs(list).contains("王五 未确认"));
	}

	@Test
	public void othersGetTheReadOnlySignList() {
		signIn("wangwu", "123456");
		HrCreateSignActivity choose = start(HrCreateSignActivity.class);
		Spinner courses = openCourses(choose);
		HrSignListActivity list = openSeededCourse(choose, courses);
		assertTrue(signs(list).contains("王五 未确认"));
		assertNull(list.findViewById(R.id.cbAll));
		assertNull(list.findViewById(R.id.okBtn));
	}

	@Test
	public void editorTogglesOneSignAndConfirmsAllChecked() {
		HrSignListActivity list = addSign(addSign(createCourse("签到确认课"), "10000003"), "10000004");
		List<String> unconfirmed = List.of("王五 未确认", "赵六 未确认");
		refreshUntil(list, unconfirmed);

		ListView rows = (ListView) list.findViewById(R.id.signList);
		rows.getChildAt(1).findViewById(R.id.signListitem_signStatus).performClick();
		waitFor(() -> text(rows.getChildAt(1).findViewById(R.id.signListitem_signStatus)).equals("已确认"));
		refreshUntil(list, List.of("王五 已确认", "赵六 未确认"));
		rows.getChildAt(1).findViewById(R.id.signListitem_signStatus).performClick();
		waitFor(() -> text(rows.getChildAt(1).findViewById(R.id.signListitem_signStatus)).equals("未确认"));
		refreshUntil(list, unconfirmed);

		((CheckBox) list.findViewById(R.id.cbAll)).setChecked(true);
		View ok = list.findViewById(R.id.okBtn);
		ok.performClick();
		// the list reloads once every confirmation is answered
		assertFalse(ok.isEnabled());
		waitFor(() -> ok.isEnabled() && signs(list).equals(List.of("王五 已确认", "赵六 已确认")));
	}

	@Test
	public void addSignChecksTheStaffId() {
		HrSignListActivity list = addSign(createCourse("补签课"), "10000003");
		assertEquals(List.of("王五 未确认"), signs(list));
		list.findViewById(R.id.submitBtn).performClick();
		HrAddSignActivity add = opened(HrAddSignActivity.class);
		assertEquals("请输入员工编号", submit(add));
		type(add, R.id.staffId, "123");
		assertEquals("员工编号必须为8位", submit(add));
		type(add, R.id.staffId, "10000003");
		assertEquals("该员工已签到", submit(add));
		type(add, R.id.staffId, "99999999");
		assertEquals("员工编号不存在", submit(add));
	}

	@Test
	public void sameStaffAddedOnTwoScreensAtOnceIsSavedOnce() {
		HrSignListActivity list = createCourse("同时补签课");
		List<HrAddSignActivity> adds = new ArrayList<>();
		for (int i = 0; i < 2; i++) {
			list.findViewById(R.id.submitBtn).performClick();
			adds.add(opened(HrAddSignActivity.class));
			type(adds.get(i), R.id.staffId, "10000003");
		}
		ShadowDialog.reset();
		adds.forEach(add -> add.findViewById(R.id.submitBtn).performClick());
		List<String> shown = new ArrayList<>();
		waitFor(() -> {
			shown.clear();
			for (Dialog d : ShadowDialog.getShownDialogs()) {
				if (d instanceof CustomDialog) {
					shown.add(text(d.findViewById(R.id.message)));
				}
			}
			return shown.size() == 2;
		});
		assertEquals(1, shown.stream().filter("提交成功"::equals).count());
		refreshUntil(list, List.of("王五 未确认"));
	}

	@Test
	public void listsNotYetLoadedLeaveTheFormsUsable() {
		signIn("lisi", "123456");
		HrCreateSignActivity choose = start(HrCreateSignActivity.class);
		Spinner courses = openCourses(choose);
		HrSignListActivity list;
		// the server has not answered yet
		synchronized (backend) {
			assertEquals("请选择装瓶厂", submit(start(HrCreateCourseActivity.class)));
			HrCreateSignActivity early = start(HrCreateSignActivity.class);
			type(early, R.id.staffName, "李四");
			assertEquals("请选择课程", submit(early));
			list = openSeededCourse(choose, courses);
			((CheckBox) list.findViewById(R.id.cbAll)).setChecked(true);
			list.findViewById(R.id.okBtn).performClick();
		}
		waitFor(() -> list.findViewById(R.id.okBtn).isEnabled() && signs(list).contains("王五 未确认"));
	}

	@Test
	public void closingACourseTheServerRefusesShowsOnlyTheError() {
		signIn("lisi", "123456");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), HrConfirmCourseActivity.class);
		intent.putExtra("courseId", "0");
		intent.putExtra("courseNameStr", "已删除的课");
		intent.putExtra("courseDate", "2026-12-20 00:00:00");
		intent.putExtra("courseStartTime", "09:00");
		intent.putExtra("courseEndTime", "10:30");
		HrConfirmCourseActivity confirm = Robolectric.buildActivity(HrConfirmCourseActivity.class, intent).setup().get();
		confirm.findViewById(R.id.submitCloseBtn).performClick();
		assertEquals("课程确认时间提交失败", dialogMessage());
		assertTrue(confirm.findViewById(R.id.submitCloseBtn).isEnabled());
	}

	@Test
	public void closedCourseLeavesTheOpenCourses() {
		HrSignListActivity list = createCourse("结课测试课");
		list.findViewById(R.id.confirmBtn).performClick();
		HrConfirmCourseActivity confirm = opened(HrConfirmCourseActivity.class);
		assertEquals("课程名：结课测试课", text(confirm.findViewById(R.id.courseTitle)));
		assertEquals("09:05 ", text(confirm.findViewById(R.id.courseConformStartTime)));
		assertEquals("10:30 ", text(confirm.findViewById(R.id.courseConformEndTime)));
		pickTime(confirm, R.id.courseConformEndTime, 11, 0);
		assertEquals("11:00 ", text(confirm.findViewById(R.id.courseConformEndTime)));
		confirm.findViewById(R.id.submitCloseBtn).performClick();
		assertEquals("课程已结束，谢谢！", dialogMessage());
		assertEquals("返回首页", text(ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton)));
		clickDialogOk();
		opened(HrSignMainActivity.class);

		Spinner courses = openCourses(start(HrCreateSignActivity.class));
		assertEquals(-1, indexOf(courses, "结课测试课"));
		assertTrue(indexOf(courses, "消防安全培训") >= 0);
	}
}
