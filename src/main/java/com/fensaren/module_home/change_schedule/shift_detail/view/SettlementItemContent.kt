/*
 * Builds the title for one settlement device row and passes it, together with the connection flag,
 * to showDevicesStatusItem for drawing.
 */
package com.fensaren.module_home.change_schedule.shift_detail.view

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.fensaren.data.checkout.model.PayDeviceListItemModel
import util.BooleanUtils

class SettlementItemContent(private val items: List<PayDeviceListItemModel>):Function2<LazyItemScope,@ParameterName(name = "index") Int,Unit> {

    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val model:PayDeviceListItemModel = items[index]
        // 标题：名称(型号)，无型号时用设备ID
        val title = buildString {
            // A null name becomes an empty string, so the title can begin with the bracket; name
            // null, model null and id 42 give (42).
            append(model.name?:"").append("(")
            append(model.model ?: model.device_id)
            append(")")
        }
        showDevicesStatusItem(title,BooleanUtils.isTrue(model.isConnect))
    }

}
