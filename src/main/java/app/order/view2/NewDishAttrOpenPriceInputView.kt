/*
 * Renders an open-price row for a dish attribute: an optional title followed by either a tappable
 * price box or a read-only price chip. Both branches read the current calculator output from the
 * passed view model rather than keeping state of their own. Tapping the editable box only calls
 * setPinned(true) on the view model, and this composable handles no text input itself. The amount
 * parameter serves only as the editable branch's fallback text; the read-only branch ignores it.
 */
package app.order.view2

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import app.ext.clickableNoIndication
import app.common.util.PriceFormatter
import com.fensaren.module_order.common.view_model.OrderBaseViewModel
import com.fensaren.module_order.R
import theme.AppColors
import theme.AppColors2
import theme.AppShapes
import theme.AppTypography

@Composable
fun NewDishAttrOpenPriceInputView(
    modifier: Modifier = Modifier,
    amount: Long = 0L,
    isEditable: Boolean = true,
    width: Dp = 200.dp,
    height: Dp = 36.dp,
    shape: RoundedCornerShape = AppShapes.small(),
    titleStyle: TextStyle = AppTypography.title.copy(color = AppColors.textPrimary),
    valueStyle: TextStyle = AppTypography.body.copy(color = AppColors.textSecondary),
    showCode: Boolean? = false,
    code: String? = null,
    showTitle: Boolean = true,
    viewModel: OrderBaseViewModel
) {
    Row(
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
        modifier = modifier
    ) {
        // With the weighted title present, the price box is pushed to the row's end; without it,
        // the box sits at the start.
        if (showTitle) {
            Text(
                text = stringResource(R.string.common_open_price),
                style = titleStyle,
                modifier = Modifier.weight(1f),
            )
        }

        // The editable box uses the width, height, shape and valueStyle parameters, while the
        // read-only chip uses a fixed 36.dp height, the small shape and its own text style.
        if (isEditable) {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                modifier = Modifier
                    .width(width)
                    .height(height)
                    .clip(shape)
                    .border(1.dp, AppColors2.border(), shape)
                    .background(Color.White)
                    .padding(horizontal = 16.dp)
                    .clickableNoIndication {
                        // A tap has no other effect here and shows no press indication.
                        viewModel.setPinned(true)
                    })
            {
                // The calculator output's showText is what gets shown as the typed value.
                val calculator = viewModel.calculator.value
                val calculatorOutputModel = calculator.calculatorOutputModel.value
                // Falls back to the formatted amount while nothing has been typed
                val result = calculatorOutputModel.showText.value.ifBlank { PriceFormatter.formatAmount(amount) }
                Text(
                    text= result,
                    style = valueStyle,
                    modifier = Modifier.weight(1f),
                )
                // Only an explicit true shows the code, so null behaves like false; with sign "$"
                // and code "USD" the label reads "$/USD".
                Text(
                    text= if (showCode == true) PriceFormatter.currencySign + "/" + code else PriceFormatter.currencySign,
                    style = valueStyle
                )
            }
        } else {
            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
                modifier = Modifier
                    .background(AppColors.surface)
                    .clip(AppShapes.small())
                    .height(36.dp)
            ) {
                val calculator = viewModel.calculator.value
                val calculatorOutputModel = calculator.calculatorOutputModel.value
                // The raw calculator value is parsed as a Long, so blank or non-integer text such
                // as "12.5" yields 0, which is then formatted with the currency sign.
                val result = calculatorOutputModel.calculatorValue.value.toLongOrNull() ?: 0L
                Text(
                    text = PriceFormatter.formatWithCurrency(amount = result),
                    style = AppTypography.body.copy(color = AppColors.textSecondary),
                )
            }
        }
    }
}
