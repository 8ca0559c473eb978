/*
 * Shows a modal confirmation dialog for splitting a bill by AA, driven entirely by flags on the
 * shared BillViewModel. The composable reads the dialog-visible flag and emits nothing when it is
 * false; otherwise it draws a full-screen mask with a fixed-width card holding a title, a warning
 * text and two buttons. Both buttons clear the visible flag, and only the confirm button also
 * records the confirmation on the view model, which is how the decision leaves this dialog.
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
 * Takes no parameters: all input and output go through BillViewModel, so callers open the dialog
 * by setting its visible flag rather than by passing state in.
 */
@Composable
fun SplitBillByAAConfirmDialog() {
    // viewModel() returns the instance scoped to the nearest ViewModelStoreOwner, so this dialog
    // shares state with any other screen that obtains BillViewModel from the same owner.
    val viewModel: BillViewModel = androidx.lifecycle.viewmodel.compose.viewModel()
    // When the flag is false the whole tree below is skipped and nothing is drawn; the mask has no
    // tap-to-dismiss handler, so only the two buttons change this flag from inside the dialog.
    if (viewModel.isSplitBillByAAConfirmDialogVisible()) {
        // 遮罩

        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(AppColors2.maskBackground())
                .clickableNoIndication(onClick = {}),
            contentAlignment = Alignment.Center
        ) {
            // The card is 520dp wide and gets its own empty click handler, so taps on the card
            // itself do nothing.
            Box(
                modifier = Modifier
                    .width(520.dp)
                    .background(AppColors.dialogBackground())
                    .clip(AppShapes.dialogShape())
                    .clickableNoIndication(onClick = {}),
                contentAlignment = Alignment.Center
            ) {
                // Stacks the title bar above the body from the top, centring children horizontally
                // within the 520dp card.
                Column(
                    modifier = Modifier.fillMaxWidth(),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // 标题
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .background(AppColors.titleBarBackground())
                            .height(72.dp)
                            .padding(
                                horizontal = 20.dp,
                                vertical = 0.dp
                            ),
                        horizontalArrangement = Arrangement.spacedBy(16.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // weight(1f) gives the title the full row width left after the 20dp side
                        // padding, so TextAlign.Center centres it within the card's width.
                        Text(
                            text = stringResource(R.string.common_notice),
                            modifier = Modifier.weight(1f),
                            textAlign = TextAlign.Center,
                            style = AppTypography.title().copy(color = AppColors2.textPrimary())
                        )
                    }
                    // The 40dp padding on each side leaves 440dp of content width, which the two
                    // 208dp buttons plus their 24dp gap fill exactly (208 + 24 + 208 = 440).
                    Column(
                        modifier = Modifier.fillMaxWidth().padding(40.dp),
                        verticalArrangement = Arrangement.spacedBy(40.dp),
                        horizontalAlignment = Alignment.Start
                    ) {
                        // Warning text spans the full 440dp and is centred, even though the
                        // enclosing column aligns children to the start.
                        Text(
                            text = stringResource(R.string.split_bill_warning_tip),
                            modifier = Modifier.fillMaxWidth(),
                            textAlign = TextAlign.Center,
                            style = AppTypography.body().copy(color = AppColors2.textPrimary())
                        )
                        // Holds the close and confirm buttons; their fixed widths rely on the
                        // 440dp width computed above, so changing the card width or padding
                        // changes how they fit.
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.spacedBy(24.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {

                            // no
                            Button(
                                onClick = {
                                    viewModel.setSplitBillByAAConfirmDialogVisible(false)
                                },
                                modifier = Modifier
                                    .width(208.dp)
                                    .height(60.dp),
                                colors = ButtonDefaults.buttonColors(
                                    backgroundColor = AppColors.secondaryButtonBackground(),
                                    contentColor = Color.White
                                )
                            ) {
                                // fillMaxWidth lets the label text below centre inside the 208dp
                                // button.
                                Column(
                                    verticalArrangement = Arrangement.Center,
                                    horizontalAlignment = Alignment.CenterHorizontally,
                                    modifier = Modifier.fillMaxWidth(),

                                    ) {
                                    // The explicit style colour replaces the button's white
                                    // content colour, so this label shows in the secondary text
                                    // colour.
                                    Text(
                                        text = stringResource(R.string.common_close),
                                        modifier = Modifier.fillMaxWidth(),
                                        textAlign = TextAlign.Center,
                                        style = AppTypography.body().copy(color = AppColors2.textSecondary())
                                    )
                                }
                            }

                            // yes
                            Button(
                                onClick = {
                                    viewModel.setSplitBillByAAConfirmDialogVisible(false)
                                    viewModel.setSplitBillByAAConfirmed(true)

                                },
                                modifier = Modifier
                                    .width(208.dp)
                                    .height(60.dp),
                                colors = ButtonDefaults.buttonColors(
                                    backgroundColor = AppColors2.primaryButtonBackground(),
                                    contentColor = Color.White
                                )
                            ) {
                                // Same layout as the close button's label, so both buttons centre
                                // their text the same way.
                                Column(
                                    verticalArrangement = Arrangement.Center,
                                    horizontalAlignment = Alignment.CenterHorizontally,
                                    modifier = Modifier.fillMaxWidth(),

                                ) {
                                    // Pressing confirm first hides the dialog and then sets the
                                    // confirmed flag to true; closing never sets that flag, so it
                                    // keeps whatever value it already had.
                                    Text(
                                        text = stringResource(R.string.common_confirm),
                                        modifier = Modifier.fillMaxWidth(),
                                        textAlign = TextAlign.Center,
                                        style = AppTypography.body().copy(color = AppColors2.textPrimary())
                                    )
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
