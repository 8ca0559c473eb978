/*
 * Renders a modal that asks whether to leave split-bill mode, driven entirely by state held in
 * BillViewModel. The composable reads the dialog's visibility flag and draws nothing while it is
 * false. When it is shown, a full-screen scrim blocks the screen behind a fixed-width card with a
 * title, a warning message and two buttons. Both buttons hide the dialog, but only the leave
 * button also switches split-bill mode off. It calls the hide first and the mode change second, in
 * the same click handler.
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
import app.ext.clickableNoIndication
import com.fensaren.module_checkout.R
import com.fensaren.module_checkout.view_model.BillViewModel
import theme.AppColors
import theme.AppColors2
import theme.AppShapes
import theme.AppTypography

/**
 * Confirmation dialog shown before leaving the split-bill mode.
 * */
@Composable
fun ExitSplitBillConfirmDialog() {
    // viewModel() with no key returns the instance scoped to the nearest ViewModelStoreOwner, so
    // this dialog reads and writes the same BillViewModel as other composables under that owner.
    val billViewModel: BillViewModel = androidx.lifecycle.viewmodel.compose.viewModel()

    val isShow = billViewModel.isExitSplitBillDialogVisible()

    // Returning before any layout means a hidden dialog adds no scrim and consumes no clicks, so
    // callers can place this composable unconditionally.
    if (!isShow) return

    // The empty click handler makes the scrim consume taps, so content behind the dialog cannot be
    // reached, and tapping outside the card does not dismiss it.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(color = AppColors2.dialogScrim())
            .clickableNoIndication(onClick = {}),
        contentAlignment = Alignment.Center
    ) {
        // The card is clipped with the same shape it is painted with, so the header row's own
        // background is cut to the card's corners instead of overdrawing them.
        Box(
            modifier = Modifier
                .width(520.dp)
                .background(
                    color = AppColors.dialogBackground(),
                    shape = AppShapes.dialogShape()
                )
                .clip(AppShapes.dialogShape())
                .clickableNoIndication(onClick = {}),
            contentAlignment = Alignment.Center
        ) {
            Column(
                modifier = Modifier
                    .fillMaxWidth(),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(color = AppColors.dialogHeaderBackground())
                        .height(72.dp)
                        .padding(horizontal = 20.dp),
                    horizontalArrangement = Arrangement.spacedBy(16.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // weight(1f) gives the title all the row's width inside the 20dp padding, so
                    // centered text sits in the middle of the header.
                    Text(
                        modifier = Modifier.weight(1f),
                        text = stringResource(R.string.common_notice),
                        style = AppTypography.title().copy(color = AppColors2.textPrimary()),
                        textAlign = TextAlign.Center
                    )
                }

                // The 40dp padding applies on every side, and the 40dp spacing separates the
                // message from the button row.
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(40.dp),
                    verticalArrangement = Arrangement.spacedBy(40.dp),
                    horizontalAlignment = Alignment.Start
                ) {
                    Text(
                        modifier = Modifier.fillMaxWidth(),
                        text = stringResource(R.string.bill_exit_split_bill_warning),
                        style = AppTypography.body().copy(color = AppColors2.textPrimary()),
                        textAlign = TextAlign.Center
                    )

                    // Two 208dp buttons plus a 24dp gap come to 440dp, which matches the 520dp
                    // card minus 2 × 40dp body padding. The row is therefore exactly filled, and
                    // widening a button or the gap would overflow the card.
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(24.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // Staying only hides the dialog and leaves split-bill mode as it was.
                        Button(
                            onClick = {
                                billViewModel.setExitSplitBillDialogVisible(false)
                            },
                            modifier = Modifier
                                .width(208.dp)
                                .height(60.dp),
                            colors = ButtonDefaults.buttonColors(
                                backgroundColor = AppColors.primaryButton(),
                                contentColor = Color.White
                            )
                        ) {
                            Text(
                                text = stringResource(R.string.common_stay),
                                style = AppTypography.body(),
                            )
                        }

                        // Leaving hides the dialog before turning split-bill mode off, so both
                        // changes come from this one tap.
                        Button(
                            onClick = {
                                billViewModel.setExitSplitBillDialogVisible(false)
                                billViewModel.setSplitBillMode(false)
                            },
                            modifier = Modifier
                                .width(208.dp)
                                .height(60.dp),
                            colors = ButtonDefaults.buttonColors(
                                backgroundColor = AppColors2.secondaryButton(),
                                contentColor = Color.White
                            )
                        ) {
                            Text(
                                text = stringResource(R.string.common_leave),
                                style = AppTypography.body(),
                            )
                        }
                    }
                }
            }
        }
    }
}
