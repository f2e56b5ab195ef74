/*
 * Loads the open course list from the backend, fills a course Spinner with one label per course,
 * and lets the user narrow that list by typing a teacher name. On submit, the chosen course's id,
 * label, times, teacherId, creator and date are bundled and passed to HrSignListActivity.
 * listJsonArray and spinner are shared state set only by a successful getCourse response. Until
 * then, spinner stays null, which makes filtering a no-op and makes submit show the choose-course
 * error. The Back key returns to HrSignMainActivity and finishes this screen.
 */
package com.jalrenex.app.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.jalrenex.app.R;
import com.jalrenex.app.entity.SpiItem;
import com.jalrenex.app.utils.Constants;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class HrCreateSignActivity extends BaseActivity {

	private final static String TAG = "HrCreateSignActivity";				// 定义TAG
	/**
	 * Raw text of the "invList" response field, kept only so it can be parsed into listJsonArray.
	 */
	String courseListStr;
	/**
	 * Parsed course list; it is assigned before spinner, so a non-null spinner means this is
	 * non-null too.
	 */
	JSONArray listJsonArray;
	/**
	 * Scratch fields overwritten on every loop pass by the filter, the submit lookup and the
	 * response handler alike; they carry no state between calls.
	 */
	JSONObject myjObject;
	String courseDate;
	String courseTimeS;
	String courseTimeE;
	String teacherName;
	private ArrayAdapter<SpiItem> arr_adapter;		// 课程Spinner适配器
	private EditText staffName;
	/**
	 * Backing list of the current adapter: one entry per shown course plus a trailing "0000"
	 * prompt entry.
	 */
	List<SpiItem> lst;
	private Button submitBtn;
	private Spinner spinner;
	private ProgressDialog pDialog;				// 进度条

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hr_sign_create_sign);

		init();
		getCourse();
		
	}

	@Override
	public void onLoaderFinished(int type, int result) {
		
	}

	/**
	 * 初始化UI控件
	 */
	public void init() {
		// 讲师姓名输入框，用于筛选课程下拉列表
		staffName = findViewById(R.id.staffName);
		// Runs after every edit, rebuilding the list and adapter from listJsonArray each time.
		staffName.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Nothing to filter until the course list has loaded.
				if (spinner == null) {
					return;
				}
				lst = new ArrayList<SpiItem>();
				try{
					for (int i = 0; i < listJsonArray.length(); i++) {
						myjObject = listJsonArray.getJSONObject(i);
						// 按照讲师姓名筛选下拉列表
						if (myjObject.getString("teacherName").indexOf(staffName.getText().toString().trim()) != -1){
							// substring(0,10) keeps the first ten characters and substring(11,16)
							// keeps characters 11 to 15, so a value shaped "yyyy-MM-dd HH:mm:ss"
							// yields the date part and "HH:mm"; each field must be at least that
							// long.
							courseDate = myjObject.getString("courseDate").substring(0,10);
							courseTimeS = myjObject.getString("courseTimeS").substring(11,16);
							courseTimeE = myjObject.getString("courseTimeE").substring(11,16);
							teacherName = myjObject.getString("teacherName");
							lst.add(new SpiItem(myjObject.getString("courseId"), myjObject.getString("courseName")+"["+teacherName+" "+myjObject.getString("companyAbbrev")+" "+courseDate+" "+courseTimeS+"-"+courseTimeE+"]"));
						}
							
					}
					// The prompt goes last so getCount below can hide it; with 3 matches the list
					// holds 4 items, getCount is 3, and setSelection(3) lands on the prompt.
					lst.add(new SpiItem("0000","请选择课程（必填）"));
					// 初始化下拉列表控件
					arr_adapter = new ArrayAdapter<SpiItem>(HrCreateSignActivity.this,
							R.layout.custom_spinner_item, lst){
						@Override
						public View getView(int position, View convertView, ViewGroup parent) {
							View v = super.getView(position, convertView, parent);
							// Only the collapsed view can be asked for position getCount(), the
							// selected prompt; it shows empty text with the prompt label as a grey
							// hint.
							if (position == getCount()) {
								((TextView)v.findViewById(android.R.id.text1)).setText("");
								((TextView)v.findViewById(android.R.id.text1)).setHint(getItem(getCount()).toString());
							}
							return v;
						}
						@Override
						public int getCount() {
							// don't display last item. It is used as hint.
							return super.getCount() - 1;
						}
					};
					spinner.setAdapter(arr_adapter);
					// Selecting index getCount(), one past the last visible course, leaves the
					// prompt showing and any earlier choice cleared.
					spinner.setSelection(arr_adapter.getCount());
				}catch(JSONException e){
					e.printStackTrace();
				}
			}
		});
		
		// 提交按钮单击事件
		submitBtn = findViewById(R.id.submitBtn);
		submitBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				SpiItem chosen = spinner == null ? null : (SpiItem) spinner.getSelectedItem();
				String elementTxt = chosen == null ? "0000" : chosen.getID();
				// "0000" is the prompt entry, so no course has been chosen, nor while the list has
				// not loaded or holds no course; keep the button usable and show an error.
				if("0000".equals(elementTxt)){
					submitBtn.setClickable(true);
					submitBtn.setEnabled(true);
					showAlertDialogWithoutCancel(HrCreateSignActivity.this,
							R.string.submit_error_choose_course_id);
				}
				else{
					// 课程ID
					bundle.putString("courseId", elementTxt);
					// 课程名称
					bundle.putString("courseName",(((SpiItem) spinner.getSelectedItem()).getValue()));
					try{
						// Takes the first entry whose courseId matches; if none matches, only
						// courseId and courseName reach the next screen.
						for (int i = 0; i < listJsonArray.length(); i++) {
							myjObject = listJsonArray.getJSONObject(i);
							// 按照Id作为查询结果
							if(elementTxt.equals(myjObject.getString("courseId"))){
								// 上课开始时间
								bundle.putString("courseStartTime", myjObject.getString("courseTimeS").substring(11,16));
								// 下课结束时间
								bundle.putString("courseEndTime",myjObject.getString("courseTimeE").substring(11,16));
								// TeacherId
								bundle.putString("teacherId", myjObject.getString("teacherId"));
								// Creator
								bundle.putString("creator", myjObject.getString("creator"));
								// courseDate is passed whole here, unlike the ten-character form
								// used in the spinner labels.
								bundle.putString("courseDate", myjObject.getString("courseDate"));
								bundle.putString("courseNameStr", myjObject.getString("courseName"));
								break;
							}
						}
					}catch(JSONException e){
						e.printStackTrace();
					}
					Intent intent = new Intent(getApplicationContext(),HrSignListActivity.class);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}
		});
	}

	@Override
	protected void onRestart() {
		super.onRestart();		
	}

	/**
	 * 获取HR员工课程列表
	 */
	private void getCourse() {
		// 查询请求URL地址
		String urlString = "https://backend.example/sscBackendService/HrApp/getCourse";
		// 异步网络请求
		AsyncHttpClient client = new AsyncHttpClient();
		client.setSSLSocketFactory(Constants.getSocketFactory(getApplicationContext()));
		RequestParams params = new RequestParams();
		// Sends closeFlag=0 as a query parameter on the GET request.
		params.put("closeFlag", "0");
		client.get(urlString, params, new JsonHttpResponseHandler() {
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				try {
					// Only a "result" of exactly "success" is treated as data; any other value
					// shows login_error.
					if (response.getString("result").equals("success")) {
						// JSON字串放入String类型变量
						courseListStr = response.getString("invList");
						// String转换成JSONArray
						listJsonArray = new JSONArray(courseListStr);

						lst = new ArrayList<SpiItem>();
						for (int i = 0; i < listJsonArray.length(); i++) {
							myjObject = listJsonArray.getJSONObject(i);
							courseDate = myjObject.getString("courseDate").substring(0,10);
							courseTimeS = myjObject.getString("courseTimeS").substring(11,16);
							courseTimeE = myjObject.getString("courseTimeE").substring(11,16);
							teacherName = myjObject.getString("teacherName");
							lst.add(new SpiItem(myjObject.getString("courseId"), myjObject.getString("courseName")+"["+teacherName+" "+myjObject.getString("companyAbbrev")+" "+courseDate+" "+courseTimeS+"-"+courseTimeE+"]"));
						}
						lst.add(new SpiItem("0000","请选择课程（必填）"));
						// 初始化下拉列表控件
						spinner = findViewById(R.id.courseSpinner);
						arr_adapter = new ArrayAdapter<SpiItem>(HrCreateSignActivity.this,
									R.layout.custom_spinner_item, lst){
							@Override
							public View getView(int position, View convertView, ViewGroup parent) {
								View v = super.getView(position, convertView, parent);
								if (position == getCount()) {
									((TextView)v.findViewById(android.R.id.text1)).setText("");
									((TextView)v.findViewById(android.R.id.text1)).setHint(getItem(getCount()).toString());
								}
								return v;
							}
							@Override
							public int getCount() {
								// don't display last item. It is used as hint.
								return super.getCount() - 1;
							}
						};
								
							// Sets how items look in the open dropdown, as opposed to the
							// collapsed view handled in getView.
							arr_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
							spinner.setAdapter(arr_adapter);
							spinner.setSelection(arr_adapter.getCount());
						
						
					} else {
						// json的result值失败
						Log.e(TAG, "detail   Failure==");
						showAlertDialogWithoutCancel(HrCreateSignActivity.this,
								R.string.login_error);
						if (pDialog != null) {
							pDialog.dismiss();
						}
					}
				} catch (JSONException e) {
					// json数据接收失败时异常
					Log.e(TAG, "detail   Failure==");
					showAlertDialogWithoutCancel(HrCreateSignActivity.this,
							R.string.login_error);
					if (pDialog != null) {
						pDialog.dismiss();
					}
					e.printStackTrace();
				}
			}

			// Called when the reply body is not JSON; network and HTTP errors show
			// login_error_internet.
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				// 请求失败处理
				super.onFailure(statusCode, headers, responseString, throwable);
				showAlertDialogWithoutCancel(HrCreateSignActivity.this,
						R.string.login_error_internet);
				if (pDialog != null) {
					pDialog.dismiss();
				}
			}

			// Called when the server replies with a JSON error body; it is handled the same way as
			// the text case.
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				// 请求失败处理
				Log.e(TAG, "detail   errorResponse==");
				super.onFailure(statusCode, headers, throwable, errorResponse);
				showAlertDialogWithoutCancel(HrCreateSignActivity.this,
						R.string.login_error_internet);
				if (pDialog != null) {
					pDialog.dismiss();
				}
			}
		});
	}

	// 物理返回键处理
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(getApplicationContext(), HrSignMainActivity.class);
			startActivity(intent);
			finish();
		}
		// Only Back is consumed; other keys, such as volume, go on to the default handling.
		return keyCode == KeyEvent.KEYCODE_BACK;
	}
}
