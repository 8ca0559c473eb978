package ui.common

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.TextStyle
import theme.AppColors2
import theme.AppTypography

/**
 * The app's plain text field: the text in [textStyle], the [placeholder] in [placeholderStyle]
 * while the text is empty, an optional [trailingIcon] at the end and [bottomItem] drawn over the
 * field (a character counter, say). With [autoFocus] the field takes the focus when first shown.
 */
@Composable
fun AppTextField(
    value: String,
    onValueChange: (String) -> Unit,
    modifier: Modifier = Modifier,
    placeholder: String = "",
    textStyle: TextStyle = AppTypography.body.copy(color = AppColors2.textPrimary),
    placeholderStyle: TextStyle = AppTypography.body.copy(color = AppColors2.textHint),
    singleLine: Boolean = true,
    enabled: Boolean = true,
    autoFocus: Boolean = false,
    keyboardOptions: KeyboardOptions = KeyboardOptions.Default,
    keyboardActions: KeyboardActions = KeyboardActions.Default,
    cursorBrush: Brush = SolidColor(AppColors2.primary),
    trailingIcon: (@Composable () -> Unit)? = null,
    bottomItem: (@Composable () -> Unit)? = null
) {
    val focusRequester = remember { FocusRequester() }
    if (autoFocus) {
        LaunchedEffect(Unit) { focusRequester.requestFocus() }
    }
    Box(modifier = modifier) {
        BasicTextField(
            value = value,
            onValueChange = onValueChange,
            modifier = Modifier
                .fillMaxWidth()
                .focusRequester(focusRequester),
            enabled = enabled,
            textStyle = textStyle,
            singleLine = singleLine,
            keyboardOptions = keyboardOptions,
            keyboardActions = keyboardActions,
            cursorBrush = cursorBrush,
            decorationBox = { innerTextField ->
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Box(modifier = Modifier.weight(1f)) {
                        if (value.isEmpty() && placeholder.isNotEmpty()) {
                            Text(text = placeholder, style = placeholderStyle, maxLines = if (singleLine) 1 else Int.MAX_VALUE)
                        }
                        innerTextField()
                    }
                    trailingIcon?.invoke()
                }
            }
        )
        if (bottomItem != null) {
            Column(modifier = Modifier.matchParentSize()) { bottomItem() }
        }
    }
}
