/*
 * Draws a calculator keypad from the rows of key models held by the calculator view model and
 * sends every tap back to that view model. Each key is a 139dp rounded box whose background
 * switches to a pressed colour while it is held down. Number keys report key type 1 with their
 * code and label text. Special keys report key type 2 with their code and the optional result
 * callback. The order view model is handed to every key press so the calculator view model can
 * work on it, and the only state kept here is one interaction source per key.
 */
package app.order.view2

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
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
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import app.ext.clickableWithInteraction
import theme.AppColors
import theme.AppColors2
import theme.AppTypography
import com.fensaren.module_checkout.R
import com.fensaren.module_common.calculator.model.CalculatorNumberModel
import com.fensaren.module_common.calculator.model.CalculatorSpecialModel
import com.fensaren.module_order.common.view_model.OrderBaseViewModel
import com.fensaren.module_order.common.view_model.OrderCalculatorViewModel

/**
 * onResult is passed to special keys only, so a number key press can never reach it, and when it
 * is left null the special keys receive null.
 */
@Composable
fun OrderCalculatorContent(
    viewModel: OrderBaseViewModel,
    calculatorViewModel: OrderCalculatorViewModel,
    onResult: ((String?) -> Unit)? = null
) {
    // The outer column fixes the keypad width at 440dp, and the single row inside it fixes the
    // height at 276dp, so the key grid is laid out inside that fixed area whatever the number of
    // rows.
    Column(
        modifier = Modifier.width(440.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The row holds only the key column, so its fixed 276dp height is the height available to
        // the whole grid.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(276.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .fillMaxHeight(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // Every entry of keyboardRows becomes one 60dp-high row, drawn top to bottom in
                // list order, and keys within a row are drawn left to right in list order.
                calculatorViewModel.keyboardRows.forEach { keyboardRow ->
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(60.dp),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.Top
                    ) {
                        // keyboardIndex is the key's position in the whole row, not among keys of
                        // its own type, so the spacer check below works the same for rows that mix
                        // number and special keys.
                        keyboardRow.forEachIndexed { keyboardIndex, keyboard ->
                            val interactionSource = remember { MutableInteractionSource() }
                            // isPressed is read from the same interaction source that the click
                            // modifier uses, so the pressed colour follows the actual touch on
                            // this key only.
                            val isPressed by interactionSource.collectIsPressedAsState()
                            // The when has no else branch, so a key model that is neither a number
                            // nor a special model draws nothing and adds no spacer.
                            when (keyboard) {
                                is CalculatorNumberModel -> {
                                    // The number key background is the number-key colour, or the
                                    // pressed colour while held down; the click sends the key's
                                    // number and its text so the view model gets both.
                                    Box(
                                        modifier = Modifier
                                            .fillMaxHeight()
                                            .width(139.dp)
                                            .background(
                                                color = if (isPressed) AppColors2.keyPressedColor() else AppColors2.numberKeyColor(),
                                                shape = RoundedCornerShape(8.dp)
                                            )
                                            .clickableWithInteraction(
                                                interactionSource = interactionSource,
                                                onClick = {
                                                    // input type 1: number key
                                                    calculatorViewModel.onKeyPressed(
                                                        keyType = 1,
                                                        viewModel = viewModel,
                                                        keyCode = keyboard.keyboardNumber,
                                                        keyboardText = keyboard.text
                                                    )
                                                }
                                            ),
                                        contentAlignment = Alignment.Center
                                    ) {
                                        // The label shows the model's text string directly, unlike
                                        // special keys, which look up a string resource.
                                        Text(
                                            text = keyboard.text,
                                            color = Color.White,
                                            style = AppTypography.keyTextStyle()
                                        )
                                    }
                                    // A 12dp gap goes only between keys, never after the last one;
                                    // for example, a row of three keys gets gaps after indexes 0
                                    // and 1 but not after index 2.
                                    if (keyboardIndex < keyboardRow.size - 1) Spacer(
                                        modifier = Modifier.width(
                                            12.dp
                                        )
                                    )
                                }

                                is CalculatorSpecialModel -> {
                                    // The background is chosen in priority order: the pressed
                                    // colour first, then the done colour if the key's text
                                    // resource is the calculator_done string, otherwise the
                                    // general special-key colour. The click passes onResult but no
                                    // keyboard text.
                                    Box(
                                        modifier = Modifier
                                            .fillMaxHeight()
                                            .width(139.dp)
                                            .background(
                                                color = if (isPressed) AppColors2.keyPressedColor() else if (keyboard.textId == R.string.calculator_done) AppColors2.doneKeyColor() else AppColors.specialKeyColor(),
                                                shape = RoundedCornerShape(8.dp)
                                            )
                                            .clickableWithInteraction(
                                                interactionSource = interactionSource,
                                                onClick = {
                                                    // input type 2: special key
                                                    calculatorViewModel.onKeyPressed(
                                                        keyType = 2,
                                                        viewModel = viewModel,
                                                        keyCode = keyboard.keyboardNumber,
                                                        onResult = onResult
                                                    )
                                                }
                                            ),
                                        contentAlignment = Alignment.Center
                                    ) {
                                        // A painterId of 0 marks a key with no icon, and that key
                                        // falls back to its text resource. A key that has an icon
                                        // shows only the image, with no content description.
                                        if (keyboard.painterId != 0) {
                                            Image(
                                                painter = painterResource(id = keyboard.painterId),
                                                contentDescription = null
                                            )
                                        } else {
                                            // The text colour swaps to clickTextColor while
                                            // pressed, so the label stays readable against the
                                            // pressed background.
                                            Text(
                                                text = stringResource(id = keyboard.textId),
                                                color = if (isPressed) keyboard.clickTextColor else keyboard.textColor,
                                                textAlign = TextAlign.Center,
                                                style = AppTypography.keyTextStyle()
                                            )
                                        }
                                    }
                                    // Same rule as for number keys: a gap after each key except
                                    // the last in the row.
                                    if (keyboardIndex < keyboardRow.size - 1) Spacer(
                                        modifier = Modifier.width(
                                            12.dp
                                        )
                                    )
                                }
                            }
                        }
                    }
                    // This 12dp vertical gap follows every row, including the last one, so the
                    // bottom of the grid also has 12dp of space under it.
                    Spacer(modifier = Modifier.height(12.dp))
                }
            }
        }
    }
}
