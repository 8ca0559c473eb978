/*
 * Shows a session-expired dialog with a single OK button as soon as the page is composed, and back
 * press or an outside tap does not close it. Confirming hides the dialog and then calls onClick,
 * while a dismiss request only hides it.
 */
package login.tokeninvalid

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.window.DialogProperties

import com.fensaren.module_common.ui.view.ButtonArrangement
import com.fensaren.module_login.R

import ui.common.commonDialog

@Composable
fun TokenInValidPage(
    onClick: () -> Unit,
) {
    // Starts true and is never set back, so once hidden the dialog stays hidden while this
    // composable remains in composition.
    var showDialog by remember { mutableStateOf(true) }
    commonDialog(
        visible = showDialog,
        message = stringResource(id = R.string.login_status_has_expired),
        arrangement = ButtonArrangement.Single,
        confirmText = stringResource(id = R.string.common_ok),
        properties = DialogProperties(dismissOnBackPress = false, dismissOnClickOutside = false),
        onConfirm = {
            showDialog = false
            onClick()
        },
        onDismissRequest = {
            showDialog = false
        }
    )
}
