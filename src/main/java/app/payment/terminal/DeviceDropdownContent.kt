/*
 * Builds one 40dp-high dropdown row for each entry of model.payDevices, labelled with its
 * selectDeviceName. Clicking a row stores that device object in model.selectedDevice and then sets
 * the given Boolean state to false.
 */
package app.payment.terminal

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.height
import androidx.compose.material.DropdownMenuItem
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.fensaren.data.checkout.model.selectDeviceName
import com.fensaren.calrilio.main.view_model.AddPaymentTerminalViewModel

private class DeviceDropdownContent(
    private val model: AddPaymentTerminalViewModel,
    private val state: MutableState<Boolean>
) {
    @Composable
    fun invoke(receiver: ColumnScope) {
        // Rows follow the current contents of payDevices, so an empty list yields no rows at all.
        model.payDevices.forEach { it ->
            DropdownMenuItem(
                content = { Text(text = it.selectDeviceName) },
                modifier = Modifier.height(40.dp),
                onClick = {
                    model.selectedDevice.value = it
                    state.value = false
                }
            )
        }
    }
}
