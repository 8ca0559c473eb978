/*
 * Ends a pending load on the customer form when a composition effect using this result is
 * disposed.
 */
package com.fensaren.module_crm.dialog

import androidx.compose.runtime.DisposableEffectResult
import com.fensaren.module_crm.CRMViewModel
import app.customer.state.CustomerFormState

class AddCustomerTagDisposable(
    private val formState: CustomerFormState,
    private val viewModel: CRMViewModel
) : DisposableEffectResult {
    override fun dispose() {
        // Clears only while loading is still on and no tag color has been set.
        if (formState.isLoading && !formState.tagColor.isSet()) {
            viewModel.clearLoading(formState)
        }
    }
}
