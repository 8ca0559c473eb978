package com.fensaren.module_checkout.payment

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

/**
 * A WAN payment left open (an Adyen record being paid at the terminal) is polled until the server
 * calls it paid; an answer about another record is not taken as this payment's result.
 */
class AttemptProcessorTest {

    private class MemoryStore : WanPaymentAttemptGuard.AttemptStore {
        val saved = mutableMapOf<String, WanPaymentAttemptGuard.Attempt?>()
        override fun load(key: String) = saved[key]
        override fun compareAndSwap(key: String, expected: WanPaymentAttemptGuard.Attempt?): Boolean {
            saved[key] = expected
            return true
        }
    }

    private fun resolvingAttempt(guard: WanPaymentAttemptGuard): WanPaymentAttemptGuard.Attempt {
        val attempt = guard.createAttempt("shop1", "order1", "bill1", 1250L, "USD")!!
        guard.beginSubmitting(attempt)
        guard.resolveAttempt(attempt, "R1")
        return guard.findAttempt(attempt.key)!!
    }

    private fun process(
        guard: WanPaymentAttemptGuard,
        attempt: WanPaymentAttemptGuard.Attempt,
        answers: List<Pair<String, String>>,
    ): Triple<AttemptProcessor.Record?, Int, Int> {
        val pending = ArrayDeque(answers)
        var succeeded: AttemptProcessor.Record? = null
        var waits = 0
        var gaveUp = 0
        runBlocking {
            AttemptProcessor(guard).processAttempt(
                attempt = attempt,
                fetchRecord = { _ ->
                    val (status, recordId) = pending.removeFirst()
                    Result.success(AttemptProcessor.Record(status, recordId, true, "checkout1", null))
                },
                confirm = { Result.success(false) },
                onSucceeded = { succeeded = it },
                onFailed = {},
                onConfirmed = {},
                onGiveUp = { gaveUp++ },
                awaitRetry = { waits++ },
            )
        }
        return Triple(succeeded, waits, gaveUp)
    }

    @Test
    fun waitingRecordIsPolledUntilPaid() {
        val guard = WanPaymentAttemptGuard(MemoryStore())
        val attempt = resolvingAttempt(guard)

        val (succeeded, waits, gaveUp) = process(guard, attempt, listOf("WAIT_PAY" to "R1", "PAID_FINISH" to "R1"))

        assertEquals("checkout1", succeeded?.checkoutId)
        assertEquals(1, waits)
        assertEquals(0, gaveUp)
    }

    @Test
    fun answerForAnotherRecordGivesUp() {
        val guard = WanPaymentAttemptGuard(MemoryStore())
        val attempt = resolvingAttempt(guard)

        val (succeeded, _, gaveUp) = process(guard, attempt, listOf("PAID_FINISH" to "R2"))

        assertNull(succeeded)
        assertEquals(1, gaveUp)
    }
}
