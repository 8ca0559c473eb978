/*
 * Shows a confirmation prompt before the bill is split automatically, controlled by a flag on the
 * BillViewModel. While the flag reads true, a full-screen mask holds a fixed-width card with a
 * title bar, a centred tip and two buttons. Both buttons clear the flag, and only the confirm
 * button first asks the view model to split the bill. Taps on the mask and on the card do nothing,
 * so the buttons are the only way to leave the prompt.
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
import com.fensaren.module_checkout.R
import com.fensaren.module_checkout.view_model.BillViewModel
import theme.AppColors
import theme.AppColors2
import theme.AppShapes
import theme.AppTypography

/**
 * Confirmation dialog shown before the bill is split automatically.
 */
@Composable
fun AutoSplitBillConfirmDialog() {
    // viewModel() returns the instance scoped to the nearest ViewModelStoreOwner, so this dialog
    // reads and writes the same flag as any other composable in that scope that asks for
    // BillViewModel.
    val billViewModel: BillViewModel = viewModel()
    // The flag is read during composition, so the call that opens the dialog has to set it to true
    // through the same view model.
    val isDialogShowing = billViewModel.isAutoSplitConfirmShowing()
    // When the flag is false the composable emits nothing at all, not even the mask.
    if (isDialogShowing) {
        // The mask's click handler is empty, so tapping outside the card does not dismiss the
        // dialog.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(AppColors2.dialogMask())
                .clickableNoIndication {
                    //点击边境区域，不做处理，阻止事件向上传递
                 },
            contentAlignment = Alignment.Center
        ) {


            // The card's own empty handler catches taps on blank parts of the card, so they never
            // reach the mask's handler underneath.
            Box(
                modifier = Modifier
                    .width(520.dp)
                    .background(AppColors.dialogBackground())
                    .clip(AppShapes.dialogShape())
                    .clickableNoIndication {
                        //阻止事件向上传递
                    },
                contentAlignment = Alignment.Center
            ) {
                // The title bar and the body are stacked from the top, and both are centred across
                // the card's width.
                Column(
                    modifier = Modifier.fillMaxWidth(),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    //标题
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .background(AppColors.titleBarBackground())
                            .height(72.dp)
                            .padding(horizontal = 20.dp),
                        horizontalArrangement = Arrangement.spacedBy(16.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // weight(1f) makes the title fill the whole bar, so the centred text sits
                        // in the middle of the bar and not just inside its own width.
                        Text(
                            modifier = Modifier.weight(1f),
                            text = stringResource(R.string.common_notice),
                            style = AppTypography.titleStyle().copy(color = AppColors2.textPrimary()),
                            textAlign = TextAlign.Center,
                        )
                    }
                    // The 40dp padding applies on every side, which leaves the body 520 − 2×40 =
                    // 440dp of usable width.
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(40.dp),
                        verticalArrangement = Arrangement.spacedBy(40.dp),
                        horizontalAlignment = Alignment.Start
                    ) {
                        // The tip is centred even though the column aligns its children to the
                        // start, because the Text fills the full width.
                        Text(
                            modifier = Modifier.fillMaxWidth(),
                            text = stringResource(R.string.bill_auto_split_tip),
                            style = AppTypography.bodyStyle().copy(color = AppColors2.textPrimary()),
                            textAlign = TextAlign.Center,
                        )
                        // Two 208dp buttons plus the 24dp gap come to 208 + 24 + 208 = 440dp,
                        // exactly the body's inner width, so changing either width or the gap
                        // shifts or overflows the row.
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.spacedBy(24.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // Cancel only hides the dialog and leaves the bill untouched.
                            Button(
                                modifier = Modifier.width(208.dp).height(60.dp),
                                onClick = {
                                    billViewModel.setAutoSplitConfirmShowing(false)
                                },
                                colors = ButtonDefaults.buttonColors(
                                    backgroundColor = AppColors.secondaryButton(),
                                    contentColor = Color.White,
                                ),
                                content = { Text(stringResource(R.string.common_cancel)) })
                            // Confirm requests the split before it clears the flag, so both happen
                            // on the same click and the dialog closes right after the request.
                            Button(
                                modifier = Modifier.width(208.dp).height(60.dp),
                                onClick = {
                                    billViewModel.autoSplitBill()
                                    billViewModel.setAutoSplitConfirmShowing(false)
                                },
                                colors = ButtonDefaults.buttonColors(
                                    backgroundColor = AppColors2.primaryButton(),
                                    contentColor = Color.White,
                                ),
                                content = { Text(stringResource(R.string.common_confirm)) })
                        }
                    }
                }

            }
        }
    }
}
