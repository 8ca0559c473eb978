/*
 * Builds log text for printer traffic. Each format method renders its argument through
 * ObjectFormatter and prefixes a label such as "Write - " or "Error - ".
 * captureClassAndMethodAndLineNumbers pairs a sender with a caller position taken from the stack
 * trace.
 */
package app.printer.log

import app.parse.ParseState
import app.util.debug.ObjectFormatter
import app.util.debug.StackTraceInspector

class LogMessages {

    companion object {

        // Logger
        fun captureClassAndMethodAndLineNumbers(sender: Any): DebugRow {
            // Looks up a stack element by a fixed logger class name.
            val clazz =
                StackTraceInspector.findStackTraceElement("com.starmicronics.stario10.log.Logger")

            val className = clazz?.className ?: "Unknown"
            val methodName = clazz?.methodName ?: "Unknown"
            val lineNumber = clazz?.lineNumber ?: 0

            return DebugRow(
                sender = sender,
                className = className,
                methodName = methodName,
                lineNumber = lineNumber,
            )
        }

        fun formatStatus(status: ParseState): String {
            val formattedStatus: String = ObjectFormatter.format(status)

            return "Status - $formattedStatus"
        }

        fun formatWrite(data: List<Byte>): String {
            val formattedSend: String = ObjectFormatter.format(data)

            return "Write - $formattedSend"
        }

        fun formatReceived(data: List<Byte>): String {
            val formattedReceived: String = ObjectFormatter.format(data)

            return "Received - $formattedReceived"
        }

        /**
         * Every argument, null included, is formatted; for example, two arguments give "Parameter
         * - " followed by both results joined by ", ".
         */
        fun formatParameters(vararg args: Any?): String {
            val formattedParameters: MutableList<String> = mutableListOf()

            for (parameter in args) {
                formattedParameters.add(ObjectFormatter.format(parameter))
            }

            // With no arguments, the result is "" rather than a bare label.
            return if (formattedParameters.isEmpty()) {
                ""
            } else {
                "Parameter - ${formattedParameters.joinToString(separator = ", ")}"
            }
        }

        fun formatError(e: Exception): String {
            val formattedError: String = ObjectFormatter.format(e)

            return "Error - $formattedError"
        }
    }
}
