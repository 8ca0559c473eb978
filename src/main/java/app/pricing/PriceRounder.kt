/*
 * Computes the difference between an amount and that amount rounded down, up or to nearest on a
 * grid set by the unit name. The grid steps are 100 for "units", 10 for "tenths", 1 for
 * "percentile" (always 0 for a whole amount), 1000 for "tens", 10000, 100000, 50000 for
 * "five_hundred", and 5 for both "five_percent" and "five_thousandths".
 */
package app.pricing

import java.math.BigDecimal
import java.math.MathContext
import java.math.RoundingMode
import kotlin.math.ceil
import kotlin.math.floor
import kotlin.math.roundToLong

/**
 * 价格舍入工具
 *
 * 支持 round / floor / ceil 三种规则，每种规则在不同舍入单位下有不同的舍入粒度。
 */
object PriceRounder {

    /**
     * 计算金额按规则和单位舍入时的差额
     *
     * @param rule round / floor / ceil
     * @param unit 舍入单位（units、tens、five_percent 等）
     * @param priceValue 金额
     * @return 金额与舍入结果之差；规则或单位无效、金额不大于 0 时返回 0
     */
    fun roundPrice(rule: String?, unit: String?, priceValue: Long): Long {
        // A null or unknown rule, a null or unknown unit, or an amount of zero or less all give 0.
        // So a result of 0 does not show whether the amount was already on the grid.
        if (rule == null) return 0

        return when (rule) {
            "floor" -> {
                if (priceValue > 0 && unit != null) {
                    floorValue(unit, priceValue)
                } else 0
            }
            "ceil" -> {
                if (priceValue > 0 && unit != null) {
                    ceilValue(unit, priceValue)
                } else 0
            }
            "round" -> {
                if (priceValue > 0 && unit != null) {
                    roundValue(unit, priceValue)
                } else 0
            }
            else -> 0
        }
    }

    /**
     * Example for "units": 1234 gives ceil(12.34) = 13, then 1300, and a result of 1234 - 1300 =
     * -66.
     */
    private fun ceilValue(decimalPosition: String, money: Long): Long {
        return when (decimalPosition) {
            "units" -> money - (ceil(money * 0.01).toLong()) * 100
            "tenths" -> money - (ceil(money * 0.1).toLong()) * 10
            "percentile" -> money - ceil(money * 1.0).toLong()
            "tens" -> money - (ceil(money * 0.001).toLong()) * 1000
            "hundreds" -> money - (ceil(money * 0.0001).toLong()) * 10000
            "thousands" -> money - (ceil(money * 0.00001).toLong()) * 100000
            "five_hundred" -> money - (ceil(money * 0.00005).toLong()) * 50000
            "five_percent" -> money - (ceil(money / 100.0 / 0.05).toLong()) * 5
            "five_thousandths" -> money - (ceil(money / 1000.0 / 0.005).toLong()) * 5
            else -> 0
        }
    }

    /**
     * roundToLong sends halves upward, so for "units" 1250 becomes 1300 and gives -50, while 1249
     * becomes 1200 and gives 49.
     */
    private fun roundValue(decimalPosition: String, money: Long): Long {
        return when (decimalPosition) {
            "units" -> money - (money * 0.01).roundToLong() * 100
            "tenths" -> money - (money * 0.1).roundToLong() * 10
            "percentile" -> money - (1.0 * money).roundToLong()
            "tens" -> money - (money * 0.001).roundToLong() * 1000
            "hundreds" -> money - (money * 0.0001).roundToLong() * 10000
            "thousands" -> money - (money * 0.00001).roundToLong() * 100000
            "five_hundred" -> {
                // Rounds to the nearest multiple of 50000: k counts whole hundreds, and (k / 250)
                // % 4 picks the quarter of the current 100000 block. Quarters 1 and 3 round up and
                // quarters 0 and 2 round down. For example, 30000 gives quarter 1 and 30000 -
                // 50000 = -20000, while 60000 gives quarter 2 and (600 % 250) * 100 = 10000. money
                // % 100 adds back the digits k drops, and the else case is not reached for
                // positive amounts.
                val k = (money * 0.01).toLong()
                val n = 250L
                when {
                    (k / n) % 4 == 1L -> (k % 1000) * 100 - 50000L + money % 100
                    (k / n) % 4 == 3L -> (k % 1000) * 100 - 100000L + money % 100
                    (k / n) % 4 == 0L || (k / n) % 4 == 2L -> (k % n) * 100 + money % 100
                    else -> 0
                }
            }
            "five_percent" -> money - 5 * (money / 100.0 / 0.05).roundToLong()
            "five_thousandths" -> money - 5 * (money / 1000.0 / 0.005).roundToLong()
            else -> 0
        }
    }

    /**
     * "units" turns 1234 into 1200 and gives 34. The two step-5 units divide with BigDecimal kept
     * to 10 significant digits, rounding half up, before flooring.
     */
    private fun floorValue(decimalPosition: String, money: Long): Long {
        return when (decimalPosition) {
            "units" -> money - (floor(money * 0.01) * 100).toLong()
            "tenths" -> money - (floor(money * 0.1) * 10).toLong()
            "percentile" -> money - (floor(1.0 * money)).toLong()
            "tens" -> money - (floor(money * 0.001) * 1000).toLong()
            "hundreds" -> money - (floor(money * 0.0001) * 10000).toLong()
            "thousands" -> money - (floor(money * 0.00001) * 100000).toLong()
            "five_hundred" -> money - (floor(money * 0.00005) * 50000).toLong()
            "five_percent" -> money - (floor(
                BigDecimal.valueOf(money)
                    .divide(BigDecimal("100.0"), MathContext(10, RoundingMode.HALF_UP))
                    .divide(BigDecimal("0.05"), MathContext(10, RoundingMode.HALF_UP))
                    .toDouble()
            ) * 0.05 * 100).toLong()
            "five_thousandths" -> money - (floor(
                BigDecimal.valueOf(money)
                    .divide(BigDecimal("1000.0"), MathContext(10, RoundingMode.HALF_UP))
                    .divide(BigDecimal("0.005"), MathContext(10, RoundingMode.HALF_UP))
                    .toDouble()
            ) * 0.005 * 1000).toLong()
            else -> 0
        }
    }
}
