/*
 * Turns the inherited forgotten-password screen into a sign-up screen. It retitles the page after
 * the parent has built it, and supplies a different result code for allowing a verification SMS.
 */
package com.pelrovio.weyao.activity;

import android.os.Bundle;

/**
 * 注册：与找回密码流程相同，但只有尚未注册的手机号才能获取验证码
 */
public class RegisterActivity extends ForgetPasswodActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tvTitle.setText("注册");
    }

    /** checkRegistUser返回0001表示手机号未注册；0051（已注册）交给DefaultResponseHandler */
    @Override
    protected String smsAllowedResCode() {
        return "0001";
    }
}
