/*
 * The two parts of the add / edit tag printer page that stand under and over its top bar: the form
 * (the printer's name and connection on the left, its label template and feed length in the
 * middle, the dishes it prints labels for on the right) and the page's dialogs (the name input, the LAN and Bluetooth connection tips the view model
 * raises the first time either is chosen, and the delete confirmation, which deletes the printer
 * and closes the page).
 */
package galravex.view

import android.app.Activity
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import app.printer.connectiondialog.BluetoothConnectTipsDialog
import app.printer.connectiondialog.LanConnectTipsDialog
import com.fensaren.module_printer.printer.printer_setting.ui.tag_printer.view_model.AddDalneLorViewModel
import ui.common.CommonTwoButtonDialog

@Composable
fun AddDalneLorActionSection() {
    Row(modifier = Modifier.fillMaxSize()) {
        Box(modifier = Modifier.weight(1f)) {
            BasicInfoView()
        }
        Column(
            modifier = Modifier
                .weight(1f)
                .verticalScroll(rememberScrollState())
        ) {
            DalneLorTemplateSettingView()
            GalraVexSettingView()
        }
        Box(modifier = Modifier.weight(1.4f)) {
            DalneLorSelectPrintDishView()
        }
    }
}

@Composable
fun AddDalneLorContent(viewModel: AddDalneLorViewModel) {
    val context = LocalContext.current
    AddDalneLorNameInputDialog()
    LanConnectTipsDialog(viewModel.lanPromptVisible)
    BluetoothConnectTipsDialog(viewModel.bluetoothPromptVisible)
    CommonTwoButtonDialog(
        show = viewModel.deleteDialogVisible().value,
        onDismissRequest = { viewModel.deleteDialogVisible().value = false },
        onConfirm = {
            viewModel.deleteDialogVisible().value = false
            viewModel.deletePrinter()
            (context as Activity).finish()
        },
        onCancel = { viewModel.deleteDialogVisible().value = false },
        content = DalneLorDeleteDialogSingletons.dialogContent,
    )
}
