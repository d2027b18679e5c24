/*
 * Callback pair a caller gives WeyaoRequest, receiving parsed results or Volley errors.
 */
package com.pelrovio.weyao.network;

import com.android.volley.VolleyError;
import com.pelrovio.weyao.bean.JsonInterface;

public interface WeyaoResponse {
    // 请求成功的回调方法
    void onSuccess(JsonInterface resultData);

    // 请求失败的回调方法
    void onError(VolleyError error);
}
