/*
 * Computes checkout money amounts as Long values in minor currency units, doing the intermediate
 * arithmetic in BigDecimal. calculatePayable takes each dish's pre-tax price and tax, scales them
 * by the share_quantity fraction, and subtracts dish and order discounts. It then derives the
 * service fee and each extra fee from that discounted pre-tax total through
 * calculateAdditionalCost. Package, temporary and delivery fees are added, paidPrice is
 * subtracted, and the result is rounded by roundAmount. The remaining functions turn typed amount
 * strings into numbers through MoneyParser and compute order discounts, per-dish special discounts
 * and tips, rounding to currency granularity through roundAmount or floorToUnit according to
 * currencySetting.decimalPlaces.
 */
package fee

import android.util.Log

import app.format.PriceRounder
import app.format.MoneyFormatter
import app.log.MBLogUtils
import app.pricing.MoneyParser

import com.fensaren.data.checkout.fee.model.CalPayableResult
import com.fensaren.data.checkout.fee.model.CalcDiscountAmountResult
import com.fensaren.data.checkout.fee.model.CalcDiscountTaxAmountDishModel
import com.fensaren.data.checkout.fee.model.CalcDishModel
import com.fensaren.data.checkout.fee.model.getPriceTax
import com.fensaren.data.checkout.fee.model.getPriceTaxDiscount
import com.fensaren.data.checkout.fee.model.getPriceWithoutTax
import com.fensaren.data.checkout.fee.model.getPriceWithoutTaxDiscount
import com.fensaren.data.checkout.fee.model.CalcSpecialAmountModel
import com.fensaren.data.checkout.fee.model.CalcTaxModel
import com.fensaren.data.checkout.fee.model.CurrencySetting
import com.fensaren.data.checkout.fee.model.Element
import com.fensaren.data.checkout.fee.model.ExtraFeeListItemModel
import com.fensaren.data.checkout.fee.model.ExtraFeeModel
import com.fensaren.data.checkout.fee.model.OrderDiscountModel
import com.fensaren.data.checkout.fee.model.ServiceFeeModel
import com.fensaren.data.checkout.fee.model.ServiceFeeRes

import java.math.BigDecimal
import java.math.RoundingMode

import kotlin.math.roundToLong

/**
 * The object has no fields, so calls share no state and need no particular order. Side effects are
 * limited to Log output and, in calculatePayable when the flag is set, one MBLogUtils event.
 */
object FeeCalculator {
    //    税/服务费/清洁费/其他费用
    fun calculateAdditionalCost(
        additionalCost: Element,
        totalPrice: Long,
        currencySetting: CurrencySetting
    ): Long {
        val cal_method = additionalCost.cal_method
        // The calculation method's taken_type, round_unit and value are applied to totalPrice by
        // PriceRounder. The caller passes the already discounted pre-tax bill total here.
        val total_price_by_rate = PriceRounder.calculateAmount(
            cal_method.taken_type,
            cal_method.round_unit,
            cal_method.value,
            totalPrice
        )
        val payable_amount_big = total_price_by_rate.toBigDecimal()
        // BigDecimal.toLong drops any fractional part by truncating toward zero, so the fee
        // returned is always a whole number of minor units.
        return payable_amount_big.toLong()
    }

