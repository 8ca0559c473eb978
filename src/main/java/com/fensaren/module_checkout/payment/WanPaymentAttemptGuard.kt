/*
 * Tracks one payment attempt per shop and order key, kept in memory and mirrored to an
 * AttemptStore through compareAndSwap. An attempt moves from PREPARING to SUBMITTING, then
 * RESOLVING, then SUCCEEDED. Each public method first matches the caller's copy by key and token,
 * so a copy holding an old token is refused. Most methods synchronize on the guard, while
 * prepareAttempt runs its block outside the lock and checks the state again afterward.
 */
package com.fensaren.module_checkout.payment

import androidx.annotation.Keep
import java.util.UUID

internal class WanPaymentAttemptGuard(
    private val store: AttemptStore,
) {
    internal interface AttemptStore {
        fun load(key: String): Attempt?
        fun compareAndSwap(key: String, expected: Attempt?): Boolean
    }

    @Keep
    enum class Phase { PREPARING, SUBMITTING, RESOLVING, SUCCEEDED }

    @Keep
    data class Attempt(
        val key: String,
        val token: String,
        val shopId: String,
        val orderId: String,
        val billId: String,
        val amount: Long,
        val currency: String,
        val phase: Phase = Phase.PREPARING,
        val recordId: String = "",
    )

    private val attemptsByKey = mutableMapOf<String, Attempt>()
    private val discardedTokens = mutableMapOf<String, MutableSet<String>>()

    @Synchronized
    fun createAttempt(
        shopId: String,
        orderId: String,
        billId: String,
        amount: Long,
        currency: String,
    ): Attempt? {
        val key = buildKey(shopId, orderId)
        /**
         * One attempt per key: if one is cached, or can be loaded from the store without having
         * been discarded, creation returns null. The new attempt stays only in memory until
         * beginSubmitting writes it to the store.
         */
        if (findAttempt(key) != null) return null
        return Attempt(
            key = key,
            token = UUID.randomUUID().toString(),
            shopId = shopId,
            orderId = orderId,
            billId = billId,
            amount = amount,
            currency = currency,
        ).also { attemptsByKey[key] = it }
    }

    @Synchronized
    fun findAttempt(key: String): Attempt? {
        attemptsByKey[key]?.let { return it }

        // An attempt missing from memory is read from the store, and any phase short of SUCCEEDED
        // comes back as RESOLVING, so a reloaded attempt can no longer be abandoned or
        // resubmitted, since both of those need PREPARING.
        val persisted = store.load(key) ?: return null
        // Tokens released while still preparing must not be revived from the store.
        if (persisted.token in discardedTokens[key].orEmpty()) return null
        return persisted.copy(
            phase = when (persisted.phase) {
                Phase.SUCCEEDED -> Phase.SUCCEEDED
                Phase.PREPARING,
                Phase.SUBMITTING,
                Phase.RESOLVING,
                -> Phase.RESOLVING
            },
        ).also {
            attemptsByKey[key] = it
        }
    }

    @Synchronized
    fun abandonPreparation(attempt: Attempt): Boolean {
        val current = findMatching(attempt) ?: return false
        // && short-circuits, so releaseAttempt runs only for a PREPARING attempt.
        return current.phase == Phase.PREPARING && releaseAttempt(current)
    }

    @Synchronized
    fun discardAttempt(attempt: Attempt): Boolean {
        val current = findMatching(attempt) ?: return false
        // A SUCCEEDED attempt is kept here; only confirmSucceeded releases it.
        if (current.phase == Phase.SUCCEEDED) return false
        return releaseAttempt(current)
    }

    @Synchronized
    fun isActive(attempt: Attempt): Boolean {
        val current = findMatching(attempt) ?: return false
        return current.phase != Phase.SUCCEEDED
    }

    private fun findMatching(attempt: Attempt): Attempt? =
        findAttempt(attempt.key)?.takeIf { it.token == attempt.token }

    @Synchronized
    fun beginSubmitting(attempt: Attempt): Boolean {
        val current = findMatching(attempt) ?: return false
        if (current.phase != Phase.PREPARING) return false
        val next = current.copy(phase = Phase.SUBMITTING)
        // The store write must succeed before memory changes, and a failed swap leaves the attempt
        // PREPARING. Once the swap succeeds, the discarded tokens kept for this key are dropped.
        if (!store.compareAndSwap(current.key, next)) return false
        attemptsByKey[current.key] = next
        discardedTokens.remove(current.key)
        return true
    }

    @Synchronized
    fun resolveAttempt(attempt: Attempt, recordId: String = ""): Boolean {
        val current = findMatching(attempt) ?: return false
        if (current.phase == Phase.SUCCEEDED) return false
        val next = current.copy(
            phase = Phase.RESOLVING,
            recordId = recordId.ifBlank { current.recordId },
        )
        // Memory is updated before the swap, and the swap's result does not change the returned
        // true.
        attemptsByKey[current.key] = next
        store.compareAndSwap(current.key, next)
        return true
    }

    @Synchronized
    fun confirmSucceeded(attempt: Attempt): Boolean {
        val current = findMatching(attempt) ?: return false
        return current.phase == Phase.SUCCEEDED && releaseAttempt(current)
    }

    @Synchronized
    fun markSucceeded(attempt: Attempt): Boolean {
        val current = findMatching(attempt) ?: return false
        if (current.phase == Phase.SUCCEEDED) return false

        val next = current.copy(phase = Phase.SUCCEEDED)
        // As in resolveAttempt, memory holds SUCCEEDED whatever the store swap returns.
        attemptsByKey[current.key] = next
        store.compareAndSwap(current.key, next)
        return true
    }

    private fun releaseAttempt(attempt: Attempt): Boolean {
        if (attempt.phase == Phase.PREPARING) {
            // A PREPARING attempt leaves memory whatever the store returns, and its token joins
            // this key's discarded set.
            store.compareAndSwap(attempt.key, null)
            discardedTokens.getOrPut(attempt.key) { linkedSetOf() }.add(attempt.token)
            attemptsByKey.remove(attempt.key)
            return true
        }

        // In later phases memory changes only when the store accepts the removal, so on a false
        // return the attempt stays active.
        if (!store.compareAndSwap(attempt.key, null)) return false
        attemptsByKey.remove(attempt.key)
        return true
    }

    suspend fun prepareAttempt(attempt: Attempt, block: suspend () -> Result<Unit>): Result<Unit> {
        // block runs without the lock, so the attempt can be abandoned or discarded in the
        // meantime, and a failed Result discards it.
        val throwable = block().exceptionOrNull()
        if (throwable != null) {
            discardAttempt(attempt)
            return Result.failure(throwable)
        }

        val prepared = findAttempt(attempt.key)
        // Success needs the same token still in PREPARING after block returns; if the attempt was
        // released or moved on, the result is a failure.
        return if (prepared != null && prepared.token == attempt.token && prepared.phase == Phase.PREPARING) {
            Result.success(Unit)
        } else {
            Result.failure(IllegalStateException("Payment preparation ended"))
        }
    }

    internal companion object KeyFactory {
        /**
         * Keys join shopId and orderId with a colon, so ("s1", "o9") gives "s1:o9".
         */
        fun buildKey(shopId: String, orderId: String): String = "$shopId:$orderId"
    }
}
