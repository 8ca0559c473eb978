package app.veltalia.login

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import ui.common.CommonCloseableDialog

/**
 * The delivery login dialogs' frame: a closeable dialog whose close icon and outside tap call
 * [onClose], holding [content] in a column.
 */
@Composable
fun VeltaLiaCommonDialogView(
    modifier: Modifier = Modifier,
    horizontalAlignment: Alignment.Horizontal = Alignment.Start,
    onClose: () -> Unit,
    content: @Composable ColumnScope.() -> Unit,
) {
    CommonCloseableDialog(
        modifier = Modifier.width(398.dp),
        showDialog = true,
        onDismissRequest = onClose,
    ) {
        Column(
            modifier = modifier.padding(40.dp),
            horizontalAlignment = horizontalAlignment,
            content = content,
        )
    }
}
