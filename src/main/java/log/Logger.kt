package log

import ui.AppLogger

/**
 * Log lines of the printer and connection code: [of] gives a logger tagged with its source, whose
 * [Source.log] builds the line only when it is written; [describe] and the format functions turn
 * errors and bytes into text.
 */
object Logger {

    /** A logger tagged with the class of its source. */
    class Source internal constructor(private val tag: String) {
        fun log(message: () -> Any?) {
            AppLogger.d("$tag: %s", message())
        }
    }

    fun of(source: Any): Source = Source(source as? String ?: source.javaClass.simpleName)

    /** The error's type, message and stack as text. */
    fun describe(error: Throwable?): String {
        if (error == null) return "null"
        val writer = java.io.StringWriter()
        error.printStackTrace(java.io.PrintWriter(writer))
        return writer.toString()
    }

    /** The bytes sent, as hex. */
    fun formatSent(bytes: ByteArray?): String = "send: " + hex(bytes)

    /** The bytes received, as hex. */
    fun formatReceived(bytes: ByteArray?): String = "receive: " + hex(bytes)

    fun d(message: Any?, vararg args: Any?) = AppLogger.d(message, *args)

    /** The name of the calling function with [args], for a trace line such as "open(settings)". */
    fun trace(vararg args: Any?): String {
        val caller = Throwable().stackTrace.firstOrNull {
            !it.className.startsWith(Logger::class.java.name) && it.methodName != "invoke"
        }
        return (caller?.methodName ?: "?") + args.joinToString(", ", "(", ")")
    }

    private fun hex(bytes: ByteArray?): String =
        bytes?.joinToString(" ") { String.format("%02X", it.toInt() and 0xFF) } ?: "null"
}
