/*
 * Connects to a printer over TCP and moves bytes between the caller and the socket.
 * ensureConnection must run first: it resolves the identifier and aliases to a PrinterSettings,
 * and open then connects to that address on the given port. open also starts a
 * coroutine that keeps reading the socket into the shared ByteQueue, where readBytes, readChunk
 * and readRange take data from. writeData sends in 1024-byte chunks against one overall
 * deadline. close stops the read loop through the CancelToken and clears the buffer.
 */
package bluetooth.port

import android.system.ErrnoException
import android.system.OsConstants
import android.util.Range
import com.starmicronics.stario10.InterfaceType
import com.starmicronics.stario10.StarIO10ArgumentException
import com.starmicronics.stario10.StarIO10CommunicationException
import com.starmicronics.stario10.StarIO10ErrorCode
import com.starmicronics.stario10.StarIO10Exception
import com.starmicronics.stario10.StarIO10IllegalHostDeviceStateException
import com.starmicronics.stario10.StarIO10InUseException
import com.starmicronics.stario10.StarIO10UnknownException
import com.starmicronics.stario10.internal.StarIO10ErrorMessage
import app.sync.LanPrinterDiscovery
import util.ByteQueue
import util.CancelToken
import util.AddressValidator
import util.BluetoothAddress
import util.NetworkInfo
import util.Stopwatch
import kotlin.jvm.internal.Ref
import java.net.InetSocketAddress
import java.net.Socket
import java.net.SocketTimeoutException
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import log.Logger
import printer.model.PrinterSettings

