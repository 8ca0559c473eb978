/*
 * Shows a fixed 400 by 326 dp closeable dialog while state.isEditable is true, and dismissing it
 * sets the flag back to false.
 */
package dialog

import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.customer.state.CustomerFormState
import ui.common.CommonCloseableDialog

@Composable
fun DialogShowCardReader(state: CustomerFormState) {
    CommonCloseableDialog(
        modifier = Modifier
            .width(400.dp)
            .height(326.dp),
        showDialog = state.isEditable,
        onDismissRequest = { state.isEditable = false },
        content = CardReaderSingletons.cardReaderLambda,
    )
}
