/*
 * Shows an explanatory dialog on how printing works, with two choices at the bottom. One closes
 * the dialog without changes. The other appends a new default KitchenReceiptModel to the view
 * model's kitchenReceipts list and then closes it. Visibility is owned by the caller's
 * MutableState, which this composable reads to show the dialog and sets to false to hide it.
 */
package printer.dialog2

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.fensaren.module_printer.R
import com.fensaren.module_printer.printer.printer_setting.detail.model.KitchenReceiptModel
import com.fensaren.module_printer.printer.printer_setting.detail.view_model.SettingDetailViewModel
import theme.titleTextColor
import theme.titleTextStyle
import ui.common.ActionButton
import ui.common.PrimaryActionButton
import ui.common.CommonCloseableDialog

@Composable
fun MultiPrinterSettingDialog(
    isShowDialog: MutableState<Boolean>
){
    // viewModel() returns the instance scoped to the nearest ViewModelStoreOwner, so the receipt
    // added below goes into the list that other composables under the same owner also see.
    val settingViewModel: SettingDetailViewModel = viewModel()
    // The dismiss handler is empty and the close icon is hidden, so here dismiss requests do
    // nothing and only the two buttons clear isShowDialog.
    CommonCloseableDialog(
        showDialog = isShowDialog.value,
        onDismissRequest = {},
        showCloseIcon = false
    ) {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                text = stringResource(id = R.string.print_how_it_works),
                style = titleTextStyle.copy(color = titleTextColor),
                modifier = Modifier.padding(top = 40.dp)
            )
            Image(
                painter = painterResource(id= R.drawable.ic_how_it_works),
                contentDescription = null,
                modifier = Modifier
                    .padding(top = 24.dp)
                    .padding(horizontal = 40.dp)
            )
            // Both buttons are 192dp wide with 6dp of padding each on their facing sides, so the
            // row needs 396dp.
            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top,
                modifier = Modifier.padding(vertical = 24.dp)
            ) {
                ActionButton(
                    text = stringResource(R.string.print_no_need),
                    modifier = Modifier
                        .padding(end = 6.dp)
                        .width(192.dp)
                ) {
                     // Only hides the dialog and leaves kitchenReceipts untouched.
                     isShowDialog.value = false
                }
                PrimaryActionButton(
                    text = stringResource(R.string.print_add_print_rules),
                    modifier = Modifier
                        .padding(start = 6.dp)
                        .width(192.dp),
                    isPositive = true
                ) {
                    // The new rule starts from the model's default constructor values. It is added
                    // before the dialog is hidden, so the list already holds it when the dialog
                    // closes.
                    val newKitchenReceipt = KitchenReceiptModel()
                    settingViewModel.kitchenReceipts.add(newKitchenReceipt)
                    isShowDialog.value = false
                }
            }
        }
    }
}
