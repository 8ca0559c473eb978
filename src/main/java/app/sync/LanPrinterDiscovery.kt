/*
 * Finds printers on the local network by sending UDP probe packets to each IPv4 interface's subnet
 * broadcast address, plus an optional target address, and parsing the replies into
 * PrinterSettings. launchScan starts one probe per interface on an IO scope and calls onFinished
 * once every probe has returned. Each probe repeats send-then-listen rounds until its CancelToken
 * is cancelled. search feeds the callbacks to a Manager.Listener as PrinterManager objects, while
 * findPrinter blocks until a matching reply arrives or the token's timeout ends the scan. A reply
 * is reported only when the printer's firmware version is at least the catalog version for its
 * model.
 */
package app.sync

import android.content.Context
import com.starmicronics.stario10.InterfaceType
import com.starmicronics.stario10.StarConnectionSettings
import com.starmicronics.stario10.StarIO10ErrorCode
import com.starmicronics.stario10.StarIO10IllegalHostDeviceStateException
import com.starmicronics.stario10.StarIO10NotFoundException
import com.starmicronics.stario10.StarIO10UnknownException
import com.starmicronics.stario10.internal.StarIO10ErrorMessage
import com.starmicronics.stario10.internal.command.BroadcastRequestCommand
import com.starmicronics.stario10.internal.commandparser.ParseResult
import util.AddressValidator
import util.BluetoothAddress
import util.CancelToken
import util.NetworkInfo
import util.Stopwatch
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import app.receipt.parser.ReceiptParser
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.Inet4Address
import java.net.InetAddress
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference
import kotlin.coroutines.coroutineContext
import printer.connection.ModelSpec
import printer.connection.findByMacName
import printer.connection.findByName
import printer.connection.getEmulation
import printer.connection.getFirmwareVersion
import printer.connection.hasCashDrawer
import printer.model.Manager
import printer.model.PrinterManager
import printer.model.StarPrinterInformation
import util.netmask
import log.Logger
import printer.model.PrinterSettings

internal class LanPrinterDiscovery(context: Context): BasePrinterDiscovery(context) {
    /**
     * Returns null when the IP address, the name or, for models with a cash drawer, the MAC
     * address is missing. For cash-drawer models the model status comes from the MAC-name lookup
     * and replaces the one found by name.
     */
    internal fun PrinterSettings.toPrinter(): PrinterManager? {
        val address = ipAddress() ?: return null
        val connectionSettings: StarConnectionSettings = StarConnectionSettings(InterfaceType.Lan, address)
        val printerInformation = StarPrinterInformation()
        printerInformation.printerSettings = this
        printerInformation.capabilities.setAddress(ipAddress())
        val modelStatus =
            ModelSpec.findByName(name() ?: return null)
        if (modelStatus.model.hasCashDrawer()) {
            printerInformation.modelStatus =
                    ModelSpec.findByMacName(macAddress() ?: return null)
            printerInformation.model = printerInformation.modelStatus!!.model
        } else {
            printerInformation.modelStatus = modelStatus
            printerInformation.model = printerInformation.modelStatus!!.model
        }

        printerInformation.emulation =
            printerInformation.model.getEmulation()

        return PrinterManager(printerInformation, connectionSettings, appContext())
    }

    interface SearchListener {
        fun onFinished()
        fun onPrinterFound(information: PrinterSettings)
    }

    /**
     * search passes this to launchScan, so it is probed from every interface alongside that
     * interface's broadcast address.
     */
    var targetAddress: String? = null

    /**
     * Logs, then throws, before any scan starts when no network is available.
     */
    override fun start() {
        if (!NetworkInfo.isNetworkAvailable()) {
            val e = StarIO10IllegalHostDeviceStateException(
                StarIO10ErrorMessage.NetworkUnavailable.message(),
                StarIO10ErrorCode.NetworkUnavailable);

            Logger.of(this).log { Logger.describe(e) }
            throw e
        }
    }

