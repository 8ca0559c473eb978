/*
 * Shows the operation menu for one table row, which is open only while the view model's
 * selectedTableId matches this table's table_id. Each item is gated by a TableViewModel permission
 * check, runs its action against this table and then clears selectedTableId to close the menu.
 * Rows under the same ViewModelStoreOwner share one TableViewModel, so only one menu can be open
 * at a time.
 */
package app.table.ui

import androidx.compose.foundation.layout.heightIn
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel

import com.fensaren.data.table.model.TableListItemModel
import ui.common.CommonDropdownMenu
import com.fensaren.module_table.R
import com.fensaren.module_table.view_model.TableViewModel

@Composable
fun TableDropDownMenu(tableItem: TableListItemModel) {
    val tableViewModel: TableViewModel = viewModel()
    // Bounds the menu height to between 38 and 190 dp.
    val maxWidth = Modifier.heightIn(
        min = 38.dp,
        max = 190.dp
    )
    // Dismissing clears selectedTableId, the same reset every item performs after its action.
    CommonDropdownMenu(
        expanded = tableViewModel.selectedTableId.value == tableItem.table_id,
        onDismissRequest = {
            tableViewModel.selectedTableId.value = null
        },
        modifier = maxWidth,
        offset = DpOffset(0.dp, 0.dp)
    ) {
        if (tableViewModel.qrCodeEnabled) {
            // Generation and printing of new temporary code
            TableOperationMenuItemView(
                iconRes = R.drawable.ic_generate_code_and_print,
                text = stringResource(R.string.code_generate_and_print_new_temporary_code),
                onClick = {
                    tableViewModel.generateAndPrintTemporaryCode(tableItem.table_id)
                    tableViewModel.selectedTableId.value = null
                }
            )

            // Clear temporary code
            val tempCodeCount = tableItem.table_code_list?.count {
                // Only codes whose code_type is "temporary" are counted, and a null code list
                // gives 0, which still appears in the label.
                it.code_type == "temporary"
            } ?: 0

            TableOperationMenuItemView(
                iconRes = R.drawable.ic_clear_codes,
                text = stringResource(R.string.code_clear_temporary_code, tempCodeCount),
                onClick = {
                    tableViewModel.clearTemporaryCode(tableItem.table_id)
                    tableViewModel.selectedTableId.value = null
                }
            )
        }

        // Fast payment
        if (!tableViewModel.checkoutLimited &&
            !tableItem.order_ids.isNullOrEmpty() &&
            !tableViewModel.isCheckedOut(tableItem)
        ) {
            // Quick checkout appears only when the table has orders and isCheckedOut is false for
            // it.
            TableOperationMenuItemView(
                iconRes = R.drawable.ic_quick_checkout,
                text = stringResource(R.string.quick_checkout),
                onClick = {
                    tableItem.order_ids?.let {
                        if (it.isNotEmpty()) {
                            // Only the first order id is printed, using the current printFlag
                            // value, before the table is checked out.
                            tableViewModel.printOrder(it[0], tableViewModel.printFlag.value)
                            tableViewModel.selectedTableId.value = null
                            tableViewModel.checkoutTable(tableItem.table_id)
                        }
                    }
                }
            )
        }

        // Transfer permission is checked against this table's employee_id.
        if (tableViewModel.checkUserPermission(tableItem.employee_id)) {
            // Transfer order
            TableOperationMenuItemView(
                iconRes = R.drawable.ic_quick_transfer_order,
                text = stringResource(R.string.order_transfer_order),
                onClick = {
                    tableViewModel.setSelectedTable(tableItem)
                    tableViewModel.selectedTableId.value = null
                }
            )
        }
    }
}
