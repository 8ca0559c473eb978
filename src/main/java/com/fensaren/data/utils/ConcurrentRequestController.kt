/*
 * Gate for one kind of request (a full menu download, ...) that many screens may start at the
 * same time or over and over. In Mode.SMART a call made while another call of the gate is running
 * joins that call and gets its result instead of sending the request again, and no more than
 * maxRequests requests are started within windowMillis: past that, callers get the result of the
 * latest request until the window has room again.
 */
package com.fensaren.data.utils

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.isActive
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import ui.AppLogger

class ConcurrentRequestController(
    private val name: String,
    private val mode: Mode,
    private val maxRequests: Int,
    private val windowMillis: Long,
) {
    enum class Mode {
        SMART,
    }

    private val lock = Mutex()
    private var running: CompletableDeferred<Any?>? = null
    private val startTimes = ArrayDeque<Long>()
    private var hasLatest = false
    private var latest: Any? = null

    @Suppress("UNCHECKED_CAST")
    suspend fun <T> execute(block: suspend () -> T): T {
        while (true) {
            val own = CompletableDeferred<Any?>()
            val joined: CompletableDeferred<Any?>? = lock.withLock {
                running?.let { return@withLock it }
                val now = System.currentTimeMillis()
                while (startTimes.isNotEmpty() && now - startTimes.first() >= windowMillis) {
                    startTimes.removeFirst()
                }
                if (startTimes.size >= maxRequests && hasLatest) {
                    AppLogger.d("%s: %d requests within %d ms, latest result reused", name, startTimes.size, windowMillis)
                    return latest as T
                }
                startTimes.addLast(now)
                running = own
                null
            }
            if (joined != null) {
                try {
                    return joined.await() as T
                } catch (e: CancellationException) {
                    // The call we joined was cancelled, not us: start over.
                    if (!currentCoroutineContext().isActive) throw e
                    continue
                }
            }
            try {
                val result = block()
                lock.withLock {
                    latest = result
                    hasLatest = true
                    running = null
                }
                own.complete(result)
                return result
            } catch (e: Throwable) {
                withContext(NonCancellable) { lock.withLock { running = null } }
                own.completeExceptionally(e)
                throw e
            }
        }
    }
}
