/*
 * Sends form-encoded POST requests through Volley to one of two server endpoints and hands the
 * outcome to a WeyaoResponse. The constructor picks the URL from the request type and wires
 * listeners that parse the body with Gson into JsonInterface. Volley later calls getParams for the
 * body, which gains a platform field. An unparsable body is still reported through onSuccess with
 * a placeholder code, so onError covers only failures Volley itself reports.
 */
package com.pelrovio.weyao.network;

import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.pelrovio.weyao.bean.JsonInterface;

import java.util.HashMap;
import java.util.Map;

public class WeyaoRequest extends StringRequest {
    private static final String TAG = "WeyaoRequest";
    // 我们自己的服务器Url
    private static final String serverUrl = "http://server.app.example:7047/appserver/jsonInterface";
    // 我们自己推送服务器Url
    private static final String pushServerUrl = "http://server.app.example:7047/apppush/jsonInterface";

    // WeyaoResponse
    private WeyaoResponse weyaoResponse;
    // POST的数据
    private Map postData;

    // 储存请求类型
    public static final int SERVER_REQUEST = 0;
    public static final int PUSH_SERVER_REQUEST = 1;


    /**
     * Any type other than SERVER_REQUEST selects the push server URL, not only
     * PUSH_SERVER_REQUEST. The listeners use the final parameter rather than the field, which
     * cannot be set before super returns.
     */
    public WeyaoRequest(int requestType, Map<String, String> postData, final WeyaoResponse weyaoResponse) {
        super(Request.Method.POST,
                // 根据请求类型，使用相应的地址
                requestType == SERVER_REQUEST ? serverUrl : pushServerUrl,
                // 请求响应的回调接口
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Starts as an empty JsonInterface so that an unusable body still reaches
                        // onSuccess. Gson returns null for an empty body, and both that case and a
                        // syntax error end with code "00000000".
                        JsonInterface resultData = new JsonInterface();
                        try {
                            Log.d(TAG, response);
                            // 将response从Json转化为一个REST Json的格式
                            JsonInterface parsed = new Gson().fromJson(response, JsonInterface.class);
                            // An empty body parses to null and counts as unparsable.
                            if (parsed != null) resultData = parsed; else resultData.setResCode("00000000");
                        } catch (JsonSyntaxException e) {
                            // 无法解析的Json字符串
                            resultData.setResCode("00000000");
                        }

                        // 返回响应接口
                        weyaoResponse.onSuccess(resultData);
                    }
                },
                // 请求失败的回调接口
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        weyaoResponse.onError(error);
                    }
                }
        );
        this.weyaoResponse = weyaoResponse;
        this.postData = postData;
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        // 添加一个字段，表明是安卓平台
        if (postData != null) {
            // Writes into the caller's own map, so the map must be mutable and the caller sees the
            // extra key afterwards.
            postData.put("platform", "android");
        }
        // A null map gives an empty body without the platform field.
        return postData == null ? new HashMap<String, String>() : postData;
    }
}
