/*
 * Device-admin receiver that aborts the ordered disable-request broadcast and then lets the base
 * class run. The string it returns is the warning shown when the user asks to deactivate admin
 * rights.
 */
package com.a4u.applock.receiver;

import android.app.admin.DeviceAdminReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.a4u.applock.R;

public class AppLockDeviceAdminReceiver extends DeviceAdminReceiver {
    @Override
    public CharSequence onDisableRequested(Context context, @NonNull Intent intent) {
        return context.getString(R.string.admin_receiver_status_disabled);
    }

    @Override
    public void onReceive(@NonNull Context context, Intent intent) {
        if ("android.app.action.DEVICE_ADMIN_DISABLE_REQUESTED".equals(intent.getAction()))
            abortBroadcast();
        super.onReceive(context, intent);
    }
}
