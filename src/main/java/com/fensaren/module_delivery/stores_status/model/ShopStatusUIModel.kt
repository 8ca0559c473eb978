/*
 * Turns a ShopStatus into the text resource and color to display, plus the reopening time to show.
 */
package com.fensaren.module_delivery.stores_status.model

import androidx.compose.ui.graphics.Color
import com.fensaren.module_delivery.R
import com.fensaren.module_delivery.grab_food.constant.ShopStatus
import theme.AppColors

data class ShopStatusUIModel(
    val shopStatus: ShopStatus,
    val shopStatusRes: Int = when (shopStatus) {
        ShopStatus.Normal -> R.string.store_status_normal
        ShopStatus.Paused -> R.string.store_status_paused
        else -> R.string.store_status_closed
    },
    val shopStatusColorRes: Color = when (shopStatus) {
        ShopStatus.Normal -> AppColors.statusNormalColor()
        ShopStatus.Paused -> AppColors.statusPausedColor()
        else -> AppColors.statusClosedColor()
    },
    val reopeningTime: String
)
