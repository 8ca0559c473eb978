/*
 * Runs a suspending query up to maxRetries times and returns the first result whose value is
 * non-null and passes validator. Every failed attempt except the last is logged, then followed by
 * a one-second pause.
 */
package com.fensaren.data.order.repository

import com.fensaren.project_common.net.CommonApiException
import kotlinx.coroutines.delay
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import reporting.ErrorReporter

internal suspend fun <T> queryWithRetry(
    query: String,
    block: suspend () -> Result<T>,
    validator: (T) -> Boolean,
    maxRetries: Int = 3
): Result<T> {
    repeat(maxRetries) { attempt ->
        val result = block()
        // getOrNull gives null for both a failed Result and a successful null value, so both count
        // as failed attempts.
        val data = result.getOrNull()

        if (data != null && validator(data)) {
            return result
        }

        // Report the failed attempt and wait before the next one, except after the last attempt
        if (attempt < maxRetries - 1) {
            ErrorReporter.report(
                "Exception",
                mapOf(
                    "msg" to "Order query failed, retry=${attempt + 1}",
                    "query" to query,
                    "data_valid" to (data != null && validator(data)),
                    "stackTrace" to ErrorReporter.stackTrace()
                )
            )
            delay(1000L.toDuration(DurationUnit.MILLISECONDS))
        }
    }
    // If maxRetries is zero or less, repeat never runs, so block is never called and this failure
    // is returned.
    return Result.failure(CommonApiException())
}
