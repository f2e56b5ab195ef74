/*
 * Adds one staff member's sign to the course whose details arrive in the launching intent's
 * extras, and sends the user back to HrSignListActivity with those same extras. When the staff id
 * field loses focus, the id must be exactly 8 characters after trimming. Two GET requests then run
 * one after the other: a duplicate check for this course and staff id, and a staff lookup that
 * fills in the name field. The submit button repeats both requests and then posts a JSON sign.
 * While that chain runs, the button stays disabled and is enabled again on every failure branch.
 * The back key and a confirmed success both rebuild the same bundle of course fields and finish
 * this screen.
 */
package com.jalrenex.app.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.jalrenex.app.R;
import com.jalrenex.app.utils.Constants;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The course fields read in init are held only so they can be handed back to HrSignListActivity
 * unchanged. The exception is creator, which a submit tap replaces with the logged-in staff id.
 */
public class HrAddSignActivity extends BaseActivity {
    private static final String TAG = "HrAddSignActivity";
    private EditText staffId;
    private EditText staffName;
    /**
     * Trimmed staff id captured by the focus-loss check. It is separate from elementTxt, so a
     * focus check and a submit can each use their own value.
     */
    private String staffIdText;
    /**
     * Trimmed staff id captured when submit is tapped. The nested callbacks read this field, so
     * the post sends the id as it was at tap time, even if the text field changes while the
     * requests are in flight.
     */
    private String elementTxt;
    /**
     * Created only just before the submit post, and dismissed by the post callbacks or the
     * encoding catch. Earlier failure branches never touch it, since it does not exist yet at that
     * point.
     */
    private ProgressDialog pDialog;
    private String courseId;
    private String courseName;
    private String teacherId;
    private String creator;
    private String courseStartTime;
    private String courseEndTime;
    private String courseDate;
    private String courseNameStr;
    private Button submitBtn;
    /**
     * Request body for the submit post. It is rebuilt as an empty object on every tap, so keys
     * from an earlier failed attempt cannot leak into a new one.
     */
    JSONObject courseJO;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // init must run after setContentView, because it looks up the staffId, staffName and
        // submitBtn views in this layout.
        setContentView(R.layout.activity_hr_sign_add_sign);

