/*
 * Listens for UDP datagrams on one port and turns each into a CallerIdEvent. start holds a Wi-Fi
 * multicast lock and runs a blocking receive loop on a single-thread executor. stop clears the
 * running flag, closes the socket and releases the lock. The type fixed at start picks one of two
 * decoders: WhozzCalling packets are read as fixed-width text, and all others as a binary record
 * with a magic header. Only events with the relevant field filled are passed to callerIdOnCall, on
 * the worker thread.
 */
package app.utils

import android.content.Context
import android.net.wifi.WifiManager
import com.fensaren.module_common.utils.CallerIDType
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.util.concurrent.Executors
import ui.AppLogger

class UdpPacketListener(
    private val context: Context,
    private val port: Int,
    private val type: CallerIDType,
    private val callerIdOnCall: (CallerIdEvent) -> Unit
) {
    private var socket: DatagramSocket? = null
    /**
     * Replaced in start when a previous stop has shut it down, so the listener can be restarted.
     */
    private var executor = Executors.newSingleThreadExecutor()

    private var multicastLock: WifiManager.MulticastLock? = null

    /**
     * Written by start and stop on the caller's thread and read by the loop on the worker thread.
     */
    @Volatile
    private var running = false;

    private var currentType = CallerIDType.WhozzCalling

    fun start() {
        // A second start while the listener is running does nothing, so the lock is never acquired
        // twice.
        if (running) return;
        running = true
        currentType = type

        val wifi =
            context.getSystemService(Context.WIFI_SERVICE) as WifiManager;


        multicastLock = wifi.createMulticastLock("udp_broadcast")
            .apply {
                setReferenceCounted(true)
                acquire()
            }
        if (executor.isShutdown) executor = Executors.newSingleThreadExecutor()
        executor.execute { receiveLoop() };

    }

    private fun receiveLoop() {
        try {
            // The socket is created on the worker thread. If binding fails, the outer catch logs
            // the error and the loop never runs.
            socket = DatagramSocket(port).apply { broadcast = true }
            AppLogger.info("UdpPacketListener Started listening on port $port")

            // One buffer is reused for every datagram. Anything past 1024 bytes is cut off, and
            // packet.length gives the size of the current datagram only.
            val buffer = ByteArray(1024)

            while (running) {
                val packet = DatagramPacket(buffer, buffer.size)
                try {
                    // This call blocks until a datagram arrives. stop closes the socket so that it
                    // throws. Because running is already false by then, the error is not logged
                    // and the loop exits.
                    socket?.receive(packet)
                    if (currentType == CallerIDType.WhozzCalling) {
                        val text =
                            String(
                                packet.data,
                                0,
                                packet.length
                            )
                        AppLogger.info("UdpPacketListener Received packet data: $text")
                        val parsed =
                            parseTextPacket(text)
                        if (parsed.part1.isNotEmpty()) {
                            callerIdOnCall.invoke(parsed)
                        }
                    } else {
                        val parsed =
                            parseBinaryPacket(packet)
                        if (parsed.part8.isNotEmpty()) {
                            callerIdOnCall.invoke(parsed)
                        }

                        AppLogger.info("UdpPacketListener Received packet data: $parsed")
                    }
                } catch (e: Exception) {
                    if (running) {
                        AppLogger.error("UdpPacketListener Error receiving packet: $e")
                    }
                }
            }
        } catch (e: Exception) {
            AppLogger.error("UdpPacketListener Error initializing socket: $e")
        } finally {
            socket?.close()
        }
    }

    /**
     * packet.data is the whole reused buffer, so the bounds check uses the buffer size and ignores
     * packet.length. Example: a length byte of 10 reads bytes 6 to 15 and needs data.size of at
     * least 16. A length byte of 0x80 or more is negative, so the String constructor throws and an
     * empty event is returned.
     */
    private fun parseBinaryPacket(packet: DatagramPacket): CallerIdEvent {
        val data = packet.data
        try {
            if (!isMagicHeader(data)) return CallerIdEvent();

            // Byte 4 holds the event type, byte 5 the length of the number that follows.
            val eventType = data[4].toInt();
            val mobLength = data[5].toInt();

            if (mobLength + 6 > data.size) {
                return CallerIdEvent()
            }

            val zonePhone = String(data, 6, mobLength, Charsets.UTF_8);

            // Only event types 0x01 and 0x06 carry the number on. Any other type yields an empty
            // event, which the loop drops.
            if (eventType == 0x01 || eventType == 0x06) {
                return CallerIdEvent(part8 = zonePhone)
            } else
                return CallerIdEvent()
        } catch (err: Exception) {
            return CallerIdEvent();
        }

    }

    // Fixed-width text record; only the part after the last "$" is used.
    private fun parseTextPacket(raw: String?): CallerIdEvent {
        if (raw == null)
            return CallerIdEvent();

        // The 61-character minimum is checked on the raw text before the "$" split. The trimmed
        // remainder can therefore be shorter.
        if (raw.length < 61) return CallerIdEvent();

        try {
            val str = if (raw.contains("$")) {
                raw.split("$").last()
            } else raw

            // Fields are fixed column ranges, one column apart. For example, part8 is characters
            // 31 to 44. A range beyond a short remainder comes back null, and that field becomes
            // "".
            val part1 = str.safeSubstring(0, 2)?.trim() ?: "";
            val part2 = str.safeSubstring(3, 5)?.trim() ?: "";
            val part3 = str.safeSubstring(6, 10)?.trim() ?: "";
            val part4 = str.safeSubstring(11, 12)?.trim() ?: "";
            val part5 = str.safeSubstring(13, 15)?.trim() ?: "";
            val part6 = str.safeSubstring(16, 21)?.trim() ?: "";
            val part7 = str.safeSubstring(22, 30)?.trim() ?: "";
            val part8 = str.safeSubstring(31, 45)?.trim() ?: "";
            val part9 = str.safeSubstring(46, 61)?.trim() ?: "";
            return CallerIdEvent(part1, part2, part3, part4, part5, part6, part7, part8, part9);

        } catch (err: Exception) {
            return CallerIdEvent();
        }
    }

    // Binary packets start with the bytes 55 66 77 88.
    private fun isMagicHeader(bytes: ByteArray): Boolean {
        return bytes.size >= 4 &&
                bytes[0] == 0x55.toByte() &&
                bytes[1] == 0x66.toByte() &&
                bytes[2] == 0x77.toByte() &&
                bytes[3] == 0x88.toByte()
    }

    /**
     * Clearing running before closing the socket keeps the resulting receive exception out of the
     * log. A repeated call finds the socket and lock already null and skips them. shutdownNow also
     * interrupts the worker.
     */
    fun stop() {
        running = false;

        socket?.close();
        socket = null;

        multicastLock?.release()
        multicastLock = null

        executor.shutdownNow();
        AppLogger.info("UdpPacketListener stop()")
    }

    private fun String.safeSubstring(startIndex: Int, endIndex: Int): String? {
        return try {
            // An empty or inverted range returns null, as an out-of-bounds range does.
            if (startIndex < 0 || endIndex > this.length || startIndex >= endIndex) return null
            this.substring(startIndex, endIndex)
        } catch (e: StringIndexOutOfBoundsException) {
            null
        }
    }
}
