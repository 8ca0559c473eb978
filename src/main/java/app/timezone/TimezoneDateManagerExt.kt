package app.timezone

import app.format.TimezoneDateManager
import com.fensaren.data.shop.repository.ShopRepository

/**
 * Extension function to initialize timezone settings from shop info
 * @param shopRepository The shop repository to fetch timezone shop info from
 * @param shopId The ID of the shop
 */
suspend fun TimezoneDateManager.initTimezone(shopRepository: ShopRepository, shopId: String) {
    val result = shopRepository.getTimezoneShopInfo(shopId)
    result.onSuccess { shopInfo ->
        val timezoneName = shopInfo.timezone?.timezone
        // A failed lookup, or a null or blank zone name, leaves the current timezone settings
        // untouched.
        if (!timezoneName.isNullOrBlank()) {
            // A missing flag means the 24-hour format.
            val is12HourSchedule = shopInfo.is_12_hour_schedule ?: false
            // Both values were null-checked just above.
            setTimezone(shopInfo.timezone!!.timezone!!, is12HourSchedule)
        }
    }
}
