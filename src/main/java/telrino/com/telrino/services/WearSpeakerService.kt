/*
 * A foreground service that runs the following on each start command with a non-null intent: it
 * registers a receiver for stopAction, creates the notification channel and starts in the
 * foreground with a notification built by ServiceUtils. It then attaches a call state listener on
 * the main thread. The broadcast sent by the notification's stop action only detaches that
 * telephony listener and does not stop the service. onDestroy removes the receiver, the wearable
 * message listener and the telephony listener.
 */
package telrino.com.telrino.services

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.telephony.PhoneStateListener
import android.telephony.TelephonyManager

import com.google.android.gms.wearable.MessageClient
import com.google.android.gms.wearable.MessageEvent
import com.google.android.gms.wearable.Wearable

import telrino.com.telrino.AppComponent
import telrino.com.telrino.WearApplication
import telrino.com.telrino.listener.CallStateListener
import telrino.com.telrino.storage.AppLogger.logDebug
import telrino.com.telrino.storage.AppLogger.logVerbose

class WearSpeakerService : Service(), AppComponent,
    MessageClient.OnMessageReceivedListener {
    /**
     * Both fields are filled lazily inside the main-thread post in setupCallListener, so they stay
     * null until that post runs; onDestroy and StopReceiver use safe calls on them for that
     * reason.
     */
    private var phoneListener: PhoneStateListener? = null
    private var telephonyManager: TelephonyManager? = null

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onCreate() {
        super.onCreate()
        logDebug(tag, "WearSpeakerService CREATED!!!!!!!!!!!!!!!!")
        Wearable.getMessageClient(this).addListener(this)

    }

    override fun onDestroy() {
        logDebug(tag, "onDestroy")
        if (stopReceiver != null) {
            unregisterReceiver(stopReceiver)
        }
        Wearable.getMessageClient(this).removeListener(this)
        telephonyManager?.listen(phoneListener, PhoneStateListener.LISTEN_NONE)
    }

    /**
     * A null intent skips the receiver, channel and startForeground steps but still runs init, so
     * the call listener is attached in either case. Each non-null intent registers a new
     * StopReceiver and overwrites the reference held in stopReceiver.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        logDebug(tag, "onStartCommand")
        if (intent != null) {
            val stopFilter = IntentFilter(stopAction)
            stopReceiver = StopReceiver()
            registerReceiver(stopReceiver, stopFilter)

            val input = intent.getStringExtra("inputExtra")

            createNotificationChannel()
            val notification: Notification =
                ServiceUtils.buildNotification(input, this@WearSpeakerService)
            // This must follow createNotificationChannel, because on API 26+ the notification is
            // posted to channelId.
            startForeground(1, notification);
        }

        init()

        // Asks the system to recreate the service after it is killed and to deliver the last
        // intent again, which takes the non-null branch above.
        return START_REDELIVER_INTENT
    }

    private var stopReceiver: StopReceiver? = null

    /**
     * Stops listening for call state changes when the stop action is received.
     */
    private inner class StopReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent != null) {
                if (intent.action != null && intent.action == stopAction) {
                    context ?: return

                    // LISTEN_NONE detaches phoneListener without clearing either field, so a later
                    // onStartCommand reattaches the same listener through setupCallListener.
                    telephonyManager?.listen(phoneListener, PhoneStateListener.LISTEN_NONE)
                }
            }
        }
    }

    /**
     * Wear Speaker channel creation.
     */
    private fun createNotificationChannel() { // Create the NotificationChannel, but only on API 26+ because
    // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val importance = NotificationManager.IMPORTANCE_HIGH
            val channel =
                NotificationChannel(
                    channelId,
                    "Shake Torch Detector",
                    importance
                )
            val notificationManager = getSystemService(NotificationManager::class.java)
            channel.setShowBadge(false)
            notificationManager!!.createNotificationChannel(channel)
        }
    }

    /**
     * Registers the call state listener on the main thread.
     */
    private fun setupCallListener() {
        val mainHandler = Handler(Looper.getMainLooper())

        mainHandler.post {
            logVerbose(tag, "setupCallListener() starting...")

            // On repeat starts the existing listener and manager are reused, so each listen call
            // registers the same listener object again.
            if (phoneListener == null) {
                phoneListener = CallStateListener.getInstance(WearApplication.getInstance())
            }

            if (telephonyManager == null) {
                telephonyManager =
                    getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            }

            // LISTEN_CALL_STATE routes call state changes to the listener from
            // CallStateListener.getInstance.
            telephonyManager?.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE)

            logVerbose(tag, "setupCallListener() finished!")

        }
    }

    override fun onMessageReceived(messageEvent: MessageEvent) {
        logDebug(tag, "onMessageReceived $messageEvent")
    }

    fun init() {
        setupCallListener()
    }

    companion object {
        val channelId = "WearSpeakerId"
        val tag = "WearSpeakerService"
        val stopAction = "telrino.com.telrino.ACTION_STOP"
    }
}
