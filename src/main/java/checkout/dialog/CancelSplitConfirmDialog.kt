/*
 * Shows a modal confirmation for cancelling a split order, drawn only while the bill view model
 * reports that it should be shown. The view model is the only state the dialog touches:
 * shouldShowCancelSplit decides whether anything is drawn, and each button hides the dialog
 * through setCancelSplitVisible(false). The confirm button runs cancelSplit first and then hides
 * the dialog, while the dismiss button only hides it. When the flag is false the function emits
 * nothing, so the scrim and its click blocking go away with the dialog.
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
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Button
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
import app.ext.clickableNoIndication as clickableWithoutRipple
import com.fensaren.module_checkout.R
import com.fensaren.module_checkout.view_model.BillViewModel
import theme.AppColors
import theme.AppColors2
import theme.AppShapes
import theme.AppTypography

@Composable
fun CancelSplitConfirmDialog() {
    // viewModel() returns the instance scoped to the nearest ViewModelStoreOwner, so this dialog
    // reads and writes the same BillViewModel as other composables under that owner that request
    // it.
    val billViewModel = viewModel<BillViewModel>()

    if (billViewModel.shouldShowCancelSplit()) {
        // Full-screen backdrop that swallows clicks behind the dialog
        Box(
            Modifier
                .fillMaxSize()
                .background(AppColors2.dialogScrim())
                .clickableWithoutRipple(onClick = {}),
            contentAlignment = Alignment.Center,
        ) {
            // The card also carries an empty click handler, so taps inside the card are consumed
            // by the card itself rather than passing through to the scrim behind it.
            Box(
                Modifier
                    .width(520.dp)
                    .background(AppColors.dialogBackground())
                    .clip(AppShapes.dialogShape())
                    .clickableWithoutRipple(onClick = {}),
                contentAlignment = Alignment.Center,

                ) {
                Column(
                    Modifier.fillMaxWidth(),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // The header band has a fixed height of 72dp, and its content is centred
                    // vertically within that height. The 20dp horizontal padding is applied inside
                    // the background, so the coloured band still spans the full card width.
                    Row(
                        Modifier
                            .fillMaxWidth()
                            .background(color = AppColors.dialogHeaderBackground())
                            .height(72.dp)
                            .padding(horizontal = 20.dp, vertical = 0.dp),
                        horizontalArrangement = Arrangement.spacedBy(16.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // weight(1f) stretches the title across the row's width minus its padding,
                        // so TextAlign.Center centres it across the whole header rather than
                        // within the text's own width.
                        Text(
                            text = stringResource(id = R.string.bill_cancel_split_order),
                            Modifier.weight(1f),
                            textAlign = TextAlign.Center,
                            style = AppTypography.dialogTitle().copy(color = AppColors2.dialogText()),
                        )
                    }

                    // With 40dp padding on every side, the body's content width is 520 - 2×40 =
                    // 440dp. The same 40dp is used for the gap between the message and the button
                    // row.
                    Column(
                        Modifier
                            .fillMaxWidth()
                            .padding(40.dp),
                        verticalArrangement = Arrangement.spacedBy(40.dp),
                        horizontalAlignment = Alignment.Start
                    ) {
                        // The parent column aligns its children to the start, so the message needs
                        // fillMaxWidth for TextAlign.Center to centre it across the card.
                        Text(
                            text = stringResource(id = R.string.bill_cancel_split_order_tips),
                            modifier = Modifier
                                .fillMaxWidth(),
                            textAlign = TextAlign.Center,
                            style = AppTypography.dialogBody().copy(color = AppColors2.dialogText()),
                        )

                        // The two 208dp buttons and the 24dp gap between them add up to 208 + 24 +
                        // 208 = 440dp, which exactly fills the body's inner width.
                        Row(
                            Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.spacedBy(24.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // Dismiss only clears the visibility flag and leaves the split
                            // unchanged.
                            Button(
                                onClick = { billViewModel.setCancelSplitVisible(false) },
                                modifier = Modifier
                                    .width(208.dp)
                                    .height(60.dp),
                                colors = ButtonDefaults.buttonColors(
                                    backgroundColor = AppColors.secondaryButton(),
                                    contentColor = Color.White,
                                ),
                            ) {
                                Text(
                                    stringResource(id = R.string.bill_dismiss),
                                    style = AppTypography.buttonLabel(),
                                )
                            }

                            // The split is cancelled before the flag is cleared, so the
                            // cancellation is requested while the dialog is still marked visible.
                            Button(
                                onClick = {
                                    billViewModel.cancelSplit()
                                    billViewModel.setCancelSplitVisible(false)
                                },
                                modifier = Modifier
                                    .width(208.dp)
                                    .height(60.dp),
                                colors = ButtonDefaults.buttonColors(
                                    backgroundColor = AppColors2.primaryButton(),
                                    contentColor = Color.White,
                                ),
                            ) {
                                Text(
                                    stringResource(id = R.string.bill_confirm),
                                    style = AppTypography.buttonLabel(),
                                )
                            }
                        }
                    }


                }
            }
        }
    }
}
