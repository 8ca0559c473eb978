/*
 * Shows a modal dialog for typing an amount, driven by an AmountInputViewModel. A one-time effect
 * seeds the view model with the starting value and the optional maximum. The dialog then shows the
 * active model's text, an optional row of ratio shortcuts and the keypad, all sharing that view
 * model.
 */
package amountinput

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.DialogProperties
import androidx.lifecycle.viewmodel.compose.viewModel

import com.fensaren.module_checkout.R
import com.fensaren.module_checkout.view_model.AmountInputViewModel
import com.fensaren.module_common.ui.view.NewButtonArrangement

import theme.AppColors
import theme.AppTypography

import ui.common.NewCommonDialog

/**
 * 通用金额输入
 */
@Composable
fun AmountInputDialog(
    title: String = stringResource(R.string.common_amount),
    initialValue: Long? = null,
    maxValue: Long? = null,
    ratios: List<String>? = null,
    ratioAmount: Long? = null,
    onDoneClick: (value: Long) -> Unit,
    onDismiss: () -> Unit,
) {
    // viewModel() returns the instance held by the nearest ViewModelStoreOwner, so entered state
    // survives recomposition.
    val viewModel: AmountInputViewModel = viewModel()

    // Keyed on Unit, this runs once per entry into composition, so later changes to initialValue
    // or maxValue are not applied again. The listener is bound before the value and limit are set.
    LaunchedEffect(Unit) {
        viewModel.bindListener()
        viewModel.applyCalculatorValue(initialValue)
        viewModel.setMaxValueOrUnset(maxValue)
    }
    // The dialog is always shown and has no built-in buttons. Tapping outside does not close it.
    NewCommonDialog(
        true,
        title = title,
        buttonArrangement = NewButtonArrangement.None,
        properties = DialogProperties(dismissOnClickOutside = false),
        onDismissRequest = onDismiss
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(60.dp)
                .background(
                    color = Color.White,
                    shape = RoundedCornerShape(8.dp)
                )
                .padding(horizontal = 20.dp, vertical = 12.dp),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically
        ) {
            val showText = viewModel.getActiveModel().showText.value
            // An empty entry displays "0". Hint colour is used while the text is empty or still
            // being entered.
            Text(
                text = showText.ifEmpty { "0" },
                color = if (showText.isEmpty() || viewModel.isEntering()) {
                    AppColors.textHint()
                } else {
                    AppColors.textPrimary()
                },
                style = AppTypography.amount()
            )
        }
        Spacer(modifier = Modifier.size(20.dp))

        // The ratio row needs a non-empty ratios list and a non-null ratioAmount. With ratios = []
        // or ratioAmount = null it is hidden.
        if (ratios?.isNotEmpty() == true) {
            ratioAmount?.let {
                AmountRatiosInputView(ratioAmount, ratios, viewModel)
            }
        }
        // The keypad shares the same view model and gets onDoneClick.
        AmountInputView(viewModel, onDoneClick)
    }
}
