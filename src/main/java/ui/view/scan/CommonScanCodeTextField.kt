/*
 * Gives a barcode scanner that types like a keyboard a hidden place to type: a text field about
 * 0.1 dp wide takes focus on first composition, while the soft keyboard is kept hidden. Typed
 * characters collect in local state, and releasing Enter hands the collected code, with line
 * breaks removed, to the caller.
 */
package ui.view.scan

import android.app.Activity
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.material.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.unit.dp
import com.blankj.utilcode.util.KeyboardUtils
import kotlinx.coroutines.delay

@Composable
fun CommonScanCodeTextField(onScanResult: (String) -> Unit) {
    // The composable must run inside an Activity, because any other context fails this cast.
    val context = LocalContext.current as Activity
    Box(modifier = Modifier.size(0.1f.dp)) {
        var text by remember { mutableStateOf("") }
        val (focusRequester) = remember { FocusRequester.createRefs() }
        val keyboardController = LocalSoftwareKeyboardController.current

        // Set to false on the first Enter, after which onValueChange stores no further input in
        // this composition.
        var focused by remember { mutableStateOf(true) }
        LaunchedEffect(Unit) {
            // The scanner types into the field, so the activity's soft keyboard stays down.
            KeyboardUtils.hideSoftInput(context)
            focusRequester.requestFocus()
            // The keyboard is hidden a second time, 50 ms after focus is requested.
            delay(50)
            keyboardController?.hide()
        }
        TextField(
            value = text,
            onValueChange = { if (focused) text = it },
            modifier = Modifier
                .size(0.1f.dp)
                .focusRequester(focusRequester)
                .onKeyEvent {
                    if (it.key == Key.Enter && it.type == KeyEventType.KeyUp) {
                        focused = false
                        // For example, "ABC\r\n" is passed on as "ABC".
                        onScanResult(text.replace("\r".toRegex(), "").replace("\n".toRegex(), ""))
                    }
                    // Returning false leaves the key event unconsumed.
                    false
                },
        )
    }
}
