/*
 * Runs one recovery step for a saved WAN payment attempt against BillViewModel, choosing the step
 * from the attempt's phase.
 */
package com.fensaren.module_checkout.view_model

import com.fensaren.module_checkout.payment.WanPaymentAttemptGuard.Attempt
import com.fensaren.module_checkout.payment.WanPaymentAttemptGuard.Phase
import java.util.concurrent.CancellationException

/**
 * Completes the payment for a succeeded attempt, otherwise resumes it;
 * the attempt is discarded when either step fails.
 */
internal class BillViewModelAttemptRecovery(
    private val attempt: Attempt,
    private val viewModel: BillViewModel
) {
    suspend fun run() {
        try {
            if (attempt.phase == Phase.SUCCEEDED){
                viewModel.completeOrderPayment()
            } else{
                viewModel.resumePendingAttempt(attempt = attempt)
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {

            // Any other exception ends here, so the caller returns normally.
            viewModel.discardPaymentAttempt(attempt)
        }
    }
}
