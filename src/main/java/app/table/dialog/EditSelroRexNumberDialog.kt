/*
 * Shows a modal dialog for changing the number of diners at a table. The embedded edit view drives
 * the dialog, and closing it goes through the caller's dismiss callback.
 */
package app.table.dialog

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.window.DialogProperties
import app.selrorex.selroRexNumberEditView
import com.fensaren.module_common.R
import com.fensaren.module_common.ui.view.NewButtonArrangement
import com.fensaren.module_common.ui.view.showDialog

@Composable
fun EditSelroRexNumberDialog(
    selroRexNumber: Int,
    tableNumber: String,
    onConfirm: (String) -> Unit,
    onDismissRequest: () -> Unit,
) {
    // isShowDialog is fixed to true, so the caller shows or hides the dialog by composing this
    // function or not. There are no built-in buttons, so confirmation arrives only through
    // onConfirm from the embedded view. Outside clicks are ignored, and the close icon triggers
    // the same dismiss callback as a dismiss request.
    showDialog(
        isShowDialog = true,
        title = stringResource(R.string.seat_order_select_people_number),
        buttonArrangement = NewButtonArrangement.None,
        dialogProperties = DialogProperties(dismissOnClickOutside = false),
        showCloseIcon = true,
        customizeUI = {
            selroRexNumberEditView(selroRexNumber, tableNumber, onConfirm)
        },
        onDismissRequest = { onDismissRequest() },
        onCloseClick = { onDismissRequest() },
    )
}
