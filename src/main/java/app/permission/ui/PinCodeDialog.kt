package app.permission.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.snapshots.SnapshotStateList
import pinlogin.PermissionDetailInputView

/**
 * The PIN check of an action that needs a manager's permission: the permission details dialog
 * with [content] (what is being authorised) above the PIN indicator and keypad. The keypad adds a
 * digit through [onAddPinCode], removes the last through [onClearLast] and confirms through
 * [onCommit]; [pinCodes] holds the digits entered so far. Closing the dialog calls [onDismiss].
 */
@Composable
fun PinCodeDialog(
    pinCodes: SnapshotStateList<String>,
    content: (@Composable () -> Unit)? = null,
    onAddPinCode: (String) -> Unit,
    onCommit: () -> Unit,
    onClearLast: () -> Unit,
    onDismiss: () -> Unit,
) {
    PermissionPinCodeDetailDialog(
        content = {
            content?.invoke()
            PermissionDetailInputView(
                inputPinCodeList = pinCodes,
                onInput = onAddPinCode,
                onConfirm = onCommit,
                onClear = onClearLast,
            )
        },
        onDismissRequest = onDismiss,
    )
}
