/*
 * Shows four numeric fields that together hold a LAN IP address, each bound to one segment value
 * in AddDalneLorViewModel, with a dot label between them. Every edit is filtered: non-digits are
 * rejected, a typed dot moves focus onward, and values above 255 or longer than three digits
 * become 255. A three-digit entry in any of the first three fields moves focus to the next one.
 * While on screen, the view also collects the printing error flow and passes each emission to
 * IpStatusCollector.
 */
package galravex.view

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import app.printing.PrintStateFlows
import com.fensaren.module_printer.printer.printer_setting.ui.tag_printer.view_model.AddDalneLorViewModel
import theme.AppColors2
import theme.AppShapes
import theme.AppTypography
import ui.common.AppTextField

/**
 * Opts in to the experimental Compose UI API this body relies on; the function takes no parameters
 * and keeps its state only through the view model.
 */
@OptIn(ExperimentalComposeUiApi::class)
@Composable
fun AddDalneLorIpInputView() {
    // Obtained from the nearest ViewModelStoreOwner, so the four segments survive recomposition
    // and are the same ones the collector below reads through the view model.
    val viewModel = viewModel<AddDalneLorViewModel>()
    // May be null when no software keyboard controller is available, hence the safe call in the
    // last field's onDone.
    val keyboardController = LocalSoftwareKeyboardController.current
    val focusManager = LocalFocusManager.current
    
    // Keyed on Unit, so collection starts once when the view enters composition and is cancelled
    // when it leaves; collect does not return while the flow stays open.
    LaunchedEffect(Unit) {
        PrintStateFlows.errorFlow.collect(IpStatusCollector(viewModel))
    }
    
    // IP地址输入行
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .border(1.dp, AppColors2.border(), AppShapes.rounded())
            .padding(12.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        // 第一段IP地址
        AppTextField(
            value = viewModel.getIpSegment1().value,
            onValueChange = {
                for (char in it) {
                    // A dot does double duty: it moves focus to the next segment, and because it
                    // is not a digit the check below then drops the whole edit, so the dot never
                    // appears in this field.
                    if (char == '.') {
                        focusManager.moveFocus(FocusDirection.Next)
                    }
                    // Any non-digit rejects the entire new text; returning from the lambda without
                    // writing leaves the previous segment value displayed.
                    if (char !in '0'..'9') {
                        return@AppTextField
                    }
                }
                
                if (it.isBlank() || it.length <= 3 && it.toInt() <= 255) {
                    // Reached only for all-digit text: the empty case short-circuits before toInt,
                    // and the length check limits toInt to at most three digits, so it cannot
                    // throw or overflow. For example, 192 is stored as is.
                    viewModel.getIpSegment1().value = it.trim()
                } else {
                    // Clamps anything out of range, so 256 or a pasted 1234 both become 255.
                    viewModel.getIpSegment1().value = "255"
                }
                
                if (viewModel.getIpSegment1().value.length == 3) {
                    // Three digits is the maximum, so focus advances automatically; this also
                    // fires after clamping, since 255 has three characters.
                    focusManager.moveFocus(FocusDirection.Next)
                }
            },
            modifier = Modifier
                .width(32.dp)
                .background(Color.White),
            placeholder = "",
            textStyle = AppTypography.inputText().copy(color = AppColors2.inputText()),
            placeholderStyle = AppTypography.placeholderText().copy(color = AppColors2.placeholderText()),
            autoFocus = true,
            keyboardOptions = KeyboardOptions(
                keyboardType = KeyboardType.Number,
                imeAction = ImeAction.Next,
            )
        ) { }
        
        // 点号
        Text(
            ".",
            modifier = Modifier
                .align(Alignment.Bottom)
                .padding(end = 12.dp)
        )
        
        // 第二段IP地址
        AppTextField(
            value = viewModel.getIpSegment2().value,
            onValueChange = {
                for (char in it) {
                    // Same filtering, clamping and auto-advance as the first segment, applied to
                    // the second value.
                    if (char == '.') {
                        focusManager.moveFocus(FocusDirection.Next)
                    }
                    if (char !in '0'..'9') {
                        return@AppTextField
                    }
                }
                
                if (it.isBlank() || it.length <= 3 && it.toInt() <= 255) {
                    viewModel.getIpSegment2().value = it.trim()
                } else {
                    viewModel.getIpSegment2().value = "255"
                }
                
                if (viewModel.getIpSegment2().value.length == 3) {
                    focusManager.moveFocus(FocusDirection.Next)
                }
            },
            modifier = Modifier
                .width(32.dp)
                .background(Color.White),
            placeholder = "",
            textStyle = AppTypography.inputText().copy(color = AppColors2.inputText()),
            placeholderStyle = AppTypography.placeholderText().copy(color = AppColors2.placeholderText()),
            keyboardOptions = KeyboardOptions(
                keyboardType = KeyboardType.Number,
                imeAction = ImeAction.Next,
            )
        ) { }
        
        // 点号
        Text(
            ".",
            modifier = Modifier
                .align(Alignment.Bottom)
                .padding(end = 12.dp)
        )
        
        // 第三段IP地址
        AppTextField(
            value = viewModel.getIpSegment3().value,
            onValueChange = {
                for (char in it) {
                    // The third segment repeats these rules; its Decimal keyboard can offer a dot
                    // key, which the loop turns into a focus move.
                    if (char == '.') {
                        focusManager.moveFocus(FocusDirection.Next)
                    }
                    if (char !in '0'..'9') {
                        return@AppTextField
                    }
                }
                
                if (it.isBlank() || it.length <= 3 && it.toInt() <= 255) {
                    viewModel.getIpSegment3().value = it.trim()
                } else {
                    viewModel.getIpSegment3().value = "255"
                }
                
                if (viewModel.getIpSegment3().value.length == 3) {
                    focusManager.moveFocus(FocusDirection.Next)
                }
            },
            modifier = Modifier
                .width(32.dp)
                .background(Color.White),
            placeholder = "",
            textStyle = AppTypography.inputText().copy(color = AppColors2.inputText()),
            placeholderStyle = AppTypography.placeholderText().copy(color = AppColors2.placeholderText()),
            keyboardOptions = KeyboardOptions(
                keyboardType = KeyboardType.Decimal,
                imeAction = ImeAction.Next,
            )
        ) { }
        
        // 点号
        Text(
            ".",
            modifier = Modifier
                .align(Alignment.Bottom)
                .padding(end = 12.dp)
        )
        
        // 第四段IP地址
        AppTextField(
            value = viewModel.getIpSegment4().value,
            onValueChange = {
                for (char in it) {
                    // The last segment filters and clamps like the others but does not
                    // auto-advance after three digits, as no field follows it.
                    if (char == '.') {
                        focusManager.moveFocus(FocusDirection.Next)
                    }
                    if (char !in '0'..'9') {
                        return@AppTextField
                    }
                }
                
                if (it.isBlank() || it.length <= 3 && it.toInt() <= 255) {
                    viewModel.getIpSegment4().value = it.trim()
                } else {
                    viewModel.getIpSegment4().value = "255"
                }
            },
            modifier = Modifier
                .width(32.dp)
                .background(Color.White),
            placeholder = "",
            textStyle = AppTypography.inputText().copy(color = AppColors2.inputText()),
            placeholderStyle = AppTypography.placeholderText().copy(color = AppColors2.placeholderText()),
            keyboardOptions = KeyboardOptions(
                keyboardType = KeyboardType.Number,
                imeAction = ImeAction.Done,
            ),
            keyboardActions = KeyboardActions(
                onDone = {
                    keyboardController?.hide()
                }
            )
        ) { }
    }
}
