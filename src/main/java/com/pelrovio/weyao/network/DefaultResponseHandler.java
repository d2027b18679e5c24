/*
 * Turns a response's result code into a long Toast message. handle reads only the last four
 * characters of getResCode and matches them against the code constants. Each match shows its own
 * Chinese text, and anything unmatched shows "未知错误". Every possible code ends in a Toast, so this
 * class has no silent success case of its own.
 */
package com.pelrovio.weyao.network;

import android.content.Context;
import android.widget.Toast;

import com.pelrovio.weyao.bean.JsonInterface;

public class DefaultResponseHandler {
    // 请求链接出错
    public static final String REQUEST_URL_ERROR = "0002";
    // 参数有误
    public static final String PARAM_ERROR = "0003";
    // 没有数据
    public static final String NO_DATA = "0004";
    // 数据库执行出错
    public static final String DATABASE_ERROR = "0005";
    // 服务器内部出错
    public static final String SERVER_ERROR = "0000";

    // 该手机号已存在
    public static final String PHONE_EXIST = "0051";
    // 用户名已存在
    public static final String USER_NAME_EXIST = "0052";
    // 密码错误
    public static final String PASSWORD_ERROR = "0053";
    // 没有该账号
    public static final String NO_ACCOUNT = "0054";
    // 没有绑定教务处账号
    public static final String NO_BIND_JWC = "0055";
    // 用户请求不合法
    public static final String USER_INCORRECT = "0056";

    // 教务处出错
    public static final String JWC_SERVER_ERROR = "0101";
    // 教务处请求超时
    public static final String JWC_REQUEST_TIMEOUT = "0102";
    // 教务处用户名或密码不正确
    public static final String JWC_USER_ERROR = "0103";

    /**
     * The context must be able to show a Toast, and resultData and its result code must be
     * non-null.
     */
    public static void handle(Context context, JsonInterface resultData) {
        int length = resultData.getResCode().length();
        // 取返回码的后四位作为错误码
        String errorCode = resultData.getResCode().substring(length - 4, length);
        switch (errorCode) {
            // Putting default first does not change matching: Java checks every case label before
            // falling back, so only unlisted codes reach it.
            default:
                Toast.makeText(context, "未知错误", Toast.LENGTH_LONG).show();
                break;
            case SERVER_ERROR:
                Toast.makeText(context, "抱歉，服务器出错", Toast.LENGTH_LONG).show();
                break;
            case REQUEST_URL_ERROR:
                Toast.makeText(context, "请求链接有误", Toast.LENGTH_LONG).show();
                break;
            case PARAM_ERROR:
                Toast.makeText(context, "请求参数有误", Toast.LENGTH_LONG).show();
                break;
            case NO_DATA:
                Toast.makeText(context, "没有相关的数据", Toast.LENGTH_LONG).show();
                break;
            case DATABASE_ERROR:
                Toast.makeText(context, "数据库出错", Toast.LENGTH_LONG).show();
                break;
            case PHONE_EXIST:
                Toast.makeText(context, "改手机号已存在，请直接登陆", Toast.LENGTH_LONG).show();
                break;
            case USER_NAME_EXIST:
                Toast.makeText(context, "用户名已存在", Toast.LENGTH_LONG).show();
                break;
            case PASSWORD_ERROR:
                Toast.makeText(context, "密码错误", Toast.LENGTH_LONG).show();
                break;
            case NO_ACCOUNT:
                Toast.makeText(context, "没有该帐号", Toast.LENGTH_LONG).show();
                break;
            case NO_BIND_JWC:
                Toast.makeText(context, "没有绑定教务处", Toast.LENGTH_LONG).show();
                break;
            case USER_INCORRECT:
                Toast.makeText(context, "用户请求不合法", Toast.LENGTH_LONG).show();
                break;
            case JWC_SERVER_ERROR:
                Toast.makeText(context, "教务处服务器出错", Toast.LENGTH_LONG).show();
                break;
            case JWC_REQUEST_TIMEOUT:
                Toast.makeText(context, "教务处请求超时", Toast.LENGTH_LONG).show();
                break;
            case JWC_USER_ERROR:
                Toast.makeText(context, "教务处用户名或密码不正确", Toast.LENGTH_LONG).show();
                break;
        }
    }
}
