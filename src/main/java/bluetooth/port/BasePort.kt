/*
 * The part every printer port shares (LAN socket, Bluetooth LE GATT link, USB device): what it is
 * called by, how it is checked, found, opened and closed, and how bytes go out and come back. A
 * port is opened by connect, which checks the host, resolves the identifier and opens the link
 * within one time budget; release closes it again.
 */
package bluetooth.port

import android.util.Range
import com.starmicronics.stario10.InterfaceType
import util.Stopwatch

abstract class BasePort(val identifier: String) {
    /** Set by connect and cleared by release, so a port is closed once however often it is released. */
    private var connected = false

    abstract fun getInterfaceType(): InterfaceType

    /** The identifier first, then the other names the printer is known by once it was found. */
    abstract fun getPortNames(): List<String>

    /** Throws when the host can't use this kind of port (adapter off, no network, no USB). */
    abstract fun checkAvailability()

    /** Resolves the identifier to a device; later calls reuse what was found. */
    abstract fun ensureConnection(timeout: Int)

    abstract fun open(timeout: Int)

    abstract fun close()

    abstract fun writeData(data: List<Byte>, timeout: Int)

    /** Up to [maxCount] received bytes, left for a later read. */
    abstract fun readBytes(maxCount: Int): List<Byte>

    /** Up to [maxCount] received bytes, taken from what was received. */
    abstract fun readChunk(maxCount: Int): List<Byte>

    /** The received bytes of [range], taken from what was received. */
    abstract fun readRange(range: Range<Int>): List<Byte>

    /** Checks the host, finds the device and opens the link, all within [timeout] milliseconds. */
    fun connect(timeout: Int) {
        val stopwatch = Stopwatch()
        stopwatch.start()
        checkAvailability()
        ensureConnection(timeout - stopwatch.elapsed().toInt())
        open(timeout - stopwatch.elapsed().toInt())
        connected = true
    }

    fun release() {
        if (connected) {
            connected = false
            close()
        }
    }
}
