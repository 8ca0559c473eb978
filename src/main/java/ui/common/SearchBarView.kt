/*
 * Draws a one-line rounded search field whose width, background and border follow its own focus
 * state, kept in the remembered focused flag. Text lives in the caller's searchKeyword state, so
 * the caller can read or reset it. onValueChange runs in one of two modes chosen by width. When
 * width is null, it runs on every edit that passes the minLength filter. When width is set, edits
 * only update the keyword, and a search button shown while focused reports the keyword on tap.
 */
package ui.common

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import app.ext.clickableNoIndication
import theme.AppColors2
import theme.AppTypography
import com.fensaren.module_common.R

/**
 * description: 搜索条 单行
 */
@OptIn(ExperimentalComposeUiApi::class)
@Composable
fun SearchBarView(
    placeholder: String = stringResource(R.string.common_search),
    modifier: Modifier = Modifier.fillMaxWidth(),
    textModifier: Modifier? = null,
    expanded: Boolean = true,
    width: Dp? = null,
    iconSize: Dp = 24.dp,
    collapsedWidth: Dp = 179.dp,
    height: Dp = 32.dp,
    searchKeyword: MutableState<String>,
    minLength: Int = 0,//搜索词最小长度
    onValueChange: (keyword: String) -> Unit,
    onFocusChange: ((isFocused: Boolean) -> Unit)? = null,
    trailing: @Composable (() -> Unit)? = null
) {

    // The focus manager and keyboard controller are read once here so that both the keyboard Done
    // action and the search button can end editing the same way.
    val localFocusManager = LocalFocusManager.current
    val localSoftwareKeyboardController = LocalSoftwareKeyboardController.current
    // This flag is set only by onFocusChanged on the text field. Clearing focus elsewhere flips it
    // back to false, which collapses the bar and restores the idle colours.
    val focused = remember { mutableStateOf(false) }

    // The bar fills the caller's width only while expanded and focused; otherwise it is fixed to
    // collapsedWidth, which comes first so that it wins over a size in the caller's modifier. The
    // caller's modifier stays on in every state: a focus requester in it must stay attached.
    val focusModifier = if (expanded) {
        if (focused.value) {
            modifier.fillMaxWidth()
        } else {
            Modifier.width(collapsedWidth).then(modifier)
        }

    } else {
        Modifier.width(collapsedWidth).then(modifier)
    }


    // Horizontal padding is 16.dp in live-search mode and 4.dp when a width is given, leaving room
    // for the search button at the end.
    Row(
        modifier = focusModifier
            .height(height)
            .clip(RoundedCornerShape(height))
            .background(if (focused.value) Color.White else AppColors2.inputBackground())
            .border(
                1.dp,
                if (focused.value) AppColors2.primary() else AppColors2.inputBorder(),
                RoundedCornerShape(height)
            )
            .padding(horizontal = if (width == null) 16.dp else 4.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Image(
            painter = painterResource(id = R.drawable.ic_search),
            contentDescription = null,
            modifier = Modifier.size(18.dp)
        )
        BasicTextField(
            value = searchKeyword.value,
            onValueChange = {
                searchKeyword.value = it
                if (width == null) {
                    // A minLength of 0 turns the filter off, so every edit is reported.
                    if (minLength != 0) {
                        // With minLength 2, typing "a" is not reported and "ab" is. Deleting back
                        // to "" reports the empty string, so the caller can reset its results.
                        if (it.length >= minLength || it.isEmpty()) {
                            onValueChange.invoke(it)
                        }
                    } else {
                        onValueChange.invoke(it)
                    }
                }

            },
            modifier = (textModifier ?: Modifier)
                .weight(1f)
                .onFocusChanged {
                    // The local flag is updated before the optional callback, so both see the same
                    // focus value.
                    focused.value = it.isFocused
                    onFocusChange?.invoke(it.isFocused)
                },
            readOnly = false,
            textStyle = AppTypography.body().copy(
                color = AppColors2.textPrimary()
            ),
            keyboardActions = KeyboardActions(onDone = {
                localSoftwareKeyboardController?.hide()
                localFocusManager.clearFocus()
            }),//点击键盘完成后取消焦点
            singleLine = true,
            maxLines = 1,
            cursorBrush = SolidColor(AppColors2.primary()),
            decorationBox = { innerTextField ->
                Box(
                    contentAlignment = Alignment.TopStart
                ) {
                    // The placeholder is drawn only while the shared keyword is empty.
                    // innerTextField is drawn after it in the same Box, so the cursor and text sit
                    // on top.
                    if (searchKeyword.value.isEmpty()) {
                        Text(
                            text = placeholder,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1,
                            style = AppTypography.body()
                                .copy(color = AppColors2.textHint())
                        )
                    }
                    innerTextField()
                }
            }
        )
        // The clear icon appears only when there is text, so it never reports an empty keyword
        // twice from an empty field.
        if (searchKeyword.value.isNotEmpty()) {
            Image(
                painter = painterResource(id = R.drawable.ic_bill_list_close),
                contentDescription = null,
                modifier = Modifier
                    .padding(start = 12.dp)
                    .size(16.dp)
                    .clickableNoIndication {
                        // Clearing also calls onValueChange with "" in both modes, even when a
                        // width is set and typed edits are not reported.
                        searchKeyword.value = ""
                        onValueChange.invoke(searchKeyword.value)
                    }
            )
        }
        // Caller content is placed after the clear icon and before the search button, sharing the
        // Row's 8.dp spacing.
        trailing?.invoke()

        // The button shows only in button mode and only while the field has focus. width and
        // iconSize set its size, and iconSize also sets its corner radius.
        if (focused.value && width != null) {
            Box(
                modifier = Modifier
                    .size(width, iconSize)
                    .clip(RoundedCornerShape(iconSize))
                    .background(AppColors2.primary())
                    .padding(start = 12.dp, end = 12.dp),
                contentAlignment = Alignment.Center
            ) {
                Text(text = stringResource(R.string.common_search),
                    modifier = Modifier.clickableNoIndication {
                        // A tap with an empty keyword does nothing: focus and the keyboard stay as
                        // they are. Otherwise the keyword is reported, and focus is cleared, which
                        // collapses the bar and hides this button.
                        if (searchKeyword.value.isNotEmpty()) {
                            onValueChange.invoke(searchKeyword.value)
                            localSoftwareKeyboardController?.hide()
                            localFocusManager.clearFocus()
                        }
                    },
                    style = AppTypography.body().copy(color = Color.White))

            }
        }




    }
}
