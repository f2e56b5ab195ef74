/*
 * Lets a user confirm a course's actual start and end times and send them to the backend, after
 * which the course counts as closed. init reads the course details from the launching intent's
 * extras and fills both time fields from the scheduled times. Touching either field opens a
 * 24-hour time picker, and the picker's listener writes the chosen time back into shared hour and
 * minute fields. The submit button posts the two times and courseId as JSON; only a "success"
 * result that also carries a requestId counts as closed and leads to a dialog returning to
 * HrSignMainActivity. The back key opens HrSignListActivity and passes the same extras back.
 */
package com.jalrenex.app.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.jalrenex.app.R;
import com.jalrenex.app.utils.Constants;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class HrConfirmCourseActivity extends BaseActivity {

    private static final String TAG = "HrConfirmCourseActivity";
    /**
     * Rebuilt on every submit click, so values from an earlier attempt never carry over.
     */
    JSONObject courseJO;
    private Button submitCloseBtn;

    private EditText courseConformStartTime;
    private EditText courseConformEndTime;
    /**
     * Scratch holder for whichever time field is being checked, first the start field and then the
     * end field.
     */
    private String elementTxt;
    private TextView courseTitle;
    private TextView courseDate;
    /**
     * courseName, teacherId and creator are only read by onKeyDown, which hands them back to the
     * list screen.
     */
    private String courseName;
    private String courseId;
    private String teacherId;
    private String creator;
    private String courseStartTime;
    private String courseEndTime;
    private String courseNameStr;
    private String courseDateStr;
    private ProgressDialog pDialog;

    int mYear;
    int mMonth;
    int mDay;
    /**
     * Start hour and minute, seeded from courseStartTime and overwritten by mTimeStartListener;
     * both the picker and timeStartDisplay read them.
     */
    int mHhS;
    int mMmS;
    int mHhE;
    int mMmE;
    /**
     * Ids passed to showDialog by the field touch listeners and matched in onCreateDialog.
     */
    final int TIME_START_DIALOG = 2;
    final int TIME_END_DIALOG = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before init, because init looks up its views with findViewById.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hr_sign_conform_course);
        init();
    }

    @Override
    public void onLoaderFinished(int loaderId, int loaderResult) {

    }

    /**
     * Wires the submit button, loads the extras and prepares the time fields; the button listener
     * is attached before the extras are read, but it only reads courseId when clicked.
     */
    public void init() {
        courseTitle = findViewById(R.id.courseTitle);
        courseDate = findViewById(R.id.courseDate);
        courseConformStartTime = findViewById(R.id.courseConformStartTime);
        courseConformEndTime = findViewById(R.id.courseConformEndTime);
        submitCloseBtn = findViewById(R.id.submitCloseBtn);
        submitCloseBtn.setClickable(true);
        submitCloseBtn.setEnabled(true);

        submitCloseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // The button stays disabled while a submit is under way. It is re-enabled in
                    // the two empty-field branches below and when the submit fails.
                    submitCloseBtn.setClickable(false);
                    submitCloseBtn.setEnabled(false);

                    courseJO = new JSONObject();
                    elementTxt= courseConformStartTime.getText().toString();
                    // Text that is blank after trimming counts as empty; the field is filled at
                    // start, so this mainly guards against the field being cleared.
                    if ("".equals(elementTxt.trim())) {
                        submitCloseBtn.setClickable(true);
                        submitCloseBtn.setEnabled(true);
                        showAlertDialogWithoutCancel(HrConfirmCourseActivity.this, R.string.submit_error_course_conform_time_s);
                    } else {
                        // The untrimmed text is sent, so the trailing space added by
                        // timeStartDisplay is included, e.g. "09:05 ".
                        courseJO.put("courseConformTimeS", elementTxt);
                        elementTxt= courseConformEndTime.getText().toString();
                        if ("".equals(elementTxt.trim())) {
                            submitCloseBtn.setClickable(true);
                            submitCloseBtn.setEnabled(true);
                            showAlertDialogWithoutCancel(HrConfirmCourseActivity.this, R.string.submit_error_course_conform_time_e);
                        } else {
                            courseJO.put("courseConformTimeE", elementTxt);

                            courseJO.put("courseId", courseId);

                            String urlString = "https://backend.example/sscBackendService/HrApp/updateCourseConformTime";
                            AsyncHttpClient client = new AsyncHttpClient();
                            // Every request uses the socket factory supplied by Constants for the
                            // HTTPS connection.
                            client.setSSLSocketFactory(Constants.getSocketFactory(getApplicationContext()));
                            // Shown before the request starts; the success and failure callbacks
                            // dismiss it.
                            pDialog = ProgressDialog.show(HrConfirmCourseActivity.this, "请稍等", "正在提交中");
                            StringEntity entity = null;
                            try {
                                // The JSON body is encoded as UTF-8 to match the declared content
                                // type.
                                entity = new StringEntity(courseJO.toString(), "utf-8");
                                entity.setContentType("application/json;charset=utf-8");
                            } catch (UnsupportedEncodingException e) {
                                pDialog.dismiss();
                                showAlertDialogWithoutCancel(HrConfirmCourseActivity.this, R.string.up_error);
                                e.printStackTrace();
                            }
                            client.post(getApplicationContext(), urlString, entity, "application/json;charset=utf-8",
                                    new JsonHttpResponseHandler() {
                                        @Override
                                        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                                            super.onSuccess(statusCode, headers, response);
                                            // Stays false unless the response meets every success
                                            // condition; it decides whether the button is
                                            // re-enabled or the closing dialog is shown.
                                            boolean closed = false;
                                            try {
                                                // getString throws JSONException when "result" is
                                                // absent, which reaches the catch below with closed
                                                // still false.
                                                if (response.getString("result").equals("success")) {
                                                    // A "success" result without a requestId is still
                                                    // handled as a failed close.
                                                    if (response.has("requestId")) {
                                                        closed = true;
                                                    } else {
                                                        Log.e(TAG, "detail   Failure==");
                                                        showAlertDialogWithoutCancel(HrConfirmCourseActivity.this, R.string.submit_error_conform_course_time);
                                                        pDialog.dismiss();
                                                    }
                                                } else {
                                                    Log.e(TAG, "detail   Failure==");
                                                    showAlertDialogWithoutCancel(HrConfirmCourseActivity.this, R.string.submit_error_conform_course_time);
                                                    pDialog.dismiss();
                                                }

                                            } catch (JSONException e) {
                                                // A malformed response shows the same message as a
                                                // declined close, and the button is re-enabled below
                                                // because closed is false.
                                                showAlertDialogWithoutCancel(HrConfirmCourseActivity.this, R.string.submit_error_conform_course_time);
                                                e.printStackTrace();
                                            }
                                            pDialog.dismiss();
                                            // A failed close leaves the course open and the button usable.
                                            if (!closed) {
                                                submitCloseBtn.setClickable(true);
                                                submitCloseBtn.setEnabled(true);
                                                return;
                                            }
                                            // Keys for the base-class dialog helper: the message
                                            // text and its button label.
                                            Map<String, String> mapPram = new HashMap<String, String>();
                                            mapPram.put("message","课程已结束，谢谢！");
                                            mapPram.put("buttonMessage","返回首页");
                                            showAlertDialogPramWithoutCancel(HrConfirmCourseActivity.this, mapPram, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                    // After a successful close, the user goes to
                                                    // HrSignMainActivity rather than back to this
                                                    // screen.
                                                    Intent intent = new Intent(getApplicationContext(), HrSignMainActivity.class);

                                                    startActivity(intent);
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
                                            // Covers transport and HTTP errors, including the
                                            // string-body case forwarded above; it shows the
                                            // generic up_error message, not the declined-close
                                            // message.
                                            super.onFailure(statusCode, headers, throwable, errorResponse);
                                            pDialog.dismiss();
                                            submitCloseBtn.setClickable(true);
                                            submitCloseBtn.setEnabled(true);
                                            showAlertDialogWithoutCancel(HrConfirmCourseActivity.this, R.string.up_error);
                                        }
                                    });
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        // The launcher must supply these extras; if the bundle is absent, or courseDate or either
        // time is null or too short, the lines below throw.
        Bundle bundleRec = getIntent().getExtras();
        courseName = bundleRec.getString("courseName");
        courseId = bundleRec.getString("courseId");
        teacherId = bundleRec.getString("teacherId");
        creator = bundleRec.getString("creator");
        courseStartTime = bundleRec.getString("courseStartTime");
        courseEndTime = bundleRec.getString("courseEndTime");
        courseDateStr = bundleRec.getString("courseDate");
        courseNameStr = bundleRec.getString("courseNameStr");
        courseTitle.setText("课程名：" + courseNameStr);
        // Shows only the first 11 characters of courseDate, so that value must be at least 11
        // characters long.
        courseDate.setText("课程日期：" + courseDateStr.substring(0,11));

        // Times are parsed by position in an "HH:mm" prefix; for "08:30", characters 0–1 give hour
        // 8 and characters 3–4 give minute 30.
        mHhS = Integer.parseInt(courseStartTime.substring(0,2));
        mMmS = Integer.parseInt(courseStartTime.substring(3,5));
        mHhE = Integer.parseInt(courseEndTime.substring(0,2));
        mMmE = Integer.parseInt(courseEndTime.substring(3,5));

        // Fills both fields with the scheduled times, so they are not blank before any picker is
        // used.
        timeStartDisplay();
        timeEndDisplay();

        // Returning true consumes the touch, so the EditText never handles it and cannot be typed
        // into; both the down and up events of a tap call showDialog.
        courseConformStartTime.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                showDialog(TIME_START_DIALOG);
                return true;
            }
        });

        courseConformEndTime.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                showDialog(TIME_END_DIALOG);
                return true;
            }
        });
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Any id other than the two time dialogs yields null.
        Dialog dialog = null;
        switch (id)
        {
            case TIME_START_DIALOG:
                // true selects the 24-hour view. Managed dialogs are created once per id and then
                // reused, so the picker starts at the scheduled time only the first time it opens.
                dialog = new TimePickerDialog(this, mTimeStartListener, mHhS, mMmS, true);
                break;
            case TIME_END_DIALOG:
                dialog = new TimePickerDialog(this, mTimeEndListener, mHhE, mMmE, true);
                break;
            default:
                break;
        }
        return dialog;
    }


    private TimePickerDialog.OnTimeSetListener mTimeStartListener = new TimePickerDialog.OnTimeSetListener(){
        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            // Stores the chosen start time so that submit, through the field text, picks it up.
            mHhS = hourOfDay;
            mMmS = minute;
            timeStartDisplay();
        }
    };


    /**
     * Zero-pads both parts and appends a space: hour 9 and minute 5 become "09:05 ".
     */
    public void timeStartDisplay(){
        courseConformStartTime.setText(
                new StringBuffer()
                        .append(String.format("%02d", mHhS)).append(":")
                        .append(String.format("%02d", mMmS)).append(" "));
    }

    /**
     * Counterpart of mTimeStartListener for the end time.
     */
    private TimePickerDialog.OnTimeSetListener mTimeEndListener = new TimePickerDialog.OnTimeSetListener(){
        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            mHhE = hourOfDay;
            mMmE = minute;
            timeEndDisplay();
        }
    };


    /**
     * Same format as timeStartDisplay, applied to the end fields; hour 17 and minute 0 become
     * "17:00 ".
     */
    public void timeEndDisplay(){
        courseConformEndTime.setText(
                new StringBuffer()
                        .append(String.format("%02d", mHhE)).append(":")
                        .append(String.format("%02d", mMmE)).append(" "));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Instead of the default back behaviour, this rebuilds the navigation by hand so the list
        // screen receives the course context again.
        if(keyCode==KeyEvent.KEYCODE_BACK)
        {
            Intent i = new Intent(getApplicationContext(), HrSignListActivity.class);
            // Repacks every extra read in init, under the same keys, so HrSignListActivity can
            // show this course again.
            Bundle bundleSend = new Bundle();
            bundleSend.putString("courseId", courseId);
            bundleSend.putString("courseName", courseName);
            bundleSend.putString("teacherId", teacherId);
            bundleSend.putString("creator", creator);
            bundleSend.putString("courseStartTime", courseStartTime);
            bundleSend.putString("courseEndTime", courseEndTime);
            bundleSend.putString("courseDate", courseDateStr);
            bundleSend.putString("courseNameStr", courseNameStr);
            i.putExtras(bundleSend);
            startActivity(i);
            // Closes this screen so it does not stay in the back stack under the list screen it
            // just opened.
            finish();
        }
        // Only the back key is consumed; other keys, such as volume, go on to the default handling.
        return keyCode == KeyEvent.KEYCODE_BACK;
    }
}
