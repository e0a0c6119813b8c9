/*
 * Watchdog service that the repeating alarm starts. Each start reads pref_bool. If the flag is
 * true and CallDetectService is not among the running services, it starts that service again. If
 * the flag is false, it stops CallDetectService, stops itself and cancels the alarm. The alarm is
 * cancelled by rebuilding the PendingIntent that CallDetectService armed, from the same component
 * and request code 123456.
 */
package com.lansano.android.globeussdtdtigocash.androidcalls;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;

public class ServiceRunningChecker extends Service {


    public Runnable beat = new Runnable() {
        @Override
        public void run() {
            Log.i("test", "SRCrun");
        }

    };
    @Override
    public void onStart(Intent intent, int startId) {
        handleStart(intent, startId);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        handleStart(intent, startId);
        return Service.START_REDELIVER_INTENT;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    void handleStart(Intent intent, int startId) {
        Context context = getApplicationContext();
        Boolean my_checkbox_preference = PreferenceManager
                .getDefaultSharedPreferences(context).getBoolean("pref_bool",
                        false);
        // With the preference on and CallDetectService already running, nothing happens here
        // except the log below.
        if (!isMyServiceRunning(CallDetectService.class) && my_checkbox_preference) {
            Intent myIntent = new Intent(getApplicationContext(), CallDetectService.class);
            // Started through the Application context, so the request does not depend on this
            // short-lived service.
            getApplication().startService(myIntent);
        } else if (!my_checkbox_preference) {
            stopService(new Intent(getApplicationContext(), CallDetectService.class));
            stopSelf();
            Intent intentstop = new Intent(this, ServiceRunningChecker.class);
            // Must match CallDetectService's PendingIntent in component and request code for
            // cancel to remove the repeating alarm.
            PendingIntent senderstop = PendingIntent.getService(getApplicationContext(),123456,intentstop,PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager alarmManagerstop = (AlarmManager)getSystemService(ALARM_SERVICE);
            alarmManagerstop.cancel(senderstop);
        }
        // Checks running state a second time; startService is asynchronous, so SR can still read
        // false right after a restart request.
        Log.i("test", "SRCstartCommand  SR= "+isMyServiceRunning(CallDetectService.class)+ " PR= "+my_checkbox_preference);
    }
    /**
     * Same lookup as CallDetectService: a full class-name match against the running-services list.
     */
    public boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
