package logging

import android.content.Context
import android.util.Log
import com.google.gson.Gson

/**
 * Sends the app's event logs. init() must run first (the Application does it); until then, and
 * for a blank app key, logs are dropped. Each log goes out as one JSON line under its topic, at
 * the given android.util.Log priority (2 = VERBOSE ... 6 = ERROR).
 */
object LogSender {
    private val gson = Gson()

    @Volatile
    private var appKey: String? = null

    fun init(context: Context, appKey: String) {
        this.appKey = appKey.takeIf { it.isNotBlank() }
    }

    fun send(log: Any, priority: Int, topic: String) {
        if (appKey == null) return
        Log.println(priority, topic, gson.toJson(log))
    }
}
