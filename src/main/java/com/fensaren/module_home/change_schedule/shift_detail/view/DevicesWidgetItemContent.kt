/*
 * Draws one device row for a lazy list, with the device label on the left and a connection dot
 * plus status text on the right. The class holds the device list and is called with a
 * LazyItemScope and an index, so it can be passed wherever a lazy list expects an item-content
 * function of that shape. The scope is not used; only the index picks the model.
 */
package com.fensaren.module_home.change_schedule.shift_detail.view

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.fensaren.data.checkout.model.PayDeviceListItemModel
import com.fensaren.module_home.R
import util.BooleanUtils
import theme.AppColors
import theme.AppColors2
import theme.AppTypography

class DevicesWidgetItemContent(private val items: List<PayDeviceListItemModel>):Function2<LazyItemScope,@ParameterName(name = "index") Int,Unit> {

    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie within items, so items has to be the same list whose size the lazy
        // list was given, or the lookup throws IndexOutOfBoundsException.
        val model:PayDeviceListItemModel = items[index]
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 6.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // When BooleanUtils.isTrue accepts name?.isNotEmpty(), the label is the name followed
            // by device_id in parentheses, so name POS1 and id 42 give POS1(42); otherwise only
            // device_id is shown.
            Text(
                text = if(BooleanUtils.isTrue(model.name?.isNotEmpty())) model.name+"(${model.device_id})" else model.device_id,
                style = AppTypography.bodyStyle().copy(color = AppColors.textColor())
            )

            // The dot and its text share an inner row, so the outer SpaceBetween keeps them
            // together at the right edge.
            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {

                // 显示连接/断开
                Box(
                    modifier = Modifier
                        .size(8.dp)
                        .background(
                            color = if (BooleanUtils.isTrue(model.isConnect)) AppColors2.connectedColor() else AppColors.disconnectedColor(),
                            shape = CircleShape
                        )
                )
                // Leaves a 4 dp gap between the 8 dp dot and the status text.
                Spacer(modifier = Modifier.width(4.dp))

                // The text, its colour and the dot all use the same isConnect test, so they always
                // agree; the connected colour comes from AppColors2 and the disconnected colour
                // from AppColors.
                Text(
                    text = stringResource(if (BooleanUtils.isTrue(model.isConnect)) R.string.payment_connected else R.string.payment_disconnected),
                    color = if (BooleanUtils.isTrue(model.isConnect)) AppColors2.connectedColor() else AppColors.disconnectedColor(),
                    fontSize = 12.sp
                )
            }
        }
    }


}
