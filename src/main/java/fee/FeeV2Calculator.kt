/*
 * Computes what an order still owes, in currency minor units, from its dishes, dish and order
 * discounts, coupon, service fee, gratuity, extra fees, taxes and flat fees, and spreads an
 * order-level discount over the dishes. calcOrderDiscount returns per-dish discount shares keyed
 * by dish id and discount name. Passing that result to calculatePayable as order_discount lets it
 * look each share up again and reduce that dish's taxable base. Amounts move as BigDecimal through
 * the companion's helpers. They are rounded to the settlement currency only at chosen steps by
 * toMinorUnits, which every method calls with the shared currencySetting.
 */
package fee

import android.os.Build
import android.util.Log

import androidx.annotation.RequiresApi
import androidx.collection.ArrayMap

import app.format.MoneyFormatter
import app.log.MBLogUtils

import com.fensaren.data.checkout.fee.model.CalPayableResult
import com.fensaren.data.checkout.fee.model.CalcTaxModel
import com.fensaren.data.checkout.fee.model.CurrencySetting
import com.fensaren.data.checkout.fee.model.DishDiscountDetailListItemModel
import com.fensaren.data.checkout.fee.model.ExtraFeeModel
import com.fensaren.data.checkout.fee.model.FeeV2AdditionalCostModel
import com.fensaren.data.checkout.fee.model.FeeV2CalcDishDiscountResultModel
import com.fensaren.data.checkout.fee.model.FeeV2CalcOrderDiscountDishModel
import com.fensaren.data.checkout.fee.model.FeeV2CalcOrderDiscountResultModel
import com.fensaren.data.checkout.fee.model.ServiceFeeRes
import com.fensaren.data.checkout.fee.model.getDishPriceBeforeTax
import com.fensaren.data.checkout.fee.model.getSpecialDiscountAmountD
import com.fensaren.data.checkout.fee.model.getTotalDishDiscount
import com.fensaren.data.order.model.CommissionFeeModel
import com.fensaren.data.order.model.detail_v2.CalculateMethod
import com.fensaren.data.order.model.detail_v2.TaxModel

import ui.AppLogger

import java.math.BigDecimal
import java.math.MathContext
import java.math.RoundingMode
import kotlin.math.roundToLong

/**
 * Holds no state of its own: every method reads only its arguments and the companion's
 * currencySetting, and calculatePayable also mutates the tax_rate it is given.
 */
class FeeV2Calculator {

    /**
     * Arithmetic and rounding helpers shared by all calculations below; currencySetting is the
     * only state kept here.
     */
    companion object DecimalMath {
        /**
         * Takes MoneyFormatter's decimal places and separator when the companion is initialised;
         * every rounding and separator replacement in this class uses this one instance.
         */
        val currencySetting =
            CurrencySetting(MoneyFormatter.decimalPlaces, MoneyFormatter.decimalSeparator)

        /**
         * Fixes a precision of 50 significant digits with HALF_UP, so a non-terminating quotient
         * such as 1000 / 3 is rounded instead of making BigDecimal.divide throw
         * ArithmeticException.
         */
        fun divide(a: BigDecimal, b: BigDecimal): BigDecimal =
            a.divide(b, MathContext(50, RoundingMode.HALF_UP))

        /**
         * Unlike divide, rounds to a fixed number of decimal places; calcOrderDiscount passes
         * scale 0 to get whole minor units.
         */
        fun divideWithScale(
            a: BigDecimal,
            b: BigDecimal,
            scale: Int,
            roundingMode: RoundingMode
        ): BigDecimal =
            a.divide(b, scale, roundingMode)

        fun subtract(a: BigDecimal, b: BigDecimal): BigDecimal = a.subtract(b)
        fun subtractBoth(a: BigDecimal, b: BigDecimal, c: BigDecimal): BigDecimal =
            a.subtract(b).subtract(c)

        fun multiply(a: BigDecimal, b: BigDecimal): BigDecimal = a.multiply(b)
        fun multiplyAll(a: BigDecimal, b: BigDecimal, c: BigDecimal): BigDecimal =
            a.multiply(b).multiply(c)

        /**
         * 将“最小单位”金额按结算货币的小数位数四舍五入。
         * 注意：输入是最小单位，不是本土化单位。
         */
        fun toMinorUnits(amount: BigDecimal, currencySetting: CurrencySetting): Long {
            var value = amount
            val decimalPlaces = currencySetting.decimalPlaces
            // For 1 decimal place currencies
            if (decimalPlaces == 1) {
                // One decimal place rounds to the nearest 10 minor units, e.g. 1234 → 123.4 → 123
                // → 1230; roundToLong sends ties upward, so 1235 → 1240 and −1235 → −1230.
                value =
                    divide(value, 10L.toBigDecimal()).toDouble().roundToLong().toBigDecimal()
                        .multiply(10L.toBigDecimal())
            }

            // For 0 decimal place currencies
            if (decimalPlaces == 0) {
                // Zero decimal places rounds to the nearest 100 minor units, e.g. 1250 → 12.5 → 13
                // → 1300 and 1249 → 1200.
                value =
                    divide(value, 100L.toBigDecimal()).toDouble().roundToLong().toBigDecimal()
                        .multiply(100L.toBigDecimal())
            }
            // For 2 and 3 decimal place currencies
            if (decimalPlaces == 2 || decimalPlaces == 3) {
                // Two or three decimal places round to a whole minor unit, e.g. 177.5 → 178.
                value = value.toDouble().roundToLong().toBigDecimal()
            }
            // For any other decimal-place count no branch runs, and toLong drops the fraction
            // toward zero, so 177.9 → 177.
            return value.toLong()
        }
    }

