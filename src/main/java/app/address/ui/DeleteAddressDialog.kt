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
    // Shares the instance held by the nearest ViewModelStoreOwner with other callers.
    val addressViewModel = viewModel<AddNewAddressViewModel>()
    // Dismissing hides the dialog and runs onDelete; the action button only hides it.
    CommonTwoButtonDialog(
        isShowDialog = addressViewModel.isLoading,
        onDismiss = {
            addressViewModel.loading = false
            onDelete()
        },
        onAction = {
            addressViewModel.loading = false
        },
        textContent =
            AddressComposables.dialogTextLambda
    )
}
