/*
 * Collects a phone number in a modal dialog through an on-screen numeric keypad and hands it to
 * the caller. The keypad is declared as rows of key models and drawn row by row. Digit keys append
 * their text to one remembered string, the delete key trims its last character, and the apply key
 * passes the string to onDoneClick. That string is seeded once from initialNumber, keeping only
 * its digits and cutting it to maxLength when maxLength is positive. The display line shows it
 * through formatPhoneNumber, which falls back to a placeholder pattern when nothing has been
 * typed.
 */
package app.checkout.phoneinput

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.DialogProperties
import com.fensaren.module_checkout.R
import com.fensaren.module_common.calculator.model.CalculatorNumberModel
import com.fensaren.module_common.calculator.model.CalculatorSpecialModel
import com.fensaren.module_common.ui.view.NewButtonArrangement
import app.tabs.CommonButton
import app.common.util.TextFormatter
import theme.AppColors
import theme.AppShapes
import theme.AppTypography
import ui.common.NewCommonDialog

/**
 * Keypad layout in reading order, with four rows of three keys. Number keys contribute only their
 * text when pressed, because the click handler appends button.text and never reads the second
 * argument. Special keys are told apart by keyboardNumber: 103 becomes delete, and every other
 * special value, here 105, falls into the apply branch.
 */
val keyboardRows = listOf(
    listOf(
        CalculatorNumberModel("1", 1),
        CalculatorNumberModel("2", 2),
        CalculatorNumberModel("3", 3)
    ),
    listOf(
        CalculatorNumberModel("4", 4),
        CalculatorNumberModel("5", 5),
        CalculatorNumberModel("6", 6)
    ),
    listOf(
        CalculatorNumberModel("7", 7),
        CalculatorNumberModel("8", 8),
        CalculatorNumberModel("9", 9)
    ),
    listOf(
        CalculatorSpecialModel(
            keyboardNumber = 103, // DELETE_BUTTON
            backgroundColor = AppColors.deleteKey,
            painterId = R.drawable.ic_back_clear
        ),
        CalculatorNumberModel("0", 8),
        CalculatorSpecialModel(
            keyboardNumber = 105, // APPLY_BUTTON
            backgroundColor = AppColors.applyKey,
            painterId = R.drawable.ic_checkout_complete
        )
    )
)

/**
 * maxLength of zero or below, including the default -1, means there is no length limit. Any
 * positive value caps both the seeded number and the typed digits.
 */