    /**
     * Payable = (菜品售价 − 菜品折扣 − 订单折扣 − 优惠券) + 小费 + 自动小费 + 额外费用 + 税费 + 修正税费
     *         + (temporary + delivery + package + sum(commissionFeeList)) − paidPrice
     */
    @RequiresApi(Build.VERSION_CODES.N)
    fun calculatePayable(
        dishes_list: List<FeeV2CalcOrderDiscountDishModel>,
        order_discount: FeeV2CalcOrderDiscountResultModel?,
        service_fee: CalculateMethod?,
        gratuity: CalculateMethod? = null,
        extra_fee_list: List<FeeV2AdditionalCostModel>?,
        commissionFeeList: List<CommissionFeeModel>? = null,
        tax_rate: CalcTaxModel?,
        is_tax_discounted: Boolean,
        temporaryFee: Long,
        deliveryFee: Long = 0,
        packageFee: Long,
        selectUserCouponPrice: Long = 0,
        paidPrice: Long = 0,
        isCardPrice: Boolean,
        isPrintFeeInfo2Net: Boolean = false,
        shopName: String = "",
    ): CalPayableResult {
        // These flat fees are added to the payable as they are: they are never discounted, never
        // taxed and never used as a base for percentage fees. A null commission list counts as 0.
        val temp_del_pkg_sum = temporaryFee.plus(deliveryFee).plus(packageFee)
        val commissionSum = commissionFeeList?.sumOf { it.amount } ?: 0L
        val untaxedFees = BigDecimal(temp_del_pkg_sum.plus(commissionSum))

        // Sum of each dish's share-adjusted pre-tax price, kept unrounded until after the loop.
        var beforeTaxPrice: BigDecimal = BigDecimal(0)

        // Sum of dishTotalSalePrice; it is read only when computing the inclusive-tax padding.
        var salePriceTotal: BigDecimal = BigDecimal(0)

        var dishDiscountAmount: BigDecimal = BigDecimal(0)
        //需要交税的金额
        val taxableMap: ArrayMap<CalcTaxModel, BigDecimal> = ArrayMap()
        // Taxable bases of the service fee, percentage gratuity and extra fees, keyed by TaxModel;
        // any entry here turns tax padding off.
        val taxableMap2: ArrayMap<TaxModel, BigDecimal> = ArrayMap()

        // One entry per tax, merged from both maps; entries are mutated in place as amounts and
        // padding are added.
        val taxList: ArrayList<CalcTaxModel> = arrayListOf()

        // 应纳税总额
        var totalTaxableAmount: BigDecimal = BigDecimal(0)

        var hasDenominatorOver1 = false

        var isInclusiveTax = false
        // For each dish, adds its share-adjusted price and dish discount to the running totals
        // and, if it is taxable, adds its taxable base under every tax model it carries.
        dishes_list.forEach {
            if (!hasDenominatorOver1) {
                hasDenominatorOver1 = it.shareQuantityDenominator != 1
            }
            val tax_map = it.taxModels
            // 菜品售价 前后
            val dish_before_tax_price = BigDecimal(getDishPriceBeforeTax(it, isCardPrice).toString())
            // Price scaled by the share fraction, e.g. 1000 with numerator 1 and denominator 3
            // gives 333.33… at 50 digits; rounding waits for the totals.
            val dish_before_tax_price_calc =
                divide(
                    multiply(
                        dish_before_tax_price,
                        it.shareQuantityNumerator.toBigDecimal()
                    ),
                    it.shareQuantityDenominator.toBigDecimal()
                )
            beforeTaxPrice = beforeTaxPrice.add(dish_before_tax_price_calc)

            // 菜品优惠 前后
            val dish_before_tax_discount: BigDecimal =
                if (it.special_discount_type == "special_discount_amount") {
                    // An amount-type special discount is per unit and scales with dishQuantity,
                    // e.g. 200 × 3 = 600; any other type scales by the share fraction like the
                    // price does.
                    multiply(
                        BigDecimal(getSpecialDiscountAmountD(it, isCardPrice).toString()),
                        it.dishQuantity.toBigDecimal()
                    )
                } else {
                    divide(
                        multiply(
                            BigDecimal(getSpecialDiscountAmountD(it, isCardPrice).toString()),
                            it.shareQuantityNumerator.toBigDecimal()
                        ),
                        it.shareQuantityDenominator.toBigDecimal()
                    )
                }
            // 菜品售价总额
            salePriceTotal = salePriceTotal.add(it.dishTotalSalePrice.toBigDecimal())

            // 计算应纳税金
            val taxable_amount = if (it.isTaxFree) 0L.toBigDecimal() else dish_before_tax_price_calc
            totalTaxableAmount = totalTaxableAmount.add(taxable_amount)
            // Read from every dish in the list, tax-free or not, with null counting as false; one
            // inclusive dish is enough to allow tax padding.
            isInclusiveTax =
                isInclusiveTax || (it.isInclusiveTax ?: false)// 参与计税的菜品有一个是含税的就认为是含税


            // The subtotal uses this getTotalDishDiscount figure, while the taxable base below
            // subtracts the special-discount figure computed above.
            val fee_v2_discount =
                getTotalDishDiscount(it, isCardPrice).toBigDecimal()
            dishDiscountAmount = dishDiscountAmount.add(fee_v2_discount)


            if (!it.isTaxFree) {
                // The order-discount share is matched by dish id plus discount name, with a null
                // name on either side treated as "". This matches the detail entries that
                // calcOrderDiscount writes.
                val discountInfo = order_discount?.dishDiscountDetailList?.find { o ->
                    (o.id == it.id) && ((o.specialDiscountName ?: "") == (it.specialDiscountName ?: ""))
                }
                // A taxable dish with no matching detail entry has no order-discount share.
                val discountWithoutTax =
                    if (discountInfo != null) {
                        discountInfo.amount.toBigDecimal()

                    } else {
                        BigDecimal(0)
                    }
                // 菜品售价减去菜品优惠和订单优惠
                var dish_val: BigDecimal = subtractBoth(
                    dish_before_tax_price_calc,
                    dish_before_tax_discount,
                    discountWithoutTax
                )
                // Clamps at zero so that a dish whose discounts exceed its price adds nothing to a
                // tax base and never lowers it.
                if (dish_val.compareTo(0.0.toString().toBigDecimal()) <= 0) {
                    dish_val = BigDecimal(0)
                }
                // With is_tax_discounted false, tax is charged on the full share-adjusted price,
                // e.g. price 1000 with 300 of discounts gives a base of 1000, not 700.
                val dish_discount_on_sale_price =
                    if (is_tax_discounted) dish_val else dish_before_tax_price_calc
                //计算菜品的应纳税金
                for (item in tax_map.orEmpty()) {
                    // Each tax the dish carries gets the same full base, so a dish with two taxes
                    // adds its base to both. Keys merge according to CalcTaxModel equality.
                    if (taxableMap.containsKey(item)) {
                        taxableMap[item] = taxableMap[item]!!.add(dish_discount_on_sale_price)
                    } else {
                        taxableMap[item] = dish_discount_on_sale_price
                    }
                }
            }

        }
        // 菜品折扣金额按货币小数位取整
        val dishDiscountAmountNoTax =
            toMinorUnits(dishDiscountAmount, currencySetting).toBigDecimal()

        // 菜品售价按货币小数位取整
        val beforeTaxPriceNoTax = toMinorUnits(beforeTaxPrice, currencySetting).toBigDecimal()

        // 折后菜品售价
        val beforeTaxDiscountNoTax =
            beforeTaxPriceNoTax.subtract(dishDiscountAmountNoTax)

        // totalDiscountAmount is a Long and is used as it is, without rounding again.
        val orderDiscountAmountNoTax = if (order_discount != null) {
            BigDecimal(order_discount.totalDiscountAmount)
        } else {
            BigDecimal(0)
        }

        // 菜品折扣叠加订单优惠金额 = (菜品售价- 菜品折扣) - 订单优惠金额
        val totalDiscountAmountNoTax =
            beforeTaxDiscountNoTax.subtract(orderDiscountAmountNoTax).let {
                // Subtotal after dish and order discounts, floored at zero: price 1000, dish
                // discount 1000 and order discount 200 give −200, which becomes 0.
                if (it.compareTo(0.0.toString().toBigDecimal()) > 0) {
                    // Recomputes the same difference the let received as it.
                    val a = beforeTaxPriceNoTax.subtract(dishDiscountAmountNoTax)
                    val b = if (order_discount != null) {
                        BigDecimal(order_discount.totalDiscountAmount)
                    } else {
                        BigDecimal(0)
                    }
                    a.subtract(b)
                } else {
                    0.0.toString().toBigDecimal()
                } // 出现当菜品优惠达到100%，如果再叠加团体订单优惠为负数的情况
            }

        // The coupon comes off next, and a result that is not strictly positive becomes 0, e.g.
        // subtotal 500 with coupon 600 → 0. This value is the base for every percentage fee below.
        val discount_use_coupon_deduction =
            if (selectUserCouponPrice > 0) {
                val a = BigDecimal(selectUserCouponPrice)
                val b = totalDiscountAmountNoTax.subtract(a)
                if ((b > BigDecimal(0.0.toString()))) {
                    totalDiscountAmountNoTax.subtract(selectUserCouponPrice.toBigDecimal())
                } else {
                    BigDecimal(0.0.toString())
                }
            } else {
                totalDiscountAmountNoTax
            }
        //小费计算
        val service_fee_amount: BigDecimal =
            if (!service_fee?.value.isNullOrBlank()) {
                // The service fee is always a percentage of the post-coupon subtotal, e.g. base
                // 2000 with value "10" gives 2000 × 0.01 × 10 = 200. A value BigDecimal cannot
                // parse throws NumberFormatException.
                val per = BigDecimal(0.01.toString())

                val value = if (service_fee?.value != null) {
                    BigDecimal(service_fee.value!!)
                } else {
                    BigDecimal(0)
                }
                val servie_fee_tem_amount = multiplyAll(
                    discount_use_coupon_deduction,
                    per,
                    value
                )

                // Rounded before it is taxed and totalled, so tax is charged on the rounded fee.
                val servie_fee_tem =
                    toMinorUnits(servie_fee_tem_amount, currencySetting).toBigDecimal()
                //计算小费的应纳税金  Tip 需要纳税，才计算纳税额
                if (service_fee?.is_taxable == true) {
                    // The fee enters the fee tax map only when it is taxable and carries a tax
                    // model; a taxable fee with a null tax is not taxed.
                    service_fee.tax?.let { servieFeeTax ->
                        if (taxableMap2.containsKey(servieFeeTax)) {
                            taxableMap2[servieFeeTax] = taxableMap2[servieFeeTax]!!.add(servie_fee_tem)
                        } else {
                            taxableMap2[servieFeeTax] = servie_fee_tem
                        }
                    }
                }
                servie_fee_tem
            } else {
                BigDecimal(0)
            }
        //自动小费计算
        val gratuity_amount: BigDecimal =
            if (!gratuity?.value.isNullOrBlank()) {
                //自动小费定额计算直接取值
                if (gratuity?.taken_type == "fixed_amount") {
                    // A fixed-amount gratuity is used as given. It is not rounded and, unlike the
                    // percentage branch, is never added to a tax base.
                    if (gratuity.value?.isNotEmpty() == true) {
                        BigDecimal(gratuity.value!!)
                    } else {
                        0L.toBigDecimal()
                    }
                } else {
                    //自动小费是百分比，需要乘以0.01
                    val per = BigDecimal(0.01.toString())
                    val value = if (gratuity?.value != null) {
                        BigDecimal(gratuity.value!!)
                    } else {
                        BigDecimal(0)
                    }
                    // A percentage gratuity follows the service fee: base × 0.01 × value, rounded,
                    // then taxed through the same TaxModel map.
                    val gratuity_tem_amount = multiplyAll(
                        discount_use_coupon_deduction,
                        per,
                        value
                    )

                    val gratuity_tem =
                        toMinorUnits(gratuity_tem_amount, currencySetting).toBigDecimal()
                    //计算小费的应纳税金  Auto Tip 需要纳税，才计算纳税额
                    if (gratuity?.is_taxable == true) {
                        gratuity.tax?.let { servieFeeTax ->
                            if (taxableMap2.containsKey(servieFeeTax)) {
                                taxableMap2[servieFeeTax] = taxableMap2[servieFeeTax]!!.add(gratuity_tem)
                            } else {
                                taxableMap2[servieFeeTax] = gratuity_tem
                            }
                        }
                    }

                    gratuity_tem
                }
            } else {
                BigDecimal(0)
            }
        // 额外费用明细
        val extra_fee_details_private: ArrayList<Map<String, Any?>> = arrayListOf()
        var extra_fee_total_amount: BigDecimal = BigDecimal(0)

        //额外费用计算
        extra_fee_list?.forEach { extra_fee ->
            //区分extra_fee是定额还是百分比（fixed_amount是定额，其余按比例）
            val extra_tem_amount = if (extra_fee.calcType != "fixed_amount") {
                // Percentage extra fees are rounded like the service fee; fixed ones keep any
                // fraction of extra_fee.value.
                val per = BigDecimal(0.01.toString())

                val value = BigDecimal(extra_fee.value)

                val extra_tem_fee_amount = multiplyAll(
                    discount_use_coupon_deduction,
                    per,
                    value
                )

                toMinorUnits(extra_tem_fee_amount, currencySetting).toBigDecimal()
            } else {
                //extra_fee是定额的情况直接取值
                BigDecimal(extra_fee.value)
            }

            // 不大于0时重置为0
            val tax = if (extra_tem_amount > 0.0.toString().toBigDecimal()) {
                extra_tem_amount
            } else {
                0.0.toString().toBigDecimal()
            }
            // Zero or negative amounts have become 0, so an extra fee cannot lower the total. The
            // clamped amount is what is summed, recorded in the details and taxed.
            extra_fee_total_amount =
                extra_fee_total_amount.add(tax)

            // Each fee is kept as a name/amount pair and turned into an ExtraFeeModel when the
            // result is built.
            extra_fee_details_private.add(
                mapOf("name" to extra_fee.name, "without_tax" to tax)
            )
            //计算额外费用的应纳税金 Additional Fees 需要纳税，才计算纳税额
            if (extra_fee.isTaxable) {
                // Taxed only when isTaxable is set and a tax model is present.
                extra_fee.tax?.let { servieFeeTax ->
                    if (taxableMap2.containsKey(servieFeeTax)) {
                        taxableMap2[servieFeeTax] = taxableMap2[servieFeeTax]!!.add(tax)
                    } else {
                        taxableMap2[servieFeeTax] = tax
                    }
                }

            }
        }
        //应付金额计算
        var val_total = discount_use_coupon_deduction
            .add(service_fee_amount)
            .add(gratuity_amount)
            .add(extra_fee_total_amount)


        //计算应纳税金汇总类，找这个税
        taxableMap.forEach { item ->
            val tax_rate_index = taxList.indexOf(item.key)
            // Tax on a dish base is base × rate × 0.01, e.g. base 2000 at rate 8.875 gives 177.5,
            // kept unrounded until the totals.
            val price_total_exempt_tax: BigDecimal =
                item.key?.let {
                    BigDecimal(it.taxRate.toString())
                } ?: BigDecimal(0.0.toString())
            val tax_per = BigDecimal(0.01.toString())
            val tax_val =
                multiplyAll(
                    item.value,
                    price_total_exempt_tax,
                    tax_per
                )

            // taxList.indexOf compares using CalcTaxModel equality, so that definition of equals
            // decides whether an amount merges into an existing entry or is appended as a new one.
            if (tax_rate_index >= 0) {
                //如果存在，则直接计算
                val tax_rate = taxList[tax_rate_index]
                tax_rate.taxAmountBigDecimal =
                    tax_rate.taxAmountBigDecimal.add(tax_val)
            } else {
                taxList.add(
                    CalcTaxModel(
                        taxName = item.key.taxName,
                        taxRate = item.key.taxRate,
                        taxAmountBigDecimal = tax_val
                    )
                )
            }
        }
        taxableMap2.forEach { item ->
            val key = CalcTaxModel(
                taxName = item.key.name ?: "",
                taxRate = item.key.rate?.takeIf { it.isNotEmpty() }?.toDouble() ?: 0.0,
            )
            // Looking up the converted key lets a fee tax that equals a dish tax add to that entry
            // instead of creating a second one.
            val indexedTaxRate = taxList.indexOf(key)
            val tax_per = BigDecimal(0.01.toString())
            val tax_val =
                multiplyAll(
                    item.value,
                    key.taxRate.toBigDecimal(),
                    tax_per
                )

            if (indexedTaxRate >= 0) {
                //如果存在，则直接计算
                val tax_rate = taxList[indexedTaxRate]
                tax_rate.taxAmountBigDecimal =
                    tax_rate.taxAmountBigDecimal.add(tax_val)
            } else {
                taxList.add(
                    CalcTaxModel(
                        taxName = key.taxName,
                        taxRate = key.taxRate,
                        taxAmountBigDecimal = tax_val
                    )
                )
            }
        }

        var basic_tax_total = BigDecimal.valueOf(0)

        // Each tax is rounded on its own before summing, e.g. 100.5 and 200.5 give 101 + 201 =
        // 302, where rounding their sum of 301 once would give 301. Rounding the sum again only
        // changes it for 0- or 1-decimal currencies.
        taxList.forEach {
            val bigDecimal = it.taxAmountBigDecimal
            basic_tax_total = basic_tax_total.add(toMinorUnits(bigDecimal, currencySetting).toBigDecimal())
        }
        basic_tax_total = toMinorUnits(basic_tax_total, currencySetting).toBigDecimal()


        // 含税商品且没有任何优惠时，用含税售价补齐税费的精度误差
        val needTaxPadding = taxableMap.size > 0 &&
            isInclusiveTax && ((order_discount == null || order_discount.totalDiscountAmount == 0L) && taxableMap2.size == 0) && dishDiscountAmountNoTax == BigDecimal.valueOf(
                0L
            )
        // Padding is the gap between the tax-inclusive sale total and the rounded pre-tax total
        // plus rounded tax, e.g. sale 1000, pre-tax 917 and tax 81 give 2; it can be negative.
        val tax_padding = if (needTaxPadding) {
            salePriceTotal - beforeTaxPriceNoTax - basic_tax_total
        } else {
            BigDecimal(0)
        }

        // The padding goes onto the last tax's unrounded amount, so the returned per-tax list
        // carries it. tax_rate.taxAmount below is set from basic_tax_total without it.
        if (needTaxPadding && taxList.isNotEmpty()) {
            taxList.last().let {
                it.taxAmountBigDecimal = it.taxAmountBigDecimal.add(tax_padding)
            }

        }


        // Total before earlier payments: discounted subtotal, fees, flat untaxed fees, rounded tax
        // and padding.
        val val_total_after_tax_rate = val_total
            .add(untaxedFees)
            .add(basic_tax_total)
            .add(tax_padding)

        // 应付金额
        val val_payable: BigDecimal =
            val_total_after_tax_rate
        // paidPrice is subtracted before the final rounding, and a paidPrice larger than the total
        // yields a negative payable.
        val val_payable_half_up = toMinorUnits(
            val_payable.subtract(BigDecimal.valueOf(paidPrice)),
            currencySetting
        ).toBigDecimal()

        // Breakdown text for logs only: the rounded tax total followed by each tax's unrounded
        // amount and name.
        val trace4Net = if (taxList.isEmpty() == false) {
            "$basic_tax_total 应付税费 - " +
                    taxList.joinToString(" - ") { o ->
                        "${o.taxAmountBigDecimal} ${o.taxName}"
                    }
        } else {
            ""
        }

        val info =
            "Fee v2: ${beforeTaxPriceNoTax} 税前价 + ${basic_tax_total} 应付税费 + ${tax_padding} 修正税费(${trace4Net})+ " +
                    "${service_fee_amount.toLong()} 服务费总价 + ${gratuity_amount.toLong()} 服务费（自动小费）总价 + " +
                    "${extra_fee_total_amount.toLong()} 额外费总价 + ${temporaryFee} 临时费 + ${deliveryFee} 配送费 + " +
                    "${packageFee} 打包费 + ${commissionFeeList?.sumOf { it.amount }} 刷卡手续费 - " +
                    "${order_discount?.totalDiscountAmount} 订单折扣不含税 - ${dishDiscountAmountNoTax} 菜品折扣不含税 - " +
                    "${selectUserCouponPrice} 优惠券 - ${paidPrice} 已付 = ${val_payable_half_up} payable ~ " +
                    "${toMinorUnits(val_payable_half_up, currencySetting)} payable（四舍五入） "

        // Always written to the debug log; it is also sent, prefixed with the shop name, through
        // MBLogUtils.writeEvent only when isPrintFeeInfo2Net is true.
        Log.d("DEBUG.fee", info)
        if (isPrintFeeInfo2Net) {
            MBLogUtils.writeEvent("FEE", "", "", mapOf("data" to "shopName = $shopName " + info))
        }
        // Service fee and gratuity go out through toLong, which truncates. A fixed gratuity of
        // "150.7" is returned as 150, but it added 150.7 to the payable before rounding. The
        // passed-in tax_rate is mutated and returned. Each tax entry carries both its rounded
        // amount and the unrounded BigDecimal.
        return CalPayableResult(
            val_payable_half_up.toLong(),
            ServiceFeeRes(service_fee_amount.toLong()),
            ServiceFeeRes(gratuity_amount.toLong()),
            extra_fee_details_private.map {
                ExtraFeeModel(
                    (it["without_tax"] as? BigDecimal)?.toLong() ?: 0L,
                    name = it["name"] as? String ?: ""
                )
            },
            tax_rate?.also { it.taxAmount = basic_tax_total.toLong() },
            taxList.map {
                CalcTaxModel(
                    it.taxName,
                    it.taxRate,
                    toMinorUnits(it.taxAmountBigDecimal, currencySetting),
                    it.taxAmountBigDecimal
                )
            },
        )
    }

