// The app's jobs under Robolectric, and the start run.
package nl.beldevo.scorebord

import android.app.AlarmManager
import android.content.Intent
import android.os.SystemClock
import android.webkit.WebView
import android.widget.TextView
import java.util.concurrent.TimeUnit.SECONDS
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper.idleMainLooper

@RunWith(RobolectricTestRunner::class)
class ScorebordTest {
    /**
     * The application's shadow records started activities and services. nextStartedActivity and
     * nextStartedService take them one at a time in order and return null once none are left.
     */
    private val app = RuntimeEnvironment.getApplication()
    private val started = shadowOf(app)

    /**
     * Compares flags with equals, so any extra or missing flag fails the check.
     */
    private fun assertLaunched() {
        val intent = started.nextStartedActivity
        assertEquals(MainActivity::class.java.name, intent.component!!.className)
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT, intent.flags)
    }

    /**
     * idleMainLooper lets the boot receiver run. The test then expects a launch of MainActivity, a
     * start of the watchdog, two alarms and a log line.
     */
    @Test fun bootStartsAppAndWatchdogAndTwoRetries() {
        app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
        idleMainLooper()
        assertLaunched()
        assertEquals(WatchdogService::class.java.name, started.nextStartedService.component!!.className)
        val alarms = shadowOf(app.getSystemService(AlarmManager::class.java)).scheduledAlarms
        // Alarms are measured from now. Alarms set at now+15000 and now+60000 ms give [15000,
        // 60000] after sorting, whatever order they were scheduled in.
        assertEquals(listOf(15_000L, 60_000L), alarms.map { it.triggerAtMs - SystemClock.elapsedRealtime() }.sorted())
        // Only the end of the drained log is checked, so whatever precedes the message is not
        // compared.
        assertTrue(AppLog.drain(app).endsWith(" opstartsignaal: BOOT_COMPLETED"))
        app.sendBroadcast(Intent(Intent.ACTION_LOCKED_BOOT_COMPLETED))
        idleMainLooper()
        // The earlier service start was already taken from the queue, so null here means the
        // locked-boot signal started no second service.
        assertNull(started.nextStartedService)
    }

    @Test fun pageHasTheLogBridgeAndRetriesAfterAnError() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val view = activity.findViewById<WebView>(R.id.webView)!!
        val web = shadowOf(view)
        assertEquals("http://scorebord.local/", web.lastLoadedUrl)
        // Calls the client's error callback directly with code -2 instead of causing a real
        // network failure.
        web.webViewClient.onReceivedError(view, -2, "geen verbinding", null)
        val bridge = web.getJavascriptInterface("Bridge") as AppLog.Bridge
        assertTrue(bridge.drainLog().endsWith(" laadfout -2: geen verbinding"))
        // The second drain returns an empty string, so draining clears the log.
        assertEquals("", bridge.drainLog())
        val message = activity.findViewById<TextView>(R.id.errorMessageView)!!
        assertTrue(message.isShown && message.text == "geen verbinding")
        // Each second of looper time runs one countdown step. The label reads 10 first and 1 last,
        // and the tenth advance runs the step that hides the error view and reloads.
        for (s in 10 downTo 1) {
            assertEquals("Opnieuw proberen over $s s", activity.findViewById<TextView>(R.id.retryCountdownView)!!.text)
            idleMainLooper(1, SECONDS)
        }
        assertFalse(message.isShown)
        assertEquals(1, web.reloadInvocations)
    }

    @Test fun watchdogBringsAppToFrontEveryMinute() {
        // Runs onCreate and then onStartCommand with flags 0 and startId 1.
        Robolectric.buildService(WatchdogService::class.java).create().startCommand(0, 1)
        // Two 60 s advances must give exactly two launches. The next check confirms none are left
        // in the queue.
        repeat(2) { idleMainLooper(60, SECONDS); assertLaunched() }
        assertNull(started.nextStartedActivity)
    }
}

/**
 * Contains no assertions. It replays boot, builds the service and activity from the intents the
 * boot broadcast recorded, and prints what came up.
 */
@RunWith(RobolectricTestRunner::class)
class Start {
    @Test fun start() {
        val app = RuntimeEnvironment.getApplication()
        app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
        idleMainLooper()
        val launch = shadowOf(app).nextStartedActivity
        val service = shadowOf(app).nextStartedService
        // Building from the recorded intents starts the service and activity exactly as the
        // receiver requested them.
        Robolectric.buildService(WatchdogService::class.java, service).create().startCommand(0, 1)
        val main = Robolectric.buildActivity(MainActivity::class.java, launch).setup().get()
        println("Gestart: ${launch.component?.className}, ${service.component?.className}")
        println("Pagina: ${shadowOf(main.findViewById<WebView>(R.id.webView)).lastLoadedUrl}")
        println("Foutscherm zichtbaar: ${main.findViewById<TextView>(R.id.errorMessageView)!!.isShown}")
        // Prints the log and drains it at the same time.
        println("Log:\n${AppLog.drain(app)}")
    }
}
