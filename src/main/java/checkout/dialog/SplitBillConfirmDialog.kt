/*
 * Shows a modal confirmation before a split bill is submitted, drawing nothing unless the shared
 * BillViewModel reports it visible. When shown, a full-screen overlay with an empty click handler
 * takes every tap, so the screen beneath cannot be used. A 520dp card holds a centred title, a
 * warning text and two buttons. Cancel only clears the confirm flag. Confirm clears it and resets
 * the bill. It then raises loading, submits the split, marks the bill unchanged and hides the
 * split-bill dialog.
 */
package checkout.dialog

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import app.ext.clickableNoIndication
import checkout.split.SplitBillArgs
import com.fensaren.module_checkout.R
import com.fensaren.module_checkout.view_model.BillViewModel
import theme.AppColors
import theme.AppColors2
import theme.AppShapes
import theme.AppTypography

/**
 * Takes no parameters: all input and output goes through the view model.
 */
@Composable
fun SplitBillConfirmDialog() {
    // viewModel() returns the instance scoped to the nearest ViewModelStoreOwner, so this dialog
    // shares its flags with other composables in that owner that request BillViewModel.
    val billViewModel: BillViewModel = viewModel()
    // When this check is false the function emits nothing, so closing the dialog only needs
    // setSplitBillConfirmVisible(false).
    if (billViewModel.isSplitBillConfirmVisible()) {
        // 全屏遮罩
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(AppColors2.background)
                .clickableNoIndication { },
            contentAlignment = Alignment.Center
        ) {
            // 弹框主体
            Box(
                modifier = Modifier
                    .width(520.dp)
                    .background(AppColors.surface, AppShapes.medium)
                    .clip(AppShapes.medium)
                    .clickableNoIndication { },
                contentAlignment = Alignment.Center,
            ) {
                // The card's own empty click handler consumes taps inside the card. This Column
                // stacks the header bar above the content area.
                Column(
                    modifier = Modifier.fillMaxWidth(),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // 标题栏
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .background(AppColors.headerBackground)
                            .height(72.dp)
                            .padding(horizontal = 20.dp),
                        horizontalArrangement = Arrangement.spacedBy(16.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // weight(1f) lets the title fill what the row leaves after its padding,
                        // 520dp minus 2 × 20dp = 480dp, so TextAlign.Center centres it across the
                        // card.
                        Text(
                            text = stringResource(R.string.common_notice),
                            modifier = Modifier.weight(1f),
                            textAlign = TextAlign.Center,
                            style = AppTypography.title.copy(color = AppColors2.textPrimary)
                        )
                    }
                    // 内容区
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(40.dp),
                        verticalArrangement = Arrangement.spacedBy(40.dp),
                        horizontalAlignment = Alignment.Start,
                    ) {
                        // The content column's 40dp padding on each side leaves 440dp.
                        // fillMaxWidth with centred alignment centres the warning in that width,
                        // and the 40dp spacing separates it from the buttons.
                        Text(
                            text = stringResource(R.string.split_bill_warning_tip1),
                            modifier = Modifier.fillMaxWidth(),
                            textAlign = TextAlign.Center,
                            style = AppTypography.body.copy(color = AppColors2.textPrimary)
                        )
                        // 按钮区
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.spacedBy(24.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // Two 208dp buttons plus the 24dp gap come to 440dp, which exactly
                            // fills the content width. Cancel leaves the bill state and the
                            // split-bill dialog as they are.
                            Button(
                                onClick = {
                                    billViewModel.setSplitBillConfirmVisible(false)
                                },
                                modifier = Modifier
                                    .width(208.dp)
                                    .height(60.dp),
                                colors = ButtonDefaults.buttonColors(
                                    backgroundColor = AppColors.primary,
                                    contentColor = Color.White,
                                ),
                                content = {
                                    Text(text = stringResource(R.string.common_cancel))
                                }
                            )
                            // On tap the calls run in this order: hide this dialog, reset the
                            // bill, set loading, then submit with SplitBillArgs.create(), which
                            // gets nothing from this dialog. Afterwards the bill is marked
                            // unchanged and the split-bill dialog is hidden, so both layers close
                            // with one tap.
                            Button(
                                onClick = {
                                    billViewModel.setSplitBillConfirmVisible(false)
                                    billViewModel.resetBill()
                                    billViewModel.setLoading(true)
                                    billViewModel.submitSplitBill(SplitBillArgs.create())
                                    billViewModel.setBillChanged(false)
                                    billViewModel.setSplitBillDialogVisible(false)
                                },
                                modifier = Modifier
                                    .width(208.dp)
                                    .height(60.dp),
                                colors = ButtonDefaults.buttonColors(
                                    backgroundColor = AppColors2.accent,
                                    contentColor = Color.White,
                                ),
                                content = {
                                    Text(text = stringResource(R.string.common_confirm))
                                },
                            )
                        }
                    }
                }
            }
        }
    }

}
