/*
 * Stacks the shift screen's overlays. It always composes the list views and ShiftTopLayerView,
 * then shows each dialog only while its ShiftViewModel check returns true. Dialog callbacks clear
 * that state through the view model's setters. The confirm paths start the view model's work, such
 * as settleShift, batchCloseEnabled and saveAutoBatchSettlement. Auto settlement spans two
 * dialogs: an enabled setting is applied first and saved only when the follow-up tips dialog is
 * confirmed.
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
import app.checkout.dialog2.AutoBatchSettlementSettingDialog
import app.checkout.dialog2.BatchSettlementConfirmDialog
import app.checkout.dialog2.ClockNotOutDialog
import com.fensaren.app.checkout.dialog2.BatchSettlementErrorDialog
import com.fensaren.module_checkout.view_model.BillViewModel
import com.fensaren.module_checkout.view_model.CalculatorViewModel
import com.fensaren.module_home.R
import com.fensaren.module_home.change_schedule.view_model.ShiftViewModel
import galneza.ui.AllDiscountListDialog
import galneza.ui.GalneZaListView
import galneza.ui.TipsInputInShiftDialog
import galneza.ui.UnEnterTipsListView
import galneza.ui.UploadBusinessDataListView
import theme.AppColors2
import theme.AppTypography
import ui.common.commonDialog

/**
 * Shown only when the caller's check passes, so visible is always true here. Every button
 * calls setPaxAvailable(false), and confirm runs settleShift() before that.
 */
@Composable
private fun ShiftViewModel.SettlementConfirmDialog() {
  ui.common.commonDialog(
    visible = true,
    content = {
      Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(4.dp),
        horizontalAlignment = Alignment.Start
      ) {
        Text(
          text = stringResource(R.string.end_daily_settlement_confirm),
          textAlign = TextAlign.Center,
          style = AppTypography.headline()
        )
        // The count row appears only for a positive pageNumber. With 3 it shows the label, a colon
        // and 3 in the primary color; with 0 only the title and spacer remain.
        if (pageNumber.value > 0) {
          Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(4.dp, Alignment.CenterHorizontally),
            verticalAlignment = Alignment.CenterVertically
          ) {
            Text(
              text = stringResource(R.string.settlement_has_un_enter_tips) + ":",
              style = AppTypography.body()
            )
            Text(
              text = pageNumber.value.toString(),
              style = AppTypography.body().copy(color = AppColors2.primary()),
            )
          }
        }
        Spacer(modifier = Modifier.height(24.dp))
      }
    },
    onCancel = {
      setPaxAvailable(false)
    },
    onDismissRequest = {
      setPaxAvailable(false)
    },
    onConfirm = {
      settleShift()
      setPaxAvailable(false)
    }
  )
}

/**
 * Callers must run this on API 26 or higher.
 */
@RequiresApi(Build.VERSION_CODES.O)
@Composable
fun ShiftDetailTopLayerView(
  shiftViewModel: ShiftViewModel,
  onBack: (() -> Unit)? = null,
) {
  // The cast throws ClassCastException unless the composition's context is an Activity. The
  // Activity is needed for finish() in the clock dialog and for batchCloseEnabled.
  val context = LocalContext.current as Activity
  GalneZaListView(onBack)
  UnEnterTipsListView()
  // Both view models come from the nearest ViewModelStoreOwner, so this dialog shares instances
  // with other viewModel() callers in that scope.
  TipsInputInShiftDialog(viewModel<BillViewModel>(), viewModel<CalculatorViewModel>())
  UploadBusinessDataListView()
  ShiftTopLayerView(shiftViewModel)
  if (shiftViewModel.overlayFlag.value) { AllDiscountListDialog() }
  if(shiftViewModel.isPaxDeviceReady()){
    shiftViewModel.SettlementConfirmDialog()
  }
  if(shiftViewModel.isPaxFlagVisible()){
    // Edit clears the ready flag and then finishes the Activity. finish() only schedules the
    // teardown, so reloadData still runs inside this same callback.
    ClockNotOutDialog(
      onEdit = {
        shiftViewModel.setPaxDeviceReady(false)
       context.finish()
        shiftViewModel.reloadData()
      },
      onCancel = {
        shiftViewModel.setPaxDeviceReady(false)
      }
    )
  }

  if (shiftViewModel.showPinDialog.value) {
    // A null device list counts as 0L, so the confirm dialog still opens and shows a zero amount.
    val totalAmount = shiftViewModel.payDeviceListFlow.value?.device_total_amount ?: 0L
    BatchSettlementConfirmDialog(
      amount = totalAmount,
      onCancel = {
        shiftViewModel.showPinDialog.value = false
      },
      onConfirm = {
        shiftViewModel.showPinDialog.value = false
        shiftViewModel.batchCloseEnabled(context)
      },
      onDismissRequest = {
        shiftViewModel.showPinDialog.value = false
      }
    )
  }

  // first holds the dialog's visibility and second the failed batch's reason. Confirm hides the
  // dialog before querying again.
  if(shiftViewModel.roleState.value.first.value){
    BatchSettlementErrorDialog(
      reasonType = shiftViewModel.roleState.value.second.value,
      onDismiss = {
        shiftViewModel.roleState.value.first.value = false
        shiftViewModel.setUnSettledDialogShown(false)
        shiftViewModel.queryUnSettledTransactionList()
      }
    )
  }

  if(shiftViewModel.isPayFlagVisible()){
    AutoBatchSettlementSettingDialog(
      onConfirm = { settlementSetting->
        val enable = settlementSetting.enable
        if(enable){
          // An enabled setting is only applied here, and the loading dialog is opened. Saving
          // waits for that dialog's confirm, which reads autoBatchSettlementSetting.
          shiftViewModel.applyAutoBatchSettlement(settlementSetting)
          shiftViewModel.setLoadingVisible(true)
        } else {
          // A disabled setting closes the pax flag and is saved at once, with no second dialog.
          shiftViewModel.setPaxFlagVisible(false)
          shiftViewModel.saveAutoBatchSettlement(settlementSetting)
        } },
      onDismissRequest = {
        shiftViewModel.setPaxFlagVisible(false)
      }
    )
  }
  // Cancel and dismiss hide only this dialog and leave the pax flag set. Confirm clears both flags
  // and saves the stored setting, and skips the save when that setting is null.
  if (shiftViewModel.isLoadingVisible()) {
    commonDialog(
      visible = true,
      message = stringResource(R.string.settlement_open_auto_settlement_tips),
      onCancel = { shiftViewModel.setLoadingVisible(false) },
      onDismissRequest = { shiftViewModel.setLoadingVisible(false) },
      onConfirm = {
        shiftViewModel.setPaxFlagVisible(false)
        shiftViewModel.setLoadingVisible(false)
        shiftViewModel.autoBatchSettlementSetting?.let { setting ->
          shiftViewModel.saveAutoBatchSettlement(setting)
        }
      },
    )
  }
}
