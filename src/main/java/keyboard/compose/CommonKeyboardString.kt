/*
 * Turns a key-code keyboard into a string editor. `CommonKeyboard` reports each press, and
 * `handleKey` works out the next string, which goes back through `onChange`. The caller owns the
 * text and must pass the updated value back in. A `maxLength` of zero or less, as in the default
 * -1, means no limit.
 */
package keyboard.compose

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import com.fensaren.module_common.ui.screen2.components.KeyboardLayout

@Composable
fun CommonKeyboardString(
    modifier: Modifier = Modifier,
    layout: KeyboardLayout = KeyboardLayout.VERTICAL,
    value: String,
    onChange: (String) -> Unit,
    maxLength: Int = -1,
    list: List<LetterChip> = emptyList(),
    onDoneClick: () -> Unit
) {

    // Runs once: cuts a starting value that is already over the limit
    LaunchedEffect(Unit) {
        // With `maxLength` 4 and a starting value of "123456", this emits "1234". Because the
        // effect is keyed on `Unit`, values passed in later are not trimmed here.
        if (maxLength > 0 && value.length > maxLength) {
            onChange(value.take(maxLength))
        }
    }

    CommonKeyboard(
        modifier = modifier,
        layout = layout,
        list = list,
        key = { code, text ->
            handleKey(value, onChange, onDoneClick, maxLength, code, text)
        }
    )
}

private fun handleKey(
    value: String,
    onChange: (String) -> Unit,
    onDoneClick: () -> Unit,
    maxLength: Int,
    keyCode: Int,
    text: String?
) {
    when {
        // delete: drop the last character
        keyCode == 103 -> {
            // The else branch also covers an empty value, so a delete on "" emits "" again and
            // never calls `take` with a negative count.
            if (value.length > 1) {
                onChange(value.take(value.length - 1))
            } else {
                onChange("")
            }
        }

        // done
        keyCode == 105 -> {
            onDoneClick()
        }

        // Code 104 is matched on its own so that it does nothing, even if a text string arrives
        // with it.
        keyCode == 104 -> {
            /*nothing*/
        }

        text != null -> {
            if (maxLength > 0) {
                // The limit is checked against the length before appending. With limit 4, a value
                // of "123" accepts one more key, and a value of "1234" ignores any further text.
                if (value.length < maxLength) {
                    onChange(value + text)
                }
            } else {
                onChange(value + text)
            }
        }
    }
}
