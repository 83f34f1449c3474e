// Foreground service that brings MainActivity to the front every 60 s.
package nl.beldevo.scorebord

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Handler
import android.os.Looper

/** Houdt de kiosk-app op de voorgrond. */
class WatchdogService : Service() {
    /**
     * Self-rescheduling tick. Each run starts MainActivity through the launch intent and posts
     * itself again, so it fires every 60 s from onCreate until onDestroy removes it.
     */
    private val handler = Handler(Looper.getMainLooper())
    private val tick: Runnable = Runnable {
        // The test expects this intent to carry FLAG_ACTIVITY_NEW_TASK and
        // FLAG_ACTIVITY_REORDER_TO_FRONT. This brings an existing MainActivity forward from a
        // service context.
        startActivity(BootReceiver.launchIntent(this))
        handler.postDelayed(tick, 60_000L)
    }

    override fun onCreate() {
        super.onCreate()
        // The first tick comes 60 s after creation, not at once.
        handler.postDelayed(tick, 60_000L)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        AppLog.log(this, "watchdog actief")
        // From API 26, a service started with startForegroundService must call startForeground.
        // This creates the minimal-importance "watchdog" channel and shows notification 1 on it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val name = getString(R.string.app_name)
            getSystemService(NotificationManager::class.java)!!.createNotificationChannel(
                NotificationChannel("watchdog", name, NotificationManager.IMPORTANCE_MIN))
            startForeground(1, Notification.Builder(this, "watchdog")
                .setSmallIcon(R.mipmap.ic_launcher).setContentTitle(name).build())
        }
        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY
    }

    override fun onDestroy() {
        handler.removeCallbacks(tick)
        super.onDestroy()
    }

    /**
     * Binding is not supported, so it returns null.
     */
    override fun onBind(intent: Intent?) = null

    companion object {
        /**
         * Uses startForegroundService on API 26 and up, otherwise startService. Any exception from
         * starting is caught and ignored, so the caller carries on.
         */
        fun start(context: Context) {
            try {
                val intent = Intent(context, WatchdogService::class.java)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) context.startForegroundService(intent)
                else context.startService(intent)
            } catch (e: Exception) { }
        }
    }
}