    /**
     * Callbacks arrive on IO threads and are relaunched into the caller's coroutine context, so
     * the Manager.Listener runs there. Settings that toPrinter cannot convert are dropped.
     */
    override suspend fun search(listener: Manager.Listener, cancel: CancelToken) {
        val scope = CoroutineScope(coroutineContext)
        var finished = false
        launchScan(object : SearchListener {
            override fun onPrinterFound(information: PrinterSettings) {
                information.toPrinter()?.also {
                    scope.launch { listener.onPrinterFound(it) }
                }
            }
            override fun onFinished() { scope.launch {
                listener.onFinished()
                finished = true
            } }
        }, cancel, targetAddress)
        // finished is set only after listener.onFinished has run. Because broadcastProbe loops
        // until the token is cancelled, this wait ends only after cancellation.
        while (!finished) { delay(10) }
    }


    companion object Finder {
        /**
         * Drops "RS" and every non-numeric dot-separated part, so "RS1.2.x" becomes [1, 2].
         */
        private fun parseVersion(version: String): List<Int> =
            version.replace("RS", "").split(".").mapNotNull { it.toIntOrNull() }

        fun broadcastAddress(hostAddress: String, prefixLen: String): String? {
            if (!AddressValidator.isValid(hostAddress) || !AddressValidator.isValid(prefixLen)) {
                val e = StarIO10UnknownException(StarIO10ErrorMessage.unknownMessage())
                Logger.of(this).log { Logger.describe(e) }
                throw e
            }

            // Host bits are set from the inverted mask
            val broadcast = ByteArray(4)
            val hostAddressParts = hostAddress.split('.')
            val prefixLenParts = prefixLen.split('.')
            for (index in 0 until 4) {
                broadcast[index] = hostAddressParts[index].toInt().or(
                    prefixLenParts[index].toInt().inv()
                ).toByte()
            }
            return InetAddress.getByAddress(broadcast).hostAddress
        }

        /**
         * Blocks the calling thread until the scan ends. The token's timeout bounds the scan when
         * nothing matches. The first identifier that AddressValidator accepts becomes the extra
         * probe target, and every identifier is normalized for the address checks. Throws
         * StarIO10NotFoundException when no reply was accepted.
         */
        fun findPrinter(identifiers: List<String>, timeout: Int): PrinterSettings {
            val found = AtomicBoolean(false)
            val result = AtomicReference<PrinterSettings?>(null)
            val cancel = CancelToken()
            cancel.setTimeout(timeout)
            val targetIP = identifiers.firstOrNull { AddressValidator.isValid(it) }
            val macs = identifiers.map { BluetoothAddress.normalize(it) }
            launchScan(object: SearchListener {
                override fun onPrinterFound(information: PrinterSettings) {
                    val isIP: Boolean = identifiers.any { BasePrinterDiscovery.isValidIdentifier(it) }
                    val isIPValid: Boolean = identifiers.any { it.compareTo(information.ipAddress() ?: "") == 0 }
                    val isMACValid: Boolean = macs.any { it.compareTo(information.macAddress() ?: "") == 0 }
                    // An accepted reply is stored and the token is cancelled, which stops every
                    // probe loop so that onFinished follows.
                    if ((isIP && isIPValid) || isMACValid) {
                        result.set(information)
                        cancel.cancel()
                    }
                }
                override fun onFinished() { found.set(true) }
            }, cancel, targetIP)
            // Polls in 10 ms steps with Thread.sleep instead of suspending.
            while (!found.get()) { Thread.sleep(10) }
            return result.get() ?: run {
                val e = StarIO10NotFoundException(StarIO10ErrorMessage.DeviceNotFound.message())
                Logger.of(this).log { Logger.describe(e) }
                throw e
            }
        }

        /**
         * Returns at once; the scan runs in its own scope on Dispatchers.IO. onFinished is called
         * after all probes finish, or after an Exception from the loop has been caught and
         * printed.
         */
        fun launchScan(listener: SearchListener, cancel: CancelToken, targetAddress: String?) {
            val job = SupervisorJob()
            val scope = CoroutineScope(Dispatchers.IO + job)
            scope.launch {
                try {
                    val jobs = mutableListOf<Deferred<Unit>>()
                    for (inet in NetworkInfo.localAddresses()) {
                        if (inet is Inet4Address) {
                            try {
                                val hostAddress = inet.hostAddress
                                val mask = inet.netmask()
                                if (hostAddress != null && mask != null) {
                                    val broadcastAddresses = mutableListOf<String>()
                                    // The target goes first, so each round probes it before the
                                    // broadcast address.
                                    targetAddress?.let { broadcastAddresses.add(it) }
                                    broadcastAddress(hostAddress, mask)?.let { broadcastAddresses.add(it) }

                                    if (broadcastAddresses.isNotEmpty()) {
                                        jobs.add(async {
                                            broadcastProbe(broadcastAddresses, listener, cancel)
                                        })
                                    }
                                }
                            } catch (ignored: StarIO10IllegalHostDeviceStateException) { }
                        }
                    }
                    // await rethrows a probe's failure, which skips the remaining awaits and goes
                    // straight to the outer catch.
                    for (j in jobs) { j.await() }
                } catch (e: Exception) { e.printStackTrace() }
                listener.onFinished()
            }
        }

        /**
         * Uses one socket per interface and has no time limit of its own: it stops only when the
         * CancelToken is cancelled, whether by a caller or by its timeout.
         */
        private fun broadcastProbe(
            broadcastAddresses: List<String>,
            listener: SearchListener,
            cancel: CancelToken
        ) {
            val parser = ReceiptParser()
            val packet4: List<Byte> = BroadcastRequestCommand.buildRequest(BroadcastRequestCommand.ProtocolVersion.V4_0_0)
            val packet1: List<Byte> = BroadcastRequestCommand.buildRequest(BroadcastRequestCommand.ProtocolVersion.V1_0_0)

            val socket = DatagramSocket()

            val stopwatch = Stopwatch()
            while (true) {
                try {
                    for (address in broadcastAddresses) {
                        val inetAddress = InetAddress.getByName(address)
                        // Both probe packets go to each destination with a 10 ms pause after each
                        // send.
                        socket.send(DatagramPacket(packet4.toByteArray(), packet4.size, inetAddress, 22222))
                        Thread.sleep(10)
                        socket.send(DatagramPacket(packet1.toByteArray(), packet1.size, inetAddress, 22222))
                        Thread.sleep(10)
                    }

                    // Collect replies for up to 500 ms per round
                    stopwatch.start()
                    while (true) {
                        val b = ByteArray(1024)
                        val datagramPacket = DatagramPacket(b, b.size)
                        // The short receive timeout makes receive throw often, which the inner
                        // catch swallows, so the 500 ms limit and cancellation are checked about
                        // every 10 ms.
                        socket.soTimeout = 10

                        if (500 < stopwatch.elapsed() || cancel.isCancelled()) break

                        try {
                            socket.receive(datagramPacket)
                            // Only the received length is parsed. The parser is reused, so
                            // settings() reflects the latest successful parse. A printer that
                            // answers every round is reported every round, so listeners can see
                            // duplicates.
                            val status = parser.parse(datagramPacket.data.toList(), datagramPacket.length).result
                            if (status == ParseResult.Success) {
                                val modelStatus = ModelSpec.findByName(parser.settings().name())
                                val latest = modelStatus.model.getFirmwareVersion()
                                if (isVersionAtLeast(latest, parser.settings().firmwareVersion()))
                                    listener.onPrinterFound(parser.settings())
                            }
                        } catch (ignored: Exception) { }
                    }
                } catch (ignored: Exception) { }
                // This is the only way out of the loop. An error while sending, for example from
                // getByName, is swallowed and the next round retries.
                if (cancel.isCancelled()) break
            }

            socket.close()
        }

        /**
         * Compares numeric parts position by position over the shorter list, and returns true when
         * current is greater or the two are equal over that shared length. For latest "RS1.10" and
         * current "1.9", [1,10] against [1,9] fails at 9 < 10, so the result is false. For latest
         * "1.2" and current "1.2.5" the shared parts match, so the result is true. A null current
         * returns false.
         */
        fun isVersionAtLeast(latest: String, current: String?): Boolean {
            if (current == null) return false
            val latestVersion = parseVersion(latest)
            val currentVersion = parseVersion(current)

            val minLength = minOf(latestVersion.size, currentVersion.size)
            for (i in 0 until minLength) {
                if (currentVersion[i] > latestVersion[i])
                    return true
                else if (currentVersion[i] < latestVersion[i])
                    return false
            }
            return true
        }
    }
}
