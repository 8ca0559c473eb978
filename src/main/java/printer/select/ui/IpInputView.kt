/*
 * Shows four digit-only fields bound to ipPart1 to ipPart4 of the shared SettingDetailViewModel,
 * separated by dot labels, followed by a link that sets the caller's isExpanded state to true.
 * Each edit is filtered, capped at 255 and written to the model, and focus moves to the next
 * segment on a dot or a third digit. While the view is shown, every value on
 * PrintStateFlows.errorFlow is handed to IpCheckResultCollector, which runs a connection check.
 * The IME inset decides whether expanding waits for the keyboard to close.
 */
package printer.select.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.ime
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import app.printing.PrintStateFlows
import com.fensaren.module_printer.R
import com.fensaren.module_printer.printer.printer_setting.detail.view_model.SettingDetailViewModel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import theme.AppColors2
import theme.AppShapes
import theme.AppTypography
import ui.common.AppTextField

@OptIn(ExperimentalComposeUiApi::class)
@Composable
fun IpInputView(isExpanded: MutableState<Boolean>) {

    // viewModel() returns the instance held by the nearest ViewModelStoreOwner, so the segments
    // edited here and the model given to IpCheckResultCollector are the same object.
    val model: SettingDetailViewModel = viewModel()
    val keyboardController = LocalSoftwareKeyboardController.current
    val focusManager = LocalFocusManager.current
    val density = LocalDensity.current
    val windowInsets = WindowInsets.ime
    // A bottom IME inset above zero counts as the keyboard being open. This value is captured
    // during composition and read later by the click handler.
    val isKeyboardVisible = windowInsets.getBottom(density) > 0
    val coroutineScope = rememberCoroutineScope()

    // Keyed on Unit, so collection starts once when the view enters composition and is cancelled
    // when it leaves. collect suspends for that whole time, and each emission causes one
    // connection check.
    LaunchedEffect(Unit) {
        PrintStateFlows.errorFlow.collect(IpCheckResultCollector(model))
    }

    Row(modifier = Modifier
        .fillMaxWidth()
        .border(1.dp, AppColors2.borderColor(), AppShapes.inputShape())
        .padding(12.dp), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {

        // Only digits are accepted; typing a dot moves focus to the next segment.
        AppTextField(value = model.ipPart1.value, onValueChange = {
            it.forEach { c ->
                if (c == '.') {
                    // A dot moves focus, and because '.' also fails the digit test below, the
                    // whole edit is then dropped. Typing '.' after '19' moves to the next segment
                    // and leaves this one at '19'.
                    focusManager.moveFocus(FocusDirection.Next)
                }
                if (c !in '0'..'9') {
                    // Returning here skips the model write, so the field keeps its previous text.
                    return@AppTextField
                }
            }
            if (it.isNotBlank() && (it.length > 3 || it.toInt() > 255)) {
                model.ipPart1.value = "255"
            } else {
                model.ipPart1.value = it.trim()
            }
            if (model.ipPart1.value.length == 3) {
                focusManager.moveFocus(FocusDirection.Next)
            }
        }, modifier = Modifier
            .width(32.dp)
            .background(Color.White), placeholder = "", singleLine = true, textStyle = AppTypography.bodyStyle().copy(color = AppColors2.inputTextColor()), keyboardOptions = KeyboardOptions(
            keyboardType = KeyboardType.Number, imeAction = ImeAction.Next
        ), placeholderStyle = AppTypography.hintStyle().copy(color = AppColors2.hintColor()), trailingIcon = {})

        Text(".", modifier = Modifier
            .align(
                Alignment.Bottom
            )
            .padding(end = 12.dp))

        // Same filtering, capping and auto-advance as the first segment, bound to ipPart2.
        AppTextField(value = model.ipPart2.value, onValueChange = {
            it.forEach { c ->
                if (c == '.') {
                    focusManager.moveFocus(FocusDirection.Next)
                }
                if (c !in '0'..'9') {
                    return@AppTextField
                }
            }
            if (it.isNotBlank() && (it.length > 3 || it.toInt() > 255)) {
                model.ipPart2.value = "255"
            } else {
                model.ipPart2.value = it.trim()
            }
            if (model.ipPart2.value.length == 3) {
                focusManager.moveFocus(FocusDirection.Next)
            }
        }, modifier = Modifier
            .width(32.dp)
            .background(Color.White), placeholder = "", textStyle = AppTypography.bodyStyle().copy(color = AppColors2.inputTextColor()), keyboardOptions = KeyboardOptions(
            keyboardType = KeyboardType.Number, imeAction = ImeAction.Next
        ), placeholderStyle = AppTypography.hintStyle().copy(color = AppColors2.hintColor()), trailingIcon = {})
        Text(
            ".", modifier = Modifier
                .align(
                    Alignment.Bottom
                )
                .padding(end = 12.dp)
        )

        // Third segment, with the same rules. Its keyboard is Decimal, which offers a dot key that
        // the handler turns into a focus move.
        AppTextField(value = model.ipPart3.value, onValueChange = {
            it.forEach { c ->
                if (c == '.') {
                    focusManager.moveFocus(FocusDirection.Next)
                }
                if (c !in '0'..'9') {
                    return@AppTextField
                }
            }
            if (it.isNotBlank() && (it.length > 3 || it.toInt() > 255)) {
                model.ipPart3.value = "255"
            } else {
                model.ipPart3.value = it.trim()
            }
            if (model.ipPart3.value.length == 3) {
                focusManager.moveFocus(FocusDirection.Next)
            }
        }, modifier = Modifier
            .width(32.dp)
            .background(Color.White), placeholder = "", textStyle = AppTypography.bodyStyle().copy(color = AppColors2.inputTextColor()), keyboardOptions = KeyboardOptions(
            keyboardType = KeyboardType.Decimal, imeAction = ImeAction.Next
        ), placeholderStyle = AppTypography.hintStyle().copy(color = AppColors2.hintColor()), trailingIcon = {})

        Text(
            ".", modifier = Modifier
                .align(
                    Alignment.Bottom
                )
                .padding(end = 12.dp)
        )

        // The last segment caps like the others but never advances focus. Pressing Done hides the
        // keyboard instead.
        AppTextField(value = model.ipPart4.value, onValueChange = {
            it.forEach { c ->
                if (c == '.') {
                    focusManager.moveFocus(FocusDirection.Next)
                }
                if (c !in '0'..'9') {
                    return@AppTextField
                }
            }
            if (it.isNotBlank() && (it.length > 3 || it.toInt() > 255)) {
                model.ipPart4.value = "255"
            } else {
                model.ipPart4.value = it.trim()
            }
        }, modifier = Modifier
            .width(32.dp)
            .background(Color.White), placeholder = "", textStyle = AppTypography.bodyStyle().copy(color = AppColors2.inputTextColor()), keyboardOptions = KeyboardOptions(
            keyboardType = KeyboardType.Number, imeAction = ImeAction.Done
        ), keyboardActions = KeyboardActions(
            onDone = {
                keyboardController?.hide()
            }), placeholderStyle = AppTypography.hintStyle().copy(color = AppColors2.hintColor()), trailingIcon = {})

        Spacer(modifier = Modifier.weight(1f))
        // The isKeyboardVisible value captured at composition decides whether the expansion waits
        // for the keyboard.
        Text(text = stringResource(id = R.string.print_lan_discover), style = AppTypography.bodyStyle().copy(color = AppColors2.linkColor()), modifier = Modifier.clickable {
            if (isKeyboardVisible) {
                keyboardController?.hide()
                // Give the keyboard a moment to close before expanding.
                coroutineScope.launch {
                    // The wait runs in the view's remembered scope, so if the view leaves
                    // composition within these 100 ms, the expansion never happens.
                    delay(100)
                    isExpanded.value = true
                }
            } else {
                // The keyboard is already hidden, so the view expands at once.
                isExpanded.value = true
            }
        })
    }
}
