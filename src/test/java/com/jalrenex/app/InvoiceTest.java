/*
 * Drives the supplier-invoice screens from a signed-in menu. The list, the state filter, the
 * detail page, pull-to-refresh and the upload form are each exercised through their views. Each
 * test reaches the list through invoiceList, which signs in, clicks the first menu tile and takes
 * the opened MainListActivity. The rows helper turns the list's visible invoice rows into strings,
 * which the tests compare and also use to find adapter positions. The upload test depends on this
 * order: it fills each required field in turn, checks the dialog that rejects each missing one,
 * and only then submits.
 */
package com.jalrenex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalrenex.app.activity.InvoiceHisDetailActivity;
import com.jalrenex.app.activity.MainListActivity;
import com.jalrenex.app.activity.UploadInvoiceActivity;
import com.jalrenex.cusview.RefreshListView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class InvoiceTest extends AppTest {

	/**
	 * Signs in with the test user that owns invoices; tile 0 of the menu grid is the one that
	 * opens the invoice list (see MenuTest).
	 */
	private static MainListActivity invoiceList() {
		GridView tiles = (GridView) signIn("zhangsan", "123456").findViewById(R.id.MenuActivityGrid);
		tiles.getChildAt(0).performClick();
		return opened(MainListActivity.class);
	}

	/** "requestId state approver" of each invoice row the list shows. */
	private static List<String> rows(ListView list) {
		// Forces a layout first so the list's children reflect the current adapter before they are
		// read.
		layout(list);
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			// Skips the children that lack a request-id field, such as the pull-down header and
			// the loading footer, so only invoice rows are kept.
			if (row.findViewById(R.id.invoiceListitem_requestId) != null) {
				rows.add(text(row.findViewById(R.id.invoiceListitem_requestId)) + " "
						+ text(row.findViewById(R.id.invoiceListitem_state)) + " "
						+ text(row.findViewById(R.id.invoiceListitem_approveName)));
			}
		}
		return rows;
	}

	private static ListView loaded(MainListActivity main) {
		ListView list = (ListView) main.findViewById(R.id.refreshlistview);
		// Waits both for the adapter and for at least one invoice row, because the data arrives
		// after the activity opens.
		waitFor(() -> list.getAdapter() != null && !rows(list).isEmpty());
		return list;
	}

	@Test
	public void listShowsTheUsersInvoicesAndTheStateFilter() {
		MainListActivity main = invoiceList();
		ListView list = loaded(main);
		assertTrue(rows(list).contains("INV0001 待审核 未审核"));
		assertTrue(rows(list).contains("INV0002 审核通过 李四"));

		((Spinner) main.findViewById(R.id.statespinner)).setSelection(2);
		waitFor(() -> rows(list).size() == 1);
		assertEquals("INV0002 审核通过 李四", rows(list).get(0));
	}

	@Test
	public void rowOpensItsDetailWithPictures() {
		ListView list = loaded(invoiceList());
		// The rows helper numbers invoice rows only, while list children also include the two rows
		// ahead of them, the first being the pull-down header. For example, if INV0001 is rows
		// index 0, it is clicked as child and position 2.
		int position = 2 + rows(list).indexOf("INV0001 待审核 未审核");
		list.performItemClick(list.getChildAt(position), position, position);
		InvoiceHisDetailActivity detail = opened(InvoiceHisDetailActivity.class);
		TextView requestId = (TextView) detail.findViewById(R.id.tvRequestId);
		waitFor(() -> requestId.getText().length() > 0);
		assertEquals("申请单号:INV0001", requestId.getText().toString());
		// The first five characters are the label and colon before the id; the test checks that
		// the first colour span over them is red.
		ForegroundColorSpan label = ((Spanned) requestId.getText()).getSpans(0, 5, ForegroundColorSpan.class)[0];
		assertEquals(detail.getResources().getColor(R.color.red), label.getForegroundColor());
		assertEquals("单据状态:待审核", text(detail.findViewById(R.id.tvState)));
		assertEquals("用户备注:办公用品", text(detail.findViewById(R.id.invoiceRemarkHis)));
		assertEquals("审批备注:", text(detail.findViewById(R.id.invoiceAprroveRemarkHis)));

		GridView pictures = (GridView) detail.findViewById(R.id.noScrollgridview2);
		layout(pictures);
		// INV0001 has one stored picture, and clicking it fills the large image view.
		assertEquals(1, pictures.getAdapter().getCount());
		pictures.performItemClick(pictures.getChildAt(0), 0, 0);
		assertNotNull(((ImageView) detail.findViewById(R.id.img_large)).getDrawable());

		// Back on the detail page must return to the invoice list.
		detail.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		opened(MainListActivity.class);
	}

	@Test
	public void pullDownAndListEndShowTheirRowsUntilTheListenerHidesThem() {
		ListView list = loaded(invoiceList());
		RefreshListView refresh = (RefreshListView) list;
		// The last child is the footer row that says more rows are loading.
		View footer = list.getChildAt(list.getChildCount() - 1);
		// Reporting an idle scroll shows the footer; a top padding of 0 means fully visible.
		refresh.onScrollStateChanged(refresh, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		assertEquals(0, footer.getPaddingTop());
		// a tap on the row that says more is loading opens nothing
		layout(list);
		// Taps the vertical middle of the footer. For example, a footer spanning y 500 to 560 is
		// tapped at y 530.
		int y = (footer.getTop() + footer.getBottom()) / 2;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, y, 0));
		waitFor(() -> !list.isPressed());
		// A negative top padding means the footer has been hidden again.
		waitFor(() -> footer.getPaddingTop() < 0);
		// The tap must not start an activity.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		View header = list.getChildAt(0);
		// The header starts hidden above the list.
		assertTrue(header.getPaddingTop() < 0);
		t = SystemClock.uptimeMillis();
		// Drags from y 10 to y 400, a 390 px pull, then releases. This should show the header at
		// full height with its refreshing text until the refresh listener hides it.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 400, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 400, 0));
		assertEquals(0, header.getPaddingTop());
		assertEquals("正在刷新...", text(header.findViewById(R.id.tv_listview_header_state)));
		waitFor(() -> header.getPaddingTop() < 0);
	}

	/**
	 * The action_settings menu item submits the form on the upload screen. The dialog is dismissed
	 * so the next attempt shows a dialog of its own.
	 */
	private static void submitShows(UploadInvoiceActivity upload, String message) {
		shadowOf(upload).clickMenuItem(R.id.action_settings);
		assertEquals(message, dialogMessage());
		ShadowDialog.getLatestDialog().dismiss();
	}

	private static void addPicture(UploadInvoiceActivity upload, int source, Intent result) {
		GridView grid = (GridView) upload.findViewById(R.id.noScrollgridview);
		layout(grid);
		// The last grid cell is the add-picture tile. With no pictures yet the adapter count is 1,
		// so the tile is at 0.
		int add = grid.getAdapter().getCount() - 1;
		grid.performItemClick(grid.getChildAt(add), add, add);
		// The tile opens a dialog offering camera or gallery; the chosen button's id picks the
		// source.
		ShadowDialog.getLatestDialog().findViewById(source).performClick();
		Intent asked = shadowOf(upload).getNextStartedActivityForResult().intent;
		// Answers the started activity's intent as if the camera or gallery returned this result.
		shadowOf(upload).receiveResult(asked, Activity.RESULT_OK, result);
	}

	@Test
	public void uploadChecksItsFieldsThenTheNewInvoiceShowsInListAndDetail() throws Exception {
		MainListActivity main = invoiceList();
		// On the list screen, the same action_settings item opens the upload form.
		shadowOf(main).clickMenuItem(R.id.action_settings);
		UploadInvoiceActivity upload = opened(UploadInvoiceActivity.class);
		submitShows(upload, "请选择发票类型");
		((Spinner) upload.findViewById(R.id.invoicespinner)).setSelection(1);
		submitShows(upload, "请选择公司");
		Spinner ou = (Spinner) upload.findViewById(R.id.invoiceOUspinner);
		// The company spinner's third entry is "102"; selecting it satisfies the company check.
		assertEquals("102", ou.getItemAtPosition(2));
		ou.setSelection(2);
		submitShows(upload, "请添加发票图片");

		Bitmap photo = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.GREEN);
		// A camera result carries the bitmap in the "data" extra.
		addPicture(upload, R.id.item_popupwindows_camera, new Intent().putExtra("data", photo));
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		photo.compress(Bitmap.CompressFormat.PNG, 100, png);
		// A gallery result carries only a content Uri. The PNG bytes are registered under that Uri
		// so the content resolver can return them when the activity reads it.
		Uri picked = Uri.parse("content://media/external/images/1");
		shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
				.registerInputStream(picked, new ByteArrayInputStream(png.toByteArray()));
		addPicture(upload, R.id.item_popupwindows_Photo, new Intent().setData(picked));
		// Count 3 means the two added pictures plus the add tile.
		assertEquals(3, ((GridView) upload.findViewById(R.id.noScrollgridview)).getAdapter().getCount());

		shadowOf(upload).clickMenuItem(R.id.action_settings);
		assertEquals("提交成功", dialogMessage());
		clickDialogOk();
		ListView list = loaded(opened(MainListActivity.class));
		List<String> rows = rows(list);
		// The two seeded invoices plus the one just submitted.
		assertEquals(3, rows.size());
		String created = rows.stream().filter(r -> !r.startsWith("INV0001") && !r.startsWith("INV0002")).findFirst().get();
		assertTrue(created, created.endsWith(" 待审核 未审核"));

		// Same offset of two non-invoice rows as when opening INV0001.
		int position = 2 + rows.indexOf(created);
		list.performItemClick(list.getChildAt(position), position, position);
		InvoiceHisDetailActivity detail = opened(InvoiceHisDetailActivity.class);
		GridView pictures = (GridView) detail.findViewById(R.id.noScrollgridview2);
		waitFor(() -> pictures.getAdapter() != null);
		// Both uploaded pictures show on the new invoice's detail page.
		assertEquals(2, pictures.getAdapter().getCount());
	}
}