    /**
     * Caps the per-unit discount at the unit price before multiplying by quantity, e.g. price 800,
     * discount 1000 and quantity 2 give 1600. Returns the unrounded value as a Double together
     * with the toMinorUnits value.
     */
    fun calcDishDiscountByAmount(
        dishPriceBeforeTax: Double,
        dishQuantity: BigDecimal,
        discountAmount: Long
    ): FeeV2CalcDishDiscountResultModel {
        val discount = minOf(dishPriceBeforeTax, discountAmount.toDouble()).toBigDecimal()
            .multiply(dishQuantity)
        return FeeV2CalcDishDiscountResultModel(
            discount.toDouble(),
            toMinorUnits(discount, currencySetting)
        )
    }

    /**
     * Multiplies price, rate and quantity with no 0.01 factor, so the rate works as a fraction:
     * price 1000, rate 0.1 and quantity 2 give 200. Returns the unrounded Double and the rounded
     * minor-unit value.
     */
    fun calcDishDiscountByRate(
        dishPriceBeforeTax: Double,
        dishQuantity: BigDecimal,
        discountRate: Double
    ): FeeV2CalcDishDiscountResultModel {
        val discount =
            multiply(
                multiply(
                    dishPriceBeforeTax.toBigDecimal(),
                    discountRate.toBigDecimal()
                ),
                dishQuantity
            )
        return FeeV2CalcDishDiscountResultModel(
            discount.toDouble(),
            toMinorUnits(discount, currencySetting)
        )
    }

