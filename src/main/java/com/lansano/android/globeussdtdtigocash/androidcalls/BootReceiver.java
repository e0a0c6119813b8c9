/*
 * Starts CallDetectService whenever this receiver gets a broadcast, whatever action it carries,
 * then logs the start under the Autostart tag.
 */
package com.lansano.android.globeussdtdtigocash.androidcalls;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class BootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent serviceIntent = new Intent(context, CallDetectService.class);
        context.startService(serviceIntent);
        Log.i("Autostart", "started");
    }
}
