/*
 * Computes an amount in minor currency units from an order total, as either a fixed value or a
 * percentage rounded to a chosen unit. calculateAmount dispatches on the type.
 * calculateRoundedAmount converts the total to major units, applies the percentage, rounds through
 * applyRatioRounding and scales back. Unknown types or units produce 0.
 */
package app.format

import java.math.BigDecimal
import java.math.RoundingMode

object PriceRounder {
    /**
     * 按比例计算金额并按单位取整
     */
    fun calculateRoundedAmount(
        takenType: String,
        roundUnit: String,
        value: String,
        totalPrice: Long
    ): Long {
        val ratio = value.toFloat()
        val scale: BigDecimal = MoneyFormatter.getScaleBigDecimal()
        // totalPrice is in minor units, and dividing by the MoneyFormatter scale gives major
        // units; with a scale of 100, 12345 gives 123.45.
        val total: BigDecimal = BigDecimal.valueOf(totalPrice).divide(scale)
        // value is a percentage string, so 10 gives 0.1 and a total of 123.45 gives a base of
        // 12.345; non-numeric text throws NumberFormatException.
        val ratioDecimal = BigDecimal(ratio.toString()).divide(BigDecimal.valueOf(100))
        val baseAmount = total.multiply(ratioDecimal)

        // Each branch divides by the unit, rounds to a whole count, then multiplies back.
        // longValueExact throws if the result keeps a fraction or exceeds the Long range. For tens
        // with HALF_UP, 12.345 becomes 1.2345, rounds to 1, and returns 1 × 100 × 10 = 1000.
        return when (roundUnit) {
            "units" -> applyRatioRounding(takenType, baseAmount).multiply(scale).longValueExact()

            "tens" -> {
                val tenUnit = BigDecimal.valueOf(10)
                val scaledAmount = baseAmount.divide(tenUnit)
                val rounded = applyRatioRounding(takenType, scaledAmount)
                rounded.multiply(scale).multiply(tenUnit).longValueExact()
            }

            "hundreds" -> {
                val hundredUnit = BigDecimal.valueOf(100)
                val scaledAmount = baseAmount.divide(hundredUnit)
                val rounded = applyRatioRounding(takenType, scaledAmount)
                rounded.multiply(scale).multiply(hundredUnit).longValueExact()
            }

            "five_hundred" -> {
                val unit = BigDecimal.valueOf(500)
                val scaledAmount = baseAmount.divide(unit)
                var rounded = applyRatioRounding(takenType, scaledAmount)
                // 保证小于 500 时至少为 500
                if (baseAmount > BigDecimal.ZERO && rounded == BigDecimal.ZERO) {
                    rounded = BigDecimal.ONE
                }
                rounded.multiply(scale).multiply(unit).longValueExact()
            }

            "thousands" -> {
                val thousandUnit = BigDecimal.valueOf(1000)
                val scaledAmount = baseAmount.divide(thousandUnit)
                val rounded = applyRatioRounding(takenType, scaledAmount)
                rounded.multiply(scale).multiply(thousandUnit).longValueExact()
            }

            "tenths" -> {
                val tenthUnit = BigDecimal.valueOf(10)
                val scaledAmount = baseAmount.multiply(tenthUnit)
                val rounded = applyRatioRounding(takenType, scaledAmount)
                // Rounds to one decimal place: 12.345 becomes 123.45, rounds to 123, and returns
                // 12.3 × 100 = 1230.
                rounded.divide(tenthUnit).multiply(scale).longValueExact()
            }

            "five_percent" -> {
                val unit = BigDecimal(0.05.toString())
                val scaledAmount = baseAmount.divide(unit)
                val rounded = applyRatioRounding(takenType, scaledAmount)
                rounded.multiply(unit).multiply(scale).longValueExact()
            }

            "percentile" -> {
                // Rounds directly in minor units, so 12.345 × 100 = 1234.5 becomes 1235 under
                // HALF_UP.
                val rounded = applyRatioRounding(takenType, baseAmount.multiply(scale))
                rounded.longValueExact()
            }

            "five_thousandths" -> {
                val unit = BigDecimal(0.005.toString())
                val scaledAmount = baseAmount.divide(unit)
                val rounded = applyRatioRounding(takenType, scaledAmount)
                rounded.multiply(unit).multiply(scale).longValueExact()
            }

            else -> {
                0
            }
        }
    }

    /**
     * 根据类型进行四舍五入
     */
    fun applyRatioRounding(takenType: String, amount: BigDecimal): BigDecimal {
        // DOWN truncates toward zero, which matches floor only for non-negative amounts. An
        // unrecognised type yields 0, which makes every rounded amount 0.
        return when (takenType) {
            "order_amount_ratio_floor" -> amount.setScale(0, RoundingMode.DOWN)     // 下舍入
            "order_amount_ratio_round" -> amount.setScale(0, RoundingMode.HALF_UP)  // 四舍五入
            "order_amount_ratio_ceil" -> amount.setScale(0, RoundingMode.CEILING)   // 向上取整
            else -> BigDecimal.valueOf(0)   // 未知类型返回 0
        }
    }

    /**
     * 根据类型计算金额
     **/
    fun calculateAmount(
        takenType: String,
        roundUnit: String,
        value: String,
        totalPrice: Long
    ): Long {
        return when (takenType) {
            "fixed_amount" -> value.toLong()
            "order_amount_ratio_floor",
            "order_amount_ratio_round",
            "order_amount_ratio_ceil" -> calculateRoundedAmount(takenType, roundUnit, value, totalPrice)

            else -> 0    // 未知类型
        }
    }

}
