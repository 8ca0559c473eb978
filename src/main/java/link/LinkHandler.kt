package link

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import ui.AppLogger

/** Opens web links in the device's browser. */
object LinkHandler {

    /**
     * Opens [url] in the browser; a blank or malformed link, or a device with no browser, is logged
     * and nothing opens. Returns whether a browser was started.
     */
    @JvmStatic
    fun open(context: Context, url: String?): Boolean {
        val link = url?.trim().orEmpty()
        val uri = Uri.parse(link)
        if (link.isEmpty() || uri.scheme.isNullOrEmpty()) {
            AppLogger.error("LinkHandler: not a link: %s", link)
            return false
        }
        val intent = Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        return try {
            context.startActivity(intent)
            true
        } catch (e: ActivityNotFoundException) {
            AppLogger.error("LinkHandler: no app opens %s", link)
            false
        }
    }
}
