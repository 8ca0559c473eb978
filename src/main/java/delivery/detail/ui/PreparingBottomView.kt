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
import com.fensaren.module_delivery.R
import ui.common.DialogActionButtons
import ui.common.CommonDivider

/**
 * DialogActionButtons always receives a non-null cancel callback. Its confirm label is fixed to the
 * delivery "ready" string, and its cancel label is left to DialogActionButtons's default.
 */
@Composable
fun PreparingBottomView(
    enabled: Boolean = true,
    onCancel: (() -> Unit)? = null,
    onConfirm: () -> Unit,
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
        // A null onCancel becomes a lambda that does nothing, so tapping cancel has no effect
        // rather than failing.
        DialogActionButtons(
            modifier = Modifier
                .padding(16.dp),
            enabled = enabled,
            textRes = R.string.delivery_order_type_ready,
            onCancel = { onCancel?.invoke() },
            onClick = { onConfirm() }
        )
    }
}
