package telrino.com.telrino.services

import android.app.ActivityManager
import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory

import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat

import telrino.com.telrino.MainActivity
import telrino.com.telrino.R
import telrino.com.telrino.storage.PreferenceUtil

/**
 * Starts, stops and checks WearSpeakerService, and builds its foreground notification.
 */
class ServiceUtils {
    companion object {
        /**
         * Fixed request code, so every stop PendingIntent refers to the same broadcast slot.
         */
        private var requestCode: Int = 1
        private val SERVICE_CLASS = WearSpeakerService::class.java

        /**
         * Checks whether the given service is running.
         *
         * @param context Application Context.
         * @param serviceClass Class of the service to look for.
         * @return True if the Service is running, false if not.
         */
        fun isServiceRunning(context: Context, serviceClass: Class<*>): Boolean {
            val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            // Int.MAX_VALUE puts no cap on the list. On API 26+ this lists only the caller's own
            // services, which is enough for WearSpeakerService.
            for (service in manager.getRunningServices(Int.MAX_VALUE)) {
                if (serviceClass.name == service.service.className) {
                    return true
                }
            }
            return false
        }

        /**
         * Starts the given service as a foreground service if it is not running yet.
         *
         * @param context Application Context.
         */
        fun startServiceIfNotRunning(
            context: Context,
            serviceClass: Class<*>,
            serviceIntent: Intent
        ) {
            // Prevents a second start command while the service is running.
            if (!isServiceRunning(context, serviceClass)) {
                ContextCompat.startForegroundService(context, serviceIntent)
            }
        }

        /**
         * Stops the given service and clears the speaker wake flag.
         *
         * @param context Application Context.
         */
        fun stopService(context: Context, serviceClass: Class<*>) {
            val serviceIntent = Intent(context, serviceClass)
            context.stopService(serviceIntent)
            // The flag is cleared even if the service was not running.
            PreferenceUtil.getInstance().clearSpeakerWakeFlag()
        }

        /**
         * Builds the foreground notification of the [WearSpeakerService].
         *
         * @param input   Input text to base the message on.
         * @param context Application Context.
         * @return Notification for the [WearSpeakerService].
         */
        fun buildNotification(input: String?, context: Context): Notification {
            // Implicit intent, matched by the receiver that WearSpeakerService registers
            // dynamically.
            val stopIntent = Intent(WearSpeakerService.stopAction)
            val stopPendingIntent =
                PendingIntent.getBroadcast(
                    context,
                    requestCode,
                    stopIntent,
                    PendingIntent.FLAG_ONE_SHOT
                )

            val builder: NotificationCompat.Builder =
                NotificationCompat.Builder(context, WearSpeakerService.channelId)
            builder.setContentTitle(context.getString(R.string.app_name))
            // Ongoing, so the user cannot swipe it away while the service is in the foreground.
            builder.setOngoing(true)
            builder.setContentText(
                input
            )
            builder.setSmallIcon(R.drawable.ic_launcher)
            builder.setLargeIcon(
                BitmapFactory.decodeResource(
                    context.resources, R.drawable.ic_launcher
                )
            )
            builder.setColor(
                ContextCompat.getColor(
                    context, R.color.primary_dark
                )
            )
            builder.setContentIntent(createContentIntent(context))
            builder.addAction(0, context.getString(R.string.home_stop_speaker), stopPendingIntent)

            return builder.build()
        }

        /**
         * Provides a Intent.
         *
         * @return ContentIntent for allowing the App to be reopened.
         */
        fun createContentIntent(context: Context): PendingIntent {
            val openUI = Intent(context, MainActivity::class.java)
            // Request code 0 and no flags, so each call returns the same PendingIntent for
            // MainActivity.
            return PendingIntent.getActivity(context, 0, openUI, 0)
        }

        fun startWearSpeaker(context: Context) {
            val contentText: String = context.getString(R.string.wear_speaker_enabled)
            val serviceIntent = Intent(context, SERVICE_CLASS)
            serviceIntent.putExtra("inputExtra", contentText)

            startServiceIfNotRunning(context, SERVICE_CLASS, serviceIntent)
            // The flag is set even if the service was already running.
            PreferenceUtil.getInstance().enableSpeakerWake()
        }

        fun stopWearSpeaker(context: Context) {
            stopService(context,
                SERVICE_CLASS
            )
        }
    }
}
