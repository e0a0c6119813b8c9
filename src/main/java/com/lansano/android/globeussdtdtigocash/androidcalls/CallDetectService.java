/*
 * Keeps a CallHelper listening for call events and, while the pref_bool preference is true, arms a
 * repeating alarm that starts ServiceRunningChecker, which starts this service again if it is no
 * longer running. Both start callbacks funnel into handleStart. handleStart replaces the helper,
 * binds to this service, reads the preference, and then either arms the alarm or cancels it and
 * stops. The alarm's PendingIntent is built from the same component and request code 123456 here
 * and in ServiceRunningChecker, so either class can cancel what the other armed. onDestroy stops
 * whichever helper was started last.
 */
package com.lansano.android.globeussdtdtigocash.androidcalls;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

public class CallDetectService extends Service {
    /**
     * Helper currently registered for call events; null until the first handleStart.
     */
    private CallHelper callHelper;
    /**
     * Set and cleared only by m_serviceConnection's callbacks.
     */
    private Service m_service = null;
    private ServiceConnection m_serviceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            m_service = ((MyBinder)service).getService();
        }

        public void onServiceDisconnected(ComponentName className) {
            m_service = null;
        }
    };

    @Override
    public void onStart(Intent intent, int startId) {
        handleStart(intent, startId);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        handleStart(intent, startId);
        // If the process is killed, the system recreates the service and delivers the last intent
        // again, so handleStart runs again and re-registers the helper.
        return Service.START_REDELIVER_INTENT;
    }

    /**
     * Every start builds and starts a new CallHelper. A repeated start stops the helper it
     * replaces, so onDestroy has only the latest one left to stop.
     */
    void handleStart(Intent intent, int startId) {
        if (callHelper != null)
            callHelper.stop();
        callHelper = new CallHelper(this);
        callHelper.start();
        Toast.makeText(this, "Auto check enabled", Toast.LENGTH_LONG).show();

        Intent i = new Intent(this, CallDetectService.class);
        bindService(i, m_serviceConnection, Context.BIND_AUTO_CREATE);

        Context context = getApplicationContext();
        Boolean my_checkbox_preference = PreferenceManager
                .getDefaultSharedPreferences(context).getBoolean("pref_bool",
                        false);
        Log.i("test", "HBstartCommand");
        // Arms the alarm only when the preference is on and the checker is not already listed as
        // running. With the preference on and the checker running, neither branch runs.
        if (!isMyServiceRunning(ServiceRunningChecker.class) && my_checkbox_preference) {
            Intent intentsr = new Intent(getApplicationContext(), ServiceRunningChecker.class);
            // Request code 123456 plus an intent for ServiceRunningChecker must match the
            // PendingIntents built for cancelling, or cancel would not find this alarm.
            PendingIntent senderr = PendingIntent.getService(getApplicationContext(),123456,intentsr,PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager alarmManager = (AlarmManager)getSystemService(ALARM_SERVICE);
            // Clears any alarm already set for an equal PendingIntent before arming it again.
            alarmManager.cancel(senderr);
            // First trigger is the current wall-clock time, so the checker starts right away and
            // then about every 2000 ms, waking the device if it sleeps.
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), 2000, senderr);
        } else if (!my_checkbox_preference) {
            // The preference is off, so this service drops its binding to itself and stops, and the
            // checker's alarm is cancelled. Without this, the checker would keep relaunching.
            unbindService(m_serviceConnection);
            stopSelf();
            Intent intentstop = new Intent(this, ServiceRunningChecker.class);
            PendingIntent senderstop = PendingIntent.getService(getApplicationContext(),123456,intentstop,PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager alarmManagerstop = (AlarmManager)getSystemService(ALARM_SERVICE);
            alarmManagerstop.cancel(senderstop);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Toast.makeText(this, "Auto check disabled", Toast.LENGTH_LONG).show();
        // Unregisters the listener and receiver of the helper that the most recent handleStart
        // created.
        callHelper.stop();
    }
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Scans every service ActivityManager reports as running, with Integer.MAX_VALUE as the cap,
     * and compares full class names. Returns true on the first match, false if the list is empty
     * or nothing matches.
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
    /**
     * Binder that hands out this service instance.
     * @see android.os.Binder
     */
    public class MyBinder extends Binder {
        /**
         * Returns the enclosing service instance, not a copy.
         */
        public CallDetectService getService() {
            return CallDetectService.this;
        }
    }

}