class LanPort(
    identifier: String,
    private val port: Int = 9100,
    private val aliases: List<String>? = null
) : BasePort(identifier) {

    /**
     * Set by ensureConnection or by a caller; open fails with OpenFailed while it is null.
     */
    var deviceInfo: PrinterSettings? = null
    private var socket: Socket? = null
    /**
     * Filled only by the read loop through enqueueReceived, and emptied by readChunk or by
     * close.
     */
    private val buffer = ByteQueue()
    /**
     * Replaced with a new token before each read loop starts and cancelled in close, which ends
     * the loop at its next check.
     */
    private var receiver = CancelToken()

    companion object {
        // Both counters are Ref objects, so the executor thread that runs this updates the same
        // sent-byte count the writeData loop reads after future.get returns.
        private fun writeChunk(
            socket: Socket,
            byteData: ByteArray,
            sendLength: Ref.IntRef,
            sendData: Ref.IntRef
        ) {

            socket.getOutputStream().write(byteData, 0, sendLength.element)
            sendData.element += sendLength.element
        }
    }

    override fun getInterfaceType(): InterfaceType = InterfaceType.Lan

    override fun ensureConnection(timeout: Int) {
        // Resolution runs only while no device info is known, so later calls reuse the first
        // result. The identifier is tried first, then each alias in order.
        if (deviceInfo == null) {
            val candidates = mutableListOf(identifier)
            aliases?.forEach { alias -> candidates.add(alias) }
            deviceInfo = createConnection(candidates, timeout)
        }
    }

    override fun open(timeout: Int) {
        val stopwatch = Stopwatch()
        stopwatch.start()

        val sockaddr = deviceInfo
            ?: run {
                val e = StarIO10CommunicationException(StarIO10ErrorMessage.OpenFailed.message())
                Logger.of(this).log { Logger.describe(e) }
                throw e
            }
        while (true) {
            try {
                socket = Socket().apply {
                    // Each attempt gets only the time left from the overall budget, so retries
                    // never extend the total wait.
                    connect(InetSocketAddress(sockaddr.ipAddress, port), timeout-stopwatch.elapsed().toInt())
                }
                receiver = CancelToken()
                startReadLoop(socket!!,receiver)
                return
            } catch (e: Exception) {
                val cause = if (e.cause is ErrnoException) {
                    if ((e.cause as ErrnoException).errno == OsConstants.ECONNREFUSED) {
                        StarIO10InUseException(StarIO10ErrorMessage.TheDeviceIsInUseByAnotherHost.message())
                    } else {
                        StarIO10CommunicationException(StarIO10ErrorMessage.OpenFailed.message())
                    }
                } else {
                    StarIO10CommunicationException(StarIO10ErrorMessage.OpenFailed.message())
                }
                // Only a refused connection is retried, and only within the first second while
                // more than 800 ms remain. For example, with timeout 5000, a refusal at 200 ms
                // leaves 4800 ms, so the method sleeps 100 ms and tries again; any refusal after
                // 1000 ms is thrown.
                if(cause is StarIO10InUseException && stopwatch.elapsed()<1000 && timeout-stopwatch.elapsed().toInt()>800){
                  // a refused connection shortly after the start is retried while enough time remains
                } else {
                    Logger.of(this).log { Logger.describe(cause) }
                    throw cause
                }
            }
            Thread.sleep(100L)
        }
    }

    override fun close() {
        try {
            // Flush and half-close the output first so the printer sees the end of the data while
            // the input side can still receive a reply.
            socket?.getOutputStream()?.flush()
            try {
                socket?.shutdownOutput()
            } catch (_: Exception) {
            }
            // take any received data that is still in the buffer
            while (readChunk(1024).isNotEmpty()) {
                Thread.sleep(10)
            }
            socket?.shutdownInput()
        } catch (_: Exception) {
        }
        receiver.cancel()

        try {
            socket?.getInputStream()?.close()
        } catch (_: Exception) {
        }
        try {
            socket?.getOutputStream()?.close()
        } catch (_: Exception) {
        }
        try {
            socket?.close()
        } catch (_: Exception) {
        }
        socket = null
        buffer.clear()
    }

    override fun checkAvailability() {
        checkNetworkAvailable()

    }

    override fun readBytes(maxCount: Int): List<Byte> {
        // Returns up to maxCount bytes without removing them; readChunk removes them.
        return buffer.peek(maxCount).toList()
    }

    override fun readChunk(maxCount: Int): List<Byte> {
        return buffer.take(maxCount).toList()
    }

    override fun writeData(data: List<Byte>, timeout: Int) {
        val stopwatch = Stopwatch()
        stopwatch.start()
        val socket = this.socket
            ?: run {
                val e = StarIO10UnknownException(StarIO10ErrorMessage.unknownMessage())
                Logger.of(this).log { Logger.describe(e) }
                throw e
            }
        val sendData = Ref.IntRef()

        try {
            val chunkSize = Ref.IntRef()
            chunkSize.element = 1024

            val byteData = data.toByteArray()

            // A 2500-byte payload goes out as 1024, 1024 and 452 bytes. chunkSize only shrinks, so
            // the loop ends after the short final chunk.
            while (sendData.element < data.size) {

                val restBytes = data.size - sendData.element
                if (restBytes < chunkSize.element) chunkSize.element = restBytes

                val startIndex = sendData.element
                val endIndex = sendData.element + chunkSize.element
                val sendByteData = byteData.copyOfRange(startIndex, endIndex)

                // Each chunk is written on its own thread so that future.get can bound a write
                // that would otherwise block.
                val executor = Executors.newSingleThreadExecutor()
                val future = executor.submit { writeChunk(socket, sendByteData, chunkSize, sendData) }

                try {
                    // The wait is whatever remains of the total timeout after the earlier chunks.
                    future.get(timeout.toLong()-stopwatch.elapsed(), TimeUnit.MILLISECONDS)
                } catch (e: TimeoutException) {
                    future.cancel(true)
                    throw StarIO10Exception("")
                } finally {
                    executor.shutdownNow()
                }
                Logger.of(this).log { Logger.formatSent(sendByteData) }
            }
        } catch (e: Exception) {
            val cause = StarIO10CommunicationException(StarIO10ErrorMessage.WriteFailed.message())
            Logger.of(this).log { Logger.describe(cause) }
            throw cause
        }
    }

    override fun readRange(range: Range<Int>): List<Byte> {
        return buffer.take(range).toList()
    }

    override fun getPortNames(): List<String> {
        val names = mutableListOf<String>()
        names.add(identifier)
        val ipAddress = deviceInfo?.ipAddress
        val macAddress = deviceInfo?.macAddress
        // The IP and MAC addresses are listed only when both are known.
        if (ipAddress != null && macAddress != null) {
            names.add(ipAddress)
            names.add(macAddress)
        }
        aliases?.forEach { alias -> names.add(alias) }
        return names
    }

    private fun checkNetworkAvailable() {
        if (NetworkInfo.isNetworkAvailable()) {
            return
        }
        val e = StarIO10IllegalHostDeviceStateException(
            StarIO10ErrorMessage.NetworkUnavailable.message(),
            StarIO10ErrorCode.NetworkUnavailable
        )
        Logger.of(this).log { Logger.describe(e) }
        throw e
    }

    fun enqueueReceived(bs: ByteArray) {
        buffer.add(bs.toList())
        Logger.of(this).log { Logger.formatReceived(bs) }
    }

    fun createConnection(
        keywords: List<String>,
        timeout: Int
    ): PrinterSettings {
        // Only the identifier's format is checked. It must look like a MAC, IPv4 or IPv6 address
        // before the keywords are passed to the finder.
        if (isMacAddress(identifier) || AddressValidator.isValid(identifier) || AddressValidator.isIpv6(
                identifier
            )
        ) {
            return LanPrinterDiscovery.findPrinter(keywords, timeout)
        } else {
            val cause = StarIO10ArgumentException(StarIO10ErrorMessage.InvalidIdentifier.message())
            Logger.of(this).log { Logger.describe(cause) }
            throw cause
        }
    }

   fun startReadLoop(socket:Socket,receiver: CancelToken) {
        val sup = SupervisorJob()
        val scope = CoroutineScope(Dispatchers.Default + sup)
        // A 10 ms read timeout makes read throw when no data has arrived. The exception is
        // swallowed and the loop goes back to checking the cancel token, so it can stop without
        // closing the socket.
        socket.soTimeout = 10
        scope.launch {
            withContext(Dispatchers.IO) {
                while (receiver.isCancelled().not()) {
                    try {
                        val buf = ByteArray(1024)
                        val n = socket.getInputStream().read(buf, 0, 1024)
                        // At end of stream read returns -1, so nothing is queued. The loop keeps
                        // polling until it is cancelled.
                        if (n >= 0) {
                            enqueueReceived(buf.slice(0 until n).toByteArray())
                        }
                    } catch (_: SocketTimeoutException) {
                    } catch (_: Exception) {
                        break
                    }
                    delay(10L)
                }
            }
        }
    }

    private fun isMacAddress(address: String): Boolean = BluetoothAddress.AddressCodec.parse(address) != null
}
