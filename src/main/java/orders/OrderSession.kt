package orders

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * One delivery platform's order polling session, kept by OrderSessionBinder under its platform
 * name (getId). start runs poll every intervalMillis until cancel; a canceled session stays
 * canceled and is replaced by a new one.
 */
abstract class OrderSession(private var shopId: String) {

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    private var job: Job? = null

    @Volatile
    private var canceled = false

    /** The platform name that the session polls for. */
    abstract fun getId(): String

    protected abstract val intervalMillis: Long

    /** One polling round for the shop. */
    protected abstract suspend fun poll(shopId: String)

    fun setShopId(shopId: String) {
        this.shopId = shopId
    }

    /** Starts the polling loop; a running loop is kept as it is. */
    fun start() {
        if (canceled || job?.isActive == true) return
        job = scope.launch {
            while (isActive) {
                // A failed round is logged and the loop goes on with the next one.
                runCatching { poll(shopId) }.onFailure { it.printStackTrace() }
                delay(intervalMillis)
            }
        }
    }

    fun cancel() {
        canceled = true
        scope.cancel()
    }

    fun isCanceled(): Boolean = canceled
}
