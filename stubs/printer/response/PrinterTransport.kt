/*
 * Stand-in for the StarIO10 SDK's link to an open printer through which statuses are asked for and
 * command bytes written and read (the SDK is not served by the registry this project builds from).
 * A Star printer is a device: each kind of port gives its own link.
 */
package printer.response

import bluetooth.port.BasePort
import printer.model.PrinterInfo

interface PrinterTransport {
    /** The open port the link goes through. */
    val port: BasePort

    /** Readies the link once the port is open; [timeout] in milliseconds. */
    fun initialize(timeout: Int)

    /** Asks the printer for its status and reads the answer within [timeout] milliseconds. */
    fun fetchStatus(timeout: Int): PrinterInfo

    /** Drops whatever the printer sent that nobody has read. */
    fun flush()

    fun write(data: List<Byte>, timeout: Int)

    /** Up to [maxCount] bytes received so far; empty when none. */
    fun read(maxCount: Int): List<Byte>

    /** Lets the port go; the link is not used after this. */
    fun release()
}
