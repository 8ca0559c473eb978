/*
 * Updates the selected country from the provider, then returns whether the payment attempt guard
 * confirms this attempt as succeeded.
 */
package com.fensaren.module_checkout.view_model

import com.fensaren.module_checkout.payment.WanPaymentAttemptGuard
import region.CountryCodeProvider
import kotlinx.coroutines.CoroutineScope

internal class ConfirmAttemptSucceededAction(
    private val vm: BillViewModel,
    private val attempt: WanPaymentAttemptGuard.Attempt,
) : suspend (CoroutineScope) -> Boolean {
    override suspend fun invoke(scope: CoroutineScope): Boolean {
        // The country is updated before confirmation, whatever the guard answers.
        vm.updateSelectedCountry(CountryCodeProvider.getCountryCode())
        return vm.paymentAttemptGuard.confirmSucceeded(this.attempt)
    }
}
