/*
 * Shows a fixed-width modal dialog for renaming a bar tab, with a title, a one-line text field and
 * Cancel and Confirm buttons. The field's text is kept in local Compose state that starts at the
 * given name and is only reported back through onConfirm. Edits longer than 30 characters are
 * rejected and newlines are removed. Confirm stays disabled while the text is blank.
 */
package ui.bar_tab.dialog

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
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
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
import ui.common.ActionButton
import ui.common.PrimaryActionButton
import ui.common.SecondaryActionButton

/**
 * Custom modal dialog to enter a new name for a bar tab.
 *
 * @param name The initial name shown in the input.
 * @param onDismissRequest The dismiss handler.
 * @param onConfirm The confirm handler, called with the entered name.
 */
@Composable
fun RenameBarTabInputNameDialog(
    name: String,
    onDismissRequest: () -> Unit,
    onConfirm: (String) -> Unit
) {
    // The state is seeded once from name. Because remember has no key, a later change to name
    // during the same composition does not reset text that has already been edited.
    val text = remember { mutableStateOf(name) }
    // Back press and outside taps are turned off, so the dialog itself never calls
    // onDismissRequest. Here only the Cancel button does. Turning off the platform default width
    // lets the 398.dp width below take effect.
    Dialog(
        onDismissRequest = onDismissRequest,
        properties = DialogProperties(
            dismissOnBackPress = false,
            dismissOnClickOutside = false,
            usePlatformDefaultWidth = false,
        ),
    ) {
        Column(
            modifier = Modifier
                .width(398.dp)
                .clip(AppShapes.dialogShape())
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
                // Title
                Text(
                    text = stringResource(R.string.bar_tab_edit_tab_name),
                    style = AppTypography.title().copy(
                        color = AppColors2.titleText(),
                    ),
                )

                // Tab name input
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(40.dp)
                        .clip(AppShapes.inputShape())
                        .background(AppColors2.inputBackground(), AppShapes.inputShape())
                        .border(1.dp, AppColors2.inputBorder(), AppShapes.inputShape())
                        .padding(horizontal = 16.dp),
                    contentAlignment = Alignment.Center,
                ) {
                    // The length check runs on the raw new value before newlines are stripped. An
                    // edit that would reach 31 characters is dropped entirely and the previous
                    // text stays. A 30-character paste containing one "\n" is accepted and stored
                    // as 29 characters. No keyboardActions are given, so the Done key does not
                    // call onConfirm.
                    BasicTextField(
                        value = text.value,
                        onValueChange = {
                            // Do not allow users to exceed 30 characters.
                            if (it.length <= 30) {
                                // Do not allow users to enter new lines.
                                text.value = it.replace("\n", "")
                            }
                        },
                        singleLine = true,
                        maxLines = 1,
                        modifier = Modifier
                            .fillMaxWidth(),
                        cursorBrush = SolidColor(AppColors2.cursor()),
                        decorationBox = {
                            Box(
                                contentAlignment = Alignment.TopStart,
                            ) {
                                // The check uses isBlank, so the placeholder also shows when the
                                // field holds only spaces. In that case it is drawn in the same
                                // Box as those spaces.
                                if (text.value.isBlank()) {
                                    Text(
                                        text = stringResource(R.string.bar_tab_input),
                                        style = AppTypography.placeholder().copy(
                                            color = AppColors2.placeholderText(),
                                        ),
                                    )
                                }

                                // The inner text field is drawn after the placeholder, so it sits
                                // on top of it in the same Box. The cursor and typed text
                                // therefore stay visible over the hint.
                                it()
                            }
                        },
                        visualTransformation = VisualTransformation.None,
                        keyboardOptions = KeyboardOptions(
                            keyboardType = KeyboardType.Text,
                            imeAction = ImeAction.Done,
                        ),
                    )
                }
                // Both buttons get weight 1f, so they split the row width equally after the 12.dp
                // gap.
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // Cancel discards the edited text, since onConfirm is never called on this
                    // path.
                    SecondaryActionButton(
                        modifier = Modifier.weight(1f),
                        contentModifier = Modifier.padding(6.dp),
                        text = stringResource(R.string.common_cancel),
                        onClick = {
                            onDismissRequest.invoke()
                        }
                    )
                    // enabled and the check inside onClick use the same isNotBlank rule. A click
                    // can therefore never confirm a blank or whitespace-only name.
                    PrimaryActionButton(
                        modifier = Modifier.weight(1f),
                        contentModifier = Modifier.padding(6.dp),
                        text = stringResource(R.string.common_confirm),
                        enabled = text.value.isNotBlank(),
                        onClick = {
                            if (text.value.isNotBlank()) {
                                // The text is passed as entered, without trimming. For example, "
                                // Bar 1 " reaches the caller with its leading and trailing spaces.
                                // The dialog does not close itself, so the caller must remove it.
                                onConfirm.invoke(text.value)
                            }
                        }
                    )
                }
            }
        }
    }
}