@Composable
fun PhoneInputDialog(
    initialNumber: String = "",
    maxLength: Int = -1,
    onDoneClick: (String) -> Unit,
    onDismiss: () -> Unit
) {
    // This is the single source of truth for the typed digits. It starts empty, so the first frame
    // shows the placeholder until the effect below seeds it.
    var enteredNumber by remember { mutableStateOf("") }

    // Keyed on Unit, so this runs only on the first composition. Later changes to initialNumber or
    // maxLength from the caller do not reseed the field.
    LaunchedEffect(Unit) {
        // Non-digits are dropped, so "054-123 4567" becomes "0541234567". Together with the
        // keypad, which only appends digit text, this keeps enteredNumber digits-only.
        val filteredNumber = initialNumber.filter { it.isDigit() }
        enteredNumber = filteredNumber

        // For example, with maxLength 10 and 12 filtered digits, only the first 10 are kept. With
        // maxLength -1 the filtered string is used unchanged.
        if (maxLength > 0) {
            enteredNumber = filteredNumber.take(maxLength)
        }
    }

    // Outside taps do not dismiss the dialog, so it closes only through the close icon or another
    // dismiss request routed to onDismiss, or through whatever the caller does in onDoneClick. The
    // dialog's own buttons are turned off because the keypad supplies the apply action.
    NewCommonDialog(
        true,
        title = stringResource(R.string.israel_phone_number),
        onDismissRequest = onDismiss,
        properties = DialogProperties(dismissOnClickOutside = false),
        isShowCloseIcon = true,
        buttonArrangement = NewButtonArrangement.None,
        contentSlot = {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(60.dp)
                    .background(Color.White, RoundedCornerShape(8.dp))
                    .padding(
                        horizontal = 20.dp,
                        vertical = 12.dp
                    ),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Hint colour is used exactly when the placeholder is shown, since
                // formatPhoneNumber returns the placeholder for an empty string and enteredNumber
                // never holds non-digits.
                Text(
                    text = formatPhoneNumber(enteredNumber),
                    color = if (enteredNumber.isNotEmpty()) AppColors.textPrimary else AppColors.textHint,
                    style = AppTypography.phoneNumber
                )
            }

            Spacer(modifier = Modifier.size(20.dp))

            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.spacedBy(12.dp),
                horizontalAlignment = Alignment.Start
            ) {
                // Each inner list becomes one fixed-height row, and the key type alone decides how
                // each key is drawn.
                keyboardRows.forEach { buttonsInRow ->
                    Row(
                        modifier = Modifier.fillMaxWidth().height(60.dp),
                        horizontalArrangement = Arrangement.spacedBy(12.dp),
                        verticalAlignment = Alignment.Top
                    ) {
                        buttonsInRow.forEach { button ->
                            when (button) {
                                is CalculatorSpecialModel -> {
                                    // The painter is loaded before the branch on keyboardNumber,
                                    // so both delete and apply get their icon from the model's
                                    // painterId.
                                    val painter = painterResource(button.painterId)
                                    when (button.keyboardNumber) {
                                        103 -> { // DELETE_BUTTON
                                            // Removes one trailing digit per tap. At length 1 or 0
                                            // the field is set to "", so tapping delete on an
                                            // empty field is a no-op.
                                            CommonButton(
                                                modifier = Modifier
                                                    .width(139.dp)
                                                    .fillMaxHeight()
                                                    .clip(
                                                        AppShapes.keyShape
                                                    ),
                                                padding = PaddingValues(horizontal = 12.dp),
                                                icon = painter,
                                                enabled = true,
                                                backgroundColor = button.backgroundColor,
                                                onClick = {
                                                    if (enteredNumber.length > 1)
                                                        enteredNumber =
                                                            enteredNumber.take(enteredNumber.length - 1)
                                                    else
                                                        enteredNumber = ""
                                                }
                                            )
                                        }

                                        else -> { // APPLY_BUTTON
                                            // Disabled while the field is empty, so onDoneClick
                                            // only ever receives a non-empty digits-only string.
                                            // The dialog is left open here, and closing it is up
                                            // to the caller.
                                            CommonButton(
                                                modifier = Modifier
                                                    .width(139.dp)
                                                    .fillMaxHeight()
                                                    .clip(
                                                        AppShapes.keyShape
                                                    ),
                                                padding = PaddingValues(horizontal = 12.dp),
                                                icon = painter,
                                                onClick = {
                                                    onDoneClick.invoke(
                                                        enteredNumber
                                                    )
                                                },
                                                enabled = enteredNumber.isNotEmpty(),
                                                backgroundColor = button.backgroundColor
                                            )
                                        }
                                    }
                                }

                                is CalculatorNumberModel -> {
                                    // With a positive maxLength, a tap at the limit is ignored.
                                    // For example, with maxLength 10 the eleventh digit is not
                                    // appended. Without a limit every tap appends.
                                    CommonButton(
                                        modifier = Modifier
                                            .width(139.dp)
                                            .fillMaxHeight()
                                            .clip(
                                                AppShapes.keyShape
                                            ),
                                        text = button.text,
                                        textStyle = AppTypography.keypadNumber.copy(color = Color.White),
                                        backgroundColor = AppColors.numberKey,
                                        onClick = {
                                            if (maxLength > 0) {
                                                if (enteredNumber.length < maxLength)
                                                    enteredNumber += button.text
                                            } else
                                                enteredNumber += button.text
                                        }
                                    )
                                }
                            }
                        }
                    }
                }
            }
        }
    )
}

/**
 * Turns the raw digit string into the displayed text. Real input is delegated to TextFormatter,
 * and the fixed placeholder is returned otherwise.
 */
fun formatPhoneNumber(number: String): String {
    return if (number.isNotEmpty()) {
        // Input that is non-empty but has no digits, such as "--", also falls back to the
        // placeholder instead of being formatted.
        if (number.filter { it.isDigit() }.isNotEmpty())
            TextFormatter.formatPhoneNumber(number)
        else
            "000-000-0000"
    } else {
        "000-000-0000"
    }
}
