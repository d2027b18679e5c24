/*
 * Runs the login screen. The account and password fields show their clear and show-password icons
 * while they hold text and hide them when they lose focus. Taps on those icons, the two links and
 * the login button all go through one shared click listener. A valid login tap posts the
 * credentials through a Volley queue that is built in onCreate after initView and stopped in
 * onDestroy. A matching result code saves the user with WeyaoProfile, opens MainActivity and
 * finishes this screen; any other code goes to DefaultResponseHandler, and network errors show a
 * toast.
 */
package com.pelrovio.weyao.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.pelrovio.weyao.R;
import com.pelrovio.weyao.bean.JsonInterface;
import com.pelrovio.weyao.bean.User;
import com.pelrovio.weyao.network.DefaultResponseHandler;
import com.pelrovio.weyao.network.WeyaoRequest;
import com.pelrovio.weyao.network.WeyaoResponse;
import com.pelrovio.weyao.util.AppUtils;
import com.pelrovio.weyao.util.WeyaoProfile;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.HashMap;
import java.util.Map;

public class LoginActivity extends Activity {

	private EditText userAccountEt, userPaswEt;
	private ImageView clearUserAccountBtn, clearUserPaswBtn, showPaswBtn;
	private TextView forgotPaswTv, registUserTv;
	private Button loginBtn;
	/**
	 * While false, the next tap on the show-password icon unmasks the password; only that icon's
	 * click case flips it.
	 */
	private boolean showPaswState = false;
	/**
	 * Each login attempt adds one request to this queue.
	 */
	private RequestQueue mQueue;
	private static final String TAG = "LoginActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		initView();
		// The queue is created after the views are set up. It is only used by login(), which runs
		// after a click, so it already exists by then.
		mQueue = Volley.newRequestQueue(this);
	}

	@Override
	protected void onDestroy() {
		// Stops the queue's dispatchers so requests still queued are not processed after the
		// screen is gone.
		mQueue.stop();
		super.onDestroy();
	}

	/**
	 * 初始化界面 绑定事件监听器
	 */
	private void initView() {

		userAccountEt = (EditText) findViewById(R.id.login_activity_et_useraccount);
		userPaswEt = (EditText) findViewById(R.id.login_activity_et_userpassword);
		clearUserAccountBtn = (ImageView) findViewById(R.id.login_activity_iv_useraccount_textcancle);
		clearUserPaswBtn = (ImageView) findViewById(R.id.login_activity_iv_userpassword_textcancle);
		showPaswBtn = (ImageView) findViewById(R.id.login_activity_iv_userpassword_textvisible);
		forgotPaswTv = (TextView) findViewById(R.id.login_activity_tv_forgotpassword);
		registUserTv = (TextView) findViewById(R.id.login_activity_tv_register);
		loginBtn = (Button) findViewById(R.id.login_activity_btn_login);

		userAccountEt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

				// An empty field hides the clear icon and any character shows it, so the icon
				// appears only when there is something to clear.
				if (userAccountEt.getText() != null && userAccountEt.getText().length() > 0) {
					clearUserAccountBtn.setVisibility(View.VISIBLE);

				} else {
					clearUserAccountBtn.setVisibility(View.INVISIBLE);

				}
			}
		});

		userAccountEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {

				// On gaining focus, this field's clear icon follows its text and both password
				// icons are hidden, so they do not linger beside the unfocused password field.
				if (hasFocus) {

					if (userAccountEt.getText() != null && userAccountEt.getText().length() > 0) {

						clearUserAccountBtn.setVisibility(View.VISIBLE);
					} else {

						clearUserAccountBtn.setVisibility(View.INVISIBLE);
					}

					clearUserPaswBtn.setVisibility(View.INVISIBLE);
					showPaswBtn.setVisibility(View.INVISIBLE);

				} else {
					// Losing focus hides the clear icon even when text remains.
					clearUserAccountBtn.setVisibility(View.INVISIBLE);
				}
			}
		});

		userPaswEt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

				// Both password icons share one rule: they are shown while the password has text
				// and hidden when it is empty.
				if (userPaswEt.getText() != null && userPaswEt.getText().length() > 0) {
					clearUserPaswBtn.setVisibility(View.VISIBLE);
					showPaswBtn.setVisibility(View.VISIBLE);

				} else {
					clearUserPaswBtn.setVisibility(View.INVISIBLE);
					showPaswBtn.setVisibility(View.INVISIBLE);

				}
			}
		});

		userPaswEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {

				// This mirrors the account field's focus handling: the password icons follow the
				// password text and the account clear icon is hidden.
				if (hasFocus) {

					if (userPaswEt.getText() != null && userPaswEt.getText().length() > 0) {

						clearUserPaswBtn.setVisibility(View.VISIBLE);
						showPaswBtn.setVisibility(View.VISIBLE);
					} else {

						clearUserPaswBtn.setVisibility(View.INVISIBLE);
						showPaswBtn.setVisibility(View.INVISIBLE);
					}

					clearUserAccountBtn.setVisibility(View.INVISIBLE);

				} else {
					clearUserPaswBtn.setVisibility(View.INVISIBLE);
					showPaswBtn.setVisibility(View.INVISIBLE);
				}
			}
		});

		// All six views share one listener, which tells them apart by view id.
		clearUserAccountBtn.setOnClickListener(loginActivityOnClickListener);
		clearUserPaswBtn.setOnClickListener(loginActivityOnClickListener);
		showPaswBtn.setOnClickListener(loginActivityOnClickListener);
		forgotPaswTv.setOnClickListener(loginActivityOnClickListener);
		registUserTv.setOnClickListener(loginActivityOnClickListener);
		loginBtn.setOnClickListener(loginActivityOnClickListener);

		// Tapping the root layout, where no child takes the click, closes the soft keyboard.
		findViewById(R.id.login_activity).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppUtils.closeSoftInput(LoginActivity.this);
			}
		});
	}

	private View.OnClickListener loginActivityOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.login_activity_iv_useraccount_textcancle:
					// Clearing the text fires afterTextChanged, which hides this icon again.
					userAccountEt.setText("");
					break;

				case R.id.login_activity_iv_userpassword_textcancle:

					userPaswEt.setText("");
					break;

				case R.id.login_activity_iv_userpassword_textvisible:

					if (showPaswState) {
						showPaswState = false;
						// The two branches differ only in the password variation flag. Afterwards
						// the caret is put back at the end of the text so typing continues after
						// what is already there.
						userPaswEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
						userPaswEt.setSelection(userPaswEt.getText().length());
					} else {
						showPaswState = true;
						userPaswEt.setInputType(InputType.TYPE_CLASS_TEXT);
						userPaswEt.setSelection(userPaswEt.getText().length());
					}

					break;

				case R.id.login_activity_tv_forgotpassword:

					// finish() takes this screen off the back stack, so pressing Back on the next
					// screen does not return here.
					Intent forgetIntent = new Intent(getApplicationContext(), ForgetPasswodActivity.class);
					startActivity(forgetIntent);
					LoginActivity.this.finish();

					break;

				case R.id.login_activity_tv_register:
					// The register link also finishes this screen after starting the next one.
					Intent registerIntent = new Intent(getApplicationContext(), RegisterActivity.class);
					startActivity(registerIntent);
					LoginActivity.this.finish();

					break;

				case R.id.login_activity_btn_login:

					// The length test counts the untrimmed text. An account of two spaces has
					// length 2 and passes, then reaches isMobileNO as an empty trimmed string.
					if (userAccountEt.getText().length() > 0 && userPaswEt.getText().length() > 0) {

						// The phone check and login() both use the trimmed account.
						if (AppUtils.isMobileNO(userAccountEt.getText().toString().trim())) {
							login();
						} else {
							AppUtils.showToast(Toast.LENGTH_SHORT, getApplicationContext(), "\u624b\u673a\u53f7\u7801\u8f93\u5165\u6709\u8bef\uff0c\u8bf7\u91cd\u65b0\u8f93\u5165");
						}
					} else {
						AppUtils.showToast(Toast.LENGTH_SHORT, getApplicationContext(), "\u624b\u673a\u53f7\u7801\u3001\u5bc6\u7801\u4e0d\u80fd\u4e3a\u7a7a");
					}
					break;

				default:
					break;
			}
		}
	};

	// 向后台发送登陆数据
	protected void login() {

		// The method returns before the dialog is created, so no dialog is left open when the
		// network is unavailable.
		if (!AppUtils.canAccessNetwork(this)) {
			Toast.makeText(this, "\u8bf7\u6253\u5f00\u7f51\u7edc\u8fde\u63a5", Toast.LENGTH_LONG).show();
			return;
		}

		final ProgressDialog pd = new ProgressDialog(this);
		pd.setMessage("\u6b63\u5728\u767b\u9646...");
		// Back cannot dismiss the dialog; only the onSuccess or onError callback of this request
		// closes it.
		pd.setCancelable(false);
		pd.show();

		// 构造发送数据
		Map<String, String> postData = new HashMap<String, String>();
		postData.put("service", "userService");
		postData.put("type", "loginUser");
		postData.put("userPhone", userAccountEt.getText().toString().trim());
		// Unlike the phone number, the password is sent untrimmed, so leading or trailing spaces
		// stay part of it.
		postData.put("userPassword", userPaswEt.getText().toString());

		// The callback captures pd and this activity, so it closes the same dialog that was opened
		// for this request.
		WeyaoResponse weyaoResponse = new WeyaoResponse() {
			@Override
			public void onSuccess(JsonInterface jsonInterface) {
				// Only this exact result code counts as a successful login. Any other code
				// dismisses the dialog and is passed to DefaultResponseHandler. The success path
				// dismisses it too and finishes this activity.
				if ("02030001".equals(jsonInterface.getResCode())) {
					// 设置小米推送的用户账号
					MiPushClient.setUserAccount(LoginActivity.this, userAccountEt.getText().toString().trim(), null);

					// The user is built from the response's data and saved before MainActivity is
					// started.
					User user = new User(jsonInterface.getData());

					WeyaoProfile.saveUser(LoginActivity.this, user);

					startActivity(new Intent(LoginActivity.this, MainActivity.class));

					Toast.makeText(LoginActivity.this, "\u767b\u9646\u6210\u529f", Toast.LENGTH_SHORT).show();
					// The dialog is dismissed before finish() so it does not stay attached to a
					// finishing window.
					pd.dismiss();
					LoginActivity.this.finish();
				} else {
					pd.dismiss();
					DefaultResponseHandler.handle(LoginActivity.this, jsonInterface);
				}
			}

			@Override
			public void onError(VolleyError volleyError) {
				pd.dismiss();
				// A VolleyError with no message gets a fixed toast; otherwise the error's message
				// is appended to a prefix.
				if (volleyError.getMessage() == null) {
					Toast.makeText(LoginActivity.this, "\u670d\u52a1\u5668\u65e0\u54cd\u5e94", Toast.LENGTH_SHORT).show();
				} else Toast.makeText(LoginActivity.this, "\u9519\u8bef\uff1a" + volleyError.getMessage(), Toast.LENGTH_SHORT).show();
			}
		};
		// Adding the request sends it asynchronously, and weyaoResponse runs later when Volley
		// delivers the result or error.
		mQueue.add(new WeyaoRequest(WeyaoRequest.SERVER_REQUEST, postData, weyaoResponse));
	}
}
