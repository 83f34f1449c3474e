// The kiosk screen: the scoreboard page, and after a failed load an error view that retries.
package nl.beldevo.scorebord

import android.app.Activity
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView

/** Toont het scorebord schermvullend. */
class MainActivity : Activity() {
    /**
     * Handler on the main looper that drives the retry countdown. onDestroy clears every pending
     * callback on it, so no countdown step runs after the activity is gone.
     */
    private val handler = Handler(Looper.getMainLooper())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        val errorView = findViewById<View>(R.id.errorView)!!
        val webView = findViewById<WebView>(R.id.webView)!!
        // JavaScript is enabled so the page can call the object registered as "Bridge". The test
        // reads the log lines back through that object's drainLog.
        webView.settings.javaScriptEnabled = true
        webView.addJavascriptInterface(AppLog.Bridge(this), "Bridge")
        webView.webViewClient = object : WebViewClient() {
            // On a failed load, logs the code and description, shows the description in the error
            // view, and counts down ten seconds before reloading.
            override fun onReceivedError(view: WebView, errorCode: Int, description: String?, failingUrl: String?) {
                AppLog.log(this@MainActivity, "laadfout $errorCode: $description")
                findViewById<TextView>(R.id.errorMessageView)!!.text = description
                errorView.visibility = View.VISIBLE
                // Each call updates the label and posts the next call one second later.
                // countdown(10) shows 10 down to 1, and the eleventh call, after 10 s, hides the
                // error view and reloads.
                fun countdown(seconds: Int) {
                    if (seconds > 0) {
                        findViewById<TextView>(R.id.retryCountdownView)!!.text = "Opnieuw proberen over $seconds s"
                        handler.postDelayed({ countdown(seconds - 1) }, 1000)
                    } else {
                        errorView.visibility = View.GONE
                        view.reload()
                    }
                }
                countdown(10)
            }
        }
        // The address is loaded only here. Retries after an error go through reload, which repeats
        // this load.
        webView.loadUrl("http://scorebord.local/")
    }

    override fun onDestroy() {
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }
}
