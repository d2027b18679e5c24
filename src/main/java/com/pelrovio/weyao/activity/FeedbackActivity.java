/*
 * Collects free-text feedback and posts it to the server through a Volley queue that is created on
 * first use. The right-hand title label submits only non-empty text, while the back icon and taps
 * on the root view close the soft keyboard. A text watcher keeps a remaining-characters label in
 * step with a 120-character budget and warns near the end. A reply whose code ends in 0001 closes
 * the screen; any other reply goes to the shared response handler, and onDestroy stops the queue
 * if one was made.
 */
package com.pelrovio.weyao.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.pelrovio.weyao.R;
import com.pelrovio.weyao.bean.JsonInterface;
import com.pelrovio.weyao.network.DefaultResponseHandler;
import com.pelrovio.weyao.network.WeyaoRequest;
import com.pelrovio.weyao.network.WeyaoResponse;
import com.pelrovio.weyao.util.AppUtils;
import com.pelrovio.weyao.util.WeyaoProfile;

import java.util.HashMap;
import java.util.Map;

public class FeedbackActivity  extends AppCompatActivity {

	private EditText contentEt ;
	private RequestQueue mQueue;
	private TextView remindTv ;
	/**
	 * Tag for every feedback request, so that cancelAll(object) after a success targets exactly
	 * those requests.
	 */
	private Object object = new Object();

	private static final String TAG = "FeedbackActivity";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		initView();
	}

	@Override
	protected void onDestroy() {
		// The queue stays null until the first submit, so it is only stopped if a submit happened.
		if (mQueue != null) {
			mQueue.stop();
		}
		super.onDestroy();
	}

	private void initView(){
		findViewById(R.id.iv_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppUtils.closeSoftInput(FeedbackActivity.this);
				if(mQueue != null) {
					mQueue.cancelAll(1);
				}
				finish();
			}
		});
		TextView title = (TextView)findViewById(R.id.tv_title);
		title.setText(getResources().getString(R.string.feedback_activity_tv_centertext));
		TextView titleright = (TextView)findViewById(R.id.tv_right);
		titleright.setText(getResources().getString(R.string.feedback_activity_tv_righttext));
		titleright.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(contentEt.getText().toString().length() < 1){
					Toast.makeText(FeedbackActivity.this, "请输入内容再提交~", Toast.LENGTH_SHORT).show();
				}else{
					AppUtils.closeSoftInput(FeedbackActivity.this);
					submitFeedBack();
				}
			}
		});
		contentEt = (EditText) findViewById(R.id.feedback_activity_et_content);
		remindTv = (TextView) findViewById(R.id.feedback_activity_tv_remind);
		contentEt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// From 115 characters on, every edit shows the warning toast again.
				if(contentEt.getText().length() >= 115){
					AppUtils.showToast(Toast.LENGTH_SHORT,FeedbackActivity.this,getResources().getString(R.string.feedback_activity_toast_remind));
				}
				// The label shows 120 minus the current length; for example, 117 characters gives
				// "3" left.
				remindTv.setText("还可以发表" + (120 - contentEt.getText().length()) + "个字");
			}
		});
		findViewById(R.id.feedback_activity).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppUtils.closeSoftInput(FeedbackActivity.this);
			}
		});
	}

	private void submitFeedBack(){
		// The queue is created lazily, which is why the back handler and onDestroy both check it
		// for null.
		if (mQueue == null) {
			mQueue = Volley.newRequestQueue(this);
		}
		final ProgressDialog pd = new ProgressDialog(this);
		pd.setMessage("正在提交...");
		// A non-cancelable dialog blocks repeat submits until either callback dismisses it.
		pd.setCancelable(false);
		pd.show();

		Map<String, String> postData = new HashMap<>();
		postData.put("service", "suggestionService");
		postData.put("type", "addSuggestion");
		postData.put("userPhone", WeyaoProfile.getUserPhone(this));
		postData.put("checkCode", WeyaoProfile.getCheckCode(this));
		postData.put("content", contentEt.getText().toString());
		WeyaoResponse mListener = new WeyaoResponse() {
			@Override
			public void onSuccess(JsonInterface entity) {
				pd.dismiss();
				// Compares only the last four characters of resCode, so resCode must have at least
				// four characters or substring throws; for example, "xxxx0001" gives "0001".
				String last4resCode = entity.getResCode().substring(entity.getResCode().length() - 4, entity.getResCode().length());
				if("0001".equals(last4resCode)){
					Toast.makeText(FeedbackActivity.this,"提交成功！",Toast.LENGTH_LONG).show();
					mQueue.cancelAll(object);
					finish();
				}else{
					DefaultResponseHandler.handle(FeedbackActivity.this, entity);
				}
			}

			@Override
			public void onError(VolleyError error) {
				pd.dismiss();
				// A VolleyError with a null message gets a fixed text instead of the word null
				// being joined into the toast.
				if (error.getMessage() == null) {
					Toast.makeText(FeedbackActivity.this, "服务器无响应", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(FeedbackActivity.this, "错误：" + error.getMessage(), Toast.LENGTH_SHORT).show();
				}
			}
		};
		WeyaoRequest stringRequest = new WeyaoRequest(WeyaoRequest.SERVER_REQUEST, postData, mListener);
		stringRequest.setTag(object);
		mQueue.add(stringRequest);
	}
}
