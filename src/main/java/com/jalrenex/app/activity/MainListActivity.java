/*
 * Lists the signed-in user's invoice requests and opens one in the detail screen. Each spinner
 * selection refetches the whole list for the staffId stored at login. It keeps the rows whose
 * state matches the selected text, or all rows for the all-states entry, and it removes a header
 * view before each load and adds it back after a successful one. A row click rebuilds the row's
 * map from the list item, passes requestId and state to InvoiceHisDetailActivity and finishes this
 * screen. The pull-down and load-more callbacks only wait and then hide their indicators.
 */
package com.jalrenex.app.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.jalrenex.app.R;
import com.jalrenex.app.utils.Constants;
import com.jalrenex.cusview.OnRefreshListener;
import com.jalrenex.cusview.RefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainListActivity extends BaseActivity implements OnRefreshListener{
	private RefreshListView rListView;
	private Spinner spinner;
	/**
	 * Rebuilt on every load; rows are added in response order after the state filter.
	 */
	private List<Map<String, Object>> mapList ;
	private View headerView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_list);
		spinner= findViewById(R.id.statespinner);
		rListView=findViewById(R.id.refreshlistview);
		rListView.setOnRefreshListener(this);
		
		headerView=getLayoutInflater().inflate(R.layout.invoicelistitemheader, null);
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos,
					long id) {
				// Each successful load adds headerView again, so the old one is taken off first to
				// keep a single header. The spinner also reports its first selection, and that
				// triggers the first load.
				rListView.removeHeaderView(headerView);
				String selectStateT=(String) spinner.getSelectedItem();
				loadInvoiceList(selectStateT);

				TextView tv = (TextView) view;
				tv.setTextColor(getResources().getColor(R.color.red));
				tv.setTextSize(20.0f);
				tv.setGravity(Gravity.CENTER_HORIZONTAL);

			}
			@Override  
			public void onNothingSelected(AdapterView<?> parent) {
			}  
		});
		rListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {  
			@Override  
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {  
				// Positions count header rows too; position 1 never opens a detail.
				if(position!=1){
					// turn the row map's toString() into parseable JSON
					String temStr =rListView.getItemAtPosition(position).toString();
					// Example: {state=Done, requestId=R1} becomes {state='Done', requestId='R1'},
					// which org.json accepts because it allows single-quoted strings.
					temStr=temStr.replace("=", "='");
					temStr=temStr.replace(",", "',");
					temStr=temStr.replace("}", "'}");
					Bundle bundle = new Bundle();
					try {
						JSONObject itemJsonjObject = new JSONObject(temStr);
						String requestId=itemJsonjObject.getString("requestId");
						String state=itemJsonjObject.getString("state");
						bundle.putString("requestId",requestId);	
						bundle.putString("state",state);	
					} catch (JSONException e) {
						e.printStackTrace();
					}    

					Intent intent = new Intent(MainListActivity.this,InvoiceHisDetailActivity.class);

					intent.putExtras(bundle);
					// Finishing here is why the detail screen's Back starts a new list instead of
					// returning to this one.
					MainListActivity.this.finish();
					startActivity(intent);
				}
			}  
		});  

	}



	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main_list, menu);
		
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		int id = item.getItemId();
		if (id == R.id.action_settings) {
			// The settings menu item opens the upload screen and closes this list.
			Intent intent=new Intent(getApplicationContext(),UploadInvoiceActivity.class);
			startActivity(intent);
			this.finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onDownPullRefresh() {
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {

				// The sleep runs on a background thread, and onPostExecute then hides the header
				// on the UI thread.
				SystemClock.sleep(2000);
				return null;
			}

			protected void onPostExecute(Void result) {
				rListView.hideHeaderView();
			}
		}.execute();
	}

	@Override
	public void onLoadingMore() {
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {

				// Works the same way as the pull-down refresh: a 3000 ms wait, then the footer is
				// hidden on the UI thread.
				SystemClock.sleep(3000);
				return null;
			}

			protected void onPostExecute(Void result) {
				rListView.hideFooterView();
			}
		}.execute();
	}

	@Override
	public void onLoaderFinished(int type, int result) {
		
	}

	public void loadInvoiceList(final String selectState){
		// A new list is made on each call, so a later response replaces the rows rather than
		// adding to them.
		mapList = new ArrayList<Map<String, Object>>();
		SharedPreferences sharedPreferences = getSharedPreferences("loginInfor", MODE_PRIVATE);
		// The login screen's save() writes this value; an empty string is sent if no login has
		// stored one.
		String staffId=sharedPreferences.getString("staffId", "");


		String urlString="https://www.invoice-backend.example/backendService/MainApp/getInvoiceList";
		AsyncHttpClient client = new AsyncHttpClient();
		client.setSSLSocketFactory(Constants.getSocketFactory(getApplicationContext()));
		RequestParams params = new RequestParams();
		params.put("SUBMITTER_ID", staffId);
		client.get(urlString, params,new JsonHttpResponseHandler() {  
			@Override  
			public void onSuccess(int statusCode, Header[] headers,  
					JSONObject response) {  

				try {
					String retStr = response.getString("result");
					if(retStr.equals("success")){
						String invListStr=response.getString("invList");
						JSONArray listJsonArray = new JSONArray(invListStr);
						for(int i=0;i<listJsonArray.length();i++){
							JSONObject myjObject = listJsonArray.getJSONObject(i);
							String requestId=myjObject.getString("requestId");
							String state=myjObject.getString("state");
							String approveName=myjObject.getString("approveName");
							String submitDate=myjObject.getString("submitDate");

							Map<String, Object> map = new HashMap<String, Object>();
							map.put("submitDate", submitDate);
							map.put("state", state);
							// getString returns a JSON null as the text null, which is shown as
							// 未审核 (not reviewed).
							if(approveName.equals("null")){
								map.put("approveId", "未审核");
							}
							else{
								map.put("approveId", approveName);
							}

							map.put("requestId", requestId);

							
							// The first text is the all-states choice; any other choice must equal
							// the row state exactly, so a state missing from the spinner never
							// shows.
							if(selectState.equals("所有状态单据")){
								mapList.add(map);
							}
							else if(selectState.equals(state)){
								mapList.add(map);
							}
							
						}

						// Keys and view ids pair by index: submitDate, state, approver name and
						// requestId fill the four text views in that order.
						String [] dataKeyArr = {"submitDate","state","approveId","requestId"};
						SimpleAdapter simpleAdapter = new SimpleAdapter(MainListActivity.this, 
								mapList, 
								R.layout.invoicelistitem,
								dataKeyArr, 
								new int[]{R.id.invoiceListitem_submitDate,R.id.invoiceListitem_state,R.id.invoiceListitem_approveName,R.id.invoiceListitem_requestId});

						// The header is added before the adapter is set, which is the order older
						// Android versions require for list headers.
						rListView.addHeaderView(headerView);
						rListView.setAdapter(simpleAdapter);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}   

			// The failure overloads only defer to the library, so after a network error the list
			// keeps its old rows without a header.
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
			} 

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}    
		}); 
	}
}
