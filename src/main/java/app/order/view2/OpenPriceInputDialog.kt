/*
 * Shows a modal total-entry dialog while the view model's isPinned flag is true. It displays the
 * calculator's current text and hosts OpenPriceInputBottomView, passing it the same view model. On
 * first composition it snapshots the calculator output's showText, calculatorValue and
 * decimalPosition. The close icon clears isPinned and writes those three snapshots back, so
 * cancelling undoes any edits made while the dialog was open.
 */
package app.order.view2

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
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import app.ext.clickableNoIndication
import theme.AppColors
import theme.AppColors2
import theme.AppShapes
import theme.AppTypography
import com.fensaren.module_checkout.R
import com.fensaren.module_order.common.view_model.OrderBaseViewModel

@Composable
fun OpenPriceInputDialog(viewModel: OrderBaseViewModel) {
    // The whole tree is emitted only while isPinned is true. Setting it to false removes this
    // branch from composition and drops the remembered snapshots, so the next opening captures
    // fresh values.
    if (viewModel.isPinned.value){
        // remember without keys runs its initializer only once while this branch stays composed.
        // The snapshot therefore keeps the values from the moment the dialog appeared, not values
        // from later edits.
        val savedShowText = remember { mutableStateOf(viewModel.calculator.value.calculatorOutputModel.value.showText.value) }
        val savedCalculatorValue = remember { mutableStateOf(viewModel.calculator.value.calculatorOutputModel.value.calculatorValue.value) }
        val savedDecimalPosition = remember { mutableStateOf(viewModel.calculator.value.calculatorOutputModel.value.decimalPosition.value) }

        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(AppColors2.scrim())
                // Swallows clicks so they do not reach the content behind the dialog
                .clickableNoIndication {},
            contentAlignment = Alignment.Center
        ){
            // The card has a fixed 520 by 508 dp size. It is clipped to the dialog shape before
            // the surface background is drawn, so the background follows the rounded corners.
            Box(
                modifier = Modifier
                    .width(520.dp)
                    .height(508.dp)
                    .wrapContentHeight()
                    .clip(AppShapes.dialog())
                    .background(AppColors.surface()),
                contentAlignment = Alignment.Center
            ){
                Column(
                    modifier = Modifier.fillMaxWidth(),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .background(AppColors.header())
                            .height(72.dp)
                            .padding(horizontal = 20.dp),
                        horizontalArrangement = Arrangement.spacedBy(16.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // The title has weight 1f and takes the width left between this 40 dp
                        // spacer and the 24 dp close icon, with 16 dp spacing between items. Its
                        // centered text sits within that space.
                        Spacer(modifier = Modifier.width(40.dp))
                        Text(
                            modifier = Modifier.weight(1f),
                            text = stringResource(R.string.common_total),
                            style = AppTypography.title().copy(color = Color.White),
                            textAlign = TextAlign.Center
                        )
                        Image(
                            painter = painterResource(id = R.drawable.ic_bill_dialog_cancel),
                            contentDescription = null,
                            modifier = Modifier
                                .size(24.dp)
                                .clickableNoIndication {
                                // All three calculator fields are restored together, so the
                                // displayed text, numeric value and decimal position match one
                                // another. Restoring only some of them would mix pre-edit and
                                // edited state.
                                viewModel.isPinned.value = false
                                viewModel.calculator.value.calculatorOutputModel.value.showText.value = savedShowText.value
                                viewModel.calculator.value.calculatorOutputModel.value.calculatorValue.value = savedCalculatorValue.value
                                viewModel.calculator.value.calculatorOutputModel.value.decimalPosition.value = savedDecimalPosition.value

                            }
                        )
                    }

                    // fillMaxSize here fills what is left of the fixed card below the header. For
                    // example, 508 minus 72 dp leaves 436 dp, and 40 dp padding on top and bottom
                    // leaves 356 dp for the display row and input pad.
                    Column(
                        modifier = Modifier
                            .fillMaxSize()
                            .background(AppColors.page())
                            .padding(40.dp),
                        verticalArrangement = Arrangement.spacedBy(20.dp),
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .height(60.dp)
                                .background(Color.White, RoundedCornerShape(8.dp))
                                .padding(horizontal = 20.dp, vertical = 12.dp),
                            horizontalArrangement = Arrangement.Center,
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // An empty showText is shown as "0"; the stored text itself is left
                            // empty. This text is read from the view model on each recomposition,
                            // so changes made by the input pad appear here.
                            val text = viewModel.calculator.value.calculatorOutputModel.value.showText.value.ifEmpty { "0" }
                            Text(
                                text = text,
                                color = Color.Black,
                                style = AppTypography.value()
                            )
                        }

                        // The input pad gets the same view model whose calculator state is
                        // snapshotted above. The close icon restores only the three snapshotted
                        // fields.
                        OpenPriceInputBottomView(viewModel)

                    }

                }
            }
        }
    }
}
