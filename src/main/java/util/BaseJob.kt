package util

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * A job that runs [run] on a background coroutine between [start] and [stop]. [run] polls the
 * [CancelToken] it is given; [stop] cancels that token and then calls [onCancel]. While [run] is
 * still going after a stop, [isStopping] is true.
 */
abstract class BaseJob {

    private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())

    @Volatile
    private var job: Job? = null

    @Volatile
    private var cancelToken: CancelToken? = null

    /** Called by [stop] once the running job's token is cancelled. */
    abstract fun onCancel()

    /** The job's work; it returns once [cancelToken] is cancelled. */
    abstract suspend fun run(cancelToken: CancelToken)

    /** Whether the last started [run] has not returned yet. */
    fun isRunning(): Boolean = job?.isActive == true

    /** Whether a stop was asked for while [run] is still going. */
    fun isStopping(): Boolean = isRunning() && cancelToken?.isCancelled() == true

    /** Starts [run] with a fresh token, unless a run is going and no stop was asked for. */
    @Synchronized
    fun start() {
        if (isRunning() && !isStopping()) return
        val token = CancelToken()
        cancelToken = token
        // Started only once stored, so that run sees itself running from its first line.
        val newJob = scope.launch(start = CoroutineStart.LAZY) { run(token) }
        job = newJob
        newJob.start()
    }

    /** Cancels the running job's token; does nothing when no job was started or it is stopping. */
    @Synchronized
    fun stop() {
        val token = cancelToken ?: return
        if (token.isCancelled()) return
        token.cancel()
        onCancel()
    }
}
