/*
 * Renders a bordered text input whose text is owned by the caller. Each edit is clipped to maxLen
 * and passed to onValueChange, and the field then shows whatever value comes back in. Focus events
 * on the surrounding column recolour the border and background, which are held in remembered
 * state. When the field gains focus, it also scrolls into view through the supplied requester
 * after a short pause. A decoration box draws the placeholder, the editable text, an optional
 * length counter and an optional clear icon inside the border, and the Done keyboard action hides
 * the keyboard and clears focus.
 */
package ui.common

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusEvent
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import app.ext.clickableNoIndication
import com.fensaren.module_common.R
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import theme.AppColors2
import theme.AppShapes
import theme.AppTypography

/**
 * The text is never stored here, so the caller must write each onValueChange result back into
 * value, or typed characters disappear on the next recomposition. Clearing works the same way: the
 * icon only calls onClearTextClick, and that callback has to empty value itself.
 */
@OptIn(ExperimentalComposeUiApi::class, ExperimentalFoundationApi::class)
@Composable
fun CommonInputItemView(
    imeAction: ImeAction = ImeAction.Default,
    keyboardType: KeyboardType = KeyboardType.Text,
    value: String,
    enabled: Boolean = true,
    placeholder: String = "",
    showClearIcon: Boolean = true,
    onValueChange: (String) -> Unit,
    label: String? = null,
    height: Dp = 32.dp,
    topSpacing: Dp = 2.dp,
    bottomSpacing: Dp = 2.dp,
    maxLines: Int = 1,
    contentAlignment: Alignment = Alignment.CenterStart,
    showMaxLenValue: Boolean = false,
    maxLen: Int = Int.MAX_VALUE,
    bringIntoViewRequester: BringIntoViewRequester,
    onClearTextClick: () -> Unit = {}
) {
    // The border begins as inputBorderDefault and changes only through focus events.
    var focusBorderColor: Color by remember { mutableStateOf(AppColors2.inputBorderDefault()) }
    // The remember has no key, so the starting background is picked from enabled only at first
    // composition. Later changes to enabled do not recompute it here.
    var focusBgColor: Color by remember {
        mutableStateOf(if (enabled) AppColors2.inputBackground() else AppColors2.inputBackgroundDisabled())
    }
    val coroutineScope = rememberCoroutineScope()
    val keyboardController = LocalSoftwareKeyboardController.current
    val focusManager = LocalFocusManager.current
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .onFocusEvent {
                // While disabled, focus events leave both colours as they are. The border and
                // background then stay at whatever they last were.
                if (enabled) {
                    if (it.isFocused) {
                        // The scroll runs in a coroutine 250 ms after focus, not at once. By then,
                        // layout changes that follow focus have had time to apply before
                        // bringIntoView measures the position.
                        coroutineScope.launch {
                            delay(250L)
                            bringIntoViewRequester.bringIntoView()
                        }
                        focusBorderColor = AppColors2.primary()
                        focusBgColor = Color.Transparent
                    } else {
                        // Losing focus sets inputBorderUnfocused, which is a different colour from
                        // the starting inputBorderDefault. The border before the first focus and
                        // after a blur can therefore differ.
                        focusBorderColor = AppColors2.inputBorderUnfocused()
                        focusBgColor = AppColors2.inputBackground()
                    }
                }
            },
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.Start
    ) {
        // With maxLen 5, pasting "abcdefg" reports "abcde". singleLine is derived from maxLines,
        // so only maxLines 1 gives a one-line field, and higher values allow wrapping.
        BasicTextField(
            value = value,
            // Input longer than maxLen is cut down before it is passed on
            onValueChange = {
                if (it.length > maxLen) {
                    onValueChange(it.substring(0, maxLen))
                } else {
                    onValueChange(it)
                }
            },
            modifier = Modifier.fillMaxWidth(),
            enabled = enabled,
            textStyle = AppTypography.input().copy(color = AppColors2.inputText()),
            keyboardOptions = KeyboardOptions(
                capitalization = KeyboardCapitalization.Sentences,
                autoCorrect = true,
                keyboardType = keyboardType,
                imeAction = imeAction
            ),
            keyboardActions = KeyboardActions(onDone = {
                keyboardController?.hide()
                focusManager.clearFocus()
            }),
            singleLine = maxLines == 1,
            maxLines = maxLines,
            visualTransformation = VisualTransformation.None,
            cursorBrush = SolidColor(AppColors2.primary()),
            decorationBox = { innerTextField ->
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(height)
                        // A non-empty label switches the border to the label colour
                        .border(
                            1.dp,
                            if (!label.isNullOrEmpty()) AppColors2.labelBorder() else focusBorderColor,
                            AppShapes.inputField()
                        )
                        .background(focusBgColor)
                        .padding(start = 12.dp)
                        .padding(end = 12.dp)
                        .padding(top = topSpacing, bottom = bottomSpacing),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The weight makes this box take all the row width left over after the clear
                    // icon. Its children are drawn in order, so the counter sits above the text.
                    Box(
                        modifier = Modifier
                            .weight(1f)
                            .fillMaxHeight(),
                        contentAlignment = contentAlignment
                    ) {
                        // The placeholder shows only while value is empty. It is drawn under
                        // innerTextField in the same box, so the cursor appears on top of it. It
                        // wraps to at most two lines and ends with an ellipsis.
                        if (placeholder.isNotEmpty() && value.isEmpty()) {
                            Text(
                                placeholder,
                                overflow = TextOverflow.Ellipsis,
                                maxLines = 2,
                                style = AppTypography.hint().copy(color = AppColors2.hintText())
                            )
                        }
                        innerTextField()
                        // The counter shows the current length against the limit, for example
                        // "3/20" with three characters and maxLen 20. It is pinned to the box's
                        // bottom-end corner.
                        if (showMaxLenValue) {
                            Text(
                                "${value.length}/$maxLen",
                                modifier = Modifier.align(Alignment.BottomEnd),
                                style = AppTypography.counter().copy(color = AppColors2.counterText())
                            )
                        }
                    }
                    // The clear icon appears only when there is text, the field is enabled and
                    // showClearIcon is set. It has no content description.
                    if (value.isNotEmpty() && showClearIcon && enabled) {
                        Image(
                            painterResource(R.drawable.ic_clear),
                            null,
                            Modifier
                                .size(16.dp)
                                .clickableNoIndication { onClearTextClick() }
                        )
                    }
                }
            }
        )
    }
}
