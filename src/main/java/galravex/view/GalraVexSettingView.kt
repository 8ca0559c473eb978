/*
 * Renders a settings block with a labelled numeric input and a tips caption beneath it, bound to
 * the galraVex value on AddDalneLorViewModel. Edits go through onValueChange and are written back
 * only when they pass a digit check and stay below 100. All other edits are dropped, and the field
 * keeps showing the stored value. The keyboard's Done action hides the keyboard and clears focus.
 * A grey "0" hint appears while the stored value is empty.
 */
package galravex.view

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
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel

import com.fensaren.module_printer.R
import com.fensaren.module_printer.printer.printer_setting.ui.tag_printer.view_model.AddDalneLorViewModel

import theme.AppColors
import theme.AppTypography

/**
 * Takes no parameters; its state comes from the view model and from the keyboard and focus
 * composition locals.
 */
@Composable
fun GalraVexSettingView() {
    // viewModel() returns the instance scoped to the nearest ViewModelStoreOwner, so galraVex is
    // shared with other composables under the same owner.
    val viewModel: AddDalneLorViewModel = viewModel()
    // The controller is nullable, so the Done handler calls hide through a safe call and does
    // nothing when no controller is available.
    val keyboardController = LocalSoftwareKeyboardController.current
    val focusManager = LocalFocusManager.current

    // Stacks the input row above the tips caption, with 12dp between them and 12dp padding on
    // every side.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(Color.White)
            .padding(
                horizontal = 12.dp, vertical = 12.dp
            ),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.Start
    ) {


        // Places the label and the fixed-width field side by side, 16dp apart and aligned to their
        // tops.
        Row(
            horizontalArrangement = Arrangement.spacedBy(16.dp),
            verticalAlignment = Alignment.Top
        ) {
            Text(
                text = stringResource(id = R.string.tag_printer_offset),
                style = AppTypography.label().copy(
                    color = AppColors.textPrimary()
                )

            )

            // Padding is applied after the border, so it insets the text 12dp inside the 154 by
            // 40dp outline rather than spacing the outline itself.
            Box(
                modifier = Modifier
                    .width(154.dp)
                    .height(40.dp)
                    .background(Color.White, shape = RoundedCornerShape(4.dp))
                    .border(
                        width = 1.dp,
                        color = AppColors.border(),
                        shape = RoundedCornerShape(4.dp),

                        )
                    .padding(horizontal = 12.dp),
                contentAlignment = Alignment.Center
            ) {
                // The displayed value is always read back from galraVex, so only the writes below
                // change what the user sees.
                BasicTextField(value = viewModel.galraVex.value,
                    onValueChange = {
                        // Accept only an empty string or plain digits
                        if (it != "" && !Regex("^\\d+$").matches(it)){
                            // Returning without writing state rejects the edit, because the field
                            // only shows what galraVex holds.
                            return@BasicTextField
                        }

                        if (it.isEmpty()) {
                            // Clearing the field stores an empty string, which makes the
                            // decoration box show its "0" hint.
                            viewModel.galraVex.value = ""

                        } else {
                            // toIntOrNull returns null for digit strings too large for Int, such
                            // as "99999999999", so those edits are dropped without an exception.
                            val number = it.toIntOrNull()
                            // This keeps stored values in the range 0 to 99. For example, "42" is
                            // stored, while "100" is rejected and the previous value stays. "07"
                            // is stored as "7" because toString drops the leading zero.
                            if (number != null && number < 100) {
                                viewModel.galraVex.value = number.toString()
                            }
                        }
                    }

                    , modifier = Modifier.fillMaxWidth()
                    , textStyle = AppTypography.input().copy(
                        color = AppColors.textPrimary()
                    )
                    , keyboardOptions = KeyboardOptions(
                        capitalization = KeyboardCapitalization.Sentences, autoCorrect = true, keyboardType = KeyboardType.Number, imeAction = ImeAction.Done
                    )
                    , keyboardActions = KeyboardActions(
                        onDone = {

                            keyboardController?.hide()
                            focusManager.clearFocus()
                        }
                    )
                    , singleLine = true
                    , cursorBrush = SolidColor(AppColors.cursor())
                    , decorationBox = {
                        Box(
                            contentAlignment = Alignment.TopStart
                        ) {

                            // The hint only depends on the stored value being empty; it is never
                            // written into galraVex.
                            if (viewModel.galraVex.value.isEmpty()) {
                                Text(
                                    text = "0",
                                    style = AppTypography.input().copy(color = AppColors.textHint()),
                                    )
                            }
                            // Draws the actual editable text after the hint, in the same top-start
                            // position, so typing replaces the hint in place.
                            it()

                        }
                    }
                )
            }


        }

        // Shows the tips caption below the input row in secondary colour, spanning the column
        // width.
        Text(
            text = stringResource(id = R.string.tag_printer_offset_tips),
            style = AppTypography.caption().copy(
                color = AppColors.textSecondary()
            )
        )

    }
}
