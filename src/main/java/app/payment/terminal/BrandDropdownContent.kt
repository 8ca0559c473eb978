/*
 * Builds one full-width, 40dp-high dropdown row for each entry of terminalBrandInfoList, labelled
 * with that entry's brandName. Clicking a row passes its list index to model.selectBrand and then
 * sets the given Boolean state to false.
 */
package app.payment.terminal

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material.DropdownMenuItem
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.fensaren.data.shop.model.terminalBrandInfoList
import com.fensaren.calrilio.main.view_model.AddPaymentTerminalViewModel

private class BrandDropdownContent(
    private val model: AddPaymentTerminalViewModel,
    private val state: MutableState<Boolean>
) {
    @Composable
    fun invoke(receiver: ColumnScope) {
        // The index is the row's position in terminalBrandInfoList, so row 0 selects the first
        // entry, and reordering that list changes which brand each index picks.
        terminalBrandInfoList.forEachIndexed { index, terminalBrandInfo ->
            DropdownMenuItem(
                content = { Text(text = terminalBrandInfo.brandName) },
                modifier = Modifier
                    .fillMaxWidth()
                    .height(40.dp),
                onClick = {
                    model.selectBrand(index)
                    state.value = false
                }
            )
        }

    }
}