    /**
     * Turns an order-level discount into a total and per-dish shares. First it measures what is
     * left of each dish after its dish discount. Then it computes the discount from type and
     * value: "percent" treats value as a percentage, and any other type as a fixed minor-unit
     * amount. Finally it splits the discount in proportion to those remainders so that the shares
     * add up exactly to the total. Entries carry id and specialDiscountName, which
     * calculatePayable matches on.
     */
    fun calcOrderDiscount(
        type: String,
        value: String,
        dishes_item_list: List<FeeV2CalcOrderDiscountDishModel>,
        isCardPrice: Boolean
    ): FeeV2CalcOrderDiscountResultModel {
        val discountResult =
            FeeV2CalcOrderDiscountResultModel()
        var payable_total_amount = BigDecimal(0)
        var dish_discount_count = BigDecimal(0)

        dishes_item_list.forEach {
            // 菜品售价
            val dish_before_tax_price = BigDecimal(getDishPriceBeforeTax(it, isCardPrice).toString())
            val dish_before_tax_price_calc =
                divide(multiply(dish_before_tax_price, it.shareQuantityNumerator.toBigDecimal()),
                    it.shareQuantityDenominator.toBigDecimal()
                )


            val discount_val = getTotalDishDiscount(it, isCardPrice).toBigDecimal()

            // 优惠超过售价时按优惠金额计，使余额不为负
            val dish_payable_amount = if (discount_val > dish_before_tax_price_calc) {
                discount_val
            } else {
                dish_before_tax_price_calc
            }

            payable_total_amount = payable_total_amount.add(dish_payable_amount)
            dish_discount_count = dish_discount_count.add(discount_val)

        }

        // Sum of max(d, p) minus sum of d equals the sum of max(p − d, 0), so a dish whose
        // discount exceeds its price adds 0: dishes (1000, 200) and (300, 500) give 1500 − 700 =
        // 800.
        val remaindAmount = (payable_total_amount.subtract(dish_discount_count))
        var discountGet = when (type) {
            "percent" -> {
                // The value may use the locale decimal separator, which is replaced by a dot
                // before parsing; e.g. "12,5" with a comma separator on remaindAmount 3000 gives
                // round(3000 × 12.5 × 0.01) = 375.
                val percent = value.replace(
                    currencySetting.decimal_separator.toString(), "."
                )
                val discount = toMinorUnits(
                    multiplyAll(
                        remaindAmount,
                        percent.toBigDecimal(),
                        0.01.toString().toBigDecimal()
                    ),
                    currencySetting
                ).toBigDecimal()
                AppLogger.log("'?? percent', ${percent}, ${discount}, 'remaindAmount', ${remaindAmount}")
                discount
            }

            else -> {
                // A fixed amount is capped at the rounded remainder, e.g. 5000 against 800 gives
                // 800. The comparison runs in Double and the result is not rounded, so a
                // fractional amount keeps its fraction until toLong.
                val amount = value.replace(
                    currencySetting.decimal_separator.toString(), "."
                ).toBigDecimal()
                val discount = minOf(
                    amount.toDouble(),
                    toMinorUnits(remaindAmount, currencySetting).toDouble()
                ).toBigDecimal()
                AppLogger.log("'?? discount', ${discount}, 'remaindAmount', ${remaindAmount}, 'amount', ${amount}")
                discount
            }
        }
        // A zero or negative percentage or amount leaves no discount to spread.
        if (discountGet <= BigDecimal.valueOf(0L)) {
            discountGet = BigDecimal(0)
        }
        var calcSum = BigDecimal(0)
        dishes_item_list.forEachIndexed { index, item ->
            // 菜品售价
            val dish_before_tax_price = BigDecimal(getDishPriceBeforeTax(item, isCardPrice).toString())
            // Unlike the first pass, the share-adjusted price is rounded to a whole number here
            // with HALF_UP, e.g. 1000 × 1 / 3 → 333, so per-dish remainders can differ slightly
            // from those summed into remaindAmount.
            val dish_before_tax_price_calc =
                divideWithScale(
                    multiply(dish_before_tax_price, item.shareQuantityNumerator.toBigDecimal()),
                    item.shareQuantityDenominator.toBigDecimal(),
                    0,
                    RoundingMode.HALF_UP
                )

            val dish_discount = getTotalDishDiscount(item, isCardPrice).toBigDecimal()
            // A dish whose discount meets or exceeds its rounded price has remainder 0 and gets
            // nothing except through the final adjustment.
            val remainderDishAmount =
                if (subtract(dish_before_tax_price_calc, dish_discount) > BigDecimal.valueOf(0L)) subtract(dish_before_tax_price_calc, dish_discount) else BigDecimal(
                    0
                )

            // 优惠在当前菜品实付中的占比 按实付例计算 此处计算的直接为货币计价
            var currentDiscount = if (remaindAmount > BigDecimal.valueOf(0L)) {
                // The share is proportional to the dish's remainder, e.g. 100 over remainders 300,
                // 300 and 400 (total 1000) gives 30, 30 and 40. When remaindAmount is zero or
                // less, every share starts at 0.
                multiply(discountGet, divide(remainderDishAmount, remaindAmount))
            } else {
                BigDecimal(0)
            }
            currentDiscount = toMinorUnits(currentDiscount, currencySetting).toBigDecimal()
            // The rounded share is capped at FeeCalculator.floorToUnit of the dish's remainder.
            val maxDishDiscount = FeeCalculator.floorToUnit(
                remainderDishAmount,
                currencySetting
            ).toBigDecimal()
            AppLogger.log(
                "'currentDiscount',\n" +
                        "                ${maxDishDiscount},\n" +
                        "                ${currentDiscount},\n" +
                        "                'remaindAmount',\n" +
                        "                ${remaindAmount}"
            )
            if (currentDiscount > maxDishDiscount) {
                currentDiscount = maxDishDiscount
            }
            calcSum += currentDiscount
            // Keeps the shares summing to discountGet. If the running sum overshoots, this dish
            // gets only what is left and every later dish gets 0. If the last dish leaves it
            // short, that dish takes the rest: 100 over three equal dishes rounds to 33 each, and
            // the last becomes 100 − 66 = 34. This runs after the cap, so it can lift a share
            // above maxDishDiscount.
            if (calcSum > discountGet || (index == dishes_item_list.lastIndex && calcSum < discountGet)) {
                val padding = discountGet - (calcSum - currentDiscount)
                calcSum = (calcSum - currentDiscount) + padding
                currentDiscount = padding
            }

            // 当前菜品分摊的优惠金额
            discountResult.dishDiscountDetailList.add(
                DishDiscountDetailListItemModel(
                    item.id,
                    currentDiscount.toLong(),
                    item.isTaxFree,
                    item.specialDiscountName
                )
            )
        }

        // toLong drops any fraction left by a fractional fixed amount.
        discountResult.totalDiscountAmount = discountGet.toLong()

        return discountResult
    }
}
