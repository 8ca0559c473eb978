package logging

/**
 * One event log line: what happened, for which user and shop, in which region, with its data.
 */
data class LogEvent(
    val action: String,
    val userId: String,
    val shopId: String,
    val regionCode: String,
    val data: Any?,
)
