package reporting

import android.util.Log
import java.util.concurrent.ConcurrentLinkedDeque

/**
 * The app's log and error reporter. Each entry is written to the Android log with the signed-in
 * user and shop that [setUserId], [setNickname], [setShopId] and [setShopName] recorded. Entries
 * marked upload are also kept, newest last, in [pendingUploads] until [drainPendingUploads] hands
 * them on.
 */
object ErrorReporter {

    private const val TAG = "ErrorReporter"
    private const val MAX_PENDING = 500

    /** One entry waiting to be uploaded. */
    data class Entry(
        val key: String,
        val data: Any?,
        val extra: Map<String, Any?>?,
        val context: Map<String, Any?>,
        val time: Long
    )

    @Volatile private var userId: Any? = null
    @Volatile private var nickname: String? = null
    @Volatile private var shopId: Any? = null
    @Volatile private var shopName: String? = null
    @Volatile private var primaryFilter: Any? = null
    @Volatile private var secondaryFilter: Any? = null

    private val pending = ConcurrentLinkedDeque<Entry>()

    /** The entries marked upload that have not been handed on yet. */
    val pendingUploads: List<Entry>
        get() = pending.toList()

    /** Hands on and forgets the entries waiting for upload. */
    fun drainPendingUploads(): List<Entry> {
        val out = ArrayList<Entry>()
        while (true) out.add(pending.pollFirst() ?: break)
        return out
    }

    fun setUserId(id: Any?) {
        userId = id
    }

    fun setNickname(name: String?) {
        nickname = name
    }

    fun setShopId(id: Any?) {
        shopId = id
    }

    fun setShopName(name: String?) {
        shopName = name
    }

    /** The log filter read at start (what to keep); the last one applied wins. */
    fun applyPrimaryFilter(filter: Any) {
        primaryFilter = filter
    }

    fun applySecondaryFilter(filter: Any) {
        secondaryFilter = filter
    }

    /**
     * Logs [message] under [key], with [extra] fields when given. A debug entry goes to the log at
     * debug level only; an [upload] entry is also kept for upload.
     */
    @JvmStatic
    @JvmOverloads
    fun log(
        key: String,
        message: Any?,
        extra: Map<String, Any?>? = null,
        isDebug: Boolean = false,
        upload: Boolean = false
    ) {
        write(key, message, extra, isDebug, upload)
    }

    /** Reports the event [event] with its [data] (mostly a map of fields); see [log]. */
    @JvmStatic
    @JvmOverloads
    fun report(event: String, data: Any?, isDebug: Boolean = false, upload: Boolean = false) {
        write(event, data, null, isDebug, upload)
    }

    /** The calling code's stack as text, one frame a line, leaving out the first [skip] callers. */
    @JvmStatic
    @JvmOverloads
    fun stackTrace(skip: Int = 0): String {
        val frames = Throwable().stackTrace
        // Frame 0 is this function; the frames of this object are left out too.
        val callers = frames.dropWhile { it.className == ErrorReporter::class.java.name }
        return callers.drop(skip).joinToString("\n") { "at $it" }
    }

    private fun context(): Map<String, Any?> = mapOf(
        "userId" to userId,
        "nickname" to nickname,
        "shopId" to shopId,
        "shopName" to shopName
    )

    private fun write(key: String, data: Any?, extra: Map<String, Any?>?, isDebug: Boolean, upload: Boolean) {
        val context = context()
        val text = buildString {
            append(key).append(": ").append(data)
            if (!extra.isNullOrEmpty()) append(' ').append(extra)
            if (context.values.any { it != null }) append(" [").append(context.filterValues { it != null }).append(']')
        }
        try {
            if (isDebug) {
                Log.d(TAG, text)
            } else if (key == "Exception" || key == "Cancellation") {
                Log.w(TAG, text)
            } else {
                Log.i(TAG, text)
            }
        } catch (e: RuntimeException) {
            // android.util.Log is a stub outside a device or Robolectric.
            println("$TAG $text")
        }
        if (upload) {
            pending.addLast(Entry(key, data, extra, context, System.currentTimeMillis()))
            while (pending.size > MAX_PENDING) pending.pollFirst()
        }
    }
}
