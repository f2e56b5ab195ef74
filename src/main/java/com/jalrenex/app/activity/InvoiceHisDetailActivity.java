/*
 * Shows one submitted invoice request. The request id and state arrive in the launching intent,
 * while the remarks and the invoice images are fetched by one GET for that id. The success
 * callback decodes every image into a bitmap, lists the images in a grid through a bitmap-aware
 * adapter, and fills the four labelled text fields. Tapping a grid cell shows that bitmap in the
 * large image view, and Back returns to a new invoice list screen.
 */
package com.jalrenex.app.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.jalrenex.app.R;
import com.jalrenex.app.utils.BitmapAndStringUtils;
import com.jalrenex.app.utils.Constants;
import com.jalrenex.app.utils.StringFormatUtil;
import com.jalrenex.app.utils.photo.Res;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InvoiceHisDetailActivity extends BaseActivity {
	private TextView tvRequestId,tvState,invoiceRemarkHis,invoiceAprroveRemarkHis;
	private GridView gridview;
	/**
	 * Holds one map per invoice image under the key itemImage, in response order, so a grid
	 * position indexes it directly.
	 */
	private ArrayList<HashMap<String, Object>> imageItem;
	private SimpleAdapter simpleAdapter;
	/**
	 * Holds each decoded image in turn inside the response loop; after loading it keeps the last
	 * one.
	 */
	private Bitmap bmp;
	private String state,requestId;
	private ImageView iv;
	public static Bitmap bimap ;
	private View parentView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		  Res.init(this);  
		  parentView=getLayoutInflater().inflate(R.layout.activity_invoice_hisdetail, null);
		setContentView(parentView);
		tvRequestId=findViewById(R.id.tvRequestId);
		tvState=findViewById(R.id.tvState);
		invoiceRemarkHis=findViewById(R.id.invoiceRemarkHis);
		invoiceAprroveRemarkHis=findViewById(R.id.invoiceAprroveRemarkHis);
		iv = findViewById(R.id.img_large);
		Bundle bundle= this.getIntent().getExtras();
		// The invoice list screen put both values as Strings, so getSerializable returns them and
		// the cast holds.
		requestId=(String) bundle.getSerializable("requestId");
		state=(String) bundle.getSerializable("state");
		gridview=findViewById(R.id.noScrollgridview2);

		String urlString="https://www.invoice-backend.example/backendService/MainApp/getInvoiceByRequestId";
		AsyncHttpClient client = new AsyncHttpClient();
		client.setSSLSocketFactory(Constants.getSocketFactory(getApplicationContext()));
		RequestParams params = new RequestParams();
		params.put("REQUEST_ID", requestId);
		// The callback runs after onCreate returns; until it succeeds, the grid and text views
		// stay as the layout left them.
		client.get(urlString, params,new JsonHttpResponseHandler() {  
			@Override  
			public void onSuccess(int statusCode, Header[] headers,  
					JSONObject response) { 
				try {
					String retStr = response.getString("result");
					if(retStr.equals("success")){
						// Both inv and its invoiceImage field hold JSON text inside a string, so
						// each is parsed a second time.
						String invListStr=response.getString("inv");
						JSONObject itemJsonjObject = new JSONObject(invListStr);
						String remark=itemJsonjObject.getString("remark");
						String approve_remark=itemJsonjObject.getString("approve_remark");
						// org.json's getString turns a JSON null into the text null, so this maps
						// a missing approval remark to an empty string.
						if(approve_remark.equals("null")){
							approve_remark="";
						}
						String imgStr=itemJsonjObject.getString("invoiceImage").toString();
						JSONArray invoiceImageJsonArray=new JSONArray(imgStr);
						imageItem = new ArrayList<HashMap<String, Object>>();
						for(int i=0;i<invoiceImageJsonArray.length();i++){
							JSONObject invoiceImageJsonObject = invoiceImageJsonArray.getJSONObject(i);
							String imgContent=invoiceImageJsonObject.getString("imgContent");
							// Each imgContent string becomes one Bitmap; an empty array gives a
							// grid with no cells.
							bmp=BitmapAndStringUtils.convertStringToIcon(imgContent);
							HashMap<String, Object> map = new HashMap<String, Object>(); 
							map.put("itemImage", bmp); 
							imageItem.add(map); 
						}

						simpleAdapter = new SimpleAdapter(InvoiceHisDetailActivity.this, 
								imageItem, 
								R.layout.item_published_grida2, 
								new String[] { "itemImage"}, 
								new int[] { R.id.item_grida_image2}) ; 
						// SimpleAdapter cannot bind a Bitmap on its own
						simpleAdapter.setViewBinder(new SimpleAdapter.ViewBinder() { 

							public boolean setViewValue( View view, Object data, 
									String textRepresentation) { 

								boolean bRet = false; 
								// Returning false for any other view or data lets SimpleAdapter do
								// its default binding.
								if ( (view instanceof ImageView) && (data instanceof Bitmap) ) { 

									ImageView i = (ImageView) view; 
									i.setImageBitmap((Bitmap) data); 
									bRet = true; 

								} 
								return bRet; 
							} 
						});  


						gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {  
							@Override  
							public void onItemClick(AdapterView<?> parent, View view,  
									int position, long id) {  

								// Reads the bitmap back from the same list the adapter was built
								// on, so the tapped cell and the large image match.
								Bitmap bmp =(Bitmap) imageItem.get(position).get("itemImage");
								iv.setImageBitmap(bmp);
							}  
						}); 

						gridview.setAdapter(simpleAdapter);  

						// Each label is a fixed prefix plus its value, with the prefix and
						// R.color.red passed to StringFormatUtil; for example, request id R1 gives
						// 申请单号:R1. The id and state come from the intent, and the two remarks come
						// from the response.
						@SuppressWarnings("static-access")
						StringFormatUtil spanStr1=new StringFormatUtil(getApplicationContext(), "申请单号:"+requestId, "申请单号:", R.color.red).fillColor();
						tvRequestId.setText(spanStr1.getResult());
						@SuppressWarnings("static-access")
						StringFormatUtil spanStr2=new StringFormatUtil(getApplicationContext(), "单据状态:"+state, "单据状态:", R.color.red).fillColor();
						tvState.setText(spanStr2.getResult());

						@SuppressWarnings("static-access")
						StringFormatUtil spanStr3=new StringFormatUtil(getApplicationContext(), "用户备注:"+remark, "用户备注:", R.color.red).fillColor();
						invoiceRemarkHis.setText(spanStr3.getResult());

						@SuppressWarnings("static-access")
						StringFormatUtil spanStr4=new StringFormatUtil(getApplicationContext(), "审批备注:"+approve_remark, "审批备注:", R.color.red).fillColor();
						invoiceAprroveRemarkHis.setText(spanStr4.getResult());
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}   

			// Both failure overloads defer to the library's default handling and show nothing to
			// the user.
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

	@Override
	public void onLoaderFinished(int type, int result) {

	}


	@Override  
	public boolean onKeyDown(int keyCode, KeyEvent event) {  
		super.onKeyDown(keyCode, event);  
		// The list screen finished itself when it opened this one, so Back starts a fresh list and
		// closes this screen instead of popping the stack.
		if(keyCode==KeyEvent.KEYCODE_BACK){	  
			Intent intents=new Intent(this,MainListActivity.class);
			startActivity(intents);  
			this.finish();
		}  
		// only Back is consumed; other keys, such as volume, go on to the default handling
		return keyCode == KeyEvent.KEYCODE_BACK;  
	}  

}
