/*
 * Starts the wear speaker service when a broadcast arrives, but only if the speaker-wake
 * preference is on. The intent's action is not checked, so any broadcast routed to this receiver
 * has the same effect.
 */
package telrino.com.telrino.broadcastreceivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import telrino.com.telrino.WearApplication;
import telrino.com.telrino.services.ServiceUtils;
import telrino.com.telrino.storage.AppLogger;
import telrino.com.telrino.storage.PreferenceUtil;

public class BootCompletedReceiver extends BroadcastReceiver {
    
    @Override
    public void onReceive(Context context, Intent intent) {
        AppLogger.logError("BootCompletedReceiver", "BootCompletedReceiver starting service...");
        if (PreferenceUtil.getInstance().isSpeakerWakeEnabled()) {
            ServiceUtils.Companion.startWearSpeaker(WearApplication.getInstance());
        }
    }
}
