/*
 * Launches every manager as one job and reports a single finish. Launches that throw are retried
 * every 10 ms until all succeed or the token is cancelled. The runner then polls until each
 * launched manager calls onFinished, which RemovingListener turns into a removal from the shared
 * list.
 */
package app.sync

import android.content.Context
import util.CancelToken
import kotlinx.coroutines.delay
import printer.model.Manager

internal class MultiplePrinterDiscovery (
    private val managers: List<Manager>,
    context: Context
) : BasePrinterDiscovery(context) {
    override fun start() {
        managers.forEach { manager ->
            if (manager is BasePrinterDiscovery) {
                manager.start()
            }
        }
    }

    /**
     * Guards the running list, which RemovingListener changes from the managers' callbacks.
     */
    private val lock = Any()

    override suspend fun search(
        listener: Manager.Listener,
        cancelToken: CancelToken
    ) {
        val managersLeft = managers.toMutableList()
        val flyingManagers = mutableListOf<Manager>()
        while (!cancelToken.isCancelled()) {
            // Iterates a copy because successful launches are removed from managersLeft inside
            // this loop.
            for (manager in managersLeft.toList()) {
                manager.setListener(RemovingListener(listener, flyingManagers, manager))
                manager.applySettings(settings())
                synchronized(lock) {
                    try {
                        manager.launch()
                        flyingManagers += manager
                        managersLeft -= manager
                    } catch (_: Exception) {}
                }
            }
            if (managersLeft.isEmpty()) {
                break
            }
            delay(10L)
        }
        var killOnce = false
        while (flyingManagers.isNotEmpty()) {
            // killOnce sends cancel only once, but the loop keeps waiting for each manager's
            // onFinished.
            if (cancelToken.isCancelled() && !killOnce) {
                synchronized(lock) {
                    flyingManagers.forEach(Manager::cancel)
                    killOnce = true
                }
            }
            delay(10L)
        }
        // Sent only after every launched manager has finished.
        listener.onFinished()
    }

    // Drops the manager from the running list once it reports it has finished.
    private inner class RemovingListener (
        listener: Manager.Listener,
        private val managers: MutableList<Manager>,
        private val manager: Manager
    ) : Manager.Listener by listener {
        /**
         * Replaces the forwarded onFinished, so the caller is told only once, by runManagers.
         */
        override fun onFinished() {
            synchronized(lock) {
                managers -= manager
            }
        }
    }
}
