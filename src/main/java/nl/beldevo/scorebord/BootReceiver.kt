/*
 * On a boot broadcast, it logs the action, starts the watchdog unless this is the locked-boot
 * broadcast, and starts MainActivity at once. It also schedules two more launches through
 * AlarmManager, at 15 s and at 60 s. Each launch path swallows its own exceptions, so one failed
 * step does not stop the others.
 */
package nl.beldevo.scorebord

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.SystemClock

/**
 * Start na een opstartsignaal de kiosk-app automatisch, met de watchdog.
 *
 * Naast een directe poging worden twee noodpogingen via de AlarmManager ingepland,
 * na 15s en na 1min.
 */
class BootReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        // Logs only the last segment of the action, so "android.intent.action.BOOT_COMPLETED" is
        // logged as "BOOT_COMPLETED".
        AppLog.log(context, "opstartsignaal: ${intent.action?.substringAfterLast('.')}")
        // Bij ACTION_LOCKED_BOOT_COMPLETED wordt de watchdog niet gestart.
        if (intent.action != Intent.ACTION_LOCKED_BOOT_COMPLETED) {
            WatchdogService.start(context)
        }
        // Primaire poging: meteen na het opstartsignaal.
        launch(context)
        // Twee terugvallen, gestaffeld op 15s en 1min.
        scheduleRetry(context, delayMs = 15_000L, requestCode = 1)
        scheduleRetry(context, delayMs = 60_000L, requestCode = 2)
    }

    private fun launch(context: Context) {
        try { context.startActivity(launchIntent(context)) } catch (e: Exception) { }
    }

    private fun scheduleRetry(context: Context, delayMs: Long, requestCode: Int) {
        try {
            val flags = PendingIntent.FLAG_UPDATE_CURRENT or
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) PendingIntent.FLAG_IMMUTABLE else 0
            // The distinct request codes 1 and 2 keep these as two separate PendingIntents. With
            // equal codes they would match, and the second alarm would replace the first.
            val pi = PendingIntent.getActivity(context, requestCode, launchIntent(context), flags)
            val am = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            // The time counts from boot and includes deep sleep, and the alarm wakes the device. A
            // 15000 ms delay fires 15 s after this call.
            am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + delayMs, pi)
        } catch (e: Exception) { }
    }

    companion object {
        fun launchIntent(context: Context): Intent =
            Intent(context, MainActivity::class.java)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
    }
}
