/*
 * Drives a USB printer through Android's USB host API behind the BasePort abstraction. ensureConnection
 * finds the device by identifier, then open claims an interface and prepares one
 * read UsbRequest and one write UsbRequest. Only after both steps succeed can writeData or the
 * fetch methods run. Writes go out in chunks through the write request, while reads fill a byte
 * cache that the read methods serve from. Both directions wait on the same connection with
 * requestWait, so each wait loop must recognise a completion of the other request and step over
 * it.
 */
package bluetooth.port

import android.content.Context
import android.hardware.usb.UsbConstants
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbDeviceConnection
import android.hardware.usb.UsbInterface
import android.hardware.usb.UsbManager
import android.hardware.usb.UsbRequest
import android.util.Range
import com.starmicronics.stario10.InterfaceType
import com.starmicronics.stario10.StarIO10CommunicationException
import com.starmicronics.stario10.StarIO10ErrorCode
import com.starmicronics.stario10.StarIO10IllegalHostDeviceStateException
import com.starmicronics.stario10.StarIO10NotFoundException
import com.starmicronics.stario10.StarIO10UnknownException
import com.starmicronics.stario10.internal.StarIO10ErrorMessage
import util.ByteQueue
import util.Stopwatch
import util.UsbDeviceValidator
import app.sync.UsbDeviceFinder
import java.nio.ByteBuffer
import kotlin.math.min
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import usb.UsbSerialReader
import log.Logger

