package pricing

import com.fensaren.data.shop.model.DualPriceModel
import com.fensaren.export_db.entity.DualPriceTypeCard
import java.math.BigDecimal
import java.math.RoundingMode

/**
 * Converts a price between its card and cash forms under the shop's dual pricing. The shop keeps
 * one base price (base_price_type): when it is the card price, cash pays that price less
 * cash_price_discount percent; otherwise cash pays the base and card pays card_price_surcharging
 * percent more. Amounts are minor units, rounded half up.
 */
object DualPriceCalculator {

    private val HUNDRED = BigDecimal(100)

    private fun percent(value: String?): BigDecimal =
        value?.trim()?.toBigDecimalOrNull() ?: BigDecimal.ZERO

    fun cardToCashPrice(cardPrice: Long, model: DualPriceModel): Long {
        val card = BigDecimal.valueOf(cardPrice)
        val cash = if (model.base_price_type == DualPriceTypeCard) {
            card.multiply(HUNDRED - percent(model.cash_price_discount)).divide(HUNDRED)
        } else {
            card.multiply(HUNDRED).divide(HUNDRED + percent(model.card_price_surcharging), 4, RoundingMode.HALF_UP)
        }
        return cash.setScale(0, RoundingMode.HALF_UP).toLong()
    }

    fun cashToCardPrice(cashPrice: Long, model: DualPriceModel): Long {
        val cash = BigDecimal.valueOf(cashPrice)
        val card = if (model.base_price_type == DualPriceTypeCard) {
            val rest = HUNDRED - percent(model.cash_price_discount)
            if (rest.signum() <= 0) cash else cash.multiply(HUNDRED).divide(rest, 4, RoundingMode.HALF_UP)
        } else {
            cash.multiply(HUNDRED + percent(model.card_price_surcharging)).divide(HUNDRED)
        }
        return card.setScale(0, RoundingMode.HALF_UP).toLong()
    }
}
