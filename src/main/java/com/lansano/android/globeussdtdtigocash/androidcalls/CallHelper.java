/*
 * Shows a toast for each call event seen through the given Context. A PhoneStateListener reports
 * the caller's number when the phone rings, and a receiver for the outgoing-call broadcast reports
 * the dialled number. start must run before stop, because stop uses the TelephonyManager that
 * start fetches and unregisters the receiver that start registered.
 */
package com.lansano.android.globeussdtdtigocash.androidcalls;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.widget.Toast;

public class CallHelper {

    private Context ctx;
    private TelephonyManager tm;
    private CallStateListener callStateListener;
    private OutgoingReceiver outgoingReceiver;

    public CallHelper(Context ctx) {
        this.ctx = ctx;
        callStateListener = new CallStateListener();
        outgoingReceiver = new OutgoingReceiver();
    }

    public void start() {
        tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
        // Subscribes to call-state changes only; no other telephony events reach the listener.
        tm.listen(callStateListener, PhoneStateListener.LISTEN_CALL_STATE);

        IntentFilter intentFilter = new IntentFilter("android.intent.action.NEW_OUTGOING_CALL");
        ctx.registerReceiver(outgoingReceiver, intentFilter);
    }

    public void stop() {
        tm.listen(callStateListener, PhoneStateListener.LISTEN_NONE);
        ctx.unregisterReceiver(outgoingReceiver);
    }

    private class CallStateListener extends PhoneStateListener {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            // Only RINGING produces a toast; idle and off-hook states are ignored.
            switch (state) {
                case TelephonyManager.CALL_STATE_RINGING:
                    Toast.makeText(ctx, "Incoming: "+incomingNumber, Toast.LENGTH_LONG).show();
                    break;
            }
        }
    }

    public class OutgoingReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // If the broadcast lacks this extra, number is null and the toast reads "Outgoing:
            // null".
            String number = intent.getStringExtra("android.intent.extra.PHONE_NUMBER");
            Toast.makeText(ctx, "Outgoing: "+number, Toast.LENGTH_LONG).show();
        }
    }
}
