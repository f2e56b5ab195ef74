/*
 * Shows the sign entries of one course, fetched from the backend, and lets privileged users change
 * them. A user counts as privileged when the stored app_ids contain "HR" and the login staffId
 * equals the course creator or teacher. Such users get an editable layout with per-row status
 * buttons, checkboxes, select-all and bulk confirm, and everyone else gets a read-only list.
 * loadSignList rebuilds mapList and the adapter from each response, and the row and bulk handlers
 * then change mapList in place. The single pDialog field is shared by every submission, and bulk
 * confirmations are counted in pending until confirmAnswered reloads the list.
 */
package com.jalrenex.app.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.jalrenex.app.R;
import com.jalrenex.app.utils.Constants;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HrSignListActivity extends BaseActivity {
	/**
	 * One map per sign entry, rebuilt by loadSignList. "choose" holds the strings "true"/"false", and
	 * "signStatus" holds the display label rather than the server code. Empty until the first load.
	 */
	List<Map<String, Object>> mapList = new ArrayList<Map<String, Object>>();
	/**
	 * Map keys bound by SimpleAdapter to the view IDs at the same index in itemIdArr; both arrays
	 * are set on every successful load.
	 */
	String[] dataKeyArr;
	int[] itemIdArr;
	private static final String TAG = "HrSignListActivity";
	/**
	 * Shared by bulk and per-row submissions, and dismissed by load failures if it exists; each
	 * new submission replaces the reference.
	 */
	private ProgressDialog pDialog;
	private ListView listView;
	/**
	 * Replaced with a new adapter on each successful load, so it holds whichever mapList was
	 * current at that time.
	 */
	SimpleAdapter simpleAdapter;
	private Button okBtn;
	private Button submitBtn;
	private TextView courseTitle;
	private String courseName;
	private View headerView;
	private Button confirmBtn;
	private CheckBox cbAll;
	private String courseId;
	private String teacherId;
	private String creator;
	private String courseStartTime;
	private String courseEndTime;
	private String courseDate;
	private String courseNameStr;
	private ImageView refreshBtn;
	SharedPreferences preferences;
	String app_ids;
	String loginId;
	/**
	 * Set by the bulk loop to the position of the last entry it sends.
	 */
	int index;
	/** Bulk confirmations still waiting for their answer, plus one while they are being sent. */
	int pending;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The "loginInfor" preferences supply app_ids and staffId; missing keys read as empty
		// strings, which fail the privilege test unless creator or teacherId is also empty.
		preferences = getSharedPreferences("loginInfor", Context.MODE_PRIVATE);
		app_ids = preferences.getString("app_ids", "");
		// Expects the extras to carry the course fields, which are passed on unchanged to the
		// activities opened from here.
		Bundle bundleRec = this.getIntent().getExtras();
		courseName = bundleRec.getString("courseName");
		courseId = bundleRec.getString("courseId");
		teacherId = bundleRec.getString("teacherId");
		creator = bundleRec.getString("creator");
		courseStartTime = bundleRec.getString("courseStartTime");
		courseEndTime = bundleRec.getString("courseEndTime");
		courseDate = bundleRec.getString("courseDate");
		courseNameStr = bundleRec.getString("courseNameStr");
		loginId = preferences.getString("staffId", "");
		// Privilege test, repeated at each layout-dependent step; indexOf is a substring test, so
		// app_ids such as "FIN,HR" pass.
		if (app_ids.indexOf("HR") != -1 && (loginId.equals(creator) || loginId.equals(teacherId))) {	
			setContentView(R.layout.activity_hr_sign_sign_list);
			// cbAll, confirmBtn and okBtn exist only in this layout, so code that touches them
			// runs only for privileged users.
			cbAll = findViewById(R.id.cbAll);
			cbAll.setOnCheckedChangeListener(new OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					if (isChecked) {
						// Marks every loaded entry, which is the input the bulk confirm loop
						// selects from.
						for (int i = 0; i < mapList.size(); i++) {
							mapList.get(i).put("choose", "true");
						}

					} else {
						for (int i = 0; i < mapList.size(); i++) {
							mapList.get(i).put("choose", "false");
						}
					}
					// no adapter yet while the first load is under way
					if (simpleAdapter != null) {
						simpleAdapter.notifyDataSetChanged();
					}
				}
			});
			// Opens HrConfirmCourseActivity with the same course fields this screen received.
			confirmBtn = findViewById(R.id.confirmBtn);
			confirmBtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getApplicationContext(),
							HrConfirmCourseActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("courseId", courseId);
					bundle.putString("courseName", courseName);
					bundle.putString("teacherId", teacherId);
					bundle.putString("creator", creator);
					bundle.putString("courseStartTime", courseStartTime);
					bundle.putString("courseEndTime", courseEndTime);
					bundle.putString("courseDate", courseDate);
					bundle.putString("courseNameStr", courseNameStr);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			});
		} else {
			// Read-only layout; it still needs submitBtn, courseTitle, refreshButton and signList,
			// which are looked up below for both users.
			setContentView(R.layout.activity_hr_sign_sign_listview);			
		}

		// Present in both layouts; opens HrAddSignActivity with the course fields.
		submitBtn = findViewById(R.id.submitBtn);
		submitBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(),
						HrAddSignActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("courseId", courseId);
				bundle.putString("courseName", courseName);
				bundle.putString("teacherId", teacherId);
				bundle.putString("creator", creator);
				bundle.putString("courseStartTime", courseStartTime);
				bundle.putString("courseEndTime", courseEndTime);
				bundle.putString("courseDate", courseDate);
				bundle.putString("courseNameStr", courseNameStr);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		courseTitle = findViewById(R.id.courseTitle);
		courseTitle.setText(courseName);
		// Manual reload; it replaces mapList, so any unsent checkbox choices are lost.
		refreshBtn = findViewById(R.id.refreshButton);
		refreshBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				loadSignList();
			}
		});
		listView = findViewById(R.id.signList);
		if (app_ids.indexOf("HR") != -1 && (loginId.equals(creator) || loginId.equals(teacherId))) {	
			headerView = getLayoutInflater()
					.inflate(R.layout.signlistitemheader, null);
		}else {
			headerView = getLayoutInflater().inflate(R.layout.signlistitemheaderview, null);
		}
		// The header is added before any adapter is set, which older Android versions require for
		// addHeaderView.
		listView.addHeaderView(headerView);

		// loadSignList is asynchronous, so mapList stays empty and simpleAdapter null until the first
		// successful response.
		loadSignList();
		if (app_ids.indexOf("HR") != -1 && (loginId.equals(creator) || loginId.equals(teacherId))) {
			okBtn = findViewById(R.id.okBtn);
			okBtn.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// Confirms every checked entry that is still unconfirmed
							try {
								// The button is disabled until every request is answered, so a
								// second tap cannot send the same entries twice.
								pending = 1;
								// Both flags are reset only in confirmAnswered, after pending
								// reaches zero.
								okBtn.setClickable(false);
								okBtn.setEnabled(false);
								// Created before any request, so confirmAnswered can dismiss it on
								// every path, including when nothing is sent.
								pDialog = ProgressDialog.show(
										HrSignListActivity.this,
										"请稍等", "正在提交中");
								AsyncHttpClient client = new AsyncHttpClient();
								client.setSSLSocketFactory(Constants
										.getSocketFactory(getApplicationContext()));
								String url = "https://www.backend-service.example/sscBackendService/HrApp/updateSignStatus";

								StringEntity entity = null;
								JSONObject courseJO = null;
								// Selects entries that are checked and still show the unconfirmed
								// label "未确认". Example: rows 0 and 2 checked, row 2 already "已确认",
								// so one request goes out and pending rises from 1 to 2.
								for (int i = 0; i < mapList.size(); i++) {
									if (mapList.get(i).get("choose").equals("true") && mapList.get(i).get("signStatus").equals("未确认")) {

										courseJO = new JSONObject();
										courseJO.put("signId",
												mapList.get(i).get("signId").toString());
										// "1" is the code loadSignList maps to "已确认".
										courseJO.put("signStatus", "1");
										index = i;
										// Counted per request sent, so each answer's
										// confirmAnswered call is balanced by one increment.
										pending++;
										try {
											entity = new StringEntity(
													courseJO.toString(), "utf-8");
											entity.setContentType("application/json;charset=utf-8");
										} catch (UnsupportedEncodingException e) {
											pDialog.dismiss();
											showAlertDialogWithoutCancel(HrSignListActivity.this,
													R.string.up_error);
											e.printStackTrace();
										}
										// Each request gets its own handler, but all of them share
										// one client and one counter.
										client.post(
														getApplicationContext(),
														url,
														entity,
														"application/json;charset=utf-8",
														new JsonHttpResponseHandler() {
															@Override
															public void onSuccess(
																	int statusCode,
																	Header[] headers,
																	JSONObject response) {
																super.onSuccess(
																		statusCode,
																		headers,
																		response);
																// The last answer dismisses the shared pDialog.
																confirmAnswered();
															}

															// Overload for text bodies; it delegates so both
															// failure kinds alert and count the answer.
															@Override
															public void onFailure(
																	int statusCode,
																	Header[] headers,
																	String res,
																	Throwable t) {
																// a failure whose body is not JSON is handled as the one below
																onFailure(statusCode, headers, t, (JSONObject) null);
															}

															@Override
															public void onFailure(
																	int statusCode,
																	Header[] headers,
																	Throwable throwable,
																	JSONObject errorResponse) {
																super.onFailure(
																		statusCode,
																		headers,
																		throwable,
																		errorResponse);
																// Each failed entry shows its own alert, while the
																// rest of the batch goes on.
																showAlertDialogWithoutCancel(HrSignListActivity.this,
																		R.string.up_error);
																confirmAnswered();
															}

														});
									}
								}
							} catch (JSONException e) {
								// A JSON error stops the loop early; the finally block still
								// balances the initial 1, so earlier requests are still counted.
								e.printStackTrace();
							} finally {
								// all sent: with no request, or once the last is answered, the
								// list reloads
								confirmAnswered();
							}
						}
			});
		}
		
	}

	/** Counts one bulk confirmation answered; after the last, okBtn works again and the list reloads. */
	private void confirmAnswered() {
		// Trace with two entries sent: pending is 3, and the finally block brings it to 2; the two
		// answers bring it to 1 and then 0, which dismisses the dialog, unchecks cbAll, re-enables
		// okBtn and reloads. With nothing sent, the finally block goes from 1 to 0 at once.
		if (--pending == 0) {
			pDialog.dismiss();
			// Unchecking fires the cbAll listener, which clears "choose" on the current list
			// before the reload replaces it.
			cbAll.setChecked(false);
			okBtn.setClickable(true);
			okBtn.setEnabled(true);
			loadSignList();
		}
	}

	@Override
	public void onLoaderFinished(int type, int result) {

	}

	/**
	 * Fetches the sign list for courseId; on success it replaces mapList and sets a new adapter,
	 * and on any failure it alerts and leaves the shown list unchanged.
	 */
	public void loadSignList() {
		String urlString = "https://www.backend-service.example/sscBackendService/HrApp/getSignList";
		AsyncHttpClient client = new AsyncHttpClient();
		client.setSSLSocketFactory(Constants
				.getSocketFactory(getApplicationContext()));
		RequestParams params = new RequestParams();
		params.put("courseId", courseId);
		client.get(urlString, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				try {
					// The list is rebuilt only when result is "success" and signList is present;
					// without signList, nothing changes and no alert appears.
					if (response.getString("result").equals("success")) {

						if (response.has("signList")) {
							String signListStr = response.getString("signList");

							// signList is read as a string and parsed again, so it is expected to
							// hold a JSON array.
							JSONArray listJsonArray = new JSONArray(
									signListStr);
							// A new list object; the handlers read the field, so after this they
							// work on the new list.
							mapList = new ArrayList<Map<String, Object>>();
							for (int i = 0; i < listJsonArray.length(); i++) {
								Map<String, Object> map = new HashMap<String, Object>();
								JSONObject myjObject = listJsonArray
										.getJSONObject(i);
								map.put("staffId",
										myjObject.getString("staffId"));
								map.put("staffName",
										myjObject.getString("staffName"));
								// Only code "1" counts as confirmed; any other value, such as "0",
								// is shown as "未确认".
								if (myjObject.getString("signStatus").equals(
										"1")) {
									map.put("signStatus", "已确认");
								} else {
									map.put("signStatus", "未确认");
								}
								map.put("signId",
										myjObject.getString("signId"));
								// Every reload starts with all entries unchecked.
								map.put("choose", "false");
								mapList.add(map);
							}
							dataKeyArr=new String[] {"staffId", "staffName",
									"signStatus", "signId"};
							itemIdArr=new int[] {R.id.signListitem_staffId,
									R.id.signListitem_staffName,
									R.id.signListitem_signStatus,
									R.id.signListitem_id};
							// Chooses the editable row layout or the plain read-only SimpleAdapter
							// with the same bindings.
							if (app_ids.indexOf("HR") != -1 && (loginId.equals(creator) || loginId.equals(teacherId))) {
								simpleAdapter = new SimpleAdapter(
										HrSignListActivity.this,
										mapList,
										R.layout.signlistitem,
										dataKeyArr,
										itemIdArr){
									
											// Rows are recycled, so each call rebinds the checkbox
											// and button from the map and replaces their
											// listeners, so each listener captures the current
											// position.
											@Override
											public View getView(final int position, View convertView, 
													ViewGroup parent) {
												// Inflates the row layout when no row can be reused;
												// super.getView then reuses this view rather than
												// making one.
												if (convertView == null) {
													convertView = View.inflate(HrSignListActivity.this,
															R.layout.signlistitem, null);
												}
												final Button button = convertView.findViewById(R.id.signListitem_signStatus);
												final CheckBox checkBox = convertView.findViewById(R.id.signListitem_choose);
												// Holds the signId text that super.getView binds
												// from the "signId" key, which the status button
												// sends.
												final TextView textview = convertView.findViewById(R.id.signListitem_id);
												if (mapList.get(position).get("choose").toString().equals("false")) {
													checkBox.setChecked(false);
												}else {
													checkBox.setChecked(true);													
												}
												if (mapList.get(position).get("signStatus").toString().equals("已确认")) {
													button.setText("已确认");
												}else {
													button.setText("未确认");
												}
												// A click listener fires only on user taps, so the
												// setChecked calls above do not write back into the
												// map.
												checkBox.setOnClickListener(new android.view.View.OnClickListener() {
													
													@Override
													public void onClick(View v) {
														if (checkBox.isChecked()) {
															mapList.get(position).put("choose", "true");	
														}else {
															mapList.get(position).put("choose", "false");
														}
													}
												});
												button.setOnClickListener(new OnClickListener() {
													@Override
													public void onClick(View v) {
														try {
															// The row button is disabled until its request is
															// answered.
															button.setClickable(false);
															button.setEnabled(false);
															JSONObject courseJO = new JSONObject();
															courseJO.put("signId", textview.getText().toString());
															// Toggle: a confirmed entry is sent as "0", and any
															// other entry as "1".
															if (button.getText().equals("已确认")) {
																courseJO.put("signStatus", "0");
															}else {
																courseJO.put("signStatus", "1");
															}
															
															pDialog = ProgressDialog.show(
																	HrSignListActivity.this,
																	"请稍等",
																	"正在提交中");
															AsyncHttpClient client = new AsyncHttpClient();
															client.setSSLSocketFactory(Constants
																	.getSocketFactory(getApplicationContext()));
															String url = "https://www.backend-service.example/sscBackendService/HrApp/updateSignStatus";
			
															StringEntity entity = null;
															try {
																entity = new StringEntity(
																		courseJO.toString(), "utf-8");
																entity.setContentType("application/json;charset=utf-8");
															} catch (UnsupportedEncodingException e) {
																pDialog.dismiss();
																showAlertDialogWithoutCancel(HrSignListActivity.this,
																		R.string.up_error);
																e.printStackTrace();
															}
			
															client.post(getApplicationContext(),
																			url,entity,"application/json;charset=utf-8",
																			new JsonHttpResponseHandler() {
																				@Override
																				public void onSuccess(int statusCode,
																						Header[] headers,JSONObject response) {
																					super.onSuccess(statusCode,headers, response);
																					pDialog.dismiss();
																					button.setClickable(true);
																					button.setEnabled(true);
																					// The response body is not checked; any success
																					// answer flips both the label and the map entry, so
																					// a rebind shows the new state.
																					if (button.getText().equals("已确认")) {
																						button.setText("未确认");
																						mapList.get(position).put("signStatus", "未确认");
																					}else {
																						button.setText("已确认");
																						mapList.get(position).put("signStatus", "已确认");
																					}
																				}

																				@Override
																				public void onFailure(int statusCode, Header[] headers,
																						String res, Throwable t) {
																					// a failure whose body is not JSON is handled as the one below
																					onFailure(statusCode, headers, t, (JSONObject) null);
																				}

																				@Override
																				public void onFailure(int statusCode, Header[] headers,
																						Throwable throwable, JSONObject errorResponse) {
																					super.onFailure(statusCode,headers,throwable,errorResponse);
																					// The label is left as it was, so the row still
																					// shows the old status.
																					pDialog.dismiss();
																					button.setClickable(true);
																					button.setEnabled(true);
																					showAlertDialogWithoutCancel(HrSignListActivity.this,
																							R.string.up_error);
																				}
			
																			});
														} catch (JSONException e) {
															e.printStackTrace();
														}
													}
												});
												// SimpleAdapter binds the texts through dataKeyArr
												// and itemIdArr, including the button label from
												// "signStatus".
												return super.getView(position, convertView, parent);
											}
								};
							} else {
								// Read-only rows have no handlers, only the bound texts.
								simpleAdapter = new SimpleAdapter(
										HrSignListActivity.this, mapList,
										R.layout.signlistitemview, dataKeyArr,
										itemIdArr);

							}
							// Replaces the previous adapter, which still held the old list.
							listView.setAdapter(simpleAdapter);

						}
					} else {
						// A non-success result uses the login_error message, like a malformed
						// response.
						Log.e(TAG, "detail   Failure==");
						showAlertDialogWithoutCancel(HrSignListActivity.this,
								R.string.login_error);
						// pDialog is null until the first submission, so it is checked before
						// dismissing.
						if (pDialog != null) {
							pDialog.dismiss();
						}
					}
				} catch (JSONException e) {
					Log.e(TAG, "detail   Failure==");
					showAlertDialogWithoutCancel(HrSignListActivity.this,
							R.string.login_error);
					if (pDialog != null) {
						pDialog.dismiss();
					}
					e.printStackTrace();
				}
			}

			// Text-body failure, such as a non-JSON error page; it shows the network error
			// message.
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				showAlertDialogWithoutCancel(HrSignListActivity.this,
						R.string.login_error_internet);
				if (pDialog != null) {
					pDialog.dismiss();
				}
			}

			// JSON-body failure; it shows the same network message as the text-body case.
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				Log.e(TAG, "detail   errorResponse==");
				super.onFailure(statusCode, headers, throwable, errorResponse);
				showAlertDialogWithoutCancel(HrSignListActivity.this,
						R.string.login_error_internet);
				if (pDialog != null) {
					pDialog.dismiss();
				}
			}
		});

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back returns to HrCreateSignActivity and finishes this screen. Only Back is consumed;
		// other keys, such as volume, go on to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(getApplicationContext(),
					HrCreateSignActivity.class);
			startActivity(intent);
			finish();
		}
		return keyCode == KeyEvent.KEYCODE_BACK;
	}
}
