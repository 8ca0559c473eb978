/*
 * Renders a modal split dialog that asks for a number, either a split count or a share value. Two
 * flags on the bill view model control it. Whichever flag is set, the same layout appears: a title
 * bar with a cancel icon, a tip label, a white field showing the current input, and a calculator
 * keypad. The displayed text comes from the calculator view model, from one of its two outputs
 * depending on the share flag. Cancelling clears both flags, so the dialog stays hidden until one
 * of them is set again.
 */
package checkout.dialog

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import app.ext.clickableNoIndication
import app.billinfo.calculatorView as calculatorKeypadView
import com.fensaren.module_checkout.R
import com.fensaren.module_checkout.view_model.BillViewModel
import com.fensaren.module_checkout.view_model.CalculatorViewModel
import theme.AppColors
import theme.AppColors2
import theme.AppShapes
import theme.AppTypography

/**
 * Emits nothing unless one of the two split dialog flags is true, so it can stay in the parent
 * layout at all times.
 */
@Composable
fun InputSplitNumberDialog() {
    // Both view models come from viewModel(), which returns the instance scoped to the current
    // owner, so this dialog and its keypad share state with other composables using the same
    // owner.
    val billViewModel = viewModel<BillViewModel>()
    val calView = viewModel<CalculatorViewModel>()
    // Count mode and share mode use the same layout; only the output read further down differs
    // between them.
    if ((billViewModel.isSplitCountDialogShown() || billViewModel.isSplitShareDialogShown())) {

        // The full-screen overlay has an empty click handler so taps outside the card are consumed
        // and do not reach content underneath.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(AppColors2.overlayMask())
                .clickableNoIndication { },
            contentAlignment = Alignment.Center
        ) {
            // The card is fixed at 520dp wide and grows with its content up to 544dp tall.
            Box(
                modifier = Modifier
                    .width(520.dp)
                    .heightIn(max = 544.dp)
                    .wrapContentHeight()
                    .clip(AppShapes.dialogShape())
                    .background(AppColors.dialogBackground()),
                contentAlignment = Alignment.Center
            ) {
                Column(
                    modifier = Modifier.fillMaxWidth(1f),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    //title
                    Row(
                        modifier = Modifier
                            .fillMaxWidth(1f)
                            .background(AppColors.dialogTitleBar())
                            .height(72.dp)
                            .padding(horizontal = 20.dp),

                        horizontalArrangement = Arrangement.spacedBy(16.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        //left fake place holder
                        Spacer(
                            Modifier
                                .width(40.dp)
                        )


                        // With weight(1F), the title takes all width left between the 40dp spacer
                        // and the 24dp cancel icon, and its text is centred in that space.
                        Text(
                            modifier = Modifier.weight(1F),
                            text = "Split", textAlign = TextAlign.Center,
                            style = AppTypography.dialogTitle().copy(
                                color = Color(0xFFFFFFFF)
                            )
                        )

                        //cancel button
                        Image(
                            painter = painterResource(id = R.drawable.ic_bill_dialog_cancel),
                            null,
                            modifier = Modifier
                                .size(24.dp)
                                .clickableNoIndication {
                                    // Both flags are cleared, so the dialog closes whichever mode
                                    // opened it; clearing only one could leave the other mode
                                    // visible.
                                    billViewModel.setSplitCountDialogShown(false)
                                    billViewModel.setSplitShareDialogShown(false)
                                }
                        )
                    }

                    //bottom part
                    Column(
                        modifier = Modifier
                            .fillMaxSize(1f)
                            .padding(40.dp),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        Column(
                            verticalArrangement = Arrangement.Top,
                            horizontalAlignment = Alignment.Start,
                        ) {
                            //part tip
                            Row(
                                modifier = Modifier.fillMaxWidth(1f),
                                horizontalArrangement = Arrangement.Start,
                                verticalAlignment = Alignment.Top
                            ) {
                                // The tip text is the same string resource in both count and share
                                // mode.
                                Text(
                                    text = stringResource(R.string.bill_aa_quantity_tip),
                                    color = Color(0xFFFFFFFF),
                                    style = AppTypography.fieldLabel()
                                )
                            }
                            //qty display show text
                            Spacer(Modifier.height(12.dp))
                            // The input field is 48dp tall with a white rounded background.
                            Row(
                                modifier = Modifier
                                    .fillMaxWidth(1f)
                                    .height(48.dp)
                                    .background(
                                        color = Color(0xFFFFFFFF),
                                        shape = RoundedCornerShape(8.dp)
                                    )
                                    .run {
                                        // This padding is chained after background, so the white
                                        // fill covers the padded area and the padding only insets
                                        // the text.
                                        padding(
                                            horizontal = 20.dp,
                                            vertical = 6.dp
                                        )
                                    },
                                horizontalArrangement = Arrangement.Center,
                                verticalAlignment = Alignment.CenterVertically
                            ) {

                                // The share flag is checked first, so if both flags were true the
                                // share output would be shown. The count output is used only when
                                // the share flag is false.
                                val text =
                                    if (billViewModel.isSplitShareDialogShown()) calView.splitShareOutput.showText.value
                                    else
                                        calView.splitCountOutput.showText.value

                                // An empty input is shown as "0", so the field is never blank; the
                                // underlying text itself stays empty.
                                Text(
                                    text = text.ifEmpty { "0" },
                                    color = Color.Black,
                                    style = AppTypography.fieldValue()
                                )
                            }

                            // This gap separates the input field from the keypad below.
                            Spacer(Modifier.height(24.dp))

                            //qty dialog keypad view
                            Column(
                                modifier = Modifier.fillMaxWidth(1f),
                                verticalArrangement = Arrangement.Top,
                                horizontalAlignment = Alignment.Start
                            ) {
                                // The keypad gets the same two view model instances used above. So
                                // the flags it sees and the outputs read for the field above are
                                // the same objects.
                                calculatorKeypadView(
                                    billViewModel, calView
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}
