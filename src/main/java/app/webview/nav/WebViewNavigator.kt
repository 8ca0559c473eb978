package app.webview.nav

import android.content.Intent
import android.net.Uri
import com.blankj.utilcode.util.ActivityUtils

/**
 * Opens web pages that the app links to (the login screen's user agreement and privacy policy).
 */
object WebViewNavigator {
    /**
     * Shows [url] in the device's browser. Nothing opens when no app on the device can show it.
     */
    fun open(url: String) {
        ActivityUtils.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }
}
