/*
 * The part every printer search shares: it keeps the app context, the listener and the search
 * time, checks the host in start, then runs search on its own coroutine until search returns. The
 * search time bounds it through the cancel token, which cancel also trips.
 */
package app.sync

import android.content.Context
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import printer.model.Manager
import util.AddressValidator
import util.CancelToken

internal abstract class BasePrinterDiscovery(context: Context) : Manager {
    private val appContext: Context = context.applicationContext ?: context
    private var listener: Manager.Listener? = null
    private var discoveryTime = 10000
    private val cancelToken = CancelToken()

    fun appContext(): Context = appContext

    fun settings(): Int = discoveryTime

    override fun setListener(listener: Manager.Listener) {
        this.listener = listener
    }

    override fun applySettings(discoveryTime: Int) {
        this.discoveryTime = discoveryTime
    }

    /** Checks that the host can run this search; throws when it can't. */
    abstract fun start()

    abstract suspend fun search(listener: Manager.Listener, cancel: CancelToken)

    override fun launch() {
        val listener = listener ?: return
        start()
        cancelToken.reset()
        cancelToken.setTimeout(discoveryTime)
        CoroutineScope(Dispatchers.Default + SupervisorJob()).launch {
            try {
                search(listener, cancelToken)
            } catch (e: Exception) {
                listener.onFinished()
            }
        }
    }

    override fun cancel() {
        cancelToken.cancel()
    }

    companion object {
        /** True for an identifier that is an IP address, which a LAN printer answers to directly. */
        fun isValidIdentifier(identifier: String): Boolean =
            AddressValidator.isValid(identifier) || AddressValidator.isIpv6(identifier)
    }
}
