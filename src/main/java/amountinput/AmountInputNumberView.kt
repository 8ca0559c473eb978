/*
 * Draws the digit keypad of the amount-input screen: numberList asks the view model for rows of
 * keys and lays each row out as equal-width numberItem tiles. Each tile hands its press to the
 * view model's onKeyPress with type 1, the key's number and its label, so all input handling stays
 * in the view model. numberItem tracks its own press state so the tile background changes colour
 * while it is held down.
 */
package amountinput

import androidx.compose.foundation.background
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import app.ext.clickableWithInteraction
import com.fensaren.module_checkout.view_model.AmountInputViewModel
import theme.AppColors
import theme.AppColors2
import theme.AppTypography

//数字键盘部分
@Composable
fun numberItem(
    modifier: Modifier = Modifier,
    title: String,
    width: Dp? = null,
    onClick:() -> Unit,){
    // The source is remembered so the same instance survives recomposition; a new one on each pass
    // would drop the pressed state.
    val interactionSource = remember { MutableInteractionSource() }
    val isPressed by interactionSource.collectIsPressedAsState()  // 在按下时变为 true
    // A non-null width fixes the tile's size; with null, the caller's modifier (here a weight)
    // decides it.
    Box(modifier = modifier
        .fillMaxHeight()
        .let { if (width!=null)it.width(width) else it }
        .background(if(isPressed)AppColors.primary()else AppColors2.surface(), RoundedCornerShape(8.dp))
        .clickableWithInteraction(interactionSource, onClick = onClick),
        contentAlignment = Alignment.Center
    ){
        Text(text = title, color = Color.White, style = AppTypography.number())
    }


}
@Composable
fun numberList(viewModel: AmountInputViewModel){
    Column(
        modifier = Modifier
            .fillMaxHeight()
            .width(336.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ){
        // Every key in a row gets weight 1, so the key count sets each share: three keys in 324dp
        // with two 12dp gaps are 100dp each.
        viewModel.getKeypadRows().forEach { rowItems ->
            Row(
                modifier = Modifier
                    .width(324.dp)
                    .height(60.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.Top
            ) {
                rowItems.forEach { key ->
                    numberItem(title = key.text, modifier = Modifier.weight(1f)) {
                        // Type 1 marks a digit key, and unlike the special keys no callback is
                        // passed.
                        viewModel.onKeyPress(
                            type = 1,
                            key = key.keyboardNumber,
                            keyboardText = key.text
                        )
                    }
                }

            }
            // The spacer follows every row, the last one included, so the column ends with a 12dp
            // gap.
            Spacer(modifier = Modifier.height(12.dp))
        }
    }
}
