package ui

import android.util.Log
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The app's log lines. A message with format arguments is filled like String.format when it holds
 * a '%', else the arguments follow it. Lines go to every planted [LogTree] that finds them loggable;
 * until one is planted they go to the Android log.
 */
object AppLogger {

    const val DEFAULT_TAG = "CalriLio"

    private val trees = CopyOnWriteArrayList<LogTree>()
    private val defaultTree = LogTree()

    /** Adds [tree]; from then on lines go to the planted trees only. */
    fun plant(tree: LogTree) {
        trees.add(tree)
    }

    fun log(message: Any?, vararg args: Any?) = write(Log.INFO, message, args)

    fun d(message: Any?, vararg args: Any?) = write(Log.DEBUG, message, args)

    fun debug(message: Any?, vararg args: Any?) = write(Log.DEBUG, message, args)

    fun info(message: Any?, vararg args: Any?) = write(Log.INFO, message, args)

    fun error(message: Any?, vararg args: Any?) = write(Log.ERROR, message, args)

    private fun format(message: Any?, args: Array<out Any?>): String {
        val text = message.toString()
        if (args.isEmpty()) return text
        if ('%' in text) {
            try {
                return String.format(text, *args)
            } catch (e: java.util.IllegalFormatException) {
                // falls through to appending the arguments
            }
        }
        return text + " " + args.joinToString(" ")
    }

    private fun write(priority: Int, message: Any?, args: Array<out Any?>) {
        val text = format(message, args)
        val targets = if (trees.isEmpty()) listOf(defaultTree) else trees
        for (tree in targets) {
            if (!tree.isLoggable(priority, DEFAULT_TAG)) continue
            try {
                tree.log(priority, DEFAULT_TAG, text, null)
            } catch (e: RuntimeException) {
                // android.util.Log is a stub off the device
                println("$DEFAULT_TAG $text")
            }
        }
    }
}
