// Stand-in for the push SDK's receiver (no registry serves it): a clicked notification arrives as
// a broadcast carrying the MiPushMessage under EXTRA_MESSAGE.
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushMessageReceiver extends BroadcastReceiver {
    public static final String EXTRA_MESSAGE = "key_message";

    @Override
    public void onReceive(Context context, Intent intent) {
        onNotificationMessageClicked(context, (MiPushMessage) intent.getSerializableExtra(EXTRA_MESSAGE));
    }

    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
    }
}
