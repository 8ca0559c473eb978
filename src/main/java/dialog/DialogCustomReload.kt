/*
 * Shows a reload-amount dialog while state.isCalculating is true. Inside it, a title, the current
 * calculator text prefixed with the currency sign, and a calculator keypad are stacked vertically.
 * The display and the keypad both read state.calculatorOutput.value, so they share one output
 * model. Pressing the keypad's OK key clears isCalculating first and then calls onReload.
 * Dismissing the dialog only clears the flag and never calls onReload.
 */
package dialog

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.calculator.CalculatorKeys
import app.calculator.keyboard.CalculatorInputController
import app.calculator.keyboard.CommonCalculatorView
import app.common.util.PriceFormatter
import app.customer.state.CustomerEditorState
import com.fensaren.module_crm.R
import theme.AppColors2
import theme.AppShapes
import theme.AppTypography
import ui.common.CommonCloseableDialog

@Composable
fun DialogCustomReload(
    state: CustomerEditorState,
    onReload: ()->Unit
) {
    // Visibility is driven entirely by state.isCalculating, so whoever sets that flag to true
    // opens the dialog and any path that sets it false closes it.
    CommonCloseableDialog(
        modifier = Modifier
            .width(408.dp)
            .heightIn(min = 402.dp, max = 454.dp),
        showDialog = state.isCalculating,
        onDismissRequest = { state.isCalculating = false },
    ) {
        Column(
            modifier = Modifier
                .padding(40.dp)
                .fillMaxWidth()
                .wrapContentHeight(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                text = stringResource(R.string.reload_reload_amount),
                modifier = Modifier.wrapContentSize(),
                style = AppTypography.amountTitle.copy(color = AppColors2.textPrimary)
            )

            Box(
                modifier = Modifier
                    .padding(top = 24.dp)
                    .fillMaxWidth()
                    .height(50.dp)
                    .border(
                        width = 1.dp,
                        color = AppColors2.border,
                        shape = AppShapes.card
                    )
                    .background(Color.White),
                contentAlignment = Alignment.Center
            ) {
                // The same output model read here is passed to CommonCalculatorView below, so the
                // amount box shows whatever text that model holds.
                val calculatorOutput = state.calculatorOutput.value
                val showText = calculatorOutput.showText.value

                // An empty text falls back to a zero amount: "" shows the currency sign followed
                // by "0", while "12.5" shows the sign followed by "12.5".
                Text(
                    text = if (showText.isEmpty()) "${PriceFormatter.currencySign}0" else "${PriceFormatter.currencySign}$showText",
                    style = AppTypography.amountValue.copy(color = AppColors2.textPrimary)
                )
            }

            Box(
                modifier = Modifier
                    .padding(top = 24.dp)
                    .fillMaxWidth(),
                contentAlignment = Alignment.TopStart
            ) {
                CommonCalculatorView(
                    calculatorOutputModel = state.calculatorOutput.value,
                    calculatorHelper = CalculatorInputController().apply {
                        listenerBuilder = CalculatorInputController.ListenerBuilder().apply {
                            onOkClick {
                                // The flag is cleared before onReload runs, so the dialog is
                                // already requested closed when the reload callback executes.
                                state.isCalculating = false
                                onReload()
                            }
                        }
                    },
                    calculatorSpecialList = CalculatorKeys.getConfirmKeys()
                )
            }
        }
    }
}
