/*
 * Lays out a PIN entry block with the digit indicator row above a keypad, both reading the same
 * SnapshotStateList. Nothing is stored here; the input callbacks go straight to the keyboard, so
 * the caller owns the list.
 */
package pinlogin

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.fensaren.module_common.ui.permission.view.PermissionCheckKeyboardView

@Composable
fun PermissionDetailInputView(
    inputPinCodeList: SnapshotStateList<String>,
    onInput: (String) -> Unit,
    onConfirm: () -> Unit,
    onClear: () -> Unit,
) {
    Column(
        Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Sharing one list instance means a digit the caller adds or removes shows up in the slots
        // on the next recomposition.
        PinLoginIndicatorView(inputPinCodeList)
        Spacer(Modifier.height(16.dp))
        // The keyboard also receives the list, not only the callbacks.
        PermissionCheckKeyboardView(
            inputPinCodeList = inputPinCodeList,
            onInput = onInput,
            onConfirm = onConfirm,
            onClear = onClear
        )
    }
}
