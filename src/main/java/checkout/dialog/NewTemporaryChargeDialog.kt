/*
 * Shows a modal dialog for adding a temporary charge to a bill while BillViewModel reports
 * additional charge mode. Both composables get BillViewModel and CalculatorViewModel from the same
 * ViewModelStoreOwner, so they share one instance of each. When the mode turns on, a
 * LaunchedEffect prepares the calculator. The content then shows a reason picker beside an amount
 * display and a calculator. The panel swallows its own taps, so only the scrim or the cancel icon
 * closes the dialog.
 */
package checkout.dialog

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import app.billinfo.TemporaryChargeReasonView
import app.billinfo.calculatorView
import app.ext.clickableNoIndication
import com.fensaren.module_checkout.R
import com.fensaren.module_checkout.view_model.BillViewModel
import com.fensaren.module_checkout.view_model.CalculatorViewModel
import theme.AppColors2
import theme.AppShapes
import theme.AppTypography
import ui.common.CommonDashDivider

/**
 * Opens only while the bill is in additional charge mode. Tapping the scrim clears the mode
 * directly, while the close icon goes through resetChargeState instead.
 */
@Composable
fun NewTemporaryChargeDialog() {
    val app = LocalViewModelStoreOwner.current
    // checkNotNull throws IllegalStateException with this message when no owner is provided. The
    // non-null owner lets viewModel(app) return the same stored instances here and in
    // TemporaryChargeContentView.
    checkNotNull(app) { "No ViewModelStoreOwner was provided via LocalViewModelStoreOwner" }
    val calculatorViewModel: CalculatorViewModel = viewModel(app)
    val billViewModel: BillViewModel = viewModel(app)

    // Reset the calculator whenever the dialog becomes visible
    LaunchedEffect(billViewModel.isAdditionalChargeMode()) {
        // The effect restarts each time the key changes, including when the mode turns off and on
        // first composition. This check skips the setup when the mode has become false.
        if (billViewModel.isAdditionalChargeMode()) {
            // Tab index 1, the default-amount fetch and a cleared payment selection are set on
            // every opening, so the calculator does not carry over the previous session's tab or
            // payment state.
            calculatorViewModel.selectedTab = 1
            calculatorViewModel.fetchRecommendedList("default_discount_amount")
            calculatorViewModel.isSelectingPayment = false
        }
    }

    // When the mode is false nothing is emitted, so the scrim and panel leave composition
    // together.
    if (billViewModel.isAdditionalChargeMode()) {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(AppColors2.scrimColor())
                .clickableNoIndication { billViewModel.setShowAdditionalCharge(false) },
            contentAlignment = Alignment.Center,
        ) {
            // The empty click handler consumes taps on the fixed 812 by 525 dp panel, so they
            // never reach the scrim's handler and do not close the dialog.
            Box(
                modifier = Modifier
                    .width(812.dp)
                    .height(525.dp)
                    .clip(AppShapes.dialogShape())
                    .background(Color.White)
                    .clickableNoIndication {},
                contentAlignment = Alignment.TopEnd,
            ) {
                // The parent Box's TopEnd alignment puts the icon in the corner, and the padding
                // insets it by 24 dp. The content view comes after it in the same Box, so it is
                // drawn on top.
                Image(
                    painter = painterResource(R.drawable.ic_bill_dialog_cancel),
                    contentDescription = null,
                    modifier = Modifier
                        .padding(top = 24.dp, end = 24.dp)
                        .clickableNoIndication {
                            // The bill view model is passed in so that resetChargeState, not this
                            // composable, handles leaving the mode.
                            calculatorViewModel.resetChargeState(billViewModel)
                        },
                )
                TemporaryChargeContentView()
            }
        }
    }
}


/**
 * Lays out a centered title, a dashed divider and then a row split into two equal halves. It looks
 * up the same shared view models as the dialog.
 */
@Composable
fun TemporaryChargeContentView() {
    val app = LocalViewModelStoreOwner.current
    checkNotNull(app) { "No ViewModelStoreOwner was provided via LocalViewModelStoreOwner" }
    val billViewModel: BillViewModel = viewModel(app)
    val calculatorViewModel: CalculatorViewModel = viewModel(app)
    Column(
        modifier = Modifier.padding(top = 40.dp),
    ) {
        Box(
            modifier = Modifier.fillMaxWidth(),
            contentAlignment = Alignment.Center,
        ) {
            Text(
                text = stringResource(R.string.common_temporary_charge),
                style = AppTypography.titleStyle(),
            )
        }
        CommonDashDivider(modifier = Modifier.padding(top = 24.dp))
        // Each half has weight 1f, so after the 40 dp side padding each takes half the remaining
        // width.
        Row(Modifier
            .padding(start = 40.dp, end = 40.dp)
            .fillMaxWidth()) {
            // 左侧：包含 reason 选择器和中间分隔线
            Row(Modifier.weight(1f)) {
                Column(Modifier.padding(end = 40.dp)) {
                    TemporaryChargeReasonView()
                }
                // The 1 dp width with full height makes the dashed divider a vertical line between
                // the reason picker and the amount side.
                CommonDashDivider(
                    Modifier
                        .fillMaxHeight()
                        .width(1.dp)
                )
            }

            // 右侧：专属于金额输入
            Column(
                Modifier
                    .padding(start = 40.dp, bottom = 40.dp)
                    .weight(1f)
                    .fillMaxHeight()
            ) {
                // 右侧：金额输入区域
                Text(
                    text = stringResource(R.string.bill_amount),
                    modifier = Modifier.padding(top = 24.dp, bottom = 16.dp),
                    style = AppTypography.labelStyle(),
                )
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(50.dp)
                        .border(1.dp, AppColors2.borderColor(), AppShapes.dialogShape()),
                    contentAlignment = Alignment.Center,
                ) {
                    // This box only displays the calculator's showText value. Amount entry happens
                    // in calculatorView below.
                    Text(
                        text = calculatorViewModel.serviceOutput.showText.value,
                        color = AppColors2.textPrimary(),
                        style = AppTypography.amountStyle(),
                    )
                }

                Spacer(Modifier.height(24.dp))
                // Unlike TemporaryChargeReasonView, which takes no arguments, the calculator
                // receives both view models explicitly.
                calculatorView(billViewModel, calculatorViewModel)
            }
        }
    }
}
