// Stand-in for the push SDK's client (no registry serves it): each call logs what it would send.
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.util.Log;

public class MiPushClient {
    private static final String TAG = "MiPushClient";

    public static void setUserAccount(Context context, String userAccount, String category) {
        Log.i(TAG, "setUserAccount " + userAccount);
    }

    public static void unsetUserAccount(Context context, String userAccount, String category) {
        Log.i(TAG, "unsetUserAccount " + userAccount);
    }

    public static void subscribe(Context context, String topic, String category) {
        Log.i(TAG, "subscribe " + topic);
    }

    public static void unsubscribe(Context context, String topic, String category) {
        Log.i(TAG, "unsubscribe " + topic);
    }
}
