package app.common.util

import ui.AppLogger
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class BroadcastListener(
    private val port: Int,
    private val callerIdOnCall: (CallerIdUdpPacket) -> Unit // Callback to process received packet
) {
    companion object {
        /**
         * Packets are read into 64 bytes. With the 6 leading bytes this leaves at most 58 bytes of
         * additional info.
         */
        private const val MAX_PACKET_SIZE = 64
    }

    private var socket: DatagramSocket? = null
    private var executor: ExecutorService = Executors.newSingleThreadExecutor()
    /**
     * Volatile so the loop thread sees stop() clearing the flag.
     */
    @Volatile private var running = false

    /**
     * Start receiving broadcast packets.
     */
    fun start() {
        if (running) return // Already running
        if (executor.isShutdown) executor = Executors.newSingleThreadExecutor()
        running = true
        executor.execute { receiveLoop() }
    }

    /**
     * Stop receiving broadcast packets and release resources.
     */
    fun stop() {
        running = false
        // Closing the socket unblocks the pending receive(). The resulting exception is not logged
        // because running is already false.
        socket?.close()
        executor.shutdownNow()
    }

    /**
     * Listening loop, running on a background thread.
     */
    private fun receiveLoop() {
        try {
            socket = DatagramSocket(port, InetAddress.getByName("0.0.0.0")).apply {
                broadcast = true // Enable broadcast reception
            }

            val buffer = ByteArray(MAX_PACKET_SIZE)
            while (running) {
                val packet = DatagramPacket(buffer, buffer.size)
                try {
                    socket?.receive(packet) // Blocking wait
                    val callerIdPacket = parsePacket(packet)
                    // The callback runs on the listener's background thread, not the caller's.
                    callerIdPacket?.let { callerIdOnCall(it) } // Parse and trigger callback
                    AppLogger.info("Received packet data: $callerIdPacket")
                } catch (e: Exception) {
                    if (running) {
                        // Only log errors if listener is still active
                        AppLogger.error("Error receiving packet: $e")
                    }
                }
            }
        } catch (e: Exception) {
            AppLogger.error("Error initializing socket: $e")
        } finally {
            socket?.close()
        }
    }

    /**
     * Parse broadcast packet data.
     * @param packet Received UDP packet
     * @return Parsed CallerIdUdpPacket object (nullable)
     */
    private fun parsePacket(packet: DatagramPacket): CallerIdUdpPacket? {
        val data = packet.data.copyOf(packet.length)
        return try {
            if (!isValidHeader(data)) {
                AppLogger.error("Invalid packet header")
                return null
            }

            // Bytes 0-3 are the header, byte 4 the message type and byte 5 the info length. The
            // info starts at byte 6.
            val messageType = data[4]
            // A length byte of 0x80 or more becomes negative. The String constructor then throws,
            // and the catch below returns null.
            val additionalInfoLength = data[5].toInt() // Byte length of additional info

            if (6 + additionalInfoLength > data.size) {
                AppLogger.error("Invalid additional info length")
                return null
            }

            val additionalInfo = String(
                data, 6, additionalInfoLength,
                Charsets.UTF_8
            )

            // Only message types 1 and 6 are accepted
            if (messageType == 1.toByte() ||
                messageType == 6.toByte()) {
                CallerIdUdpPacket(
                    senderIp = packet.address.hostAddress ?: "Unknown",
                    senderPort = packet.port,
                    messageType = messageType.toInt(),
                    phone = additionalInfo
                )
            } else {
                null
            }
        } catch (e: Exception) {
            AppLogger.error("Error parsing packet: $e")
            null
        }
    }

    /**
     * Validate packet header is correct.
     * @param data Packet byte array
     * @return Whether header is valid
     */
    private fun isValidHeader(data: ByteArray): Boolean {
        return data.size >= 4 &&
                data[0] == 'U'.code.toByte() &&
                data[1] == 'f'.code.toByte() &&
                data[2] == 'w'.code.toByte() &&
                data[3] == 0x88.toByte()
    }
}
