/*
 * Draws one status row for a pay device in a lazy list, reading the item at the given index from
 * the list captured at construction. The device label sits on the left. On the right are a small
 * colored dot and a connected or disconnected caption. Connection state sets the dot color, the
 * caption text and the caption color, so the three always agree.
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

internal class DeviceStatusItemContent(
    private val items: List<PayDeviceListItemModel>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val item = items[index]
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 0.dp, vertical = 6.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = if (BooleanUtils.isTrue(item.name?.isNotEmpty())) {
                    // Example: name Till and id 42 give Till(42).
                    item.name + "(" + item.device_id + ")"
                } else {
                    item.device_id.orEmpty()
                },
                style = AppTypography.body().copy(color = AppColors.textColor()),
            )
            Row(
                modifier = Modifier,
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Computed once so the dot color, caption text and caption color all read the same
                // flag.
                val isConnect = BooleanUtils.isTrue(item.isConnect)
                // An 8dp circle whose color uses the same choice as the caption below.
                Box(
                    modifier = Modifier
                        .size(8.dp)
                        .background(
                            color = if (isConnect) AppColors2.connectedColor() else AppColors.disconnectedColor(),
                            shape = CircleShape
                        )
                )
                // Keeps the dot and the caption 4dp apart.
                Spacer(modifier = Modifier.width(4.dp))
                Text(
                    text = if (isConnect) stringResource(R.string.payment_connected) else stringResource(R.string.payment_disconnected),
                    color = if (isConnect) AppColors2.connectedColor() else AppColors.disconnectedColor(),
                    fontSize = 12.sp
                )
            }
        }
    }
}
