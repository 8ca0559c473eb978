/*
 * Merges several discovery managers into one discovery pass, forwarding every printer they report
 * to the caller's callback. Each manager gets a ManagerCallback that removes it from a shared,
 * lock-guarded list when it reports done. Managers whose setup throws are retried every 10 ms
 * until all succeed or cancellation is seen. The method then polls until the shared list is empty,
 * stopping the remaining managers once on cancellation, and finally reports done to the caller.
 */
package app.dorveno

import android.content.Context
import device.DiscoveryManager
import device.DiscoveryManager.DiscoveryCallback
import device.Printer
import status.ToAcceptStatusView

class MultipleDiscoveryManager(private val managers: List<DiscoveryManager>, context: Context) : BaseStarDeviceDiscoveryManager(context) {
    private val lock: Any = Any()

    /**
     * Wraps the caller's callback for one manager; foundManagers is the list shared with
     * discoverDevices and is changed only under lock.
     */
    private inner class ManagerCallback(
        private val callback: DiscoveryCallback,
        private val foundManagers: MutableList<DiscoveryManager>,
        private val manager: DiscoveryManager
    ): DiscoveryCallback {
        override fun onDone() {
            synchronized(lock) { foundManagers.remove(manager) }
        }

        override fun onPrinter(printer: Printer) {
           callback.onPrinter(printer)
        }
    }

    override suspend fun discoverDevices(callback: DiscoveryCallback, cancellation: ToAcceptStatusView) {
        val pendingManagers = managers.toMutableList()
        val foundManagers = mutableListOf<DiscoveryManager>()

        // Start every manager, retrying the ones that failed until all have started or discovery is stopped.
        while (!cancellation.isStopped()) {
            // Iterates over a copy because managers that succeed are removed from pendingManagers
            // inside the loop.
            val snapshot = pendingManagers.toList()
            for (manager in snapshot) {
                manager.setListener(ManagerCallback(callback, foundManagers, manager))
                manager.setTimeout(getScanCount())
                try {
                    // Added before pause so an onDone fired during that call still finds and
                    // removes the entry; on exception it is removed again and the manager stays
                    // pending.
                    synchronized(lock) { foundManagers.add(manager) }
                    manager.pause()
                    pendingManagers.remove(manager)
                } catch (_: Exception) {
                    synchronized(lock) { foundManagers.remove(manager) }
                }
            }
            if (pendingManagers.isEmpty()) break
            kotlinx.coroutines.delay(10)
        }

        // Wait until every started manager has finished, stopping them once when discovery is stopped.
        var stopped = false
        while (foundManagers.isNotEmpty()) {
            if (cancellation.isStopped() && !stopped) {
                // Holding lock keeps concurrent onDone removals from changing foundManagers
                // during this iteration.
                synchronized(lock) {
                    for (manager in foundManagers) {
                        manager.stop()
                    }
                    // Setting this makes stop go out only on the first stopped check, not every 10
                    // ms.
                    stopped = true
                }
            }
            kotlinx.coroutines.delay(10)
        }

        // Reached only after foundManagers is empty, meaning every tracked manager has reported
        // onDone.
        callback.onDone()
    }

    override fun checkAdapterState() {
        for (manager in managers) {
            // Only managers of this base type expose checkAdapterState; others are skipped.
            if (manager is BaseStarDeviceDiscoveryManager) {
                manager.checkAdapterState()
            }
        }
    }
}
