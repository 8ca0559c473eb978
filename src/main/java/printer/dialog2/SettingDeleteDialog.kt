/*
 * Both functions are confirm-or-cancel dialogs built on CommonTwoButtonDialog and driven by a
 * caller-owned MutableState flag. Confirm, cancel and dismiss each set that flag to false.
 * SettingDeleteDialog fixes the message and sends confirm to
 * SettingDetailViewModel.deleteSettings. DeleteConfirmDialog instead takes the message and the
 * confirm action from its caller.
 */
package printer.dialog2

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.fensaren.module_printer.R
import com.fensaren.module_printer.printer.printer_setting.detail.view_model.SettingDetailViewModel
import theme.AppColors2
import theme.AppTypography
import ui.common.CommonTwoButtonDialog

@Composable
fun SettingDeleteDialog(isShowDialog: MutableState<Boolean>) {
    // viewModel() returns the instance held by the current ViewModelStoreOwner, so this dialog
    // works on the same SettingDetailViewModel as other composables under that owner.
    val viewModel: SettingDetailViewModel = viewModel()
    // The context is read during composition and used later inside the click lambda.
    val context = LocalContext.current
    // The dialog is hidden before the delete starts, so it stays closed even if deleteSettings
    // throws.
    CommonTwoButtonDialog(
        show = isShowDialog.value,
        onConfirm = {
            isShowDialog.value = false
            viewModel.deleteSettings(context)
        },
        onDismissRequest = { isShowDialog.value = false },
        onCancel = { isShowDialog.value = false }
    ) {
        Image(
            painter = painterResource(R.drawable.ic_cancel_order),
            contentDescription = null
        )
        Text(
            text = stringResource(R.string.print_are_you_want_to_delete_printer),
            modifier = Modifier.padding(top = 8.dp, bottom = 34.dp),
            style = AppTypography.tipTextStyle().copy(color = AppColors2.tipTextColor())
        )
    }
}

/**
 * Because the flag is cleared before onConfirm runs, an onConfirm that sets isShowDialog back to
 * true leaves the dialog open again.
 */
@Composable
fun DeleteConfirmDialog(isShowDialog: MutableState<Boolean>, tips: String, onConfirm: () -> Unit) {
    CommonTwoButtonDialog(
        show = isShowDialog.value,
        onConfirm = {
            isShowDialog.value = false
            onConfirm()
        },
        onDismissRequest = { isShowDialog.value = false },
        onCancel = { isShowDialog.value = false }
    ) {
        Image(
            painter = painterResource(R.drawable.ic_cancel_order),
            contentDescription = null
        )
        // The tips text is shown as given. An empty string still keeps the 8dp and 34dp padding
        // around the image.
        Text(
            text = tips,
            modifier = Modifier.padding(top = 8.dp, bottom = 34.dp),
            style = AppTypography.tipTextStyle().copy(color = AppColors2.tipTextColor())
        )
    }
}
