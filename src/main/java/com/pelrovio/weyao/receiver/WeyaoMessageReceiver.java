/*
 * Handles taps on Xiaomi push notifications and provides a Handler that shows Toast text. If the
 * tapped message's content is a non-empty string, it opens the activity for the implicit action
 * "cn.weyao.WEBVIEW", using that content as the URL. Otherwise a notice is sent as a Message to
 * the handler from WeyaoApplication.getHandler(). getSimpleDate formats the current time.
 */
package com.pelrovio.weyao.receiver;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.pelrovio.weyao.global.WeyaoApplication;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 自定义的推送接受类
 */
public class WeyaoMessageReceiver extends PushMessageReceiver {

    /**
     * 用户点击了通知栏，需要做的事
     *
     * @param context
     * @param message
     */
    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        Log.v("com.pelrovio.weyao", "onNotificationMessageClicked is called. " + message);
        // 检查推送的消息是否包含一个链接
        if (message != null) {
            // 获得消息的Url
            String url = message.getContent();
            // 判断栏位信息是否为空
            if (url != null && url.length() > 0) {
                // 新建一个Intent用于跳转
                Intent intent = new Intent("cn.weyao.WEBVIEW");
                // 从非Activity的上下文启动，需要在新任务中打开
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // 设置Intent的标题
                intent.putExtra("title", message.getTitle());
                // 设置跳转Url的地址
                intent.putExtra("url", url);
                // 设置当前启动Activity是从通知启动
                intent.putExtra("fromNotify", true);
                // The target is resolved by the action string alone, and it receives the title,
                // url and fromNotify extras.
                context.startActivity(intent);
            } else {
                // 否则提醒用户，该条推送无法提供链接
                Message msg = Message.obtain();
                // A message with empty content and a null message both post this same notice text.
                msg.obj = "该条推送无相关链接！";
                WeyaoApplication.getHandler().sendMessage(msg);
            }
        } else {
            // 否则提醒用户，该条推送无法提供链接
            Message msg = Message.obtain();
            msg.obj = "该条推送无相关链接！";
            WeyaoApplication.getHandler().sendMessage(msg);
        }
    }

    @SuppressLint("SimpleDateFormat")
    public static String getSimpleDate() {
        // Gives month-day and 24-hour time with no year. Creating the formatter per call means no
        // SimpleDateFormat instance is shared between threads.
        SimpleDateFormat df = new SimpleDateFormat("MM-dd HH:mm:ss");//设置日期格式
        return df.format(new Date());// new Date()为获取当前系统时间
    }

    /**
     * 全局的Handler
     * 主要的作用是显示Toast消息
     */
    public static class GlobalHandler extends Handler {
        private Context context;

        // 设置上下文对象，从指定的上下文弹出Toast消息
        public GlobalHandler(Context context) {
            // The implicit super() binds this handler to the Looper of the thread that constructs
            // it, and Toasts are shown there using this context.
            this.context = context;
        }

        /**
         * Expects msg.obj to be a String or null; any other object fails the cast with
         * ClassCastException, while null and empty strings show nothing.
         */
        @Override
        public void handleMessage(Message msg) {
            // 获得消息
            String s = (String) msg.obj;
            // 如果消息为空，则不显示Toast消息
            if (!TextUtils.isEmpty(s)) {
                Toast.makeText(context, s, Toast.LENGTH_LONG).show();
            }
        }
    }
}