class UsbPrinterChannel(identifier: String, private val context: Context) :
    BasePort(identifier) {

    /**
     * Set by ensureConnection and kept by open; reset to null by close or by any
     * failed initialization, so the next ensureConnection searches again.
     */
    var usbDevice: UsbDevice? = null
        private set
    private var usbInterface: UsbInterface? = null
    private var usbConnection: UsbDeviceConnection? = null
    private var readRequest: UsbRequest? = null
    private var writeRequest: UsbRequest? = null

    /**
     * True while no background read is in flight. refillCache clears it before launching a read,
     * and the coroutine sets it back on both success and failure, which releases the polling loop
     * in refillCache.
     */
    @Volatile
    private var connecting = true
    /**
     * Holds every byte received from the read request; the read methods read their results from
     * here, and close empties it.
     */
    private var dataCache = ByteQueue()

    // Check if necessary instances are ready for connection
    private fun checkReady() {
        // Fails until open has completed, and again after close clears the
        // device and connection.
        if (usbDevice == null || usbConnection == null || readRequest == null || writeRequest == null) {
            val e = StarIO10UnknownException(StarIO10ErrorMessage.unknownMessage())
            Logger.of(this).log { Logger.describe(e) }
            throw e
        }
    }

    // Receive Data from printer
    // Returns whether or not it was successful
    private fun receive(maxLength: Int): Boolean {
        // Clamps the read buffer to 64..10240 bytes: a request for 10 bytes gets 64, and a request
        // for 20000 gets 10240.
        val bufferLength = if (maxLength < 64) 64 else min(maxLength, 10240)
        val buffer = ByteBuffer.wrap(ByteArray(bufferLength))

        checkReady()

        val usbConnection = this.usbConnection!!
        val readRequest = this.readRequest!!
        val writeRequest = this.writeRequest!!

        // If queue returns false, the plain Exception thrown here is not caught and leaves
        // receive. An IllegalStateException only sets queueSuccess to false, which the loop below
        // handles.
        var queueSuccess = try {
            if (!readRequest.queue(buffer)) {
                throw Exception()
            }
            true
        } catch (ex: IllegalStateException) {
            false
        }
        var requeueNeeded = false
        while (true) {
            if (queueSuccess) {
                // Waits up to 300 ms for whichever request completes first on the shared
                // connection.
                when (usbConnection.requestWait(300L)) {
                    readRequest -> {
                        // Insert into cache
                        val isReadSuccess = extractBytes(buffer)

                        // After an earlier rejected queue, the bytes from this completion are
                        // cached and the buffer is queued again. The loop then waits once more, so
                        // the value returned reflects the second completion.
                        if(requeueNeeded) {
                            if (!readRequest.queue(buffer)) {
                                throw Exception()
                            }
                            requeueNeeded = false
                            queueSuccess = true
                            continue
                        }
                        return isReadSuccess
                    }
                    // A finished write belongs to writeData; it is skipped and the wait repeats.
                    writeRequest -> {
                        queueSuccess = true
                        continue
                    }
                    else -> {
                        // Any other result from requestWait ends the read with the unknown
                        // exception.
                        val e = StarIO10UnknownException(StarIO10ErrorMessage.unknownMessage())
                        Logger.of(this).log { Logger.describe(e) }
                        throw e
                    }
                }
            } else {
                // The rejected queue is not retried at once: the loop waits for the read request
                // to complete, then queues the buffer afresh.
                queueSuccess = true
                requeueNeeded = true
            }
        }
    }

    private fun refillCache(needed: Int) {
        // For example, with 100 bytes needed and 30 cached, 70 are missing; if the cache already
        // holds enough, no read happens.
        val bytesTilFill = needed - dataCache.size()
        if (bytesTilFill <= 0) return
        val readTimer = Stopwatch()

        readTimer.start()

        // Only one background read runs at a time; a caller arriving while one is in flight skips
        // the launch and waits in the loop below.
        if (synchronized(this) { connecting.also { connecting = false } }) {

            val job = SupervisorJob()
            val scope = CoroutineScope(Dispatchers.Default + job)

            scope.launch {
                withContext(Dispatchers.IO) {
                    try {
                        // A second receive runs only when the first returned no bytes. Each
                        // receive handles one completion, so the cache can still hold fewer than
                        // needed bytes afterwards.
                        if (!receive(bytesTilFill)) {
                            receive(bytesTilFill) // Try again
                        }
                        connecting = true
                    } catch (e: Exception) {
                        // On failure the pending read is cancelled so a later refill can queue the
                        // read request again.
                        connecting = true
                        cancelRequests(cancelRead = true, cancelWrite = false)
                    }
                }
            }
        }
        // Blocks the calling thread, polling every 10 ms, until the background read sets
        // connecting back to true.
        while (!connecting) {
            Thread.sleep(10L)
        }
    }

    override fun getInterfaceType(): InterfaceType {
        return InterfaceType.Usb
    }

    /**
     * The identifier always comes first. The device name is added only when a device is set, and
     * the serial number only when both the name and the serial are present, giving one to three
     * entries.
     */
    override fun getPortNames(): List<String> {
        val deviceAddresses = mutableListOf<String>()

        deviceAddresses.add(identifier)

        val firmwareId = usbDevice?.deviceName
        val deviceSerial = usbDevice?.let { UsbSerialReader.readSerialNumber(it) }

        if (firmwareId != null) {
            deviceAddresses.add(firmwareId)
            if (deviceSerial != null) {
                deviceAddresses.add(deviceSerial)
            }
        }

        return deviceAddresses
    }

    /**
     * The interface is released and the connection closed only when a device is set. Both pending
     * requests are cancelled in every case.
     */
    override fun close() {
        if (usbDevice != null) {
            usbConnection?.releaseInterface(usbInterface)
            usbConnection?.close()
        }
        cancelRequests(cancelRead = true, cancelWrite = true)
        readRequest?.close()
        writeRequest?.close()
        readRequest = null
        writeRequest = null
        usbDevice = null
        usbConnection = null
        dataCache.clear()
    }

    /**
     * Throws only when the system returns no USB service object.
     */
    override fun checkAvailability() {
        val usbManager = context.getSystemService(Context.USB_SERVICE)

        if (usbManager == null) {
            val e = StarIO10IllegalHostDeviceStateException(
                StarIO10ErrorMessage.UsbUnavailable.message(),
                StarIO10ErrorCode.UsbUnavailable
            )
            Logger.of(this).log { Logger.describe(e) }
            throw e
        }
    }

    /**
     * An already found device is kept, so repeated calls do no new search.
     */
    override fun ensureConnection(timeout: Int) {
        if (usbDevice == null) {
            val usbDevice = UsbDeviceFinder.find(identifier, context)

            if (usbDevice == null) {
                val e = StarIO10NotFoundException(StarIO10ErrorMessage.DeviceNotFoundCallClose.message())
                Logger.of(this).log { Logger.describe(e) }
                throw e
            }

            this.usbDevice = usbDevice
        }
    }

    override fun open(timeout: Int) {
        // Requires a successful ensureConnection first.
        val usbDevice = this.usbDevice ?: run {
            val e = StarIO10UnknownException(StarIO10ErrorMessage.unknownMessage())
            Logger.of(this).log { Logger.describe(e) }
            throw e
        }

        var openedConnection: UsbDeviceConnection? = null
        var openedRead: UsbRequest? = null
        var openedWrite: UsbRequest? = null
        try {
            val usbManager = context.getSystemService(Context.USB_SERVICE) as UsbManager

            // Verify specified usb device is valid in system
            val isUsbDeviceValid = UsbDeviceValidator(context).isValid(usbDevice)

            // A device the validator rejects is reported as host USB being unavailable rather than
            // as an open failure.
            if (!isUsbDeviceValid) {
                throw StarIO10IllegalHostDeviceStateException(
                    StarIO10ErrorMessage.UsbUnavailable.message(),
                    StarIO10ErrorCode.UsbUnavailable
                )
            } else {
                // One exception instance is thrown from every open step below that fails.
                val openFailedException =
                    StarIO10CommunicationException(StarIO10ErrorMessage.OpenFailed.message())

                // Interfaces are listed in device order, so firstOrNull picks the lowest-indexed
                // match of each class.
                val interfaces = (0 until usbDevice.interfaceCount).map { usbDevice.getInterface(it) }

                // Prefer printer interface (class 7), fall back to HID or CDC data
                val usbInterface = interfaces.firstOrNull { it.interfaceClass == UsbConstants.USB_CLASS_PRINTER }
                    ?: interfaces.firstOrNull { it.interfaceClass == UsbConstants.USB_CLASS_HID || it.interfaceClass == UsbConstants.USB_CLASS_CDC_DATA }
                    ?: throw openFailedException

                // Open usb connection to specified interface
                val usbConnection = usbManager.openDevice(usbDevice) ?: throw openFailedException
                openedConnection = usbConnection

                // Claim exclusive access to specified interface
                if (!usbConnection.claimInterface(usbInterface, true)) {
                    // claimInterface is called with force set to true, so a kernel driver holding
                    // the interface is detached.
                    throw openFailedException
                }

                val endpoints = (0 until usbInterface.endpointCount).map { usbInterface.getEndpoint(it) }
                // The first IN endpoint and the first OUT endpoint are used; an interface lacking
                // either one is rejected.
                val inEndpoint = endpoints.firstOrNull { it.direction == UsbConstants.USB_DIR_IN } ?: throw openFailedException
                val outEndpoint = endpoints.firstOrNull { it.direction == UsbConstants.USB_DIR_OUT } ?: throw openFailedException

                // Finally initialize requests
                val readRequest = UsbRequest()
                openedRead = readRequest
                if (!readRequest.initialize(usbConnection, inEndpoint)) {
                    throw openFailedException
                }

                val writeRequest = UsbRequest()
                openedWrite = writeRequest
                if (!writeRequest.initialize(usbConnection, outEndpoint)) {
                    throw openFailedException
                }

                // Fields are assigned only after every step has succeeded, so a failure partway
                // through stores none of the new objects.
                this.usbInterface = usbInterface
                this.usbConnection = usbConnection
                this.usbDevice = usbDevice
                this.readRequest = readRequest
                this.writeRequest = writeRequest
            }
        } catch (e: Exception) {
            // Any failure clears the device, so the next ensureConnection searches again; the exception
            // is logged and rethrown unchanged.
            this.usbDevice = null
            openedRead?.close()
            openedWrite?.close()
            openedConnection?.close()
            Logger.of(this).log { Logger.describe(e) }
            throw e
        }
    }

    // Fetch specific range of data from cache.
    // If range is outside of current cache elements,
    // new data is added to cache through a read request
    override fun readRange(byteRange: Range<Int>): List<Byte> {
        // The range's upper bound is treated as the number of cached bytes needed; for example, a
        // range of 10..20 asks refillCache for 20.
        val maxOffset = byteRange.upper

        refillCache(maxOffset)

        val data = dataCache.take(byteRange)
        return data.toList()
    }

    // Fetch latest x number of bytes from cache.
    // If less than x elements remain, new ones are added
    // using a read request
    override fun readChunk(numOfBytes: Int): List<Byte> {
        // Refills toward numOfBytes before taking the newest bytes, which may still fall short if
        // the read delivered less.
        refillCache(numOfBytes)

        val data = dataCache.take(numOfBytes)
        return data.toList()
    }

    // Get the first x number of bytes from cache.
    // If the requested number of bytes are unavailable,
    // new ones will be added using a read request
    override fun readBytes(numOfBytes: Int): List<Byte> {
        // Refills toward numOfBytes before taking the oldest bytes from the cache.
        refillCache(numOfBytes)

        val data = dataCache.peek(numOfBytes)
        return data.toList()
    }

    /**
     * Each cancel is skipped when its request was never created.
     */
    private fun cancelRequests(cancelRead: Boolean, cancelWrite: Boolean) {
        if (cancelRead) readRequest?.cancel()
        if (cancelWrite) writeRequest?.cancel()
    }

    // Write received data to cache
    // returns whether any data was received
    private fun extractBytes(buffer: ByteBuffer): Boolean {
        // After a completed read, the buffer position marks how many bytes the device wrote. For
        // example, a position of 12 caches indices 0 through 11.
        val endPosition = buffer.position()

        if (endPosition > 0) {
            val dataArray = buffer.array().sliceArray(0 until endPosition)
            dataCache.add(dataArray.toList())

            Logger.of(this).log { Logger.formatReceived(dataArray) }
        }

        return endPosition > 0
    }

    // Write data in chunks to the printer using a timeout
    override fun writeData(data: List<Byte>, timeout: Int) {
        // The stopwatch measures the whole call, so the timeout covers all chunks together rather
        // than each one.
        val timeoutTimer = Stopwatch()
        timeoutTimer.start()

        checkReady()

        val usbConnection = this.usbConnection!!
        val readRequest = this.readRequest!!
        val writeRequest = this.writeRequest!!

        var done = 0

        // Data is sent in chunks of at most 16384 bytes
        val writeLength = 16384 // = 16 * 1024
        var timeRemaining: Int

        var queueSuccess = true
        while (done < data.size) {
            // For example, 40000 bytes go out as chunks of 16384, 16384 and 7232.
            val toWrite = min(writeLength, data.size - done)

            // Timeout is deducted by time passed. We give it at least 100
            // milliseconds to send data through, regardless
            timeRemaining = timeout - timeoutTimer.elapsed().toInt()
            // With a timeout of 1000 and 950 ms already spent, 50 ms remain, which is raised to
            // 100.
            if (timeRemaining < 100) timeRemaining = 100

            val sendData = data.subList(done, done + toWrite).toByteArray()
            val writeBuffer = ByteBuffer.wrap(sendData)

            try {
                // As in receive, a false result escapes as a plain Exception; the outer catch
                // below then turns it into WriteFailed.
                queueSuccess = try {
                    if (!writeRequest.queue(writeBuffer)) {
                        throw Exception()
                    }
                    true
                } catch (ex: IllegalStateException) {
                    false
                }

                var requeueNeeded = false

                while(true)
                {
                    if (queueSuccess) {
                        // Waits up to the remaining time for a completion on the shared
                        // connection.
                        when(usbConnection.requestWait(timeRemaining.toLong()))
                        {
                            writeRequest -> {
                                if (requeueNeeded) {
                                    if (!writeRequest.queue(writeBuffer)) {
                                        throw Exception()
                                    }
                                    requeueNeeded = false
                                    queueSuccess = true
                                    continue
                                }
                                break
                            }
                            // A completed read is skipped without caching its bytes, and the wait
                            // continues.
                            readRequest -> {
                                queueSuccess = true
                                continue
                            }
                            else -> {
                                val e = StarIO10UnknownException(StarIO10ErrorMessage.unknownMessage())
                                Logger.of(this).log { Logger.describe(e) }
                                throw e
                            }
                        }
                    }
                    else
                    {
                        // When the queue is rejected, the loop waits for the write request to
                        // complete and then queues this chunk again.
                        queueSuccess = true
                        requeueNeeded = true
                    }
                }

                Logger.of(this).log { Logger.formatSent(sendData) }
            } catch (ex: Exception) {
                // Any failure cancels the pending write and surfaces as WriteFailed. Chunks sent
                // before the failure stay sent.
                cancelRequests(cancelRead = false, cancelWrite = true)
                val e = StarIO10CommunicationException(StarIO10ErrorMessage.WriteFailed.message())
                Logger.of(this).log { Logger.describe(e) }
                throw e
            }
            // The offset advances only after the chunk's write request has completed.
            done += toWrite
        }
    }

    companion object
}
