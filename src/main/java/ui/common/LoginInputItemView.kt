/*
 * Draws one login input row (account, password or phone) as a controlled text field: the caller
 * owns the text and receives every edit through onValueChange and every clear-button tap through
 * onClear. Focus events on the outer column drive the local border and background colour state,
 * hide the soft keyboard when focus leaves, and ask the bring-into-view requester to scroll the
 * field into view when focus arrives. The input type decides the label, the keyboard, the IME
 * action, the leading prefix or icon, whether the text is masked and which help text appears.
 */
package ui.common

import android.view.View
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.TabRowDefaults
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.focus.onFocusEvent
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import app.ext.clickableNoIndication
import com.blankj.utilcode.util.KeyboardUtils
import com.fensaren.module_common.R
import com.fensaren.module_common.ui.view.LoginInputType
import theme.AppColors2
import theme.AppShapes
import theme.AppTypography
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Stateless about the text: nothing here changes value, so a parent must hold the string and write
 * back what onValueChange and onClear report, or typing and clearing have no effect. The
 * placeholder default resolves the same string resource as the label.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun LoginInputItemView(
    prefix: String = "+86",
    type: LoginInputType,
    value: String,
    placeholder: String = stringResource(
        id =
        if (type == LoginInputType.Password) {
            R.string.login_password
        } else {
            R.string.login_account
        }
    ),
    alwaysShowPlaceholder: Boolean = false,
    showLabel: Boolean = true,
    showClear: Boolean = true,
    showIcon: Boolean = true,
    focusColor: Color = AppColors2.focusBorder(),
    onValueChange: (String) -> Unit,
    showHelp: Boolean,
    bringIntoViewRequester: BringIntoViewRequester,
    onClear: () -> Unit = {},
) {
    // The host view is kept so the keyboard can be hidden from the focus callback below.
    val view = LocalView.current

    // Coroutines started in this scope are tied to the composition and are cancelled when the
    // field leaves it.
    val coroutineScope = rememberCoroutineScope()

    // The starting colour is border(), but after the first loss of focus it becomes
    // unfocusedBorder(), so an untouched field and a once-focused field can differ.
    val borderColor = remember {
        mutableStateOf(AppColors2.border())
    }

    // Filled while unfocused and transparent while focused, so only the focus-coloured border
    // marks the active field.
    val backgroundColor = remember {
        mutableStateOf(AppColors2.inputBackground())
    }

    // True means the text is shown plainly: a Password field starts false and is masked, every
    // other type starts true. Because remember has no key, a later change of type keeps the old
    // value.
    val isPassword = remember {
        mutableStateOf(type != LoginInputType.Password)
    }

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .onFocusChanged {
                // The column has no focus target of its own, so this reacts to the text field
                // inside it losing focus.
                if (!it.isFocused) {
                    KeyboardUtils.hideSoftInput(view)
                }
            }
            .onFocusEvent { focusState ->
                if (focusState.isFocused) { // 获得焦点时的回调
                    // Each focused event launches a fresh job, so repeated events can queue
                    // several scroll requests, each sent after a 250 ms delay.
                    coroutineScope.launch {
                        delay(250)
                        bringIntoViewRequester.bringIntoView()
                    }
                    // The cursor brush below also uses focusColor, so border and cursor match
                    // while editing.
                    borderColor.value = focusColor
                    backgroundColor.value = Color.Transparent
                } else { // 失去焦点时的回调
                    // On unfocus the background returns to inputBackground(), but the border uses
                    // unfocusedBorder() rather than the starting border().
                    borderColor.value = AppColors2.unfocusedBorder()
                    backgroundColor.value = AppColors2.inputBackground()
                }
            },
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.Start
    ) {
        // Phone fields never get a label; the prefix inside the box serves in its place.
        if (type != LoginInputType.Phone && showLabel) {
            Text(
                text = stringResource(
                    id =
                    if (type == LoginInputType.Password) {
                        R.string.login_password
                    } else {
                        R.string.login_account
                    }
                ),
                style = AppTypography.label().copy(
                    color = AppColors2.textPrimary()
                )
            )
        }
        BasicTextField(
            value = value,
            onValueChange = onValueChange,
            textStyle = AppTypography.input().copy(
                color = AppColors2.textPrimary()
            ),
            keyboardOptions = KeyboardOptions(
                capitalization = KeyboardCapitalization.None,
                autoCorrect = false,
                keyboardType = when (type) {
                    // Phone gets a numeric keyboard; Account and any other non-password type get
                    // plain text.
                    LoginInputType.Password -> KeyboardType.Password
                    LoginInputType.Phone -> KeyboardType.Number
                    else -> KeyboardType.Text
                },
                imeAction = if (type != LoginInputType.Password) ImeAction.Next else ImeAction.Done
            ),
            keyboardActions = if (type != LoginInputType.Password) {
                // Non-password fields keep default actions, so the Next key moves focus onward
                // with no handler here.
                KeyboardActions.Default
            } else {
                KeyboardActions(
                    onDone = {

                    }
                )
            },
            singleLine = true,
            maxLines = 1,
            visualTransformation = if (isPassword.value) VisualTransformation.None else PasswordVisualTransformation(),
            cursorBrush = SolidColor(focusColor),
            readOnly = false,
            modifier = Modifier.fillMaxWidth(),
            decorationBox = { innerTextField ->
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(46.dp)
                        .border(1.dp, borderColor.value, AppShapes.input())
                        .background(backgroundColor.value)
                        .padding(horizontal = 12.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // For Phone the leading slot shows the prefix (default "+86") and a thin
                    // vertical divider instead of an icon.
                    if (type == LoginInputType.Phone) {
                        Text(
                            text = prefix,
                            style = AppTypography.body().copy(
                                color = AppColors2.textSecondary()
                            )
                        )
                        TabRowDefaults.Divider(
                            modifier = Modifier
                                .padding(start = 12.dp, end = 6.dp)
                                .width(1.dp)
                                .height(26.dp),
                            color = AppColors2.border()
                        )
                    } else {
                        // Account gets the account icon; every other non-phone type, including
                        // Password, gets the password icon.
                        if (showIcon) {
                            Image(
                                modifier = Modifier
                                    .size(16.dp),
                                painter = painterResource(
                                    id = if (type == LoginInputType.Account) {
                                        R.drawable.ic_login_account
                                    } else {
                                        R.drawable.ic_login_password
                                    }
                                ),
                                contentDescription = null,
                            )
                        }
                    }

                    // Weight 1f gives the typed text all width left after the leading slot and the
                    // trailing buttons.
                    Box(
                        modifier = Modifier
                            .weight(1f)
                            .fillMaxHeight()
                            .padding(horizontal = 6.dp),
                        contentAlignment = Alignment.CenterStart
                    ) {
                        // Example: a Phone field with value "" shows the placeholder; typing "1"
                        // hides it. Account and Password fields show it only when
                        // alwaysShowPlaceholder is set.
                        if (
                            (type == LoginInputType.Phone || alwaysShowPlaceholder)
                            && value.isEmpty()
                        ) {
                            Text(
                                text = placeholder,
                                style = AppTypography.body().copy(AppColors2.textHint()),
                                maxLines = 1,
                                overflow = TextOverflow.Ellipsis,
                            )
                        }
                        // Drawn after the placeholder, so the text field sits above it in the Box.
                        innerTextField()
                    }

                    // The clear button appears only while there is text; it calls onClear and
                    // leaves clearing the value to the caller.
                    if (value.isNotEmpty() && showClear) {
                        Image(
                            modifier = Modifier
                                .size(16.dp)
                                .clickableNoIndication {
                                    onClear()
                                },
                            painter = painterResource(id = R.drawable.ic_clear),
                            contentDescription = null,
                        )

                        // The show/hide toggle lives inside the clear-button branch, so it appears
                        // only when the text is non-empty and showClear is true.
                        if (type == LoginInputType.Password) {
                            Spacer(modifier = Modifier.width(12.dp))

                            Image(
                                modifier = Modifier
                                    .size(16.dp)
                                    .clickableNoIndication {
                                        if (type == LoginInputType.Password) {
                                            // Flipping the flag swaps the visual transformation
                                            // above, e.g. a masked password (false) becomes plain
                                            // text (true) and the icon switches to
                                            // ic_no_show_password.
                                            isPassword.value = !isPassword.value
                                        }
                                    },
                                painter = painterResource(
                                    id = if (isPassword.value) {
                                        R.drawable.ic_no_show_password
                                    } else {
                                        R.drawable.ic_show_password
                                    }
                                ),
                                contentDescription = null,
                            )
                        }
                    }
                }
            }
        )
        // Password fields get the password tips; Account, Phone and any other type get the account
        // tips.
        if (showHelp) {
            Text(
                text = stringResource(
                    id = if (type != LoginInputType.Password) {
                        R.string.login_account_tips
                    } else {
                        R.string.login_password_tips
                    }
                ),
                style = AppTypography.body().copy(
                    color = AppColors2.textTips()
                )
            )
        }
    }
}
