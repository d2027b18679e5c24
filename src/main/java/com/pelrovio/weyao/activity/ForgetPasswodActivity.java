/*
 * Runs a reset flow in which a phone number is first checked by the server, then proven by an SMS
 * code, before the new password is sent and the user is logged in. Clicking the code button calls
 * checkRegistUser and, on the allowed reply, asks SMSSDK for a code. SDK results come back through
 * afterEvent into WeyaoHandler, which drives the next step. Submitting validates the form and
 * verifies the code with SMSSDK, then calls submitInfo and login in turn. A single progress dialog
 * is shared by all steps, and requests tagged 1 are cancelled on destroy.
 */
package com.pelrovio.weyao.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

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

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ForgetPasswodActivity extends Activity {
    private ImageView ivLeft;
    protected TextView tvTitle;
    private TextView tvRight;
    private EditText edUserPhone;
    private EditText etSmsCode;
    private EditText etPassword;
    private EditText etPasswordConfirm;
    private Button btnGetSmsCode;
    private ProgressDialog pd;

    /**
     * False while the countdown runs, so editing the phone field cannot re-enable the code button
     * until it ends.
     */
    private boolean canGetSms = true;
    /**
     * Seconds left on the resend countdown; it is reset to 60 when the countdown finishes.
     */
    private int smsTimeCount = 60;
    /**
     * Set only after SMSSDK reports that a code was sent; tvRightClick refuses to submit until
     * then.
     */
    private boolean hadSendSmsCode = false;

    private RequestQueue mQueue;

    /**
     * Created together with the activity on the main thread, so handleMessage runs there and may
     * touch views.
     */
    private WeyaoHandler handler = new WeyaoHandler(ForgetPasswodActivity.this);
    private static final int SMS_CALL_BACK = 0;
    private static final int SMS_COUNT = 1;
    private static final String TAG = "ForgetPasswodActivity";

    /**
     * Static, with only a weak reference to the activity, so queued or delayed messages do not
     * keep a finished activity alive; once the activity is collected, messages are ignored.
     */
    static private class WeyaoHandler extends Handler{
        private WeakReference<ForgetPasswodActivity> weakActivity;
        public WeyaoHandler(ForgetPasswodActivity activity){
            weakActivity = new WeakReference<ForgetPasswodActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            final ForgetPasswodActivity activity = weakActivity.get();
            if (activity == null)
                return;
            if (msg.what == SMS_CALL_BACK){ // 短信SDK 回调
                int event = msg.arg1;
                int result = msg.arg2;
                Object data = msg.obj;
                if (result == -1) { // 回调完成
                    if (event == 3) { // 提交验证码成功
                        activity.pd.setMessage("正在注册");
                        activity.submitInfo();
                    } else if (event == 2) { // 获取验证码成功
                        activity.pd.dismiss();
                        activity.hadSendSmsCode = true;
                        Toast.makeText(activity,"验证码已发送",Toast.LENGTH_SHORT).show();
                        sendEmptyMessage(SMS_COUNT);
                    }
                } else { // 回调失败
                    // The dialog is dismissed only if it is up, since a failure can arrive when no
                    // step has shown it.
                    if (activity.pd.isShowing())
                        activity.pd.dismiss();
                    // Expects data to be a Throwable whose message is JSON with a status field;
                    // any cast or parse failure falls through to the generic toast below.
                    try {
                        Throwable throwable = (Throwable)data;
                        JSONObject object = new JSONObject(throwable.getMessage());
                        int status = object.optInt("status");
                        // Status 468 gets its own message; any other status is shown with its
                        // number.
                        if (status == 468)
                            activity.showToast("验证码错误");
                        else
                            activity.showToast("抱歉，验证码检验失败，请稍后再试\n错误码：" + status);
                    } catch (Exception e) {
                        activity.showToast("抱歉，验证码检验失败，请稍后再试");
                    }
                }
            } else if (msg.what == SMS_COUNT){ // 短信发送倒计时
                // Each tick shows the current count and then decrements it, so the button reads
                // 60, 59, down to 2; at 1 the else branch resets it, which takes about 59 seconds.
                if (activity.smsTimeCount > 1){
                    activity.canGetSms = false;
                    activity.btnGetSmsCode.setEnabled(false);
                    activity.btnGetSmsCode.setText(""+ activity.smsTimeCount--);
                    // Repeats once per second by posting a runnable that sends SMS_COUNT again.
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            sendEmptyMessage(SMS_COUNT);
                        }
                    }, 1000);
                } else {
                    activity.canGetSms = true;
                    activity.smsTimeCount = 60;
                    activity.btnGetSmsCode.setText("获取验证码");
                    // At the end the button is re-enabled only if the field still holds a valid
                    // mobile number.
                    if (AppUtils.isMobileNO(activity.edUserPhone.getText().toString().trim()))
                        activity.btnGetSmsCode.setEnabled(true);
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        // The queue is created here, so onDestroy can use it without a null check.
        mQueue = Volley.newRequestQueue(this);
        SMSSDK.initSDK(this, "YOUR_SMSSDK_APP_KEY", "YOUR_SMSSDK_APP_SECRET");
        initView();
        setView();
        setSmsSdk();
    }

    @Override
    protected void onDestroy() {
        // Unregisters every SMSSDK handler so later SDK events stop reaching this activity, then
        // cancels the requests tagged 1 and stops the queue.
        super.onDestroy();
        SMSSDK.unregisterAllEventHandler();
        mQueue.cancelAll(1);
        mQueue.stop();
    }

    private void initView(){
        ivLeft = (ImageView) findViewById(R.id.iv_left);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvRight = (TextView) findViewById(R.id.tv_right);
        edUserPhone = (EditText) findViewById(R.id.ed_user_phone);
        btnGetSmsCode = (Button) findViewById(R.id.btn_get_sms_code);
        etSmsCode = (EditText) findViewById(R.id.et_sms_code);
        etPassword = (EditText) findViewById(R.id.et_password);
        etPasswordConfirm = (EditText)findViewById(R.id.et_password_confirm);
        // One non-cancelable dialog is reused by every step, and each step only changes its
        // message.
        pd = new ProgressDialog(this);
        pd.setCancelable(false);
    }

    private void setView(){
        tvTitle.setText("忘记密码");
        tvRight.setText("提交");
        tvRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tvRightClick();
            }
        });

        ivLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both the back icon and the back key finish this screen and open LoginActivity
                // instead of returning to the previous screen.
                finish();
                startActivity(new Intent(ForgetPasswodActivity.this, LoginActivity.class));
            }
        });

        edUserPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty field leaves the button as it was; only a length of exactly 11 is
                // validated, and any other non-zero length disables the button.
                if (edUserPhone != null && edUserPhone.getText().length() > 0){
                    if (edUserPhone.getText().length() == 11){
                        if (AppUtils.isMobileNO(edUserPhone.getText().toString().trim())){
                            // While the countdown runs, canGetSms is false, so a valid number
                            // still leaves the button disabled.
                            if (canGetSms){
                                btnGetSmsCode.setEnabled(true);
                            }
                        }else{
                            btnGetSmsCode.setEnabled(false);
                            AppUtils.showToast(Toast.LENGTH_SHORT,ForgetPasswodActivity.this,"请输入正确的手机号");
                        }
                    }else{
                        btnGetSmsCode.setEnabled(false);
                    }
                }
            }
        });

        btnGetSmsCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnGetSmsCodeClick();
            }
        });
    }

    private void tvRightClick(){
        // The checks run in order and stop at the first failure: a code must have been sent, the
        // code must have at least 4 characters, and the password must be non-empty and match its
        // confirmation.
        if (!hadSendSmsCode) {
            showToast("请先获取验证码");
        } else if (etSmsCode.getText().toString().length() < 4) {
            showToast("验证码有误");
        } else if (etPassword.getText().toString().length() == 0) {
            showToast("密码不能为空");
        } else if (!etPassword.getText().toString().equals(etPasswordConfirm.getText().toString())){
            showToast("两次密码输入不一致");
        } else {
            pd.setMessage("正在检查验证码");
            pd.show();
            // The result comes back as an SDK event in WeyaoHandler; on success it calls
            // submitInfo while the dialog stays up.
            SMSSDK.submitVerificationCode("86", edUserPhone.getText().toString(), etSmsCode.getText().toString());
        }
    }

    private void btnGetSmsCodeClick(){
        // On the allowed reply the dialog stays shown until the SMSSDK callback dismisses it;
        // every other outcome dismisses it here.
        pd.setMessage("正在获取验证码");
        pd.show();
        Map<String, String> postMap = new HashMap<>();
        postMap.put("service", "userService");
        postMap.put("type", "checkRegistUser");
        postMap.put("userPhone", edUserPhone.getText().toString());
        WeyaoResponse mListener = new WeyaoResponse() {
            @Override
            public void onSuccess(JsonInterface entity) {
                // Only the last four characters of resCode are compared, so resCode needs at least
                // four characters.
                String last4Code = entity.getResCode().substring(entity.getResCode().length()-4, entity.getResCode().length());
                if (smsAllowedResCode().equals(last4Code)){
                    // Locks the phone field so the number cannot change between the SMS request
                    // and the later requests that read it from this field.
                    edUserPhone.setEnabled(false);
                    SMSSDK.getVerificationCode("86",edUserPhone.getText().toString());
                }else if ("0001".equals(last4Code)){
                    pd.dismiss();
                    showToast("手机号不存在");
                }else{
                    pd.dismiss();
                    DefaultResponseHandler.handle(ForgetPasswodActivity.this,entity);
                }
            }

            @Override
            public void onError(VolleyError error) {
                pd.dismiss();
                showToast("抱歉，获取失败\n" + error.getMessage());
            }
        };
        WeyaoRequest weyaoRequest = new WeyaoRequest(WeyaoRequest.SERVER_REQUEST, postMap, mListener);
        // Tag 1 lets onDestroy cancel this request if the screen closes first.
        weyaoRequest.setTag(1);
        mQueue.add(weyaoRequest);
    }

    /**
     * checkRegistUser返回该码时才发送验证码：找回密码要求手机号已注册
     */
    protected String smsAllowedResCode(){
        return DefaultResponseHandler.PHONE_EXIST;
    }

    private void setSmsSdk(){
        EventHandler eh = new EventHandler(){
            @Override
            public void afterEvent(int event, int result, Object data) {
                // Packs event, result and data into a Message so that WeyaoHandler processes the
                // SDK callback on the handler's thread.
                Message msg = new Message();
                msg.arg1 = event;
                msg.arg2 = result;
                msg.obj = data;
                msg.what = SMS_CALL_BACK;
                handler.sendMessage(msg);
            }
        };
        SMSSDK.registerEventHandler(eh);
    }

    private void showToast(String toShow){
        Toast.makeText(this,toShow,Toast.LENGTH_SHORT).show();
    }

    /**
     * Sends the phone number and new password with type registUser; a reply ending in 0001 moves
     * on to login, and any other reply dismisses the dialog and goes to the shared handler.
     */
    private void submitInfo(){
        Map<String, String> postMap = new HashMap<>();
        postMap.put("service", "userService");
        postMap.put("type", "registUser");
        postMap.put("userPhone", edUserPhone.getText().toString());
        postMap.put("userPassword", etPassword.getText().toString());
        WeyaoResponse mListener = new WeyaoResponse() {
            @Override
            public void onSuccess(JsonInterface entity) {
                String last4Code = entity.getResCode().substring(entity.getResCode().length() - 4, entity.getResCode().length());
                if ("0001".equals(last4Code)){
                    login();
                }else{
                    pd.dismiss();
                    DefaultResponseHandler.handle(ForgetPasswodActivity.this,entity);
                }
            }

            @Override
            public void onError(VolleyError error) {
                pd.dismiss();
                showToast("抱歉，发生错误\n" + error.getMessage());
            }
        };
        WeyaoRequest weyaoRequest = new WeyaoRequest(WeyaoRequest.SERVER_REQUEST, postMap, mListener);
        weyaoRequest.setTag(1);
        mQueue.add(weyaoRequest);
    }

    /**
     * Logs in with the same phone number and password; unlike the suffix checks elsewhere, success
     * here needs the full code 02030001. On success it saves a User built from the response data
     * and opens MainActivity.
     */
    private void login(){
        pd.setMessage("修改密码成功，正在登陆...");
        pd.show();
        Map<String, String> postData = new HashMap<>();
        postData.put("service", "userService");
        postData.put("type", "loginUser");
        postData.put("userPhone", edUserPhone.getText().toString());
        postData.put("userPassword", etPassword.getText().toString());
        WeyaoResponse mListener = new WeyaoResponse() {
            @Override
            public void onSuccess(JsonInterface entity) {
                pd.dismiss();
                if ("02030001".equals(entity.getResCode())){
                    Toast.makeText(ForgetPasswodActivity.this, "登陆成功",Toast.LENGTH_SHORT).show();
                    User user = new User(entity.getData());
                    WeyaoProfile.saveUser(ForgetPasswodActivity.this, user);
                    startActivity(new Intent(ForgetPasswodActivity.this,MainActivity.class));
                    finish();
                }else{
                    DefaultResponseHandler.handle(ForgetPasswodActivity.this,entity);
                }
            }

            @Override
            public void onError(VolleyError error) {
                pd.dismiss();
                if (error.getMessage() == null) {
                    Toast.makeText(ForgetPasswodActivity.this, "服务器无响应", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(ForgetPasswodActivity.this, "错误：" + error.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        };
        mQueue.add(new WeyaoRequest(WeyaoRequest.SERVER_REQUEST, postData, mListener));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the back key by returning true, giving the same behaviour as the back icon.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            finish();
            startActivity(new Intent(this,LoginActivity.class));
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
