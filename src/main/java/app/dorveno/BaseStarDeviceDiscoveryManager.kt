/*
 * Runs printer discovery through a subclass's discoverDevices, keeps one entry per connection
 * identifier and passes each new printer and the finish signal to the listener on the main
 * dispatcher. prepareDiscovery checks the adapter and then clears the list. If it is skipped,
 * printers from an earlier run stay in the list, count as known and are not reported again. Found
 * printers are checked and added under syncObject, and stop takes the same lock.
 */
package app.dorveno

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.printer.log.LogMessages
import printing.DiscoveryManager
import printing.DiscoveryManager.DiscoveryCallback
import printing.Printer
import util.OperationBase
import util.ShiftDetailComponents
import util.ToAcceptStatusView

/** Lockable listener generalization of a discovery manager for Star devices. */
abstract class BaseStarDeviceDiscoveryManager(protected val context: Context) :
    OperationBase(), DiscoveryManager {

    /**
     * Guards the check-and-add in onPrinterFound and the call to stopDiscovery, so neither can run
     * while the other is in progress.
     */
    private val syncObject = Any()
    private val printerList = ShiftDetailComponents<Printer>()
    open var listener: DiscoveryCallback? = null
        protected set

    override val scanCount: Int
        get() = timeoutValue()

    val printers: Collection<Printer>
        get() = printerList.items()

    override suspend fun discover(status: ToAcceptStatusView) {
        runDiscovery(status)
    }

    override fun prepareDiscovery() {
        checkAdapterState()
        // The clear runs only after checkAdapterState succeeds, so a thrown adapter error leaves
        // the previous list in place.
        printerList.clear()
    }

    override fun stop() {
        LogMessages.logger(this).log { LogMessages.message() }
        synchronized(syncObject) { stopDiscovery() }
    }

    override fun pause() {
        LogMessages.logger(this).log { LogMessages.message() }
        pauseDiscovery()
    }

    override fun setTimeout(timeoutMS: Int) {
        setTimeoutValue(timeoutMS)
    }

    override fun setCallback(callback: DiscoveryCallback?) {
        listener = callback
    }

    private fun notifyFinished() {
        // A log line is written only when a listener is set. The callback itself is a no-op
        // otherwise.
        listener?.let { LogMessages.logger(this).log { LogMessages.message() } }
        listener?.onDiscoveryFinished()
    }

    /**
     * Identity is the connection identifier alone, so two Printer objects with the same identifier
     * count as one device.
     */
    private fun isKnownPrinter(printer: Printer): Boolean {
        return printers.any {
            it.connectionSettings.identifier == printer.connectionSettings.identifier
        }
    }

    private fun notifyPrinterFound(printer: Printer) {
        listener?.let { LogMessages.logger(this).log { LogMessages.printerFoundMessage(printer) } }
        listener?.onPrinterFound(printer)
    }

    protected abstract fun checkAdapterState()

    protected abstract suspend fun discoverDevices(listener: DiscoveryCallback, status: ToAcceptStatusView)

    /**
     * Wraps the caller's listener so the subclass reports raw results. Filtering and thread
     * switching happen here.
     */
    private suspend fun runDiscovery(status: ToAcceptStatusView) {
        val discoveryListener = object : DiscoveryCallback {
            override fun onDiscoveryFinished() {
                scope().launch { withContext(Dispatchers.Main) { notifyFinished() } }
            }

            override fun onPrinterFound(printer: Printer) {
                synchronized(syncObject) {
                    // This return leaves onPrinterFound (synchronized is inline), so duplicates
                    // and any result after cancellation are dropped without a callback.
                    if (isKnownPrinter(printer) || status.isCancelled) return
                    printerList.add(printer)
                    // The listener is notified asynchronously on Main. The lock is released before
                    // the notification runs.
                    scope().launch { withContext(Dispatchers.Main) { notifyPrinterFound(printer) } }
                }
            }
        }
        discoverDevices(discoveryListener, status)
    }

    /**
     * A null identifier is compared as an empty string, so it does not match the reserved value.
     */
    companion object {
        // True for the reserved identifier that accepts the first device found.
        fun isDefaultIdentifier(identifier: String?) =
            "FirstFoundDevice__DefinedByStar".compareTo(identifier ?: "") == 0
    }
}
