/*
 * Renders the delete confirmation as a two-button dialog. The view model's isLoading is passed in
 * as the show flag.
 */
package app.address.ui

import androidx.compose.runtime.Composable
import androidx.lifecycle.viewmodel.compose.viewModel
import com.fensaren.module_crm.address.AddNewAddressViewModel
import ui.common.CommonTwoButtonDialog

/**
 * Delete address dialog
 */
@Composable
fun DeleteAddressDialog(
    onDelete: () -> Unit,
) {
    // viewModel() returns the instance scoped to the current ViewModelStoreOwner, so other
    // composables in that scope share its isLoading.
    val addressViewModel = viewModel<AddNewAddressViewModel>()
    // Confirming hides the dialog and runs onDelete; cancelling only hides it.
    CommonTwoButtonDialog(
        show = addressViewModel.isLoading,
        onConfirm = {
            addressViewModel.setLoading(false)
            onDelete()
        },
        onCancel = {
            addressViewModel.setLoading(false)
        },
        content =
            AddressComposables.deleteConfirmText
    )
}
