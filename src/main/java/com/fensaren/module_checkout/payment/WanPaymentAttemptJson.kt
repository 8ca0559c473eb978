/*
 * Converts a stored JSON string into a guard Attempt and treats any null, blank or mismatched
 * field as unreadable. Gson fills the all-nullable StoredAttempt, and parseAttempt then checks
 * each field in turn. Any exception becomes a placeholder attempt that still carries the caller's
 * key.
 */
package com.fensaren.module_checkout.payment

import androidx.annotation.Keep
import com.google.gson.Gson

/**
 * Strict JSON parsing for persisted payment attempts (Gson).
 *
 * Blank string fields count as missing.
 */
internal object WanPaymentAttemptJson {

    /**
     * Raw JSON deserialization target for a persisted [WanPaymentAttemptGuard.Attempt].
     *
     * All fields are nullable; the strict conversion happens in [parseAttempt].
     * Annotated @[Keep] because [Gson] reads these properties reflectively and
     * R8 would otherwise rename them, breaking the JSON field <-> property mapping
     * in release builds.
     */
    @Keep
    data class StoredAttempt(
        val key: String? = null,
        val token: String? = null,
        val shopId: String? = null,
        val orderId: String? = null,
        val billId: String? = null,
        val amount: Long? = null,
        val currency: String? = null,
        val phase: WanPaymentAttemptGuard.Phase? = null,
        val recordId: String? = null
    )

    /**
     * key is the preference key the JSON was read under. This function never throws, because every
     * failure path ends in the catch block.
     */
    fun parseAttempt(key: String, json: String): WanPaymentAttemptGuard.Attempt = try {
        /**
         * Gson returns null for empty input, and requireNotNull turns that into an exception that
         * the catch block below handles.
         */
        val stored = requireNotNull(Gson().fromJson(json, StoredAttempt::class.java))
        // Every missing or inconsistent field throws; the catch below maps it
        // to an unreadable placeholder attempt.
        val storedToken = requireNotNull(stored.token?.takeUnless { it.isBlank() })
        /**
         * Values made only of whitespace count the same as null, so a stored shopId of "  "
         * rejects the whole entry.
         */
        val shopId = requireNotNull(stored.shopId?.takeUnless { it.isBlank() })
        val orderId = requireNotNull(stored.orderId?.takeUnless { it.isBlank() })
        val billId = requireNotNull(stored.billId?.takeUnless { it.isBlank() })
        val currency = requireNotNull(stored.currency?.takeUnless { it.isBlank() })
        /**
         * The key inside the JSON must equal the lookup key, and it must also be what keyFor
         * derives from shopId and orderId. An entry copied under another key, or one whose ids
         * were changed, therefore fails.
         */
        require(stored.key == key && WanPaymentAttemptGuard.buildKey(shopId, orderId) == key)
        WanPaymentAttemptGuard.Attempt(
            key = key,
            token = storedToken,
            shopId = shopId,
            orderId = orderId,
            billId = billId,
            amount = requireNotNull(stored.amount),
            currency = currency,
            phase = requireNotNull(stored.phase),
            recordId = requireNotNull(stored.recordId)
        )
    } catch (e: Exception) {
        // The placeholder keeps the lookup key, so it stays tied to its entry. It is marked by the
        // token "unreadable" and phase RESOLVING, with empty ids and a zero amount.
        WanPaymentAttemptGuard.Attempt(
            key = key,
            token = "unreadable",
            shopId = "",
            orderId = "",
            billId = "",
            amount = 0L,
            currency = "",
            phase = WanPaymentAttemptGuard.Phase.RESOLVING
        )
    }
}
