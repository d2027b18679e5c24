/*
 * Publishes the application context and one GlobalHandler through static getters. Both are set in
 * onCreate, so both return null until it has run.
 */
package com.pelrovio.weyao.global;

import android.app.Application;
import android.content.Context;

import com.pelrovio.weyao.receiver.WeyaoMessageReceiver;

/**
 * 应用入口：保存全局的上下文对象和全局Handler
 */
public class WeyaoApplication extends Application {
    private static Context context;
    private static WeyaoMessageReceiver.GlobalHandler handler;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        handler = new WeyaoMessageReceiver.GlobalHandler(context);
    }

    public static Context getContext() {
        return context;
    }

    public static WeyaoMessageReceiver.GlobalHandler getHandler() {
        return handler;
    }
}
