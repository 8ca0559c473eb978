/*
 * Builds the top layer of the shift detail screen: overlay lists and dialogs whose visibility is
 * read from flags on ShiftViewModel. DeJaVooShiftDetailTopLayerView emits DeJaVooGalneZaListView
 * and then the shared layer from NewShiftDetailTopLayerView. Each dialog callback closes its
 * dialog by writing the same flag back to false, and sometimes also calls a view-model action.
 * SettlementConfirmDialog asks the user to confirm ending the daily settlement.
 */
package change_schedule.ui

import android.app.Activity
import android.os.Build
import androidx.annotation.RequiresApi
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.blankj.utilcode.util.LogUtils
import com.fensaren.module_checkout.view_model.BillViewModel
import com.fensaren.module_checkout.view_model.CalculatorViewModel
import com.fensaren.module_home.R
import com.fensaren.module_home.change_schedule.shift_detail.view.DeJaVooGalneZaListView
import com.fensaren.module_home.change_schedule.view_model.ShiftViewModel
import galneza.ui.AllDiscountListDialog
import galneza.ui.TipsInputInShiftDialog
import galneza.ui.UnEnterTipsListView
import galneza.ui.UploadBusinessDataListView
import app.checkout.dialog2.BatchSettlementConfirmDialog
import com.fensaren.app.checkout.dialog2.BatchSettlementErrorDialog
import app.checkout.dialog2.ClockNotOutDialog
import theme.AppColors2
import theme.AppTypography
import ui.common.LoadingWithText
import ui.common.commonDialog

/**
 * Callers must run on API 26 or higher, because this annotation is placed on the entry composable.
 */
@RequiresApi(Build.VERSION_CODES.O)
@Composable
fun DeJaVooShiftDetailTopLayerView(shiftViewModel: ShiftViewModel, onBack: (() -> Unit)? = null) {
    DeJaVooGalneZaListView(onBack)
    NewShiftDetailTopLayerView(shiftViewModel)
}

@Composable
fun NewShiftDetailTopLayerView(shiftViewModel: ShiftViewModel) {
    // The host context must be an Activity, or this cast throws; the ClockNotOutDialog edit path
    // needs it for finish().
    val context = LocalContext.current as Activity
    UnEnterTipsListView()
    // Both view models come from the nearest ViewModelStoreOwner, so other screens under the same
    // owner share these instances.
    TipsInputInShiftDialog(viewModel<BillViewModel>(), viewModel<CalculatorViewModel>())
    UploadBusinessDataListView()
    ShiftTopLayerView(shiftViewModel)

    if (shiftViewModel.overlayFlag.value) {
        AllDiscountListDialog()
    }

    // The settlement confirmation is shown while isPaxDeviceReady returns true. Its own callbacks
    // call setPaxAvailable(false) to close it.
    if (shiftViewModel.isPaxDeviceReady()) {
        SettlementConfirmDialog(shiftViewModel)
    }

    if (shiftViewModel.isPaxFlagVisible()) {
        // Edit clears the ready flag, finishes the activity and then reloads data. Cancel only
        // clears the flag.
        ClockNotOutDialog(onEdit = {
            shiftViewModel.setPaxDeviceReady(false)
            context.finish()
            shiftViewModel.reloadData()
        }, onCancel = {
            // 取消
            shiftViewModel.setPaxDeviceReady(false)
        })
    }

    if (shiftViewModel.showPinDialog.value) {
        // This falls back to 0 when no device list has loaded yet, so the dialog always receives
        // an amount.
        val deviceTotalAmount: Long = shiftViewModel.payDeviceListFlow.value?.device_total_amount ?: 0L
        // All three callbacks hide the dialog. Only the second one also starts batchCloseEnabled
        // with the activity.
        BatchSettlementConfirmDialog(deviceTotalAmount, {
            shiftViewModel.showPinDialog.value = false
        }, {
            shiftViewModel.showPinDialog.value = false
            shiftViewModel.batchCloseEnabled(context)
        }, {
            shiftViewModel.showPinDialog.value = false
        })

    }
    val ddd = shiftViewModel.roleState
    // The first value in roleState's pair controls visibility and the second holds the text passed
    // to the error dialog.
    if (ddd.value.first.value) {
        // Dismissing the dialog hides it, stops the loading flag and queries the unsettled
        // transactions again.
        BatchSettlementErrorDialog(shiftViewModel.roleState.value.second.value, {
            shiftViewModel.roleState.value.first.value = false
            shiftViewModel.setLoadingFlag(false)
            shiftViewModel.queryUnSettledTransactionList()
        })
    }

    if (shiftViewModel.isBatchSettlementLoading) {
        // This logs at error level on each recomposition while loading is true.
        LogUtils.e("shiftViewModel.isBatchSettlementLoading ${shiftViewModel.isBatchSettlementLoading}")
        LoadingWithText(stringResource(id = R.string.common_loading))
    }
}

@Composable
fun SettlementConfirmDialog(shiftViewModel: ShiftViewModel) {
    // Visibility is fixed to true here, so the caller's condition decides whether the dialog
    // shows. Every exit calls setPaxAvailable(false), and confirm calls settleShift before that.
    commonDialog(visible = true,
        onConfirm = {
            shiftViewModel.settleShift()
            shiftViewModel.setPaxAvailable(false)
        },
        onCancel = {
            shiftViewModel.setPaxAvailable(false)
        },
        onDismissRequest = {
            shiftViewModel.setPaxAvailable(false)
        }, content = {
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(4.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            androidx.compose.material.Text(
                stringResource(id = R.string.end_daily_settlement_confirm),
                textAlign = TextAlign.Center,
                style = AppTypography.title()
            )

            // The row appears only when pageNumber is above zero. Its value is shown next to the
            // un-entered tips label.
            if (shiftViewModel.pageNumber.value > 0) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(
                        4.dp, Alignment.CenterHorizontally
                    ),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        stringResource(id = R.string.settlement_has_un_enter_tips) + ":",
                        style = AppTypography.body(),
                    )
                    Text(
                        shiftViewModel.pageNumber.value.toString(),
                        style = AppTypography.body().copy(
                            color = AppColors2.primaryText()
                        ),
                    )
                }
            }
            // This keeps 24dp of space below the content.
            Spacer(Modifier.height(24.dp))
        }
    })

}
