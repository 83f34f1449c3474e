/*
 * Keeps a rolling log of at most 100 timestamped lines in private SharedPreferences, stored as one
 * newline-joined string. log reads the string, appends a line, drops the oldest and writes it back
 * at once. drain returns the whole string and removes it. Both are synchronized on the object, so
 * an append cannot interleave with a drain.
 */
package nl.beldevo.scorebord

import android.content.Context
import android.webkit.JavascriptInterface
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Simpele wraparound-log naar SharedPreferences: hooguit MAX_LINES regels, de oudste vallen eraf.
 * De WebView kan de buffer via JavascriptInterface ophalen en legen (Bridge.drainLog()).
 */
object AppLog {
    private const val PREFS = "applog"
    private const val KEY = "lines"
    private const val MAX_LINES = 100
    private val fmt = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)

    @Synchronized
    fun log(context: Context, message: String) {
        try {
            val prefs = context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            val lines = prefs.getString(KEY, "")!!
                .split('\n').filter { it.isNotEmpty() }.toMutableList()
            // Newlines become spaces because the buffer is split on '\n', and each entry must stay
            // a single line.
            lines.add(fmt.format(Date()) + " " + message.replace('\n', ' '))
            // For example, 100 stored lines plus one new one make 101, so index 0, the oldest
            // line, is removed.
            while (lines.size > MAX_LINES) lines.removeAt(0)
            prefs.edit().putString(KEY, lines.joinToString("\n")).commit()
        } catch (e: Exception) { }
    }

    /** Geef de bufferinhoud terug en wis hem (atomair). */
    @Synchronized
    fun drain(context: Context): String {
        val prefs = context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        val s = prefs.getString(KEY, "")!!
        // Commits only when there is content; with nothing buffered it returns the empty string.
        if (s.isNotEmpty()) prefs.edit().remove(KEY).commit()
        return s
    }

    class Bridge(private val context: Context) {
        @JavascriptInterface
        fun drainLog(): String = drain(context)
    }
}
