/*
 * A numeric keypad for entering card payment details: a three-column digit grid on the left and a
 * column of backspace, clear and done keys on the right. Digit, backspace and clear keys only
 * forward to NumericInputViewModel, which holds the entered field values. The done key reads the
 * card number, expiry date, CVV and zip code from that model's values and checks each against its
 * NumericInputValuesIndex pattern. If any check fails, it raises the card input error on
 * BillViewModel; otherwise it submits the payment and clears the entered values.
 */
package app.billinfo

import android.app.Activity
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
import androidx.compose.foundation.layout.fillMaxSize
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
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import theme.AppColors
import theme.AppColors2
import theme.AppTypography
import com.fensaren.module_checkout.R
import com.fensaren.module_checkout.model.NumericInputValuesIndex
import com.fensaren.module_checkout.view_model.BillViewModel
import com.fensaren.module_checkout.view_model.NumericInputViewModel

/**
 * Full-width key of configurable height that shows an icon when iconRes is non-zero and otherwise
 * a string resource, so a caller passing no icon must supply textRes.
 */
@Composable
fun FunctionButton(
    iconRes: Int = 0,
    textRes: Int = 0,
    color: Color = AppColors2.defaultButtonColor(),
    height: Dp = 60.dp,
    onClick: () -> Unit,
) {
    // The same interaction source is handed to clickablePreventQuick and observed here, so the
    // pressed colour follows presses on that clickable modifier.
    val interactionSource = remember { MutableInteractionSource() }
    val isPressed by interactionSource.collectIsPressedAsState()

    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(height)
            .background(if (isPressed) AppColors2.pressedButtonColor() else color, RoundedCornerShape(8.dp))
            .clickablePreventQuick(
                interactionSource = interactionSource,
                onClick = onClick,
            ),
        contentAlignment = Alignment.Center,
    ) {
        if (iconRes != 0) {
            Image(painter = painterResource(iconRes), contentDescription = null)
        } else {
            Text(
                text = stringResource(textRes),
                color = if (isPressed) AppColors2.pressedTextColor() else Color.White,
                textAlign = TextAlign.Center,
                style = AppTypography.buttonTextStyle(),
            )
        }
    }
}

/**
 * Digit key that fills its row's height; it emits its own trailing 12dp spacer, so keys in a Row
 * are spaced without the caller adding gaps.
 */
@Composable
fun NumberButton(
    text: String,
    width: Dp = 100.dp,
    onClick: () -> Unit,
) {
    val interactionSource = remember { MutableInteractionSource() }
    val isPressed by interactionSource.collectIsPressedAsState()

    Box(
        modifier = Modifier
            .fillMaxHeight()
            .width(width)
            .background(if (isPressed) AppColors2.pressedButtonColor() else AppColors2.numberButtonColor(), RoundedCornerShape(8.dp))
            .clickablePreventQuick(
                interactionSource = interactionSource,
                onClick = onClick,
            ),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text = text,
            color = Color.White,
            style = AppTypography.buttonTextStyle(),

            )
    }
    // This spacer is placed in the caller's Row after the Box, not inside the key, so it adds to
    // the row's used width: 100 + 12 + 100 + 12 + 100 = 324dp for three keys.
    Spacer(modifier = Modifier.width(12.dp))
}

/**
 * Right-hand column of keys whose heights add up to 60 + 12 + 60 + 12 + 132 = 276dp, the height
 * NumericInputView gives the keypad.
 */
