/*
 * Shows a modal notice asking the user to confirm splitting the bill by seat. Whether it appears
 * depends entirely on a flag held in BillViewModel. The composable reads that flag on each
 * composition and emits nothing while it is false, so something else must set it to true to open
 * the dialog. Both buttons clear the flag, and only the confirm button then asks the view model to
 * do the split. The dialog keeps no state of its own, so showing, hiding and the split action all
 * go through the shared view model.
 */
package checkout.dialog

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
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

@Composable
fun SplitBillBySeatConfirmDialog() {
    // viewModel() returns the instance from the nearest ViewModelStoreOwner, so this is the same
    // BillViewModel that other composables under that owner use; that sharing is what lets them
    // open this dialog.
    val billViewModel: BillViewModel = viewModel()
    val visible: Boolean = billViewModel.isSplitBySeatConfirmShown()
    if (visible) {
        // Full-screen scrim drawn over everything behind the dialog. Its click handler is empty,
        // so tapping outside the panel runs no action and does not close the dialog; only the two
        // buttons clear the flag.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(AppColors2.overlay())
                .clickableNoIndication { },
            contentAlignment = Alignment.Center
        ) {
            // Fixed 520dp panel centred on the scrim. It also gets an empty click handler, so taps
            // on the panel's blank areas are handled here rather than by the scrim.
            Box(
                modifier = Modifier
                    .width(520.dp)
                    .background(color = AppColors.surface())
                    .clip(AppShapes.dialog())
                    .clickableNoIndication { },
                contentAlignment = Alignment.Center
            ) {
                Column(
                    modifier = Modifier.fillMaxWidth(),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    //title
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .background(AppColors.headerBackground())
                            .height(72.dp)
                            .padding(horizontal = 20.dp),
                        horizontalArrangement = Arrangement.spacedBy(16.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // weight(1f) gives the title the row's whole width, so the centred text is
                        // centred across the full header and not just within its own measured
                        // width.
                        Text(
                            modifier = Modifier.weight(1f),
                            textAlign = TextAlign.Center,
                            text = stringResource(R.string.common_notice),
                            style = AppTypography.title.copy(
                                color = AppColors2.textPrimary()
                            )
                        )
                    }

                    //body
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(vertical = 40.dp, horizontal = 40.dp),
                        verticalArrangement = Arrangement.spacedBy(40.dp),
                        horizontalAlignment = Alignment.Start,
                    ) {
                        // The warning spans the full width and is centred, even though the body
                        // column aligns its children to the start.
                        Text(
                            modifier = Modifier.fillMaxWidth(),
                            textAlign = TextAlign.Center,
                            text = stringResource(R.string.split_bill_warning_tip),
                            style = AppTypography.body.copy(
                                color = AppColors2.textPrimary()
                            )
                        )

                        // Two 208dp buttons plus the 24dp gap make 440dp, which is the 520dp panel
                        // minus 40dp of padding on each side (520 - 80 = 440), so this row fills
                        // the body exactly.
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.spacedBy(24.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // Cancel only clears the flag. Its label content comes from
                            // SplitBillBySeatConfirmButtons.noButtonLambda.
                            Button(
                                onClick = {
                                    billViewModel.setSplitBySeatConfirmShown(false)
                                },
                                modifier = Modifier
                                    .width(208.dp)
                                    .height(60.dp),
                                colors = ButtonDefaults.buttonColors(
                                    backgroundColor = AppColors.secondaryButton(),
                                    contentColor = Color.White
                                ),
                                content = SplitBillBySeatConfirmButtons.noButtonLambda
                            )
                            // Confirm clears the flag before calling splitBillBySeat, so the flag
                            // is already false while the split runs, even if that call throws.
                            Button(
                                onClick = {
                                    billViewModel.setSplitBySeatConfirmShown(false)
                                    billViewModel.splitBillBySeat()
                                },
                                modifier = Modifier
                                    .width(208.dp)
                                    .height(60.dp),
                                colors = ButtonDefaults.buttonColors(
                                    backgroundColor = AppColors2.primary(),
                                    contentColor = Color.White
                                ),
                                content = SplitBillBySeatConfirmButtons.yesButtonLambda
                            )
                        }
                    }
                }
            }
        }
    }
}