         init();
    }

    /**
     * Nothing on this screen reacts to loader results; the override is left empty.
     */
    @Override
    public void onLoaderFinished(int type, int result) {

    }

    /**
     * Copies the course extras into fields and wires two listeners: a focus-loss check on the
     * staff id field and the submit chain on the button. Both listeners run the same two-step
     * server check, duplicate sign first and then staff lookup, before anything is shown or sent.
     */
    public void init() {
        // Expects the launching intent to carry extras. With none, getExtras returns null and the
        // first getString call throws.
        Bundle bundleRec = getIntent().getExtras();
        courseId = bundleRec.getString("courseId");
        courseName = bundleRec.getString("courseName");
        teacherId = bundleRec.getString("teacherId");
        creator = bundleRec.getString("creator");
        courseStartTime = bundleRec.getString("courseStartTime");
        courseEndTime = bundleRec.getString("courseEndTime");
        courseNameStr = bundleRec.getString("courseNameStr");
        courseDate = bundleRec.getString("courseDate");
        staffId = findViewById(R.id.staffId);
        staffName = findViewById(R.id.staffName);

        // On leaving the staff id field: check for an existing sign, then look up the staff name
        staffId.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(final View v, boolean hasFocus) {
                // Runs only when focus leaves the field, so nothing is checked while the user is
                // still typing.
                if (!hasFocus) {
                    // For example, " 1234567 " trims to "1234567", which has 7 characters and gets
                    // the length error; "12345678" passes on to the server check.
                    staffIdText = staffId.getText().toString().trim();
                    if ("".equals(staffIdText)) {
                        showAlertDialogWithoutCancel(HrAddSignActivity.this, R.string.submit_error_staff_id);
                    }else if (staffIdText.length() != 8){
                        showAlertDialogWithoutCancel(HrAddSignActivity.this, R.string.submit_error_staff_id_length);
                    }else {
                        // Step one of the focus check: asks the server whether this staff id
                        // already has a sign for this course.
                        String url = "https://www.hr-portal.example/sscBackendService/HrApp/getSignByStaffAndCourseId";
                        AsyncHttpClient client = new AsyncHttpClient();
                        // Each request gets a new client that uses the socket factory from
                        // Constants, built with the application context.
                        client.setSSLSocketFactory(Constants.getSocketFactory(HrAddSignActivity.this.getApplicationContext()));
                        RequestParams params = new RequestParams();
                        params.put("courseId", courseId);
                        params.put("staffId",staffIdText);

                        // Only the duplicate-check result decides whether the staff lookup runs.
                        // The lookup is started from inside this callback, so it never runs before
                        // the duplicate check has answered.
                        client.get(url, params, new JsonHttpResponseHandler() {
                            @Override
                            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                                try {
                                    // A result of "success" means no existing sign blocks this
                                    // staff member, so the lookup may go ahead. Any other value,
                                    // or a missing "result" key (getString throws, caught below),
                                    // shows the duplicate error instead.
                                    if (response.getString("result").equals("success")) {

                                        String url = "https://www.hr-portal.example/sscBackendService/HrApp/getStaffById";
                                        AsyncHttpClient client = new AsyncHttpClient();
                                        client.setSSLSocketFactory(Constants.getSocketFactory(HrAddSignActivity.this.getApplicationContext()));
                                        RequestParams params = new RequestParams();
                                        // The staff lookup takes the id under the parameter name
                                        // BIANMA, not staffId as in the duplicate check.
                                        params.put("BIANMA", staffIdText);

                                        client.get(url, params, new JsonHttpResponseHandler() {
                                            @Override
                                            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                                                try {
                                                    if (response.getString("result").equals("success")) {

                                                        // The lookup can answer "success" without a
                                                        // staffName key. That case is treated the same as a
                                                        // failed lookup, and the name field is left as it
                                                        // was.
                                                        if(response.has("staffName")){
                                                            staffName.setText(response.getString("staffName"));
                                                        }else{
                                                            Log.e(TAG, "detail   Failure==");
                                                            showAlertDialogWithoutCancel(HrAddSignActivity.this, R.string.validate_staff_error);
                                                        }

                                                    } else {
                                                        Log.e(TAG, "detail   Failure==");
                                                        showAlertDialogWithoutCancel(HrAddSignActivity.this, R.string.validate_staff_error);
                                                    }
                                                } catch (JSONException e) {
                                                    // A malformed lookup response gets the same staff
                                                    // error as a missing name, so the user sees no
                                                    // difference between the two.
                                                    Log.e(TAG, "detail   Failure==");
                                                    showAlertDialogWithoutCancel(HrAddSignActivity.this, R.string.validate_staff_error);
                                                    e.printStackTrace();
                                                }
                                            }

                                            @Override
                                            public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
                                                // Both failure overloads are overridden because the
                                                // library calls the String version when the error
                                                // body is not JSON and the JSONObject version when
                                                // it is. Either way the user sees the staff error.
                                                super.onFailure(statusCode, headers, res, t);
                                                showAlertDialogWithoutCancel(HrAddSignActivity.this, R.string.validate_staff_error);
                                            }

                                            @Override
                                            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                                                Log.e(TAG, "detail   errorResponse==");
                                                super.onFailure(statusCode, headers, throwable, errorResponse);
                                                showAlertDialogWithoutCancel(HrAddSignActivity.this, R.string.validate_staff_error);
                                            }
                                        });


                                    } else {
                                        // The server reported something other than "success" for
                                        // the duplicate check, so the lookup is skipped.
                                        Log.e(TAG, "detail   Failure==");
                                        showAlertDialogWithoutCancel(HrAddSignActivity.this, R.string.validate_staff_duplicate_error);
                                    }
                                } catch (JSONException e) {
                                    // A response without a "result" field lands here and is
                                    // reported as a duplicate, just like a non-"success" answer.
                                    Log.e(TAG, "detail   Failure==");
                                    showAlertDialogWithoutCancel(HrAddSignActivity.this, R.string.validate_staff_duplicate_error);
                                    e.printStackTrace();
                                }
                            }

                            // A failed duplicate-check request, whether its body is text or JSON,
                            // is also shown as the duplicate error. The user is not told apart a
                            // network failure from a real duplicate.
                            @Override
                            public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
                                super.onFailure(statusCode, headers, res, t);
                                showAlertDialogWithoutCancel(HrAddSignActivity.this, R.string.validate_staff_duplicate_error);
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                                Log.e(TAG, "detail   errorResponse==");
                                super.onFailure(statusCode, headers, throwable, errorResponse);
                                showAlertDialogWithoutCancel(HrAddSignActivity.this, R.string.validate_staff_duplicate_error);
                            }
                        });
                    }
                }


            }
        });

        submitBtn = findViewById(R.id.submitBtn);
        // Enabled at start so the first tap works. After that, the listener alone turns the button
        // off and on again.
        submitBtn.setClickable(true);
        submitBtn.setEnabled(true);
        // Submit: check for an existing sign, look up the staff name, then post the sign
        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Disabled so a second tap cannot start a parallel request chain. Every failure
                // branch re-enables it.
                submitBtn.setClickable(false);
                submitBtn.setEnabled(false);
                // Whichever staff id the "loginInfor" preferences hold becomes the sign's creator.
                // If no id is stored, creator becomes an empty string rather than null.
                SharedPreferences prefs = getSharedPreferences("loginInfor", MODE_PRIVATE);
                // This overwrites the creator that came in with the extras. The new value is then
                // sent in the post and also handed back in the bundle on success or on back.
                creator = prefs.getString("staffId", "");
               courseJO = new JSONObject();


                // Read straight from the view and trimmed, as in the focus check, so surrounding
                // spaces neither count toward the 8 characters nor are sent.
                elementTxt = ((EditText)(findViewById(R.id.staffId))).getText().toString().trim();
                // Both local validation failures turn the button back on before showing the alert;
                // otherwise it would stay disabled with no request pending.
                if ("".equals(elementTxt)) {
                    submitBtn.setClickable(true);
                    submitBtn.setEnabled(true);
                    showAlertDialogWithoutCancel(HrAddSignActivity.this, R.string.submit_error_staff_id);
                }else if (elementTxt.length() != 8){
                    submitBtn.setClickable(true);
                    submitBtn.setEnabled(true);
                    showAlertDialogWithoutCancel(HrAddSignActivity.this, R.string.submit_error_staff_id_length);
                }else {

                        // Step one of submit: the same duplicate check as the focus handler, but
                        // each failure branch here also turns the button back on.
                        String url = "https://www.hr-portal.example/sscBackendService/HrApp/getSignByStaffAndCourseId";
                        AsyncHttpClient client = new AsyncHttpClient();
                        client.setSSLSocketFactory(Constants.getSocketFactory(HrAddSignActivity.this.getApplicationContext()));
                        RequestParams params = new RequestParams();
                        params.put("courseId", courseId);
                        params.put("staffId",elementTxt);

                        client.get(url, params, new JsonHttpResponseHandler() {
                            @Override
                            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                                try {
                                    // Only "success" moves on to the staff lookup. Every other
                                    // outcome below re-enables the button and shows the duplicate
                                    // error.
                                    if (response.getString("result").equals("success")) {

                                        String url = "https://www.hr-portal.example/sscBackendService/HrApp/getStaffById";
                                        AsyncHttpClient client = new AsyncHttpClient();
                                        client.setSSLSocketFactory(Constants.getSocketFactory(HrAddSignActivity.this.getApplicationContext()));
                                        RequestParams params = new RequestParams();
                                        // Step two of submit: the staff lookup. It must answer
                                        // with a staffName before anything is posted.
                                        params.put("BIANMA", elementTxt);

                                        client.get(url, params, new JsonHttpResponseHandler() {
                                            @Override
                                            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                                                try {
                                                    if (response.getString("result").equals("success")) {

                                                        // The sign is built only from a confirmed name, so
                                                        // the name posted is the one the server returned,
                                                        // not whatever the user typed into the name field.
                                                        if(response.has("staffName")){

                                                            staffName.setText(response.getString("staffName"));
                                                            // courseJO gets exactly four keys: staffId,
                                                            // staffName, creator and courseId.
                                                            courseJO.put("staffId", elementTxt);
                                                            courseJO.put("staffName", response.getString("staffName"));
                                                            courseJO.put("creator", creator);
                                                            // For example, a tap with id "12345678" and a lookup
                                                            // that returns a name produces the body
                                                            // {"staffId":"12345678","staffName":<returned
                                                            // name>,"creator":<stored id>,"courseId":<course id
                                                            // from the extras>}.
                                                            courseJO.put("courseId", courseId);

                                                            // The progress dialog appears just before the post.
                                                            // The encoding catch and every post callback dismiss
                                                            // it.
                                                            pDialog = ProgressDialog.show(HrAddSignActivity.this, "请稍等", "正在提交中");
                                                            AsyncHttpClient client = new AsyncHttpClient();
                                                            client.setSSLSocketFactory(Constants.getSocketFactory(HrAddSignActivity.this.getApplicationContext()));
                                                            String url = "https://www.hr-portal.example/sscBackendService/HrApp/submitSign";
                                                            StringEntity entity = null;
                                                            try {
                                                                // The body is sent as UTF-8 JSON, and the same
                                                                // content type is passed again to post below.
                                                                entity = new StringEntity(courseJO.toString(), "utf-8");
                                                                entity.setContentType("application/json;charset=utf-8");
                                                            } catch (UnsupportedEncodingException e) {
                                                                pDialog.dismiss();
                                                                showAlertDialogWithoutCancel(HrAddSignActivity.this, R.string.up_error);
                                                                e.printStackTrace();
                                                            }
                                                            // Step three: the post that stores the sign. Its
                                                            // callbacks are the only place the progress dialog
                                                            // is dismissed on the network path, and the only
                                                            // place the button is re-enabled once posting has
                                                            // begun.
                                                            client.post(getApplicationContext(), url, entity, "application/json;charset=utf-8", new JsonHttpResponseHandler() {

                                                                @Override
                                                                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                                                                    // A 2xx reply does not mean the sign was saved; the
                                                                    // "result" field in the body still decides.
                                                                    super.onSuccess(statusCode, headers, response);
                                                                    pDialog.dismiss();
                                                                    // A result other than "success" saved nothing, so it is
                                                                    // handled as a failure.
                                                                    if (!"success".equals(response.optString("result"))) {
                                                                        // The JSON failure overload dismisses the dialog.
                                                                        // The return right after it keeps the success path
                                                                        // from dismissing it a second time.
                                                                        onFailure(statusCode, headers, null, response);
                                                                        return;
                                                                    }
                                                                    // Navigation waits until the user confirms this
                                                                    // alert, so the success message stays visible until
                                                                    // then.
                                                                    showAlertDialogWithoutCancel(HrAddSignActivity.this, R.string.up_success,
                                                                            new DialogInterface.OnClickListener() {
                                                                                @Override
                                                                                public void onClick(DialogInterface dialog, int which) {
                                                                                    dialog.dismiss();
                                                                                    // The list screen is started again with the same
                                                                                    // course extras this screen received, with creator
                                                                                    // replaced by the logged-in id. finish() then
                                                                                    // removes this screen from the back stack.
                                                                                    Intent intent = new Intent(getApplicationContext(), HrSignListActivity.class);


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
                                                                                    finish();
                                                                                }
                                                                            });
                                                                }

                                                                @Override
                                                                public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
                                                                    // a failure whose body is not JSON is handled as the one below
                                                                    onFailure(statusCode, headers, t, (JSONObject) null);
                                                                }

                                                                @Override
                                                                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                                                                    // Every post failure ends here: the dialog is
                                                                    // dismissed, the button turned back on and the
                                                                    // upload error shown. The user can then tap submit
                                                                    // again without leaving the screen.
                                                                    super.onFailure(statusCode, headers, throwable, errorResponse);
                                                                    pDialog.dismiss();
                                                                    submitBtn.setClickable(true);
                                                                    submitBtn.setEnabled(true);
                                                                    showAlertDialogWithoutCancel(HrAddSignActivity.this, R.string.up_error);
                                                                }
                                                            });
                                                        }else{
                                                            // The lookup succeeded but gave no name: nothing is
                                                            // posted, and the button is re-enabled so the user
                                                            // can correct the id.
                                                            submitBtn.setClickable(true);
                                                            submitBtn.setEnabled(true);
                                                            showAlertDialogWithoutCancel(HrAddSignActivity.this, R.string.validate_staff_error);
                                                        }

                                                    } else {
                                                        submitBtn.setClickable(true);
                                                        submitBtn.setEnabled(true);
                                                        showAlertDialogWithoutCancel(HrAddSignActivity.this, R.string.validate_staff_error);
                                                    }
                                                } catch (JSONException e) {
                                                    // A lookup response without "result" is handled like
                                                    // a failed lookup: the button is turned back on and
                                                    // the staff error shown.
                                                    submitBtn.setClickable(true);
                                                    submitBtn.setEnabled(true);
                                                    showAlertDialogWithoutCancel(HrAddSignActivity.this, R.string.validate_staff_error);
                                                    e.printStackTrace();
                                                }
                                            }

                                            // Lookup request failures re-enable the button just as
                                            // the logical failures above do, whichever form the
                                            // error body takes.
                                            @Override
                                            public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
                                                super.onFailure(statusCode, headers, res, t);
                                                submitBtn.setClickable(true);
                                                submitBtn.setEnabled(true);
                                                showAlertDialogWithoutCancel(HrAddSignActivity.this, R.string.validate_staff_error);
                                            }

                                            @Override
                                            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                                                super.onFailure(statusCode, headers, throwable, errorResponse);
                                                submitBtn.setClickable(true);
                                                submitBtn.setEnabled(true);
                                                showAlertDialogWithoutCancel(HrAddSignActivity.this, R.string.validate_staff_error);
                                            }
                                        });


                                    } else {
                                        // The duplicate check answered with something other than
                                        // "success": the chain stops before the lookup, and the
                                        // button is re-enabled.
                                        Log.e(TAG, "detail   Failure==");
                                        submitBtn.setClickable(true);
                                        submitBtn.setEnabled(true);
                                        showAlertDialogWithoutCancel(HrAddSignActivity.this, R.string.validate_staff_duplicate_error);
                                    }
                                } catch (JSONException e) {
                                    Log.e(TAG, "detail   Failure==");
                                    submitBtn.setClickable(true);
                                    submitBtn.setEnabled(true);
                                    showAlertDialogWithoutCancel(HrAddSignActivity.this, R.string.validate_staff_duplicate_error);
                                    e.printStackTrace();
                                }
                            }

                            // A duplicate-check request that fails outright also ends the chain.
                            // It is reported with the same duplicate message as a real duplicate.
                            @Override
                            public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
                                super.onFailure(statusCode, headers, res, t);
                                submitBtn.setClickable(true);
                                submitBtn.setEnabled(true);
                                showAlertDialogWithoutCancel(HrAddSignActivity.this, R.string.validate_staff_duplicate_error);
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                                Log.e(TAG, "detail   errorResponse==");
                                super.onFailure(statusCode, headers, throwable, errorResponse);
                                submitBtn.setClickable(true);
                                submitBtn.setEnabled(true);
                                showAlertDialogWithoutCancel(HrAddSignActivity.this, R.string.validate_staff_duplicate_error);
                            }
                        });
                    }



            }

        });

    }

    /**
     * Back does not simply pop this activity. It starts the list screen afresh with the course
     * extras and then finishes, matching what a successful submit does.
     */
    @Override
    public boolean onKeyDown(int keyCOde, KeyEvent keyEvent) {
        if (keyCOde == KeyEvent.KEYCODE_BACK) {

            Intent intent = new Intent(getApplicationContext(), HrSignListActivity.class);


            Bundle bundle = new Bundle();
            bundle.putString("courseId", courseId);
            bundle.putString("courseName", courseName);
            bundle.putString("teacherId", teacherId);
            // If submit was tapped before pressing back, creator already holds the logged-in id
            // from preferences, not the value that came in the extras.
            bundle.putString("creator", creator);
            bundle.putString("courseStartTime", courseStartTime);
            bundle.putString("courseEndTime", courseEndTime);
            bundle.putString("courseDate", courseDate);
            bundle.putString("courseNameStr", courseNameStr);
            intent.putExtras(bundle);
            startActivity(intent);
            // finish() after startActivity keeps this screen from staying on the back stack behind
            // the new list screen.
            finish();
        }

        // Back is consumed, so it only does the navigation above; other keys, such as volume, go on
        // to the default handling.
        return keyCOde == KeyEvent.KEYCODE_BACK;
    }

}
