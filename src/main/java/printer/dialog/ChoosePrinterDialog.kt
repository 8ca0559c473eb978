/*
 * Shows a dialog listing the view model's printers, local ones first and cloud ones after, and
 * records the pick as a position in the shared selectedIndex state. Each row gets an index, and
 * tapping a row writes that index back, so PrinterItem can compare it with selectedIndex to show
 * the current choice. The dialog is visible while isShow is true.
 */
package printer.dialog

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.fensaren.module_common.R
import com.fensaren.module_common.printer.view_model.PrinterBaseViewModel

import theme.AppColors2
import theme.AppShapes
import theme.AppTypography

import ui.common.DialogActionButtons
import ui.common.PrinterItem
import ui.common.commonDialog

@Composable
fun ChoosePrinterDialog(
    isShow: MutableState<Boolean>,
    viewModel: PrinterBaseViewModel
) {
    // Tapping outside or pressing back only sets isShow to false. Visibility is read from
    // isShow.value on each recomposition, so the dialog hides on the next frame.
    commonDialog(
        visible = isShow.value, onDismissRequest = {
            isShow.value = false
        }
    ) {
        Column(Modifier.background(Color.White, AppShapes.dialogShape()), horizontalAlignment = Alignment.CenterHorizontally) {
            Text(
                text = stringResource(R.string.print_choose_printer),
                style = AppTypography.titleStyle().copy(color = AppColors2.titleColor())
            )
            // sizeIn caps the list at 256dp tall, so a long printer list scrolls inside the dialog
            // instead of stretching it.
            LazyColumn(
                Modifier
                    .padding(vertical = 40.dp)
                    .fillMaxWidth()
                    .sizeIn(maxHeight = 256.dp),
                verticalArrangement = Arrangement.spacedBy(24.dp)
            ) {
                items(viewModel.localPrinters.size){index->
                    PrinterItem(
                        viewModel.selectedIndex, index,
                        viewModel.localPrinters[index].name,
                    ) {
                        viewModel.selectedIndex.value=index
                    }
                }
                // Cloud printers are indexed after the local ones
                viewModel.cloudPrinter?.printers?.let {
                    // Runs only when cloudPrinter and its printers are both non-null. Offsetting
                    // by localPrinters.size keeps the ranges apart: with 3 local printers, the
                    // first cloud printer gets index 3. A null name shows as an empty label.
                    items(it.size){index->
                        PrinterItem(
                            viewModel.selectedIndex, viewModel.localPrinters.size + index,
                            it[index].name ?: "",
                        ) {
                            viewModel.selectedIndex.value=viewModel.localPrinters.size + index
                        }
                    }
                }
            }
            // Neither button touches isShow. Both reset hasConnectedPrinters, and only the confirm
            // action goes on to call connectNextPrinter.
            DialogActionButtons(
                modifier = Modifier.fillMaxWidth(),
                onCancel = {
                    viewModel.hasConnectedPrinters.value = false
                },
                onClick = {
                    viewModel.hasConnectedPrinters.value = false
                    viewModel.connectNextPrinter()
                }
            )
        }
    }
}
