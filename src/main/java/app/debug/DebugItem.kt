package app.debug

/**
 * One recorded request of the debug console: its path, headers, body and the response text, as
 * the console's rows show them.
 */
data class DebugItem(
    val path: String,
    val header: String,
    val body: String,
    val response: String,
)
