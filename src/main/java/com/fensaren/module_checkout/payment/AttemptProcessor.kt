/*
 * Checks that the given attempt still owns its stored entry. It then either confirms a record-less
 * attempt once or polls its record, ending in at most one terminal callback. resolveAttempt must
 * succeed before any work starts. The guard is checked again after every suspending call, so an
 * attempt superseded meanwhile ends with no callback at all.
 */
package com.fensaren.module_checkout.payment

/**
 * Drives one persisted unresolved payment attempt: a record-less attempt is
 * confirmed through the backend, otherwise the Adyen record is polled until it
 * succeeds, fails or the poll budget runs out.
 *
 * Every callback runs only while the attempt is still active in the guard; a
 * missing, replaced or superseded attempt makes the processor return silently.
 */
internal class AttemptProcessor(private val guard: WanPaymentAttemptGuard) {

    data class Record(
        val status: String?,
        val recordId: String?,
        val fullyPaid: Boolean,
        val checkoutId: String?,
        val failedReason: String?
    )

    /**
     * @param fetchRecord reads the Adyen payment record by record id; a failed
     *   result gives up on the attempt
     * @param confirm performs the backend order confirmation for a record-less attempt
     * @param onSucceeded terminal success
     * @param onFailed terminal failure
     * @param onConfirmed confirmation succeeded
     * @param onGiveUp unreadable record, unknown status, unconfirmed record-less
     *   attempt or exhausted poll budget
     * @param awaitRetry one poll interval, invoked after every waiting round
     * @param pollBudget maximum number of record fetches
     */
    suspend fun processAttempt(
        attempt: WanPaymentAttemptGuard.Attempt,
        fetchRecord: suspend (String) -> Result<Record>,
        confirm: suspend () -> Result<Boolean>,
        onSucceeded: suspend (Record) -> Unit,
        onFailed: (Record) -> Unit,
        onConfirmed: suspend () -> Unit,
        onGiveUp: () -> Unit,
        awaitRetry: suspend () -> Unit,
        pollBudget: Int = 120
    ) {
        // Only the attempt that still owns the stored entry may be processed.
        val currentAttempt = guard.findAttempt(attempt.key) ?: return
        /**
         * The same key with a different token means a newer attempt has replaced the stored entry,
         * so the caller's copy is stale.
         */
        if (currentAttempt.token != attempt.token) return

        if (!guard.resolveAttempt(currentAttempt)) return

        /**
         * From here on, currentAttempt, not the argument, supplies the record id and the isActive
         * checks.
         */
        val attemptId = currentAttempt.recordId

        /**
         * A blank recordId selects a single confirm call instead of polling.
         */
        if (attemptId.isBlank()) {
            // Record-less attempt: confirm through the backend.
            val confirmed = confirm().getOrNull() == true
            // This check runs after confirm suspends, so a superseded attempt gets neither
            // onConfirmed nor onGiveUp.
            if (!guard.isActive(currentAttempt)) return
            if (confirmed) {
                onConfirmed()
            } else {
                onGiveUp()
            }
            return
        }

        var round = 0
        while (round < pollBudget) {
            if (!guard.isActive(currentAttempt)) return
            val record = fetchRecord(attemptId).getOrNull()
            // The attempt may have been superseded while the fetch was suspended.
            if (!guard.isActive(currentAttempt)) return
            // A failed fetch gives up at once instead of using another round; only WAITING keeps
            // the loop going.
            if (record == null) {
                onGiveUp()
                return
            }

            // Both the stored record id and the returned one go to fromPaymentCode, which decides the
            // outcome from them and the status.
            when (AdyenPaymentOutcome.fromPaymentCode(record.status, currentAttempt.recordId, record.recordId)) {
                AdyenPaymentOutcome.SUCCEEDED -> {
                    onSucceeded(record)
                    return
                }

                AdyenPaymentOutcome.FAILED -> {
                    onFailed(record)
                    return
                }

                AdyenPaymentOutcome.UNKNOWN -> {
                    onGiveUp()
                    return
                }

                // Each WAITING round waits once and then counts. With the default budget of 120,
                // there are at most 120 fetches and 120 waits.
                AdyenPaymentOutcome.WAITING -> awaitRetry()
            }
            round++
        }

        // Poll budget exhausted.
        if (guard.isActive(currentAttempt)) {
            // This is reached after pollBudget WAITING responses in a row, or at once when
            // pollBudget is 0 and the loop never runs.
            onGiveUp()
        }
    }
}
