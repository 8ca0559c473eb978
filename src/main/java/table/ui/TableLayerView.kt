/*
 * Draws the table screen's overlay layer, where each dialog is shown or hidden by flags and data
 * held in the shared TableViewModel. User actions in these dialogs call back into the view model,
 * for example to close a table, confirm a place-order number, move an order or transfer staff. The
 * DalneRenView callback finds the source of a move in one of two ways: move mode supplies it from
 * view-model fields, and otherwise it is looked up in the loaded paging snapshot.
 */
package table.ui

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import callerid.ui.CallerIDSelectOrderTypeDialog
import fenvetix.ui.FenveTixListDialog
import com.fensaren.module_common.ui.view.dialog.SelectAccountDialog
import com.fensaren.module_crm.caller_id.ui.CallerIDListDialog
import com.fensaren.module_crm.caller_id.ui.CallerIDShowDialog
import com.fensaren.module_table.R
import com.fensaren.module_table.view_model.TableViewModel
import ui.common.NewCommonDialog
import dialog2.ToAcceptStatusView
import dining.EditSelroRexNumberDialog
import feedback.PrinterNotConnectDialog
import dalneRen.DalneRenView
import app.common.util.ToastUtil
import util.isTrue
@Composable
fun TableLayerView(viewModel: TableViewModel) {
    // Every button clears tableCodeFlag to dismiss; only confirm first closes the current table.
    NewCommonDialog(
        visible = viewModel.tableCodeFlag,
        message = stringResource(id = R.string.table_abnormal_tips),
        cancelText = stringResource(id = R.string.common_cancel),
        confirmText = stringResource(id = R.string.common_confirm),
        onConfirm = {
            viewModel.closeTable(viewModel.currentTableCode)
            viewModel.tableCodeFlag = false
        },
        onCancel = {
            viewModel.tableCodeFlag = false
        },
        onDismissRequest = {
            viewModel.tableCodeFlag = false
        }
    )

    if (viewModel.placeOrderDialogFlag.value) {
        // Nothing is drawn unless the flag is set and placeOrderParams is non-null; a null
        // selroRexNumber starts the dialog at 1 and a null tableNum shows as empty.
        viewModel.placeOrderParams?.let { bean ->
            EditSelroRexNumberDialog(
                bean.selroRexNumber ?: 1,
                bean.tableNum ?: "",
                {
                    viewModel.confirmSelroRexNumber(it)
                },
                {
                    // Dismissing clears the pending params, so even if the flag stays set the let
                    // block draws nothing.
                    viewModel.clearPlaceOrderParams()
                }
            )
        }
    }

    DalneRenView(viewModel) {
        if (viewModel.isMoveTableMode) {
            // The order being moved, onto the table picked (searchOrderId), from the table it
            // was opened on.
            viewModel.moveTableWithCheckPayment(
                viewModel.moveTableOrderId,
                viewModel.searchOrderId,
                viewModel.initialTableId.orEmpty()
            )
        } else {
            // Look up the table currently selected as move source in the loaded page snapshot
            val tableData = viewModel.tableListPagingItems?.itemSnapshotList?.firstOrNull {
                // Snapshot entries can be null for items not yet loaded, and tableData ends up
                // null when the paging items are null or no table matches.
                it?.table_id == viewModel.tableOrderIdFilter
            }
            val isOpenTable = tableData?.order_ids?.isNotEmpty()
            // isOpenTable is null when no table matched, and an empty order_ids list means the
            // table has no open order, so both cases lead to the toast.
            if (isOpenTable.isTrue()) {
                // Only the first order on the source table is moved.
                viewModel.moveTableWithCheckPayment(
                    tableData?.order_ids?.firstOrNull() ?: "",
                    viewModel.searchOrderId,
                    tableData?.table_id ?: ""
                )
            } else {
                ToastUtil.showTextToast("table id error")
            }
        }
    }

    /*select account*/
    if (viewModel.staffDialogFlag.value) {
        SelectAccountDialog(viewModel.staffDialogFlag, viewModel.onGoingShiftStaffList) {
            // The chosen account's user_id becomes the table's new staff member.
            viewModel.transferTableStaff(it.user_id)
        }
    }

    /*fenveTix*/
    FenveTixListDialog()
    // callerID
    CallerIDShowDialog()
    //callerID list
    CallerIDListDialog()
    //Caller ID - Select order type
    CallerIDSelectOrderTypeDialog()

    PrinterNotConnectDialog(viewModel.fetchFlagState)

    // The checkout result view reads the view model's checkoutSuccessFlag state directly.
    ToAcceptStatusView(checkoutSuccessFlagState = viewModel.checkoutSuccessFlag)
}
