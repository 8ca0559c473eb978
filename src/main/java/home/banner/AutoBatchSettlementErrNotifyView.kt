/*
 * Shows a dismissible 36dp banner for an automatic batch settlement error, driven by the shared
 * NewHomeViewModel. The banner appears only while settlementErrBanner holds true. Tapping anywhere
 * on the row clears that flag and then sends an event through ToastState.eventFlow. Which of two
 * messages appears depends on AccountMenuState.settlementVisible.
 */
package home.banner

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.compose.viewModel
import app.eventflow.ToastState
import app.ext.clickableNoIndication
import app.ext.emitAndAwait
import app.navigation.account.AccountMenuState
import com.fensaren.module_checkout.R
import com.fensaren.module_common.model.EventModel
import com.fensaren.module_home.new_ui.NewHomeViewModel
import kotlinx.coroutines.launch
import theme.AppColors2
import theme.AppTypography

@Composable
fun AutoBatchSettlementErrBannerView() {
    // viewModel() returns the instance held by the nearest ViewModelStoreOwner, so the flag read
    // here is the same one that other code sharing that owner can set.
    var viewModel = viewModel<NewHomeViewModel>()
    if (viewModel.settlementErrBanner.value) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(36.dp)
                .background(AppColors2.background())
                .padding(start = 16.dp).clickableNoIndication {
                    //点击 Dismiss
                    viewModel.settlementErrBanner.value = false
                    // The click lambda is not a suspend context, so the emission is launched in
                    // viewModelScope. The flag is cleared first, so the banner hides without
                    // waiting for the emit to finish.
                    viewModel.viewModelScope.launch {
                        ToastState.eventFlow.emitAndAwait(EventModel("main_event_auto_batch_settlement_error_dealed"))
                    }
                },
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Only the string resource differs between the branches:
            // settlement_auto_settlement_error2 when settlementVisible is true, and error3
            // otherwise.
            if (AccountMenuState.settlementVisible.value) {
                Text(
                    stringResource(R.string.settlement_auto_settlement_error2),
                    style = AppTypography.body()
                        .copy(color = AppColors2.textPrimary())
                )
            } else {
                Text(
                    stringResource(R.string.settlement_auto_settlement_error3),
                    style = AppTypography.body()
                        .copy(color = AppColors2.textPrimary())
                )
            }
        }
    }
}
