package com.fensaren.data.delivery.common.net

import com.fensaren.project_common.net.ApiException
import kotlin.coroutines.cancellation.CancellationException

/**
 * Runs one request of [provider]'s platform. Any failure (an HTTP error, a timeout, an unreadable
 * body) comes back as a failed Result holding its ApiException; a cancelled coroutine stays
 * cancelled.
 */
suspend fun <T> executeRequest(provider: PlatformProvider, api: suspend () -> T): Result<T> =
    try {
        Result.success(api())
    } catch (e: CancellationException) {
        throw e
    } catch (e: Throwable) {
        Result.failure(if (e is ApiException) e else ApiException.fromThrowable(e))
    }
