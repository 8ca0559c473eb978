/*
 * Renders a one-row IPv4 address entry: four octet fields bound to the settings view model, a dot
 * between each, and a link that opens the caller's discovery panel. Each keystroke is filtered in
 * its field's own callback and written straight into the model's octet state, which is what
 * buildIpAddress later reads. While the view is composed, it also listens for IP-check events. It
 * answers each one by testing a connection to the address built from the current octets and
 * reports the result as a toast.
 */
package app.receipt

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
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
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.ime
import androidx.lifecycle.viewmodel.compose.viewModel
import com.fensaren.module_common.ui.view.ReasonTextField
import com.fensaren.module_printer.R
import com.fensaren.module_printer.printer.printer_setting.detail.view_model.SettingDetailViewModel
import events.PrinterEventBus
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import app.printer2.PrinterConnectionService
import theme.AppColors
import theme.AppShapes
import theme.AppTypography
import app.common.util.ToastUtil

@Composable
fun IpInputView(isExpanded: MutableState<Boolean>) {
    // viewModel() returns the instance scoped to the nearest ViewModelStoreOwner, so these octet
    // states are the same ones that other composables under that owner get for this type.
    val model = viewModel<SettingDetailViewModel>()
    val keyboardController = LocalSoftwareKeyboardController.current
    val focusManager = LocalFocusManager.current
    // Computed during composition, so the click handler below sees the keyboard state from the
    // latest recomposition rather than querying it at click time.
    val isImeVisible = WindowInsets.ime.getBottom(LocalDensity.current) > 0
    val coroutineScope = rememberCoroutineScope()
    // Keyed on Unit, the collector starts once when the view enters composition and is cancelled
    // when it leaves, so events sent while the view is not shown are not handled here. The event
    // value is ignored; every event checks the octets as they stand at that moment.
    LaunchedEffect(Unit) {
        PrinterEventBus.ipCheckEvents().collect { s ->
            if (PrinterConnectionService.isConnected(model.buildIpAddress(),"universal")){
                ToastUtil.showPlainRes(R.string.common_success)
            }else{
                ToastUtil.showFailureIcon(R.string.check_your_ip)
            }
        }
    }
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .border(1.dp, AppColors.borderColor(), AppShapes.inputShape())
            .padding(12.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        // Each octet accepts digits only, is capped at 255 and passes focus on '.'
        ReasonTextField(
            value = model.ipOctet1.value,
            onValueChange = { newValue ->
                newValue.forEach { char->
                    if (char == '.'){
                        // A '.' moves focus, but because it is not a digit, the next check then
                        // returns without storing anything: typing "1." leaves the field at "1"
                        // with focus in the next field.
                        focusManager.moveFocus(FocusDirection.Next)
                    }
                    if (char !in '0'..'9'){
                        // Any other non-digit, such as pasting "12a", rejects the whole change and
                        // keeps the previous value, so toInt below only ever sees digits.
                        return@ReasonTextField
                    }
                }
                if (newValue.isNotBlank() && (newValue.length > 3 || newValue.toInt() > 255)){
                    // Clamps rather than rejects: with "25" in the field, typing "6" gives "256",
                    // which becomes "255". An empty string skips this branch and clears the field.
                    model.ipOctet1.value ="255"
                }else{
                    model.ipOctet1.value = newValue.trim()
                }
                if (model.ipOctet1.value.length == 3) {
                    // Auto-advances after three digits, so "192" jumps to the next octet; a
                    // clamped "255" advances too.
                    focusManager.moveFocus(FocusDirection.Next)
                }
            },
            modifier = Modifier
                .width(32.dp)
                .background(Color.White),
            placeholder = "",
            textStyle = AppTypography.bodyText().copy(
                color = AppColors.textColor()
            ),
            autoFocus = true,
            placeholderStyle = AppTypography.hintText().copy(
                color = AppColors.hintColor()
            ),
            keyboardOptions = KeyboardOptions(
                keyboardType = KeyboardType.Number,
                imeAction = ImeAction.Next
            ),
            trailingIcon = {},
        )
        // Separator dots are plain text aligned to the row's bottom so they sit level with the
        // digits.
        Text(".",
            modifier = Modifier
                .align(Alignment.Bottom)
                .padding(end = 12.dp))
        // The second octet repeats the first field's filtering, clamping and auto-advance, but it
        // does not request focus when first composed.
        ReasonTextField(
            value = model.ipOctet2.value,
            onValueChange = { newValue->
                newValue.forEach { char ->
                    if (char == '.'){
                        focusManager.moveFocus(FocusDirection.Next)
                    }
                    if (char !in '0'..'9'){
                        return@ReasonTextField
                    }
                }
                if (newValue.isNotBlank() && (newValue.length > 3 || newValue.toInt() > 255)){
                    model.ipOctet2.value ="255"
                }else{
                    model.ipOctet2.value = newValue.trim()
                }
                if (model.ipOctet2.value.length == 3) {
                    focusManager.moveFocus(FocusDirection.Next)
                }
            },
            modifier = Modifier
                .width(32.dp)
                .background(Color.White),
            placeholder = "",
            textStyle = AppTypography.bodyText().copy(
                color = AppColors.textColor()
            ),
            placeholderStyle = AppTypography.hintText().copy(
                color = AppColors.hintColor()
            ),
            keyboardOptions = KeyboardOptions(
                keyboardType = KeyboardType.Number,
                imeAction = ImeAction.Next
            ),
            trailingIcon = {},
        )
        Text(".",
            modifier = Modifier
                .align(Alignment.Bottom)
                .padding(end = 12.dp))
        // The third octet follows the same rules; its keyboard is the decimal variant, and the
        // character filter still limits input to digits.
        ReasonTextField(
            value = model.ipOctet3.value,
            onValueChange = { newValue->
                newValue.forEach { char ->
                    if (char == '.'){
                        focusManager.moveFocus(FocusDirection.Next)
                    }
                    if (char !in '0'..'9'){
                        return@ReasonTextField
                    }
                }
                if (newValue.isNotBlank() && (newValue.length > 3 || newValue.toInt() > 255)){
                    model.ipOctet3.value ="255"
                }else{
                    model.ipOctet3.value = newValue.trim()
                }
                if (model.ipOctet3.value.length == 3) {
                    focusManager.moveFocus(FocusDirection.Next)
                }
            },
            modifier = Modifier
                .width(32.dp)
                .background(Color.White),
            placeholder = "",
            textStyle = AppTypography.bodyText().copy(
                color = AppColors.textColor()
            ),
            placeholderStyle = AppTypography.hintText().copy(
                color = AppColors.hintColor()
            ),
            keyboardOptions = KeyboardOptions(
                keyboardType = KeyboardType.Decimal,
                imeAction = ImeAction.Next
            ),
            trailingIcon = {},
        )
        Text(".",
            modifier = Modifier
                .align(Alignment.Bottom)
                .padding(end = 12.dp))
        // The last octet clamps like the others but has no auto-advance, since no field follows
        // it; Done hides the keyboard instead.
        ReasonTextField(
            value = model.ipOctet4.value,
            onValueChange = { newValue->
                newValue.forEach { char ->
                    if (char == '.'){
                        focusManager.moveFocus(FocusDirection.Next)
                    }
                    if (char !in '0'..'9'){
                        return@ReasonTextField
                    }
                }
                if (newValue.isNotBlank() && (newValue.length > 3 || newValue.toInt() > 255)){
                    model.ipOctet4.value ="255"
                }else{
                    model.ipOctet4.value = newValue.trim()
                }
            },
            modifier = Modifier
                .width(32.dp)
                .background(Color.White),
            placeholder = "",
            textStyle = AppTypography.bodyText().copy(
                color = AppColors.textColor()
            ),
            placeholderStyle = AppTypography.hintText().copy(
                color = AppColors.hintColor()
            ),
            keyboardOptions = KeyboardOptions(
                keyboardType = KeyboardType.Number,
                imeAction = ImeAction.Done
            ),
            keyboardActions = KeyboardActions(
                onDone = {keyboardController?.hide()},
            ),
            trailingIcon = {},
        )
        // Takes all leftover width so the discovery link is pushed to the end of the row.
        Spacer(Modifier.weight(1f))
        Text(stringResource(R.string.print_lan_discover),
            modifier = Modifier.clickable {
                // Branches on the keyboard visibility captured at the last composition, not on a
                // fresh query at click time.
                if (isImeVisible) {
                    keyboardController?.hide()
                    // Expand shortly after the keyboard has been asked to hide
                    coroutineScope.launch {
                        // Runs in the remembered scope, so the pending expansion is cancelled if
                        // the view leaves composition within these 100 ms.
                        delay(100)
                        isExpanded.value = true
                    }
                } else {
                    // There is no keyboard to wait for, so the flag is set immediately.
                    isExpanded.value = true
                }
            },
            style = AppTypography.bodyText().copy(
                color = AppColors.linkColor()
            ))
    }
}
