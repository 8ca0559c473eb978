/*
 * Shows a weight label, an editable weight field and the unit text in one row, and reports the
 * weight to the caller as a normalized number string through onChange. The field starts from
 * initWeight rounded to the formatter's digits. Typed edits pass a character filter and
 * DecimalParser before the local text state and onChange are updated. Readings from ScaleState
 * overwrite the text the same way. While weight conversion is enabled the field is disabled, so
 * only the scale can change it.
 */
package app.order.view2

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp

import app.format.MoneyFormatter
import app.scale.ScaleState
import app.common.util.DecimalParser
import com.fensaren.module_common.R
import theme.AppColors
import theme.AppColors2
import theme.AppShapes
import theme.AppTypography

import kotlin.text.Regex

@Composable
fun NewDishAttrWeightTextField(
    modifier: Modifier,
    initWeight: String,
    weightUnit: String,
    onChange: (String) -> Unit
) {
    val keyboardController = LocalSoftwareKeyboardController.current
    val focusManager = LocalFocusManager.current
    val focus = remember { mutableStateOf(false) }

    val txtWeight = remember {
        val formatWeight =
            if (initWeight.isNotBlank()) {
                MoneyFormatter.formatDouble(initWeight.toDouble(), MoneyFormatter.getRoundingDigits())
            } else {
                ""
            }
        mutableStateOf(formatWeight)
    }

    val weightConversionEnabled by ScaleState.weightConversionEnabled.collectAsState()
    val weightInfo by ScaleState.weightInfo.collectAsState()
    // Keyed on weightInfo, so the effect reruns for each new scale reading. A null reading, or a
    // null result from formatWeightForDisplay, leaves the text and the caller untouched. Otherwise
    // the caller receives the parsed and re-stringified value, which is the same form as for typed
    // input.
    LaunchedEffect(weightInfo) {
        weightInfo?.let {
            val display = ScaleState.formatWeightForDisplay(it, weightUnit)
            if (display != null) {
                txtWeight.value = display
                onChange(MoneyFormatter.parseNumber(txtWeight.value, MoneyFormatter.getRoundingDigits()).toString())
            }
        }
    }
    val inputTextStyle =
        AppTypography.inputStyle().copy(color = AppColors.textColor())

    // The Text keyboard type puts no limit on the characters that can be typed; onValueChange does
    // all the filtering. Done hides the keyboard and clears focus.
    val keyboardOptions = KeyboardOptions(
        keyboardType = KeyboardType.Text,
        imeAction = ImeAction.Done
    )
    val keyboardActions = KeyboardActions(
        onDone = {
            keyboardController?.hide()
            focusManager.clearFocus()
        },
    )

    Row(
        modifier = modifier,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The label takes the leftover width through weight(1f), while the input box keeps a fixed
        // 200dp.
        Text(
            text = stringResource(R.string.common_weight),
            modifier = Modifier.weight(1f),
            style = AppTypography.labelStyle().copy(
                color = AppColors.labelColor()
            ),
        )
        Row(
            Modifier
                .width(200.dp)
                .height(40.dp)
                .clip(AppShapes.fieldShape())
                .background(Color.White)
                .padding(horizontal = 16.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            BasicTextField(
                value = txtWeight.value,
                onValueChange = {
                    val regexPattern = "^[\\d${MoneyFormatter.decimalSeparator}${MoneyFormatter.getGroupingSeparator()}]+$"
                    if (it != "" && !Regex(regexPattern).matches(it)) return@BasicTextField
                    try {
                        // If parseDecimal throws, the empty catch leaves both the text and the
                        // caller's value as they were.
                        val decimal = DecimalParser.parseDecimal(
                            it,
                            decimalPlaces = MoneyFormatter.getRoundingDigits()
                        )

                        // The field shows the parser's regexValue rather than the raw input. What
                        // appears on screen is therefore whatever DecimalParser produced from the
                        // keystroke.
                        txtWeight.value = decimal.regexValue
                        onChange(MoneyFormatter.parseNumber(decimal.regexValue, MoneyFormatter.getRoundingDigits()).toString())
                    } catch (e: Exception) {
                    }
                },
                modifier = Modifier
                    .weight(1f)
                    .fillMaxHeight()
                    .onFocusChanged { focus.value = it.hasFocus },
                enabled = !weightConversionEnabled,
                textStyle = inputTextStyle,
                keyboardOptions = keyboardOptions,
                keyboardActions = keyboardActions,
                singleLine = true,
                cursorBrush = SolidColor(AppColors2.cursorColor()),
                decorationBox = { innerTextField ->
                    Box(
                        Modifier.fillMaxHeight(),
                        contentAlignment = Alignment.CenterStart
                    ) {
                        if (txtWeight.value.isEmpty()) Text(
                            "", style = AppTypography.inputStyle().copy(
                                color = AppColors.hintColor()
                            )
                        )
                        innerTextField()
                    }
                },
            )
            // The unit is drawn after the field inside the same white box, in the input text
            // style.
            Text(
                text = weightUnit,
                style = AppTypography.inputStyle().copy(color = AppColors.textColor())
            )
        }
    }
}
