/*
 * Renders one pay-device row of a lazy list. It looks up the item at the given index, turns its
 * nullable fields into display values and passes them, with the view model, to DeviceRow.
 */
package com.fensaren.module_home.change_schedule.shift_detail.view

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import app.format.MoneyFormatter
import com.fensaren.data.checkout.model.PayDeviceListItemModel
import com.fensaren.module_home.change_schedule.view_model.ShiftViewModel

internal class DeviceListItemContent(
    private val items: List<PayDeviceListItemModel>,
    private val shiftViewModel: ShiftViewModel
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val item = items[index]
        // With no name, only the device id shows, or nothing if the id is null too; otherwise the
        // name sits above the id on a second line.
        val name = if (item.name.isNullOrEmpty()) item.device_id.orEmpty() else item.name + "\n" + item.device_id
        val isConnect = item.isConnect == true
        val transactionCount = item.transactionCount ?: ""
        val transactionAmount = MoneyFormatter.formatCurrency(moneyAmount = item.transactionAmount ?: 0L)
        DeviceRow(
            name,
            isConnect,
            transactionCount,
            transactionAmount,
            index,
            item.isCheck,
            shiftViewModel
        )
    }
}
