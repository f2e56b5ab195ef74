/*
 * Builds the screen for creating a course and submitting it to the backend. The company spinner is
 * filled by getCompany, and the teacher fields are prefilled from stored login info. Touching the
 * date or time fields opens picker dialogs through showDialog and onCreateDialog; the picker
 * listeners store the choice in the mYear to mMmE fields and format it into the field. On submit,
 * the fields are checked in a fixed order, the teacher ID is looked up, and then the assembled
 * JSON is posted. A saved course opens the sign list screen with its details, while each failure
 * re-enables the submit button and shows an alert.
 */
package com.jalrenex.app.activity;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.jalrenex.app.R;
import com.jalrenex.app.entity.SpiItem;
import com.jalrenex.app.utils.Constants;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HrCreateCourseActivity extends BaseActivity{
	private static final String TAG = "HrCreateCourseActivity";
	/**
	 * These values are set during the latest submission and read later by the success dialog's
	 * click listener when it builds the extras for the sign list screen.
	 */
	private String elementTxt,teacherIdStr,staffNameStr,courseNameStr;
	private Spinner spinner;
	private ArrayAdapter<SpiItem> arr_adapter;
	private EditText courseDate;
	private EditText courseStartTime;
	private EditText courseEndTime;
	private EditText teacherName,teacherId;
	/**
	 * A new courseJO is created on every tap, and keys are added only as each check passes, so it
	 * holds ouId, courseName, teacherId, creator, courseDate, courseTimeS and courseTimeE only
	 * when the post is made.
	 */
	JSONObject courseJO;
	private Button submitBtn;
	/**
	 * This stays null until the first submission reaches the post, which is why getCompany's
	 * handlers check it before dismissing.
	 */
	private ProgressDialog pDialog;
	private String requestIdStr,creator,courseDateStr,courseStartTimeStr,courseEndTimeStr;
	// 对话框标识
	final int DATE_DIALOG = 1;
	/**
	 * These ids are passed to showDialog by the touch listeners and matched in onCreateDialog;
	 * each needs a distinct value.
	 */
	final int TIME_START_DIALOG = 2;
	final int TIME_END_DIALOG= 3;

	// 年，月，日
	int mYear;
	/**
	 * Zero-based, as given by Calendar and DatePicker, so dateDisplay adds one when formatting.
	 */
	int mMonth;
	int mDay;
	// 小时，分钟
	int mHhS;
	int mMmS;
	int mHhE;
	int mMmE;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hr_sign_create_course);
		courseDate = findViewById(R.id.courseDate);
		courseStartTime = findViewById(R.id.courseStartTime);
		courseEndTime = findViewById(R.id.courseEndTime);
		// Returning true consumes the event, so the EditText's own touch handling does not run.
		// This runs for each touch event, not only a tap, and showDialog reuses the one dialog
		// built for this id.
		courseDate.setOnTouchListener(new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
					showDialog(DATE_DIALOG);
					return true;
				}
		});

		// Before anything is picked, the date and both times are seeded with the current moment,
		// so the first picker opens on today and now.
		Calendar ca = Calendar.getInstance();
		mYear = ca.get(Calendar.YEAR);
		mMonth = ca.get(Calendar.MONTH);
		mDay = ca.get(Calendar.DAY_OF_MONTH);
		mHhS = ca.get(Calendar.HOUR_OF_DAY);
		mMmS = ca.get(Calendar.MINUTE);
		mHhE = ca.get(Calendar.HOUR_OF_DAY);
		mMmE = ca.get(Calendar.MINUTE);

		courseStartTime.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				showDialog(TIME_START_DIALOG);
				return true;
			}
	    });
		courseEndTime.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				showDialog(TIME_END_DIALOG);
				return true;
			}
		});
		//=============查询厂
		getCompany();
		teacherName = findViewById(R.id.teacherName);
		teacherId = findViewById(R.id.teacherId);
		// The logged-in staff member is the default teacher, but both fields stay editable.
		SharedPreferences preferences = getSharedPreferences("loginInfor",
				MODE_PRIVATE);
		teacherName.setText(preferences.getString("staffName", ""));
		teacherId.setText(preferences.getString("staffId", ""));
		// 离开讲师编号输入框时校验并查询讲师姓名
		teacherId.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// The check runs only when focus leaves the ID field. An empty ID or one whose
				// trimmed length is not exactly 8 (for example 7 characters) shows an alert; an
				// 8-character ID is looked up and its name is filled in.
				if(!hasFocus) {
					String teacherIdText = teacherId.getText().toString().trim();
					if("".equals(teacherIdText)){
						showAlertDialogWithoutCancel(HrCreateCourseActivity.this, R.string.submit_error_teacher_id);
					}else if(teacherIdText.length()!=8){
						showAlertDialogWithoutCancel(HrCreateCourseActivity.this, R.string.submit_error_teacher_id_length);
					}else{
						String url = "https://api.example/sscBackendService/HrApp/getStaffById";
						AsyncHttpClient client = new AsyncHttpClient();
						client.setSSLSocketFactory(Constants.getSocketFactory(getApplicationContext()));
						RequestParams params = new RequestParams();
						params.put("BIANMA",teacherIdText);
						// Only a result of "success" that carries staffName fills the name. Any
						// other reply, a missing key or a malformed body shows the same validation
						// alert, and the name field keeps its old text.
						client.get(url,params, new JsonHttpResponseHandler() {
							@Override
							public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
								try {
									String resultStr = response.getString("result");
									if(resultStr.equals("success")){
										if (response.has("staffName")) {
											staffNameStr = response.getString("staffName");
											teacherName.setText(staffNameStr);
										} else {
											Log.e(TAG, "detail   Failure==");
											showAlertDialogWithoutCancel(HrCreateCourseActivity.this, R.string.validate_staff_error);
										}
									}else{
										Log.e(TAG, "detail   Failure==");
										showAlertDialogWithoutCancel(HrCreateCourseActivity.this, R.string.validate_staff_error);
									}
								} catch (JSONException e) {
									Log.e(TAG, "detail   Failure==");
									showAlertDialogWithoutCancel(HrCreateCourseActivity.this, R.string.validate_staff_error);
									e.printStackTrace();
								}
							}
							@Override
							public void onFailure(int statusCode, Header[] headers, String responseString,Throwable throwable) {
								// This library has two failure callbacks, one for a non-JSON body
								// and one for a JSON body, so both are overridden to give the same
								// alert.
								super.onFailure(statusCode, headers, responseString,throwable);
								showAlertDialogWithoutCancel(HrCreateCourseActivity.this, R.string.validate_staff_error);
							}

							@Override
							public void onFailure(int statusCode, Header[] headers, Throwable throwable,JSONObject errorResponse) {
								Log.e(TAG, "detail   errorResponse==");
								super.onFailure(statusCode, headers, throwable,errorResponse);
								showAlertDialogWithoutCancel(HrCreateCourseActivity.this, R.string.validate_staff_error);
							}
						});
					}

				}
			}
		});
		//提交
		submitBtn = findViewById(R.id.submitBtn);
		// The button starts enabled; from here on, its enabled state is what blocks a second
		// submission.
		submitBtn.setClickable(true);
		submitBtn.setEnabled(true);
		submitBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				try {
					// The button is disabled first so a second tap cannot start another
					// submission. Each validation, lookup or submit failure below turns it back on
					// before showing its alert.
					submitBtn.setClickable(false);
					submitBtn.setEnabled(false);
					SharedPreferences preferences = getSharedPreferences("loginInfor",MODE_PRIVATE);
					// The creator is read again at submit time rather than kept from onCreate, so
					// it follows whatever login info is stored now.
					creator = preferences.getString("staffId", "");
					courseJO = new JSONObject();
					// "0000" is the hint entry appended in getCompany, so this ID means no company
					// was chosen; so does a company list that has not loaded.
					SpiItem spiItemOu = spinner == null ? null : (SpiItem) spinner.getSelectedItem();
					elementTxt = spiItemOu == null ? "0000" : spiItemOu.getID();
					if("0000".equals(elementTxt)){
						submitBtn.setClickable(true);
						submitBtn.setEnabled(true);
						showAlertDialogWithoutCancel(HrCreateCourseActivity.this, R.string.submit_error_ou);
					}else{
						courseJO.put("ouId",elementTxt);
						// The name is trimmed before the checks. Its length counts UTF-16 chars,
						// so 20 is accepted and 21 is rejected.
						courseNameStr = ((EditText) findViewById(R.id.courseName)).getText().toString().trim();
						if("".equals(courseNameStr)){
							submitBtn.setClickable(true);
							submitBtn.setEnabled(true);
							showAlertDialogWithoutCancel(HrCreateCourseActivity.this, R.string.submit_error_course_name);
						}else if(courseNameStr.length()>20){
							submitBtn.setClickable(true);
							submitBtn.setEnabled(true);
							showAlertDialogWithoutCancel(HrCreateCourseActivity.this, R.string.submit_error_course_name_length);
						}else {
							courseJO.put("courseName",courseNameStr);
							teacherIdStr = ((EditText) findViewById(R.id.teacherId)).getText().toString().trim();
							if("".equals(teacherIdStr)){
								submitBtn.setClickable(true);
								submitBtn.setEnabled(true);
								showAlertDialogWithoutCancel(HrCreateCourseActivity.this, R.string.submit_error_teacher_id);
							}else if(teacherIdStr.length()!=8){
								submitBtn.setClickable(true);
								submitBtn.setEnabled(true);
								showAlertDialogWithoutCancel(HrCreateCourseActivity.this, R.string.submit_error_teacher_id_length);
							}else {
								// The teacher is looked up again here, so an ID typed without
								// leaving the field is still checked before submitting.
								String url = "https://api.example/sscBackendService/HrApp/getStaffById";
								AsyncHttpClient client = new AsyncHttpClient();
								client.setSSLSocketFactory(Constants.getSocketFactory(getApplicationContext()));
								RequestParams params = new RequestParams();
								params.put("BIANMA", teacherIdStr);
								// The date and time checks run only inside this success callback,
								// so a missing date is reported only after the lookup round trip
								// succeeds.
								client.get(url, params, new JsonHttpResponseHandler() {
									@Override
									public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
										try {
											String resultStr = response.getString("result");
											if (resultStr.equals("success")) {
												if (response.has("staffName")) {
													staffNameStr = response.getString("staffName");
													teacherName.setText(staffNameStr);
													courseJO.put("teacherId",teacherIdStr);
													courseJO.put("creator",creator);
													// The check trims, but the value put into courseJO
													// is the text as shown, and the display methods end
													// that text with a space.
													courseDateStr = courseDate.getText().toString();
													if("".equals(courseDateStr.trim())){
														submitBtn.setClickable(true);
														submitBtn.setEnabled(true);
														showAlertDialogWithoutCancel(HrCreateCourseActivity.this, R.string.submit_error_course_date);
													}else {
														courseJO.put("courseDate",courseDateStr);
														courseStartTimeStr = courseStartTime.getText().toString();
														if("".equals(courseStartTimeStr.trim())){
															submitBtn.setClickable(true);
															submitBtn.setEnabled(true);
															showAlertDialogWithoutCancel(HrCreateCourseActivity.this, R.string.submit_error_course_time_s);
														}else {
															courseJO.put("courseTimeS",courseStartTimeStr);
															courseEndTimeStr = courseEndTime.getText().toString();
															if("".equals(courseEndTimeStr.trim())){
																submitBtn.setClickable(true);
																submitBtn.setEnabled(true);
																showAlertDialogWithoutCancel(HrCreateCourseActivity.this, R.string.submit_error_course_time_e);
															}else {
																courseJO.put("courseTimeE",courseEndTimeStr);
																// The progress dialog is shown before the post, and
																// the post's callbacks dismiss it on their paths.
																pDialog = ProgressDialog.show(HrCreateCourseActivity.this, "请稍等", "正在提交中");
																AsyncHttpClient client = new AsyncHttpClient();
																StringEntity entity = null;
																String url = "https://api.example/sscBackendService/HrApp/submitCourse";
																client.setSSLSocketFactory(Constants.getSocketFactory(getApplicationContext()));
																try {
																	// The body is the whole courseJO serialised as UTF-8
																	// JSON, with the same content type passed again to
																	// post.
																	entity = new StringEntity(courseJO.toString(), "utf-8");
																	entity.setContentType("application/json;charset=utf-8");
																} catch (UnsupportedEncodingException e) {
																	pDialog.dismiss();
																	showAlertDialogWithoutCancel(HrCreateCourseActivity.this, R.string.up_error);
																	e.printStackTrace();
																}
																client.post(getApplicationContext(), url, entity, "application/json;charset=utf-8",
																	new JsonHttpResponseHandler() {
																		@Override
																		public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
																			super.onSuccess(statusCode, headers, response);
																			// Saved becomes true only when the result is
																			// "success" and requestId is present; every other
																			// outcome, including a JSONException, leaves it
																			// false.
																			boolean saved = false;
																			try {
																				String resultStr = response.getString("result");
																				if (resultStr.equals("success")) {
																					if (response.has("requestId")) {
																						requestIdStr = response.getString("requestId");
																						saved = true;
																					} else {
																						Log.e(TAG, "detail   Failure==");
																						showAlertDialogWithoutCancel(HrCreateCourseActivity.this, R.string.submit_error_course);
																						pDialog.dismiss();
																					}

																				} else {
																					Log.e(TAG, "detail   Failure==");
																					showAlertDialogWithoutCancel(HrCreateCourseActivity.this, R.string.submit_error_course);
																					pDialog.dismiss();
																				}
																			} catch (JSONException e) {
																				showAlertDialogWithoutCancel(HrCreateCourseActivity.this, R.string.submit_error_course);
																				e.printStackTrace();
																			}
																			// This single dismiss also covers the JSONException
																			// path, which does not dismiss on its own.
																			pDialog.dismiss();
																			// A course that was not saved keeps the form, and the
																			// button usable.
																			if (!saved) {
																				submitBtn.setClickable(true);
																				submitBtn.setEnabled(true);
																				return;
																			}
																			// Navigation waits until the user confirms the
																			// success alert, and requestIdStr, which is set just
																			// above, becomes the courseId extra.
																			showAlertDialogWithoutCancel(
                                                                                HrCreateCourseActivity.this, R.string.up_success,
																			new DialogInterface.OnClickListener() {
																				@Override
																				public void onClick(DialogInterface dialog, int which) {
																					dialog.dismiss();
																					Bundle bundle = new Bundle();
																					bundle.putString("courseId", requestIdStr);
																					// The course name extra is built from the fields as
																					// they read at click time. For example, name N,
																					// teacher T, company C, date D, start "09:00 " and
																					// end "10:30 " give "N[T C D  09:00 -10:30 ]", with
																					// the spaces that the display methods add. The
																					// spinner selection is cast, so it has to be a
																					// loaded item at this point.
																					bundle.putString("courseName",
																							new StringBuilder(((EditText) findViewById(R.id.courseName)).getText().toString().trim()).append("[")
																									.append(((EditText) findViewById(R.id.teacherName)).getText().toString().trim()).append(" ")
																									.append(((SpiItem) spinner.getSelectedItem()).getValue()).append(" ")
																									.append(courseDate.getText().toString()).append(" ")
																									.append(courseStartTimeStr).append("-").append(courseEndTimeStr).append("]").toString());
																					bundle.putString("courseStartTime", courseStartTimeStr);
																					bundle.putString("courseEndTime", courseEndTimeStr);
																					bundle.putString("teacherId", teacherIdStr);
																					bundle.putString("creator", creator);
																					bundle.putString("courseDate", courseDateStr);
																					bundle.putString("courseNameStr", courseNameStr);
																					Intent intent2 = new Intent(getApplicationContext(), HrSignListActivity.class);
																					intent2.putExtras(bundle);
																					startActivity(intent2);
																				}
																			});
																		}

																		@Override
																		public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
																			// a failure whose body is not JSON is handled as the one below
																			onFailure(statusCode, headers, throwable, (JSONObject) null);
																		}

																		@Override
																		public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
																			// A failed post dismisses the progress dialog and
																			// re-enables the button, so the user can submit
																			// again with the form unchanged.
																			super.onFailure(statusCode, headers, throwable, errorResponse);
																			pDialog.dismiss();
																			submitBtn.setClickable(true);
																			submitBtn.setEnabled(true);
																			showAlertDialogWithoutCancel(HrCreateCourseActivity.this, R.string.up_error);
																		}
																	}
																);
															}
														}

													}
												} else {
													// A reply without staffName is treated the same as a
													// failed lookup, and the form stays as it was.
													submitBtn.setClickable(true);
													submitBtn.setEnabled(true);
													showAlertDialogWithoutCancel(HrCreateCourseActivity.this, R.string.validate_staff_error);
												}
											} else {
												submitBtn.setClickable(true);
												submitBtn.setEnabled(true);
												showAlertDialogWithoutCancel(HrCreateCourseActivity.this, R.string.validate_staff_error);
											}
										} catch (JSONException e) {
											submitBtn.setClickable(true);
											submitBtn.setEnabled(true);
											showAlertDialogWithoutCancel(HrCreateCourseActivity.this, R.string.validate_staff_error);
											e.printStackTrace();
										}
									}

									// A lookup that fails at the network or HTTP level also
									// re-enables the button, so it never stays disabled after this
									// request.
									@Override
									public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
										super.onFailure(statusCode, headers, responseString, throwable);
										submitBtn.setClickable(true);
										submitBtn.setEnabled(true);
										showAlertDialogWithoutCancel(HrCreateCourseActivity.this, R.string.validate_staff_error);
									}

									@Override
									public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
										super.onFailure(statusCode, headers, throwable, errorResponse);
										submitBtn.setClickable(true);
										submitBtn.setEnabled(true);
										showAlertDialogWithoutCancel(HrCreateCourseActivity.this, R.string.validate_staff_error);
									}
								});
							}

						}
					}

				}catch (JSONException e) {
					// Only JSONObject.put can throw here; the exception is printed and the
					// button's state is left as it was.
					e.printStackTrace();
				}
			}
		});
	}


	// 日期监听事件
	private DatePickerDialog.OnDateSetListener mdateListener= new DatePickerDialog.OnDateSetListener() {
		// The managed dialog is built once by onCreateDialog and reused after that, so these
		// fields seed it only on creation, and the picker keeps the last choice itself.
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
							  int dayOfMonth) {
			mYear = year;
			mMonth = monthOfYear;
			mDay = dayOfMonth;
			dateDisplay();

		}
	};
	// 时间监听事件
	private TimePickerDialog.OnTimeSetListener mTimeStartListener= new TimePickerDialog.OnTimeSetListener() {
		// This stores the start time, which is formatted into the start field only; it has no
		// effect on the end time.
		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			mHhS = hourOfDay;
			mMmS = minute;
			timeStartDisplay();
		}
	};
	private TimePickerDialog.OnTimeSetListener mTimeEndListener= new TimePickerDialog.OnTimeSetListener() {
		// This stores the end time on its own; nothing here compares it with the start time.
		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			mHhE = hourOfDay;
			mMmE = minute;
			timeEndDisplay();
		}
	};
	/**
	 * An id that is not one of the three constants yields null. Both time pickers use 24-hour
	 * mode, matching the two-digit hours that the display methods write.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
			case DATE_DIALOG:
				dialog = new DatePickerDialog(this, mdateListener, mYear, mMonth, mDay);
				break;
			case TIME_START_DIALOG:
				dialog = new TimePickerDialog(this, mTimeStartListener, mHhS, mMmS, true);
				break;
			case TIME_END_DIALOG:
				dialog = new TimePickerDialog(this, mTimeEndListener, mHhE, mMmE, true);
				break;
		}
		return dialog;
	}
	/**
	 * This formats the stored date as year-month-day with two-digit month and day. For example,
	 * mMonth 2 and mDay 7 give "-03-07", and the text ends with a trailing space.
	 */
	public void dateDisplay() {
		courseDate.setText(new StringBuffer().append(mYear).append("-")
				.append(String.format("%02d", mMonth + 1)).append("-")
				.append(String.format("%02d", mDay)).append(" "));
	}
	/**
	 * Hour 9 and minute 5 become "09:05 ", with zero-padding and a trailing space.
	 */
	public void timeStartDisplay() {
		courseStartTime.setText(new StringBuffer().append(String.format("%02d", mHhS))
				.append(":").append(String.format("%02d", mMmS)).append(" "));
	}
	/**
	 * This uses the same format as the start time but takes the end fields, so 13 and 30 become
	 * "13:30 ".
	 */
	public void timeEndDisplay() {
		courseEndTime.setText(new StringBuffer().append(String.format("%02d", mHhE))
				.append(":").append(String.format("%02d", mMmE)).append(" "));
	}


	/**
	 * This overrides a BaseActivity callback with no action.
	 */
	@Override
	public void onLoaderFinished(int type, int result) {
	}
	/**
	 * This loads the company list into the spinner. Each entry takes ouId as its ID and
	 * companyAbbrev as its value, and a hint entry with ID "0000" is appended last. For example,
	 * three companies give a list of four, getCount reports 3, and the selection is set to index
	 * 3, the hint.
	 */
	private void getCompany(){
		String url = "https://api.example/sscBackendService/HrApp/getCompany";
		AsyncHttpClient client = new AsyncHttpClient();
		client.setSSLSocketFactory(Constants.getSocketFactory(getApplicationContext()));
		client.get(url, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {
					String resultStr = response.getString("result");
					if(resultStr.equals("success")){
						// companyList is read as text and parsed again; if the field already holds
						// an array, getString returns its JSON text, so either form parses.
						String companyStr = response.getString("companyList");
						JSONArray listJsonArray = new JSONArray(companyStr);
						List<SpiItem> lst = new ArrayList<SpiItem>();

						// Every entry needs both ouId and companyAbbrev; if any is missing, a
						// JSONException ends the whole load with an alert, and the spinner is
						// never set.
						for(int i=0;i<listJsonArray.length();i++){
							JSONObject myjObject=listJsonArray.getJSONObject(i);
							lst.add(new SpiItem(myjObject.getString("ouId"),myjObject.getString("companyAbbrev")));
						}
						lst.add(new SpiItem("0000","装瓶厂（必填）"));
						// spinner is assigned only here, after a successful load, so the submit
						// check sees null until then.
						spinner = findViewById(R.id.ouSpinner);
						arr_adapter = new ArrayAdapter<SpiItem>(HrCreateCourseActivity.this, R.layout.custom_spinner_item,lst){
							@Override
							public View getView(int position,View convertView, ViewGroup parent) {
								View v = super.getView(position, convertView, parent);
								// Index getCount() is the hidden hint entry, which is shown only
								// as the selected view. Its text is cleared and its label becomes
								// the hint text, and getItem still reaches it because the
								// underlying list is one longer.
								if (position == getCount()) {
									((TextView) v.findViewById(android.R.id.text1)).setText("");
									((TextView) v.findViewById(android.R.id.text1)).setHint(getItem(getCount()).toString());
								}
								return v;
							}

							@Override
							public int getCount() {
								return super.getCount() - 1; // you dont display last item. It is used as hint.
							}
						};
						// The dropdown also goes through the reduced getCount, so the hint entry
						// is never offered as a choice.
						arr_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
						spinner.setAdapter(arr_adapter);
						// The hint is selected at first, so submitting without a choice sends no
						// company and shows the company alert instead.
						spinner.setSelection(arr_adapter.getCount());
					}else{
						// A reply that is not "success" leaves the spinner unset, so any
						// submission stops at the company check.
						Log.e(TAG, "detail   Failure==");
						showAlertDialogWithoutCancel(HrCreateCourseActivity.this,R.string.login_error);
						if (pDialog != null) {
							pDialog.dismiss();
						}
					}
				} catch (JSONException e) {
					Log.e(TAG, "detail   Failure==");
					showAlertDialogWithoutCancel(HrCreateCourseActivity.this, R.string.login_error);
					if (pDialog != null) {
						pDialog.dismiss();
					}
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString,Throwable throwable) {
				super.onFailure(statusCode, headers, responseString,throwable);
				showAlertDialogWithoutCancel(HrCreateCourseActivity.this, R.string.login_error_internet);
				if (pDialog != null) {
					pDialog.dismiss();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable,JSONObject errorResponse) {
				Log.e(TAG, "detail   errorResponse==");
				super.onFailure(statusCode, headers, throwable,errorResponse);
				showAlertDialogWithoutCancel(HrCreateCourseActivity.this, R.string.login_error_internet);
				if (pDialog != null) {
					pDialog.dismiss();
				}
			}
		});
	}


	@Override
	protected void onRestart() {
		// This only delegates to the default; the form keeps its field values when the screen
		// comes back.
		super.onRestart();
	}
	/**
	 * Back opens the main sign screen and closes this one. Only Back is consumed; other keys, such
	 * as volume, go on to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				Intent intent2 = new Intent(getApplicationContext(), HrSignMainActivity.class);
				startActivity(intent2);
				finish();
				break;
		}
		return keyCode == KeyEvent.KEYCODE_BACK;
	}
}