    /**
     * 计价
     *
     * isPrintFeeInfo2Net：true 时写埋点 FEE（data = shopName + 计价日志）
     */
    fun calculatePayable(
        dishes_list: List<CalcDishModel>,
        order_discount: OrderDiscountModel,
        service_fee: ServiceFeeModel?,
        extra_fee_list: List<ExtraFeeListItemModel>,
        package_fee: Long,
        temporary_fee: Long,
        delivery_fee: Long = 0L,
        is_last_checkout: Boolean,
        all_price_wihout_tax_with_discount: Long,
        currencySetting: CurrencySetting,
        paidPrice: Long = 0L,
        isCardPrice: Boolean,
        isPrintFeeInfo2Net: Boolean = false,
        shopName: String = ""
    ): CalPayableResult {
        // Pre-tax sums are kept as BigDecimal with two decimals per dish and rounded only once
        // after the loop. Taxes, by contrast, are rounded to whole units per dish as they are
        // added.
        var without_tax_all = BigDecimal.ZERO
        var without_tax_discount = BigDecimal.ZERO
        var all_tax = 0L
        var tax_discount = 0L
        dishes_list.forEach {
            // Each dish's share is price × numerator / denominator, rounded HALF_UP to 2 decimals.
            // For example, 1000 with share 1/3 gives 333.33. A zero denominator throws
            // ArithmeticException.
            without_tax_all += divideWithScale(
                multiply(
                    getPriceWithoutTax(it, isCardPrice).toBigDecimal(),
                    it.share_quantity_numerator.toBigDecimal()
                ),
                it.share_quantity_denominator.toBigDecimal(),
                2,
                RoundingMode.HALF_UP
            )
            // A dish whose special_discount_type is special_discount_amount has its pre-tax
            // discount multiplied by the full quantity, without the share fraction. Every other
            // dish is scaled by numerator / denominator, the same way as its price.
            val tmp_without_tax_discount = if (it.special_discount_type == "special_discount_amount") {
                multiply(
                    getPriceWithoutTaxDiscount(it,isCardPrice).toBigDecimal(),
                    it.quantity.toBigDecimal()
                )
            } else {
                divideWithScale(
                    multiply(
                        getPriceWithoutTaxDiscount(it, isCardPrice).toBigDecimal(),
                        it.share_quantity_numerator.toBigDecimal()
                    ),
                    it.share_quantity_denominator.toBigDecimal(),
                    2,
                    RoundingMode.HALF_UP
                )
            }

            without_tax_discount += tmp_without_tax_discount

            // The tax share is rounded to 0 decimals per dish before being added. For example, tax
            // 100 with share 1/3 adds 33, so three such shares sum to 99 rather than 100.
            all_tax += divideWithScale(
                multiply(
                    getPriceTax(it, isCardPrice).toBigDecimal(),
                    it.share_quantity_numerator.toBigDecimal()
                ),
                it.share_quantity_denominator.toBigDecimal(),
                0,
                RoundingMode.HALF_UP
            ).toLong()
            tax_discount += if (it.special_discount_type == "special_discount_amount") {
                // setScale(0) without a rounding mode throws ArithmeticException if the value has
                // a nonzero fraction. For this dish type the tax discount is taken whole, with no
                // share scaling.
                getPriceTaxDiscount(it, isCardPrice).toBigDecimal().setScale(0)
                    .toLong()
            } else {
                divideWithScale(
                    multiply(
                        getPriceTaxDiscount(it, isCardPrice).toBigDecimal(),
                        it.share_quantity_numerator.toBigDecimal()
                    ),
                    it.share_quantity_denominator.toBigDecimal(),
                    0,
                    RoundingMode.HALF_UP
                ).toLong()
            }

        }

        // 总价 (不含税 - 不含税折扣 - 订单折扣不含税) 保留0位小数点的金额
        var total_price = without_tax_all.setScale(0, RoundingMode.HALF_UP) -
                without_tax_discount.setScale(0, RoundingMode.HALF_UP)
        // The two sums are each rounded HALF_UP to whole units before the order discount is
        // subtracted. For example, 1000.50 rounds to 1001 and 200.49 rounds to 200; minus an order
        // discount of 100, the total is 701. Nothing here stops the result from going negative.
        total_price = total_price - order_discount.without_tax_discount.toBigDecimal()
        // 保留0位小数点的金额
        val without_tax = total_price.setScale(0, RoundingMode.HALF_UP).toLong()

        // 5.1.2 服务费 start

        val service_fee_without_tax_result: ServiceFeeRes = ServiceFeeRes()
        // 当前账单总金额
        val this_bill_total = without_tax
        // 预计服务费，最后一次结账时扣除已付金额
        val service_fee_without_tax =
            if (is_last_checkout) {
                // On the last checkout, the portion of the service fee already paid is subtracted
                // from the freshly computed fee. Both service_fee and its element must be
                // non-null, otherwise the fee is 0.
                val element = service_fee?.element
                if (service_fee != null && element != null) calculateAdditionalCost(
                    element,
                    this_bill_total,
                    currencySetting
                ) - service_fee.paid_amount else 0L
            } else {
                // Before the last checkout the full fee is taken and paid_amount is ignored.
                val element = service_fee?.element
                if (element != null) calculateAdditionalCost(
                    element,
                    this_bill_total,
                    currencySetting
                ) else 0L
            }
        // Calls calculateAdditionalCost again only to log the fee as it stands before paid_amount
        // is subtracted.
        Log.d(
            "DEBUG.fee",
            "${service_fee?.element?.let {
                calculateAdditionalCost(
                    it,
                    this_bill_total,
                    currencySetting
                )
            }} 整单服务费 ${service_fee?.paid_amount} service_fee.paid_amount"
        )
        // A fee of zero or less is stored as 0. This happens, for example, when paid_amount
        // already exceeds the recomputed fee, so an overpayment never turns into a negative fee.
        service_fee_without_tax_result.without_tax =
            if (service_fee_without_tax <= 0) 0 else service_fee_without_tax
        // 含税金额
        var service_fee_tax = 0L
        // Tax is added only when is_taxable is exactly true. A null anywhere in the chain counts
        // as not taxable.
        if (service_fee?.element?.cal_method?.is_taxable == true) {
            var rate = service_fee?.element?.tax?.rate ?: ""
            if (rate.isEmpty()) {
                rate = "0.0"
            }
            // The rate is a percentage, so tax = fee × 0.01 × rate. For example, 1000 × 0.01 × 10
            // = 100, which is then rounded to currency granularity by roundAmount.
            service_fee_tax = roundAmount(
                multiplyThree(
                    service_fee_without_tax_result.without_tax.toBigDecimal(),
                    0.01.toString().toBigDecimal(),
                    rate.toDouble().toString().toBigDecimal()
                ), currencySetting
            )
        }
        service_fee_without_tax_result.tax = service_fee_tax
        // The service fee total is the already clamped pre-tax fee plus its tax.
        service_fee_without_tax_result.total =
            service_fee_without_tax_result.without_tax + service_fee_without_tax_result.tax

        // 5.1.2 服务费 end

        //5.1.3 额外费用 start

        val extra_fee_result = mutableListOf<ExtraFeeModel>()
        var extra_fee_total = 0L
        // Each extra fee follows the same steps as the service fee: it is based on
        // this_bill_total, paid_amount is subtracted only on the last checkout, it is clamped at
        // 0, and the percentage tax is rounded by roundAmount.
        for (extra_fee_item in extra_fee_list) {
            val item = ExtraFeeModel()
            item.name = extra_fee_item.name

            val extra_fee_without_tax =
                if (is_last_checkout) {
                    calculateAdditionalCost(
                        extra_fee_item.element,
                        this_bill_total,
                        currencySetting
                    ) - extra_fee_item.paid_amount
                } else {
                    calculateAdditionalCost(
                        extra_fee_item.element,
                        this_bill_total,
                        currencySetting
                    )
                }
            // Recomputes the fee only for the log line. The value shown is before paid_amount is
            // subtracted.
            Log.d(
                "DEBUG.fee",
                "${calculateAdditionalCost(
                    extra_fee_item.element,
                    this_bill_total,
                    currencySetting
                )} 整单${extra_fee_item.name}(额外) ${extra_fee_item.paid_amount} 整单${extra_fee_item.name}(额外)已付"
            )
            // 额外费用不含税
            item.without_tax = if (extra_fee_without_tax <= 0) 0 else extra_fee_without_tax
            var tax = 0L
            // The comparison with true is required only if is_taxable is nullable. A false or null
            // value leaves tax at 0.
            if (extra_fee_item.element.cal_method.is_taxable == true) {
                var rate = extra_fee_item.element.tax?.rate ?: ""
                if (rate.isEmpty()) {
                    rate = "0.0"
                }
                tax = roundAmount(
                    multiplyThree(
                        item.without_tax.toBigDecimal(),
                        0.01.toString().toBigDecimal(),
                        rate.toDouble().toString().toBigDecimal()
                    ), currencySetting
                )
            }            // 额外费用含税
            item.tax = tax
            // 额外费用总计
            item.total = item.without_tax + item.tax

            // The running total adds each fee's pre-tax amount and its tax, matching the total
            // stored on the item.
            extra_fee_total += item.without_tax + item.tax
            extra_fee_result.add(item)
        }


        //5.1.3 额外费用 end

        // 总价（含税-折扣后）
        // 订单折扣-税费
        var all_price_with_tax_discount = 0L
        // Tax payable is dish tax minus dish tax discounts minus the order tax discount, rounded
        // by roundAmount. It is used only when positive and otherwise stays 0. For example, 150 −
        // 20 − 30 gives 100.
        if (roundAmount(
                all_tax.toBigDecimal() - tax_discount.toBigDecimal() - order_discount.tax_discount.toBigDecimal(),
                currencySetting
            ) > 0
        ) {
            all_price_with_tax_discount = roundAmount(
                all_tax.toBigDecimal() - tax_discount.toBigDecimal() - order_discount.tax_discount.toBigDecimal(),
                currencySetting
            )
        }
        // 5.2 计算 税 /服务费 /清洁费 /其它   end

        //5.1 + 5.2
        // 5.1 计算付款金额  start
        // 所有的计算需要分别保留默认的小数点位数，最后汇总再取结果
        var payable_amount = (
                this_bill_total +
                        all_price_with_tax_discount +
                        service_fee_without_tax_result.total +
                        extra_fee_total +
                        package_fee +
                        temporary_fee +
                        delivery_fee -
                        paidPrice
                )

        // The log message shows payable_amount both before and after rounding. Every term in it is
        // already a whole Long, and only the final sum is rounded.
        val message = "Fee v1: ${this_bill_total} 税前折后价" +
                "(${without_tax_all} 税前价 - ${without_tax_discount} 菜品折不含税 - ${order_discount.without_tax_discount} 订单折扣不含税) + " +
                "${all_price_with_tax_discount} 应付税费" +
                "(${all_tax.toBigDecimal()} 总价税费 - ${tax_discount.toBigDecimal()} 菜品折扣税费- ${order_discount.tax_discount.toBigDecimal()} 订单折税费) + " +
                "${service_fee_without_tax_result.total} 服务费总价(含税) +" +
                " ${extra_fee_total} 额外(含税) + $package_fee 包装费 + $temporary_fee 临时费 + ${delivery_fee} 配送费 - $paidPrice 已付 = ${
                    payable_amount
                } payable ~ ${roundAmount(
				payable_amount.toBigDecimal(),
                    currencySetting
                )} payable（四舍五入） "
        Log.d("DEBUG.fee", message)
        Log.d("DEBUG.fee", "------")
		// The event is written only when the caller asks for it, and the shop name is placed in
		// front of the same message that was logged.
		if (isPrintFeeInfo2Net) {
			MBLogUtils.writeEvent("FEE", "", "", mapOf("data" to "shopName = $shopName $message"))
		}
        // This is the final rounding to currency granularity. For example, with decimalPlaces 0,
        // 12345 becomes 12300 and 12350 becomes 12400.
        payable_amount = roundAmount(payable_amount.toBigDecimal(), currencySetting)

        // tax_name and tax_rate are fixed placeholders. tax_discount carries the payable tax
        // computed above, not a discount amount.
        val result = CalPayableResult(
            payable_amount = payable_amount,
            service_fee = service_fee_without_tax_result,
            extra_fee_list = extra_fee_result,
            tax_price = CalcTaxModel(
                tax_name = "",
                tax_rate = 0.0,
                tax_discount = all_price_with_tax_discount
            ),
        )
        return result
    }

    /**
     * 将输入金额字符串格式化为分
     * 例如，输入123.45，则返回12345
     */
    fun parseAmount(
        calculatorValue: String, decimalPosition: Int?,
        currencySetting: CurrencySetting
    ): Long {
        // An explicit decimalPosition is passed straight to MoneyParser.
        return if (decimalPosition != null) {
            MoneyParser.parseAmount(calculatorValue, decimalPosition)
        } else {
            // With no position given, the second argument is the string's length after the
            // separator is removed. For example, "123.45" gives 5, which is the total character
            // count and not the count of fraction digits. Regex.fromLiteral makes a "." separator
            // match literally. Input without a separator passes -1.
            if (calculatorValue.contains(currencySetting.decimal_separator)) {
                val regex = Regex.fromLiteral(currencySetting.decimal_separator.toString())
                MoneyParser.parseAmount(
                    calculatorValue,
                    calculatorValue.replace(regex, "").length
                )
            } else {
                MoneyParser.parseAmount(calculatorValue, -1)
            }
        }
    }

    /**
     * 计算折扣金额，输入金额字符串解析为分，百分比的单位为万
     * 例如：10000表示百分之百
     */
    fun calculateDiscountAmount(
        type: String,
        percentRatio: Double,
        calculatorValue: String,
        isDishesInclusiveTax: Boolean,
        decimalPosition: Int?,
        isTaxDiscount: Boolean?,
        currencySetting: CurrencySetting,
        dishes_item_list: MutableList<CalcDiscountTaxAmountDishModel>
    ): CalcDiscountAmountResult {
        // The input is parsed the same way as in parseAmount, except that a string whose fraction
        // is all zeros is parsed from its integer part alone.
        val amount: Long = if (decimalPosition != null) {
            MoneyParser.parseAmount(
                calculatorValue,
                decimalPosition
            )
        } else {
            var separator = ""
            // The currency's own decimal separator is tried first, then the formatter's default.
            // If neither appears, the separator stays empty and the input is parsed with -1.
            if (calculatorValue.contains(currencySetting.decimal_separator)) {
                separator = currencySetting.decimal_separator.toString()
            } else {
                if (calculatorValue.contains(MoneyFormatter.getDecimalSeparatorString())) {
                    separator = MoneyFormatter.getDecimalSeparatorString()
                }
            }
            if (separator.isNotEmpty()) {
                // With several separators present, first() and last() take only the outermost
                // pieces.
                val decimal = calculatorValue.split(separator).first()
                val decimalCount = calculatorValue.split(separator).last()

                // An empty fraction, as in "12.", also counts as all zeros. Both "12." and "12.00"
                // are therefore parsed as "12" with -1.
                var isZero = true
                decimalCount.forEach {
                    if (it != '0') {
                        isZero = false
                    }
                }
                if (isZero) {
                    MoneyParser.parseAmount(
                        decimal,
                        -1
                    )
                } else {
                    val regex = Regex.fromLiteral(separator)

                    MoneyParser.parseAmount(
                        calculatorValue,
                        calculatorValue.replace(regex, "").length
                    )
                }
            } else {
                MoneyParser.parseAmount(
                    calculatorValue,
                    -1
                )
            }
        }

        // The discount base is the sum of numerator × max(beforeTax − special discount, 0) /
        // denominator. The division rounds HALF_UP at the product's scale. For example, beforeTax
        // 1000, discount 100 and share 1/2 add 450.
        var price_in_tax_discount = BigDecimal(0)
        dishes_item_list.forEach {
            price_in_tax_discount = add(
                price_in_tax_discount, divide(
                    multiply(
                        it.share_quantity_numerator.toBigDecimal(),
                        if (subtract(
                                it.beforeTax.toBigDecimal(),
                                (it.special_discount?.discount ?: 0L).toBigDecimal()
                            )
                                .compareTo(BigDecimal.valueOf(0)) > 0
                        ) {
                            subtract(
                                it.beforeTax.toBigDecimal(),
                                (it.special_discount?.discount ?: 0L).toBigDecimal()
                            )
                        } else {
                            BigDecimal.valueOf(0)
                        }
                    ), it.share_quantity_denominator.toBigDecimal()
                )
            )
        }

        // For the percent type, the discount is amount × percentRatio × base. For example, amount
        // 1000 with percentRatio 0.0001 on a base of 450 gives 45. Any other type uses the parsed
        // amount directly as the discount.
        val discount_amount = if (type == "percent") {
            multiplyThree(amount.toBigDecimal(), percentRatio.toString().toBigDecimal(), price_in_tax_discount)
        } else {
            (amount).toBigDecimal()
        }


        //tax
        var tax =
            BigDecimal.valueOf(0)
        // The tax discount is computed only when isTaxDiscount is true; null counts as false and
        // leaves tax at 0.
        if (isTaxDiscount == true) {
            // value is a percentage in units where 10000 means 100%. For the percent type it is
            // the typed amount itself. A fixed amount gives 0 when dish prices include tax.
            val value: Number = if (type == "percent") {
                amount.toBigDecimal()
            } else {
                if (isDishesInclusiveTax) {
                    0L
                } else {
                    // A fixed amount that reaches or exceeds the rounded base counts as 100%. This
                    // also covers a zero base, which keeps the division below from dividing by
                    // zero.
                    if (amount >= price_in_tax_discount.setScale(0, RoundingMode.HALF_UP).toLong()) {
                        BigDecimal.valueOf(10000)
                    } else {
                        // The ratio is taken to 4 decimals and scaled to ten-thousandths. For
                        // example, 225 / 450 = 0.5000, which gives 5000. Both operands pass
                        // through Float, which limits their precision.
                        multiply(
                            divideWithScale(
                                amount.toFloat().toString().toBigDecimal(),
                                price_in_tax_discount.toFloat().toString().toBigDecimal(),
                                4,
                                RoundingMode.HALF_UP
                            ),
                            BigDecimal.valueOf(10000)
                        )
                    }
                }
            }
            tax = calculateTaxDiscount(
                value.toLong(),
                percentRatio,
                dishes_item_list,
                currencySetting
            )
        }

        val amount_with_tax = discount_amount.add(tax)
        // Only the pre-tax discount is rounded here, and that rounded value feeds every field of
        // the result.
        val amount_without_tax = roundAmount(discount_amount, currencySetting)

        // orign_value is the rounded discount capped at the base, whose fraction toLong truncates.
        // amount_with_tax holds only the tax part: round(discount + tax) − round(discount). For
        // example, with discount 45 and tax 4.5 and decimalPlaces 2, round(49.5) = 50 and
        // round(45) = 45, so the field holds 5.
        return CalcDiscountAmountResult(
            amount_without_tax = amount_without_tax,
            orign_value = amount_without_tax.coerceAtMost(price_in_tax_discount.toLong()),
            amount_with_tax = roundAmount(amount_with_tax, currencySetting) - amount_without_tax,
        )
    }

    /**
     * Returns the tax-discount amount for a percentage given in the same ten-thousandth units as
     * calculateDiscountAmount, applied through percentRatio.
     */
    fun calculateTaxDiscount(
        percent: Long,
        percentRatio: Double,
        dishes_item_list: MutableList<CalcDiscountTaxAmountDishModel>,
        currencySetting: CurrencySetting
    ): BigDecimal {
        var amount = BigDecimal.valueOf(0)
        var amount_with_tax_discount =
            BigDecimal.valueOf(0)
        dishes_item_list.forEach {
            // Each dish's tax share is priceTax × numerator / denominator, rounded HALF_UP at the
            // product's scale. These shares are also summed into amount_with_tax_discount, which
            // later serves as the cap.
            val tmp_amount_with_tax = divide(
                multiply(
                    it.priceTax.toBigDecimal(),
                    it.share_quantity_numerator.toBigDecimal()
                ),
                it.share_quantity_denominator.toBigDecimal()
            )
            amount_with_tax_discount += tmp_amount_with_tax
            // The dish's own tax discount, scaled by the same share, is subtracted. toLong then
            // truncates any fraction.
            val tmp_amount_with_discount_tax = subtract(
                tmp_amount_with_tax,
                divide(
                    multiply(
                        (it.special_discount?.taxDicount ?: 0L).toBigDecimal(),
                        it.share_quantity_numerator.toBigDecimal()
                    ),
                    it.share_quantity_denominator.toBigDecimal()
                )
            ).toLong()
            // A dish whose tax discount exceeds its tax share adds nothing, rather than reducing
            // the total.
            val actual = if (tmp_amount_with_discount_tax > 0) {
                tmp_amount_with_discount_tax
            } else {
                0L
            }
            amount = amount.add(
                multiplyThree(
                    percent.toBigDecimal(),
                    percentRatio.toString().toBigDecimal(),
                    actual.toBigDecimal()
                ),
            )
        }
        // The result is the smaller of the per-dish sum and percent × ratio × the total
        // undiscounted tax share.
        return amount.min(
            multiplyThree(
                percent.toBigDecimal(), percentRatio.toString().toBigDecimal(),
                amount_with_tax_discount
            )
        )
    }

    /**
     * 特殊费用计算
     */
    fun calculateSpecialAmount(
        type: String,
        value: String,
        price: Long,
        tax_amount: Long,
        isTaxDiscount: Boolean,
        currencySetting: CurrencySetting
    ): CalcSpecialAmountModel {
        // For a fixed amount, value must be a plain integer string, or toLong throws
        // NumberFormatException. The amount is capped at price, and no tax discount is applied.
        return if (type == "special_discount_amount") {
            val amount = value.toLong().coerceAtMost(price)
            CalcSpecialAmountModel(
                without_tax_discount = amount,
                tax_discount = 0,
                actual = amount,
            )
        } else {
            // Otherwise value is a percentage typed with the currency's separator. The separator
            // is swapped for "." so that BigDecimal can parse it.
            val decSeparator = value.replace(currencySetting.decimal_separator, '.')
            var dis = BigDecimal.ZERO
            if (isTaxDiscount) {
                dis = multiplyThree(
                    BigDecimal(decSeparator),
                    0.01.toString().toBigDecimal(),
                    tax_amount.toBigDecimal()
                )
            }
            // The tax part stays 0 unless isTaxDiscount is set. It is capped at tax_amount, so a
            // value above 100 cannot remove more tax than the dish carries.
            dis = dis.min(tax_amount.toBigDecimal())
            val without_tax_discount = multiplyThree(
                BigDecimal(decSeparator),
                0.01.toString().toBigDecimal(),
                price.toBigDecimal()
            )
            // The pre-tax and tax parts are added and floored to the currency unit, and the tax
            // discount is whatever remains after the truncated pre-tax part. For example, with
            // value "10", price 1000, tax 100 and decimalPlaces 2, the result is 100 + 10 = 110,
            // so actual is 110 and tax_discount is 10.
            val actual = floorToUnit(without_tax_discount.add(dis), currencySetting)
            val tax_discount = actual - without_tax_discount.toLong()
            CalcSpecialAmountModel(
                without_tax_discount = without_tax_discount.toLong(),
                tax_discount = tax_discount,
                actual = actual,
            )
        }
    }

    fun calculateTips(
        type: String,
        calculatorValue: String,
        decimalPosition: Int? = null,
        currencySetting: CurrencySetting,
        totalPrice: Long
    ): Long {
        // The typed tip is parsed the same way as in parseAmount.
        var amount = if (decimalPosition != null) {
            MoneyParser.parseAmount(
                calculatorValue,
                decimalPosition
            )
        } else {
            if (calculatorValue.contains(currencySetting.decimal_separator)) {
                val regex = Regex.fromLiteral(currencySetting.decimal_separator.toString())
                MoneyParser.parseAmount(
                    calculatorValue,
                    calculatorValue.replace(regex, "").length
                )
            } else {
                MoneyParser.parseAmount(
                    calculatorValue,
                    -1
                )

            }
        }
        // A percent tip is amount × 0.0001 × totalPrice, rounded. For example, 1500 (15%) on 20000
        // gives 3000. Any other type returns the parsed amount unrounded.
        if (type == "percent") {
            val percent = 0.0001.toString().toBigDecimal()
            amount = roundAmount(
                multiplyThree(
                    amount.toBigDecimal(),
                    percent,
                    totalPrice.toBigDecimal()
                ), currencySetting
            )
        }
        Log.d(
            "calculateTipsAmount",
            "calculatorValue:$calculatorValue,totalPrice:$totalPrice,amount:$amount"
        )
        return amount
    }

    // 除法
    fun divide(a: BigDecimal, b: BigDecimal): BigDecimal {
        // The result keeps a's scale. For example, 7 / 2 at scale 0 rounds HALF_UP to 4. A zero
        // divisor throws ArithmeticException.
        return a.divide(b, RoundingMode.HALF_UP)
    }

    fun divideWithScale(
        a: BigDecimal,
        b: BigDecimal,
        scale: Int,
        roundingMode: RoundingMode
    ): BigDecimal {
        // Unlike divide, the scale of the result is set by the caller rather than taken from a.
        return a.divide(b, scale, roundingMode)
    }

    fun getScaleFactor(decimalPlaces: Int): BigDecimal {
        // This is the step in minor units that amounts are floored to. Zero decimals give 100, one
        // decimal gives 10, and any other value gives 1, which leaves whole units unchanged.
        return when (decimalPlaces) {
            0 -> BigDecimal(100.0.toString())
            1 -> BigDecimal(10.0.toString())
            else -> BigDecimal(1.0.toString())
        }
    }

    // 减法
    fun subtract(a: BigDecimal, b: BigDecimal): BigDecimal {
        return a.subtract(b)
    }

    // 加法
    fun add(a: BigDecimal, b: BigDecimal): BigDecimal {
        return a.add(b)
    }

    // 乘法
    fun multiply(a: BigDecimal, b: BigDecimal): BigDecimal {
        return a.multiply(b)
    }

    // 乘法 3个
    fun multiplyThree(
        a: BigDecimal,
        b: BigDecimal,
        c: BigDecimal
    ): BigDecimal {
        // The multiplication is exact, and the result's scale is the sum of the three operands'
        // scales.
        return a.multiply(b).multiply(c)
    }

    // 按货币最小单位向下取整
    fun floorToUnit(amount: BigDecimal, currencySetting: CurrencySetting): Long {
        // The factor is 100, 10 or 1.
        val scaleFactor = getScaleFactor(currencySetting.decimalPlaces).toLong()
        val amountValue = amount.toDouble()
        // Double division followed by toLong truncates toward zero. A negative amount therefore
        // moves up toward zero rather than down. For example, 12345 with decimalPlaces 0 gives
        // 12300.
        return ((amountValue / scaleFactor).toLong() * scaleFactor)
    }

    // 四舍五入, type 0 取整, 1 取十位, 2 不处理, 3 不处理
    fun roundAmount(
        amount: BigDecimal,
        currencySetting: CurrencySetting
    ): Long {
        var res = amount
        if (currencySetting.decimalPlaces == 1) {
            // divide keeps the input's scale. A scale-0 input is therefore already rounded HALF_UP
            // by the division, for example 12345 / 10 = 1235 × 10 = 12350. A scale-2 input keeps
            // its decimals until roundToLong rounds them.
            res = multiply(
                divide(res, BigDecimal.valueOf(10)).toDouble().roundToLong().toBigDecimal(),
                BigDecimal.valueOf(10)
            )
        }
        if (currencySetting.decimalPlaces == 0) {
            // The same two-stage rounding as above, but to multiples of 100. For example, 12350 /
            // 100 = 124 at scale 0, which gives 12400.
            res = multiply(
                divide(res, BigDecimal.valueOf(100)).toDouble().roundToLong().toBigDecimal(),
                BigDecimal.valueOf(100)
            )
        }
        if (currencySetting.decimalPlaces == 2
            || currencySetting.decimalPlaces == 3
        ) {
            // roundToLong rounds ties toward positive infinity, so 2.5 becomes 3 and −2.5 becomes
            // −2.
            res = res.toDouble().roundToLong().toBigDecimal()
        }
        // A decimalPlaces value other than 0 to 3 skips every branch. Its fraction is then
        // truncated by toLong.
        return res.toLong()
    }
}
