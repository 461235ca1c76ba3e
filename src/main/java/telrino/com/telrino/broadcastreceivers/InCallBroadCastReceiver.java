/*
 * Each time a broadcast arrives, the shared call-state listener is registered with the telephony
 * service so that it is told about call state changes.
 */
package telrino.com.telrino.broadcastreceivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import telrino.com.telrino.listener.CallStateListener;

public class InCallBroadCastReceiver extends BroadcastReceiver {

    private TelephonyManager telephonyManager;
    private CallStateListener listener;


    private void startListening(Context context) {
        // The singleton is fetched with the application context, not the receiver's own
        // short-lived context, and both fields are reassigned on every broadcast.
        listener = CallStateListener.getInstance(context.getApplicationContext());
        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        telephonyManager.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.v("ServiceReceiver", "onReceive has been called");
        startListening(context);
    }
}
