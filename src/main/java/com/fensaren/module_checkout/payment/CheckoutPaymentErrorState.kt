/*
 * Holds the error state of a checkout payment as three Compose MutableState flags, so reads
 * recompose observers, plus a SequenceGate consulted when a retry is attempted. kind ranks the
 * flags with data unavailability first, then an uncertain result, and otherwise reports a plain
 * failure.
 */
package com.fensaren.module_checkout.payment

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal class CheckoutPaymentErrorState {
    enum class Kind {
        PAYMENT_FAILED,
        RESULT_UNCERTAIN,
        ORDER_DATA_UNAVAILABLE,
    }

    private val inFlight: MutableState<Boolean> = mutableStateOf(false)
    private val dataUnavailable: MutableState<Boolean> = mutableStateOf(false)
    private val resultUncertain: MutableState<Boolean> = mutableStateOf(false)
    private val cooldown = SequenceGate()

    val isInFlight: Boolean
        get() = inFlight.value

    val isDataUnavailable: Boolean
        get() = dataUnavailable.value

    val isResultUncertain: Boolean
        get() = resultUncertain.value

    val remainingCooldown: Long
        get() = cooldown.getSequence()

    val kind: Kind
        get() = when {
            isDataUnavailable -> Kind.ORDER_DATA_UNAVAILABLE
            isResultUncertain -> Kind.RESULT_UNCERTAIN
            else -> Kind.PAYMENT_FAILED
        }

    fun isRetryBlocked(now: Long): Boolean {
        // Returns false without touching the gate when nothing is pending or order data is
        // unavailable; only otherwise does cooldown.tryAcquire(now) decide.
        if (!hasPendingError || isDataUnavailable) return false
        return cooldown.tryAcquire(now)
    }

    val hasPendingError: Boolean
        get() = isDataUnavailable || isInFlight

    fun clearCooldown() {
        cooldown.advanceAndClear()
    }

    fun markDataUnavailable() {
        setDataUnavailable(true)
        cooldown.advanceAndClear()
    }

    fun updateInFlight(flying: Boolean) {
        // The gate advances only on a false-to-true change while data is available, so repeated
        // updateInFlight(true) calls advance it just once.
        if (flying && !isInFlight && !isDataUnavailable) {
            cooldown.markPending()
        }
        // The flag is written on every call, including when the gate was not advanced.
        setInFlight(flying)
    }

    fun setInFlight(value: Boolean) {
        inFlight.value = value
    }

    fun setDataUnavailable(value: Boolean) {
        dataUnavailable.value = value
    }

    fun setResultUncertain(value: Boolean) {
        resultUncertain.value = value
    }
}
