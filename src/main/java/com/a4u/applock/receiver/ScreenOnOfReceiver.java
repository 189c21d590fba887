/*
 * Base receiver that turns the system screen-on and screen-off broadcasts into two callbacks for
 * subclasses. These broadcasts reach only receivers registered at runtime, so register must be
 * called on a live context and paired with unregister.
 */
package com.a4u.applock.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public abstract class ScreenOnOfReceiver extends BroadcastReceiver {
    public void register(Context context) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        context.registerReceiver(this, intentFilter);
    }

    public void unregister(Context context) {
        context.unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // String.valueOf turns a null action into the text "null", which matches neither branch,
        // so such intents are ignored.
        String action = String.valueOf(intent.getAction());
        if (action.equals(Intent.ACTION_SCREEN_OFF)) {
            onScreenOff(context);
        } else if (action.equals(Intent.ACTION_SCREEN_ON)) {
            onScreenOn(context);
        }
    }

    public abstract void onScreenOff(Context context);

    public abstract void onScreenOn(Context context);
}
