package com.fensaren.module_order.common.model

import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import com.fensaren.export_db.entity.DishModelEntity
import com.fensaren.export_db.entity.DualPriceTypeCard
import com.fensaren.export_db.entity.DualPriceTypeCash
import com.fensaren.export_db.entity.ExtraModel
import com.fensaren.export_db.entity.ExtraNeedingValue
import com.fensaren.export_db.entity.SkuDualPriceModel
import com.fensaren.export_db.entity.SkuModel
import com.fensaren.module_common.utils.PriceFormatter
import org.junit.Assert.assertEquals
import org.junit.Test

/**
 * A cart line's total as the order screen shows and sends it: the chosen SKU's card or cash price
 * times the quantity, plus each chosen add-on times its own count and the quantity; a weighed
 * dish is priced by its weight, and a weight left empty counts as one unit.
 */
class ShopCartModelPriceTest {

    private val sauce = ExtraModel(
        id = "sauce",
        type = "needing",
        values = listOf(ExtraNeedingValue(id = "mild", sale_price = 100), ExtraNeedingValue(id = "hot", sale_price = 150)),
    )

    private fun dish(weighed: Boolean = false) = DishModelEntity(
        id = "d1",
        name = "Noodles",
        is_weight_dishes = weighed,
        modifier_add_ons_list = listOf(sauce),
        sku_list = listOf(
            SkuModel(
                id = "s1",
                sale_price = 1200,
                dual_price_list = listOf(
                    SkuDualPriceModel(DualPriceTypeCard, 1200),
                    SkuDualPriceModel(DualPriceTypeCash, 1000),
                ),
            )
        ),
    )

    @Test
    fun quantityMultipliesTheSkuPriceAndEachChosenAddOn() {
        val line = ShopCartModel(
            saleNum = mutableStateOf(3),
            dishModel = dish(),
            selectSkuAttributes = mutableStateListOf(0),
            // two portions of the hot sauce
            selectExtraNeedingMap = mutableMapOf("sauce" to mutableStateListOf(1 to 2)),
        )

        assertEquals(1200L * 3 + 150L * 2 * 3, line.getItemPrice(isCardPrice = true))
        assertEquals(1000L * 3 + 150L * 2 * 3, line.getItemPrice(isCardPrice = false))
    }

    @Test
    fun weighedDishIsPricedByWeightAndAnEmptyWeightCountsAsOneUnit() {
        PriceFormatter.decimalSeparator = "."
        PriceFormatter.decimalDigits = 2
        val line = ShopCartModel(
            saleNum = mutableStateOf(2),
            dishModel = dish(weighed = true),
            selectSkuAttributes = mutableStateListOf(0),
            weight = mutableStateOf("1.5"),
        )
        assertEquals(1200L * 3 / 2 * 2, line.getItemPrice())

        line.weight.value = ""
        assertEquals(1200L * 2, line.getItemPrice())
    }
}