@Composable
fun NumericInputNumberSpecialView(
    activity: Activity,
    billViewModel: BillViewModel,
    numericInputViewModel: NumericInputViewModel,
) {
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        FunctionButton(
            iconRes = R.drawable.ic_calculator_delete_white,
            color = AppColors.primaryTextColor(),
            onClick = { numericInputViewModel.backspace() },
        )
        Spacer(modifier = Modifier.height(12.dp))

        FunctionButton(
            textRes = R.string.bill_discount_clear,
            color = AppColors.primaryTextColor(),
            onClick = { numericInputViewModel.clear() },
        )
        Spacer(modifier = Modifier.height(12.dp))

        // The 132dp height equals two 60dp keys plus the 12dp gap between them, so this key lines
        // up with the digit rows beside it.
        FunctionButton(
            textRes = R.string.calculator_done,
            height = 132.dp,
            onClick = {
                val cardNumber = numericInputViewModel.getInputValues().value[NumericInputValuesIndex.CardNumber] ?: ""
                val expDate = numericInputViewModel.getInputValues().value[NumericInputValuesIndex.ExpDate] ?: ""
                val cvv = numericInputViewModel.getInputValues().value[NumericInputValuesIndex.CVV] ?: ""
                val zipCode = numericInputViewModel.getInputValues().value[NumericInputValuesIndex.ZipCode] ?: ""

                // Submit only when every field matches its pattern; otherwise flag the input as invalid.
                if (!NumericInputValuesIndex.CardNumber.pattern.matcher(cardNumber).matches() ||
                    !NumericInputValuesIndex.ExpDate.pattern.matcher(expDate).matches() ||
                    !NumericInputValuesIndex.CVV.pattern.matcher(cvv).matches() ||
                    !NumericInputValuesIndex.ZipCode.pattern.matcher(zipCode).matches()
                ) {
                    billViewModel.setCardInputError(true)
                } else {
                    // Input is deactivated and the error cleared before the payment is submitted,
                    // so the card entry state is reset ahead of the submission call.
                    billViewModel.setCardInputActive(false)
                    billViewModel.setCardInputError(false)
                    billViewModel.submitCardPayment(activity, cardNumber, expDate, cvv, zipCode, " ")
                    // The fields were already copied into locals above, so clearing the model here
                    // does not change what was passed to submitCardPayment.
                    numericInputViewModel.clearAll()
                }
            },
        )
    }
}

/**
 * Digit grid of four 60dp rows separated by 12dp gaps, laid out in a 336dp-wide column; each key
 * sends its digit as an Int to inputNumber.
 */
@Composable
fun NumericInputNumberView(
    billViewModel: BillViewModel,
    numericInputViewModel: NumericInputViewModel,
) {
    Column(
        modifier = Modifier
            .fillMaxHeight()
            .width(336.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Row(
            modifier = Modifier
                .width(324.dp)
                .height(60.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            // Row 1 to 3 is the top row, laid out in phone-keypad order.
            NumberButton("1", onClick = { numericInputViewModel.inputNumber(1) })
            NumberButton("2", onClick = { numericInputViewModel.inputNumber(2) })
            NumberButton("3", onClick = { numericInputViewModel.inputNumber(3) })
        }
        Spacer(modifier = Modifier.height(12.dp))

        Row(
            modifier = Modifier
                .width(324.dp)
                .height(60.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            NumberButton("4", onClick = { numericInputViewModel.inputNumber(4) })
            NumberButton("5", onClick = { numericInputViewModel.inputNumber(5) })
            NumberButton("6", onClick = { numericInputViewModel.inputNumber(6) })
        }
        Spacer(modifier = Modifier.height(12.dp))

        Row(
            modifier = Modifier
                .width(324.dp)
                .height(60.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            NumberButton("7", onClick = { numericInputViewModel.inputNumber(7) })
            NumberButton("8", onClick = { numericInputViewModel.inputNumber(8) })
            NumberButton("9", onClick = { numericInputViewModel.inputNumber(9) })
        }
        Spacer(modifier = Modifier.height(12.dp))

        Row(
            modifier = Modifier
                .width(324.dp)
                .height(60.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            // The zero key spans the full 324dp row width, matching the width of three standard
            // keys with their spacers.
            NumberButton("0", width = 324.dp, onClick = { numericInputViewModel.inputNumber(0) })
        }
        // This trailing spacer makes the column's content 4 × 60 + 4 × 12 = 288dp, which is more
        // than the 276dp height NumericInputView gives it.
        Spacer(modifier = Modifier.height(12.dp))
    }
}

/**
 * Places the digit grid and the function column side by side in a 276dp-high row; the grid takes
 * its fixed 336dp width and the function column fills what remains.
 */
@Composable
fun NumericInputView(
    activity: Activity,
    billViewModel: BillViewModel,
    numericInputViewModel: NumericInputViewModel,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(276.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        // The billViewModel argument is passed through to the grid, though none of the digit keys
        // call it.
        NumericInputNumberView(billViewModel, numericInputViewModel)
        // Only this column receives the Activity, which it forwards to submitCardPayment when done
        // is pressed with valid fields.
        NumericInputNumberSpecialView(activity, billViewModel, numericInputViewModel)
    }
}
