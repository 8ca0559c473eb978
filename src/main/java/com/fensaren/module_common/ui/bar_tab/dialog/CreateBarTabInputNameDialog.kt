/*
 * Shows a modal dialog that asks for a new bar tab name and passes it to the caller. Typing state
 * lives in a single remembered string, which drives three things: the text field, the blank-name
 * hint and whether the confirm button is enabled. On first composition the dialog focuses the
 * field and asks for the soft keyboard. Cancel reports through onDismissRequest, and confirm
 * reports the typed text through onConfirm. The caller decides whether to remove the dialog.
 */
package com.fensaren.module_common.ui.bar_tab.dialog

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.fensaren.module_common.R
import theme.AppColors2
import theme.AppShapes
import theme.AppTypography
import ui.common.PrimaryActionButton
import ui.common.SecondaryActionButton

/**
 * The caller must stop showing this composable in both callbacks, because nothing here hides the
 * dialog itself.
 */
@Composable
fun CreateBarTabInputNameDialog(
    onDismissRequest: () -> Unit,
    onConfirm: (String) -> Unit,
) {

    // The text starts empty on every new entry into composition, so reopening the dialog never
    // shows the previous name.
    var text by remember { mutableStateOf("") }
    // The requester is remembered so the same instance stays attached to the field across
    // recompositions and can be used by the focus effect below.
    val focusRequester = remember { FocusRequester() }
    val keyboardController = LocalSoftwareKeyboardController.current
    // Back press and outside taps are turned off, so the cancel button is the only place
    // onDismissRequest is called from. Turning off the platform default width is what lets the
    // fixed 398dp width below take effect.
    Dialog(
        onDismissRequest = onDismissRequest,
        properties = DialogProperties(
            dismissOnBackPress = false,
            dismissOnClickOutside = false,
            usePlatformDefaultWidth = false
        )
    ) {
        Column(
            modifier = Modifier
                .width(398.dp)
                .clip(AppShapes.dialog())
                .background(Color.White)
                .padding(40.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.spacedBy(24.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Text(
                    stringResource(R.string.bar_tab_new_tab_name),
                    style = AppTypography.title().copy(
                        color = AppColors2.primaryText()
                    )
                )
                // This box draws the field's background, border and padding, so the BasicTextField
                // inside can stay undecorated apart from its hint.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(40.dp)
                        .clip(AppShapes.small())
                        .background(
                            AppColors2.fieldBackground(),
                            shape = AppShapes.small()
                        )
                        .border(
                            width = 1.dp,
                            color = AppColors2.fieldBorder(),
                            shape = AppShapes.small()
                        )
                        .padding(horizontal = 16.dp),
                    contentAlignment = Alignment.Center
                ) {
                    BasicTextField(
                        modifier = Modifier
                            .fillMaxWidth()
                            .focusRequester(focusRequester),
                        value = text,
                        // Names are limited to 30 characters and kept on one line
                        onValueChange = {
                            val value = if (it.length <= 30) {
                                // The length test runs on the raw input before newlines are
                                // stripped. A 31-character input that contains one newline is
                                // therefore rejected, even though it would be 30 characters once
                                // stripped.
                                it.replace("\n", "")
                            } else {
                                // Over-long input is dropped as a whole rather than cut down. For
                                // example, with "abc" in the field, pasting text that makes it 35
                                // characters leaves "abc" unchanged.
                                text
                            }
                            text = value
                        },
                        singleLine = true,
                        maxLines = 1,
                        visualTransformation = VisualTransformation.None,
                        keyboardOptions = KeyboardOptions.Default.copy(
                            imeAction = ImeAction.Done,
                            keyboardType = KeyboardType.Text
                        ),
                        cursorBrush = SolidColor(AppColors2.cursor()),

                        decorationBox = { innerTextField ->
                            Box(
                                contentAlignment = Alignment.TopStart,
                            ) {
                                // isBlank treats whitespace as empty, so a name of only spaces
                                // still shows the hint under the cursor.
                                if (text.isBlank()) {
                                    Text(
                                        text = stringResource(R.string.bar_tab_input),
                                        style = AppTypography.body().copy(
                                            color = AppColors2.hintText()
                                        ),
                                    )
                                }

                                innerTextField()
                            }
                        }
                    )

                    // The Unit key makes this run once when the dialog enters composition, not on
                    // every keystroke. Effects run after the composition is applied, so the
                    // focusRequester modifier is already attached when requestFocus is called. The
                    // keyboard controller can be null, in which case only focus is requested.
                    DisposableEffect(Unit) {
                        focusRequester.requestFocus()
                        keyboardController?.show()

                        onDispose { }
                    }
                }
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The equal weight of 1 on both buttons splits the row's width evenly after
                    // the 12dp gap.
                    SecondaryActionButton(
                        Modifier.weight(1F),
                        Modifier.padding(6.dp),
                        text = stringResource(R.string.common_cancel),
                    ) {
                        onDismissRequest()
                    }
                    // The button is enabled only while the name contains a non-whitespace
                    // character, and it updates on each change to text.
                    PrimaryActionButton(
                        Modifier.weight(1F),
                        Modifier.padding(6.dp),
                        text = stringResource(R.string.common_confirm),
                        enabled = text.isBlank().not()
                    ) {
                        // This check repeats the enabled rule inside the click handler. The text
                        // is passed on untrimmed, so " Bar " reaches onConfirm with its spaces.
                        if (text.isBlank().not()) {
                            onConfirm(text)
                        }
                    }
                }
            }
        }
    }
}
