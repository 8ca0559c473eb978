package delivery.detail.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import app.ext.clickableNoIndication
import com.fensaren.module_common.R
import ui.common.DialogActionButtons
import ui.common.CommonDivider

/**
 * cancelText and confirmText are string resource ids, not text. Their defaults come from
 * module_common's R, so other modules may pass ids from their own R.
 */
@Composable
fun ToAcceptBottomView(
    enabled: Boolean = true,
    onCancel: (() -> Unit)? = null,
    onConfirm: () -> Unit,
    cancelText: Int = R.string.common_cancel,
    confirmText: Int = R.string.common_confirm,
) {
    Column(
        modifier = Modifier
            .background(
                color = Color.White,
            )
            // Swallows clicks so they don't reach the content below
            .clickableNoIndication {
            },
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        CommonDivider()
        // Unlike PreparingBottomView, both labels come from the caller here. A null onCancel is
        // wrapped into a lambda that does nothing, so DialogActionButtons always gets a cancel callback.
        DialogActionButtons(
            modifier = Modifier
                .padding(16.dp),
            enabled = enabled,
            cancelTextRes = cancelText,
            textRes = confirmText,
            onCancel = { onCancel?.invoke() },
            onClick = { onConfirm() }
        )
    }
}
