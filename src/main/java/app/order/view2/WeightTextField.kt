/*
 * Renders a labelled weight input row whose bordered box holds a text field and a unit suffix. The
 * field's text state is first seeded from initWeight, formatted through PriceFormatter, and the
 * LaunchedEffect re-seeds it whenever the caller passes a different initWeight. Each edit is
 * screened by a character regex, normalized through DecimalParser, stored back as the displayed
 * text, and then reported upward through onChange as a parsed number string. The isFocused flag
 * written by onFocusChanged only switches the box's background and border colors.
 */
package app.order.view2

import androidx.compose.foundation.background
import androidx.compose.foundation.border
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
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import app.common.util.DecimalParser
import app.common.util.PriceFormatter
import com.fensaren.module_common.R
import theme.AppColors2
import theme.AppShapes
import theme.AppTypography

/**
 * initWeight is a plain numeric string used to seed and reset the field; onChange receives the
 * caller-facing value, not the displayed text.
 */
@Composable
fun WeightTextField(
    modifier: Modifier,
    initWeight: String,
    weightUnit: String,
    onChange: (String) -> Unit,
) {
    // 获取软键盘控制器
    val keyboardController = LocalSoftwareKeyboardController.current
    val focusManager = LocalFocusManager.current
    // Written only by onFocusChanged below and read to pick the box background and border colors.
    var isFocused by remember { mutableStateOf(false) }
    // A blank initWeight starts the field empty; otherwise the value is shown in PriceFormatter's
    // number format with groupingSize passed as the fraction-digit count.
    var text by remember {
        mutableStateOf(
            if (initWeight.isNotBlank()){
                PriceFormatter.formatNumber(initWeight.toDouble(), PriceFormatter.groupingSize)
            }else{
                ""
            }

        )
    }
    // Keyed on initWeight, so local edits survive recomposition and are overwritten only when the
    // parent supplies a different initWeight.
    LaunchedEffect(initWeight) {
        val s = if (initWeight.isNotBlank()){
            PriceFormatter.formatNumber(initWeight.toDouble(), PriceFormatter.groupingSize)
        }else{
            ""
        }
        // Skips the state write when the formatted value already matches what is shown.
        if(text != s){
            text = s
        }
    }

    Row(
        modifier = modifier,
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        // 左侧提示文本（flex-1）
        Text(
            text = stringResource(R.string.common_weight),
            modifier = Modifier.weight(1f), // ➕ 占满剩余空间
            style = AppTypography.bodyLarge.copy(
                color = AppColors2.textPrimary
            )
        )

        // 右侧输入框容器
        Row(
            modifier = Modifier
                .width(147.dp)
                .height(40.dp)
                .clip(AppShapes.medium)
                .background(
                    color = if (isFocused) Color.White else AppColors2.inputBackground,
                )
                .border(
                    width = 1.dp,
                    color = if (isFocused) AppColors2.focusedBorder else AppColors2.unfocusedBorder,
                    shape = AppShapes.medium
                )
                .padding(horizontal = 12.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // 输入框
            BasicTextField(
                value = text,
                onValueChange = { newText ->
                    if(newText != ""){
                        // Only digits and the two PriceFormatter separators may appear; for
                        // example "12a" fails the match and the edit is dropped, leaving the
                        // previous text. An empty string skips this check so clearing the field
                        // still reaches the parser.
                        val regex = Regex("^[\\d${PriceFormatter.decimalSeparator}${PriceFormatter.groupingSeparator}]+$")
                        if(!regex.matches(newText)){
                            return@BasicTextField
                        }
                    }

                    try {
                        // The field shows dm.regexValue rather than the raw input, so the
                        // displayed text is always the parser's normalized form; if parsing
                        // throws, neither text nor onChange is updated.
                        val dm = DecimalParser.parseDecimal(newText, decimalPlaces = PriceFormatter.groupingSize)
                        text = dm.regexValue
                        onChange(
                            PriceFormatter.parseNumber(dm.regexValue,
                                PriceFormatter.groupingSize).toString())
                    }catch (e: Exception){

                    }
                },
                modifier = Modifier
                    .weight(1f)
                    .fillMaxHeight()
                    .onFocusChanged {
                        // hasFocus is also true when a child holds focus; pressing Done clears
                        // focus, which flips this back to false.
                        isFocused = it.hasFocus
                    },
                textStyle = AppTypography.bodyMedium.copy(
                    color = AppColors2.textPrimary
                ),
                keyboardOptions = KeyboardOptions(
                    keyboardType = KeyboardType.Text
                ),
                keyboardActions = KeyboardActions(
                    onDone = {
                        keyboardController?.hide() // 手动收起键盘
                        focusManager.clearFocus()  // 移除焦点
                    }
                ),
                singleLine = true,
                cursorBrush = SolidColor(AppColors2.focusedBorder),
                decorationBox = { innerTextField ->
                    Box(
                        contentAlignment = Alignment.CenterStart,
                        modifier = Modifier.fillMaxHeight()
                    ) {
                        // The placeholder is drawn only while the text is empty and sits under the
                        // inner field in the same Box.
                        if (text.isEmpty()) {
                            // 空的占位文本
                            Text(
                                text = "",
                                style = AppTypography.bodyMedium.copy(
                                    color = AppColors2.hintText
                                )
                            )
                        }
                        innerTextField()
                    }
                }

            )

            // The unit sits inside the bordered box to the right of the input, spaced 8.dp from it
            // by the row arrangement.
            Text(
                text = weightUnit,
                style = AppTypography.bodyLarge.copy(
                    color = AppColors2.textPrimary
                )
            )
        }
    }

}
