/*
 * Shows a splash layout for 2000 ms, then opens LoginActivity if no user phone is stored, or
 * MainActivity otherwise. It finishes itself so back does not return to the splash.
 */
package com.pelrovio.weyao.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.pelrovio.weyao.R;
import com.pelrovio.weyao.util.WeyaoProfile;

public class LauncherActivity extends Activity{

    private Handler handler = new Handler();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launcher);
        showTwoSecond();
    }

    private void showTwoSecond(){
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (WeyaoProfile.getUserPhone(LauncherActivity.this) == null) {
                    startActivity(new Intent(LauncherActivity.this, LoginActivity.class));
                } else {
                    startActivity(new Intent(LauncherActivity.this, MainActivity.class));
                }
                finish();
            }
        },2000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the pending runnable so that no activity is started after this one is destroyed.
        handler.removeCallbacksAndMessages(null);
    }
}
