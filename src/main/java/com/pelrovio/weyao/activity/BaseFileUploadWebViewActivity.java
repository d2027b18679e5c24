/*
 * Holds a pending WebView file-chooser callback; when request code 1 returns, it hands over the
 * chosen Uri, or null if the result is not OK or has no data, then clears the callback so it fires
 * only once.
 */
package com.pelrovio.weyao.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;

public class BaseFileUploadWebViewActivity extends Activity{
	
	public ValueCallback<Uri> mUploadMessage;

	public void setUploadMessage(ValueCallback<Uri> uploadMessage) {
		this.mUploadMessage = uploadMessage;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 1: file chooser request
		if (requestCode == 1) {
			if (null == mUploadMessage) return;
			Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();
			mUploadMessage.onReceiveValue(result);
			mUploadMessage = null;

		}
	}
}
