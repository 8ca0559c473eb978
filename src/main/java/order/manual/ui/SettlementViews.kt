/*
 * Draws an order's settlement bar, which is either collapsed to its totals or expanded to a list
 * of subtotal, tax, fee, gratuity, packing and additional cost rows above those totals. For each
 * kind of line item, ExpandableSettlementBar reads from the "cash_price" dual-price fare when one
 * exists and pairs it with the "card_price" fare as a comparison amount; otherwise it falls back
 * to its single-price parameters. Every breakdown line is drawn by SettlementInfoRow. The totals
 * come from SettlementTotalPriceRow, which switches to the two-chip SettlementInfoDualPriceView
 * whenever a dual-price list is supplied. The bar holds no expansion state of its own: the caller
 * passes expanded and must flip it inside onClickExpandButton.
 */
package order.manual.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.fensaren.data.order.model.detail_v2.AdditionalCost
import com.fensaren.data.order.model.detail_v2.DualPriceFareModel
import com.fensaren.data.order.model.detail_v2.ServiceFeeModel
import com.fensaren.data.order.model.detail_v2.TaxModel
import com.fensaren.data.order.model.detail_v2.TaxesModel
import com.fensaren.data.order.model.detail_v2.getRate
import com.fensaren.module_order.R
import app.common.util.PriceFormatter
import fee.costWithTaxLabel
import theme.AppColors
import theme.AppShapes
import theme.AppTypography
import ui.common.CommonDivider
import app.ext.clickableNoIndication

/**
 * Rows whose amount is null or not above zero are skipped, with one exception: additional costs
 * are always drawn, even at zero. The subtotal and excl-tax subtotal rows come only from the cash
 * fare, so the single-price path never shows them. taxes feeds the per-dish tax rows when tax is
 * neither included nor shown exclusive, and taxesList feeds the included-tax rows.
 */
@Composable
fun ExpandableSettlementBar(
    itemCount: Int,
    taxIncluded: Boolean,
    serviceFeeName: String? = null,
    serviceFeeAmount: Long? = null,
    gratuity: ServiceFeeModel? = null,
    packageFee: Long? = null,
    showExclTax: Boolean = false,
    taxes: List<TaxModel>? = null,
    additionalCostsList: List<AdditionalCost>,
    totalAmount: Long,
    expanded: Boolean,
    onClickExpandButton: () -> Unit,
    preAuthAmount: Long?,
    taxesList: List<TaxesModel>? = null,
    dualPriceFares: List<DualPriceFareModel>? = null
) {
    // Fares are matched by exact type string, and find keeps the first match. Whether cashFare is
    // null decides every branch below, so a list holding only a card fare falls back to the
    // single-price parameters for the breakdown while still showing chips in the total row.
    val cashFare = dualPriceFares?.find { it.type == "cash_price" }
    val cardFare = dualPriceFares?.find { it.type == "card_price" }

    // The extra height makes room for the pre-auth row, which SettlementTotalPriceRow adds under
    // the same condition: a non-null amount above zero.
    val minHeight = if (preAuthAmount != null && preAuthAmount > 0) 108.dp else 72.dp
    val paddingLarge = 16.dp
    val paddingXL = 20.dp

    // Children stack in declaration order: the background, then the tab image, then the content
    // column, then the toggle button, which is declared last and so is drawn on top. Every child
    // is centred at the top of the box.
    Box(
        modifier = Modifier.fillMaxWidth().heightIn(min = minHeight).height(IntrinsicSize.Min),
        contentAlignment = Alignment.TopCenter
    ) {
        // The background starts 16dp down while the 32dp tab image starts at the top, so the tab
        // sticks up above the bar. Both use the same tint so they read as one shape.
        Box(modifier = Modifier.padding(top = paddingLarge).fillMaxSize().background(AppColors.settlementBackground()))
        Image(
            painter = painterResource(id = R.drawable.ic_expand_background_2),
            contentDescription = null,
            modifier = Modifier.width(60.dp).height(32.dp),
            colorFilter = ColorFilter.tint(AppColors.settlementBackground())
        )

        if (expanded) {
            Column(
                modifier = Modifier.fillMaxSize().padding(top = paddingLarge),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // The breakdown rows scroll inside this column, apart from the total row placed
                // after it.
                Column(
                    modifier = Modifier.fillMaxWidth().padding(horizontal = paddingXL).padding(top = paddingLarge).verticalScroll(
                        rememberScrollState()
                    ),
                    verticalArrangement = Arrangement.spacedBy(8.dp, alignment = Alignment.CenterVertically),
                    horizontalAlignment = Alignment.Start
                ) {
                    // compareAmount takes the card fare's subtotal. When that is null, the row
                    // shows only the cash amount, with no slash.
                    val subtotal = cashFare?.dishes_total
                    if (subtotal != null && subtotal > 0) {
                        SettlementInfoRow(
                            modifier = Modifier.fillMaxWidth(),
                            name = stringResource(R.string.subtotal),
                            amount = subtotal,
                            compareAmount = cardFare?.dishes_total
                        )
                    }

                    if (showExclTax) {
                        val subtotalExclTax = cashFare?.dishes_total_excl_tax
                        if (subtotalExclTax != null && subtotalExclTax > 0) {
                            // The label is indented with five leading spaces so it reads as a
                            // sub-line of the subtotal.
                            SettlementInfoRow(
                                modifier = Modifier.fillMaxWidth(),
                                name = "     " + stringResource(R.string.new_fee_product_amount),
                                amount = subtotalExclTax,
                                compareAmount = cardFare?.dishes_total_excl_tax
                            )
                        }
                    }

                    // Per-dish taxes are listed only when taxIncluded and showExclTax are both
                    // false. Included taxes are handled in their own section near the end.
                    if (!(taxIncluded || showExclTax)) {
                        if (cashFare != null) {
                            // Cash and card taxes are paired by list position, not by name. With
                            // cash taxes [A, B] and card taxes [A'], A is shown against A' and B
                            // gets no comparison.
                            cashFare.dishes_taxes?.forEachIndexed { index, tax ->
                                val payable = tax.payable_amount ?: return@forEachIndexed
                                if (payable > 0) {
                                    val name = tax.name ?: ""
                                    val compare = cardFare?.dishes_taxes?.getOrNull(index)?.payable_amount
                                    SettlementInfoRow(
                                        modifier = Modifier.fillMaxWidth(),
                                        name = name,
                                        amount = payable,
                                        compareAmount = compare
                                    )
                                }
                            }
                        } else {
                            // The single-price path has no card fare, so these rows never show a
                            // comparison.
                            taxes?.forEach {
                                val payable = it.payable_amount ?: return@forEach
                                if (payable > 0) {
                                    SettlementInfoRow(
                                        modifier = Modifier.fillMaxWidth(),
                                        name = it.name ?: "",
                                        amount = payable
                                    )
                                }
                            }
                        }
                    }

                    if (cashFare != null) {
                        // The label comes from serviceFeeName in both paths, because the fare's
                        // service fee supplies only the amount.
                        cashFare.service_fee?.amount?.let { amount ->
                            if (amount > 0) {
                                val name = serviceFeeName ?: ""
                                val compare = cardFare?.service_fee?.amount
                                SettlementInfoRow(
                                    modifier = Modifier.fillMaxWidth(),
                                    name = name,
                                    amount = amount,
                                    compareAmount = compare
                                )
                            }
                        }
                    } else {
                        serviceFeeAmount?.let { amount ->
                            if (amount > 0) {
                                SettlementInfoRow(
                                    modifier = Modifier.fillMaxWidth(),
                                    name = serviceFeeName ?: "",
                                    amount = amount
                                )
                            }
                        }
                    }

                    if (cashFare != null) {
                        cashFare.gratuity?.amount?.let { amount ->
                            if (amount > 0) {
                                // The calculation method's rate text is appended to the gratuity
                                // label. It is empty when there is no cal_method.
                                val cal = cashFare.gratuity?.cal_method?.getRate() ?: ""
                                val compare = cardFare?.gratuity?.amount
                                SettlementInfoRow(
                                    modifier = Modifier.fillMaxWidth(),
                                    name = stringResource(R.string.new_print_gratuity_amount) + cal,
                                    amount = amount,
                                    compareAmount = compare
                                )
                            }
                        }
                    } else {
                        gratuity?.amount?.let { amount ->
                            if (amount > 0) {
                                val cal = gratuity.cal_method?.getRate() ?: ""
                                SettlementInfoRow(
                                    modifier = Modifier.fillMaxWidth(),
                                    name = stringResource(R.string.new_print_gratuity_amount) + cal,
                                    amount = amount
                                )
                            }
                        }
                    }

                    if (cashFare != null) {
                        // package_fee is compared directly, so it is a non-null value on the fare.
                        // In the fallback, the packageFee parameter may be null, and then the row
                        // is skipped.
                        val packageFeeAmount = cashFare.package_fee
                        if (packageFeeAmount > 0) {
                            val compare = cardFare?.package_fee
                            SettlementInfoRow(
                                modifier = Modifier.fillMaxWidth(),
                                name = stringResource(R.string.print_packing_fee),
                                amount = packageFeeAmount,
                                compareAmount = compare
                            )
                        }
                    } else {
                        packageFee?.let { amount ->
                            if (amount > 0) {
                                SettlementInfoRow(
                                    modifier = Modifier.fillMaxWidth(),
                                    name = stringResource(R.string.print_packing_fee),
                                    amount = amount
                                )
                            }
                        }
                    }

                    if (cashFare != null) {
                        // No amount check is made here, so a zero or negative cost still gets a
                        // row. The card comparison is again taken by index from the card fare's
                        // additional_costs.
                        cashFare.additional_costs?.forEachIndexed { index, cost ->
                            val hasTax = cost.tax != null
                            val taxRate = cost.tax?.rate ?: ""
                            val taxName = cost.tax?.name ?: ""
                            val label = costWithTaxLabel(taxIncluded, hasTax, taxRate, taxName, cost.name.orEmpty(), cost.cal_method)
                            val amount = cost.amount
                            val compare = cardFare?.additional_costs?.getOrNull(index)?.amount
                            SettlementInfoRow(
                                modifier = Modifier.fillMaxWidth(),
                                name = label,
                                amount = amount,
                                compareAmount = compare
                            )
                        }
                    } else {
                        additionalCostsList.forEach {
                            val hasTax = it.tax != null
                            val taxRate = it.tax?.rate ?: ""
                            val taxName = it.tax?.name ?: ""
                            val label = costWithTaxLabel(taxIncluded, hasTax, taxRate, taxName, it.name.orEmpty(), it.cal_method)
                            SettlementInfoRow(
                                modifier = Modifier.fillMaxWidth(),
                                name = label,
                                amount = it.amount
                            )
                        }
                    }

                    // Included taxes come after all fees and costs. Each label has the form
                    // name(rate%), so name "VAT" with rate "10" gives "VAT(10%)", and a missing
                    // rate gives "VAT(%)".
                    if (taxIncluded) {
                        if (cashFare != null) {
                            cashFare.taxes?.forEachIndexed { index, tax ->
                                val payable = tax.payable_amount ?: return@forEachIndexed
                                if (payable > 0) {
                                    val name = tax.name ?: ""
                                    val rate = tax.rate ?: ""
                                    val compare = cardFare?.taxes?.getOrNull(index)?.payable_amount
                                    SettlementInfoRow(
                                        modifier = Modifier.fillMaxWidth(),
                                        name = "$name($rate%)",
                                        amount = payable,
                                        compareAmount = compare
                                    )
                                }
                            }
                        } else {
                            // This fallback reads taxesList, not the taxes parameter used for the
                            // per-dish taxes above.
                            taxesList?.forEach {
                                val payable = it.payable_amount ?: return@forEach
                                if (payable > 0) {
                                    val name = it.name ?: ""
                                    val rate = it.rate ?: ""
                                    SettlementInfoRow(
                                        modifier = Modifier.fillMaxWidth(),
                                        name = "$name($rate%)",
                                        amount = payable
                                    )
                                }
                            }
                        }
                    }

                    // The divider is the last item in the scrolling list and separates the
                    // breakdown from the total row below it.
                    CommonDivider(modifier = Modifier.padding(top = 4.dp), color = AppColors.divider())
                }

                // Passes a top padding of 12 instead of the default 16. The breakdown and the
                // total row then share the outer column under the 16dp background offset.
                SettlementTotalPriceRow(
                    topPadding = 12,
                    itemCount = itemCount,
                    totalAmount = totalAmount,
                    preAuthAmount = preAuthAmount,
                    dualPriceFareList = dualPriceFares
                )
            }
        } else {
            // The collapsed state shows only the total row, with its default top padding.
            Column(
                modifier = Modifier.fillMaxSize().padding(top = paddingLarge),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                SettlementTotalPriceRow(
                    itemCount = itemCount,
                    totalAmount = totalAmount,
                    preAuthAmount = preAuthAmount,
                    dualPriceFareList = dualPriceFares
                )
            }
        }

        // The icon size reuses the 16dp large padding value.
        val buttonSize = 28.dp
        val iconSize = paddingLarge

        // Tapping the circle only calls onClickExpandButton. The bar redraws in the other state
        // only after the caller changes expanded. The 2dp top padding is inside the 28dp size,
        // which shrinks the clipped circle's content area.
        Box(
            modifier = Modifier.size(buttonSize).padding(top = 2.dp).clip(AppShapes.expandButtonShape()).background(AppColors.expandButtonBackground())
                .clickableNoIndication { onClickExpandButton() },
            contentAlignment = Alignment.Center
        ) {
            // The same arrow drawable serves both states: it is turned 180 degrees when expanded
            // and left unrotated when collapsed.
            Image(
                painter = painterResource(R.drawable.ic_expand_background_arrow),
                contentDescription = null,
                modifier = Modifier.rotate(if (expanded) 180f else 0f).size(iconSize),
                colorFilter = ColorFilter.tint(Color.White)
            )
        }
    }
}

/**
 * Each chip present takes weight 1f. With both fares they split the width evenly, with 16dp
 * between them; a single fare fills the whole row; with neither, an empty 40dp row remains. Each
 * chip shows the fare's receivable_total, not the totalAmount passed to the bar.
 */
@Composable
fun SettlementInfoDualPriceView(dualPriceFareList: List<DualPriceFareModel>) {
    val cashFare = dualPriceFareList.find { it.type == "cash_price" }
    val cardFare = dualPriceFareList.find { it.type == "card_price" }

    val chipSpacing = 16.dp
    val chipHorizontalPadding = 12.dp

    Row(
        modifier = Modifier.height(40.dp).fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(chipSpacing),
        verticalAlignment = Alignment.CenterVertically
    ) {
        if (cashFare != null) {
            Row(
                modifier = Modifier.weight(1f).fillMaxHeight().background(AppColors.priceChipBackground(), AppShapes.priceChipShape()).padding(horizontal = chipHorizontalPadding),
                horizontalArrangement = Arrangement.spacedBy(4.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The label takes the leftover width and can wrap to two lines, while the amount
                // stays on one line at its natural width.
                Text(
                    text = stringResource(R.string.cash),
                    modifier = Modifier.weight(1f),
                    maxLines = 2,
                    style = AppTypography.priceChipLabel().copy(color = Color.White)
                )

                // The cash total is taken straight from the fare and is not recomputed from the
                // breakdown rows.
                val cashTotal = cashFare.receivable_total

                Text(
                    text = PriceFormatter.formatWithCurrency(cashTotal),
                    maxLines = 1,
                    style = AppTypography.priceChipAmount().copy(color = Color.White)
                )
            }
        }

        if (cardFare != null) {
            Row(
                modifier = Modifier.weight(1f).fillMaxHeight().background(AppColors.priceChipBackground(), AppShapes.priceChipShape()).padding(horizontal = chipHorizontalPadding),
                horizontalArrangement = Arrangement.spacedBy(4.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = stringResource(R.string.card),
                    modifier = Modifier.weight(1f),
                    maxLines = 2,
                    style = AppTypography.priceChipLabel().copy(color = Color.White)
                )

                // Like the cash chip, the card chip shows the card fare's own receivable total.
                val cardTotal = cardFare.receivable_total

                Text(
                    text = PriceFormatter.formatWithCurrency(cardTotal),
                    maxLines = 1,
                    style = AppTypography.priceChipAmount().copy(color = Color.White)
                )
            }
        }
    }
}

/**
 * Draws the name on the left and the formatted amount on the right. When compareAmount is given,
 * the row reads amount, a slash, then compareAmount, which the bar uses as cash versus card. Every
 * text here is white on the bar's background.
 */
@Composable
fun SettlementInfoRow(
    modifier: Modifier = Modifier,
    name: String,
    amount: Long,
    compareAmount: Long? = null
) {
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(0.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text = name,
            style = AppTypography.infoRowName().copy(color = Color.White)
        )

        // The weighted spacer takes whatever width the name and amounts leave. Unweighted children
        // are measured before weighted ones, so a long name takes space first.
        Spacer(modifier = Modifier.weight(1f))

        Row(
            horizontalArrangement = Arrangement.spacedBy(4.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                text = PriceFormatter.formatWithCurrency(amount),
                style = AppTypography.infoRowAmount().copy(color = Color.White)
            )

            // A null compareAmount hides both the slash and the second amount. The single-price
            // rows never pass one.
            if (compareAmount != null) {
                Text(
                    text = "/",
                    style = AppTypography.infoRowAmount().copy(color = Color.White)
                )

                Text(
                    text = PriceFormatter.formatWithCurrency(compareAmount),
                    style = AppTypography.infoRowAmount().copy(color = Color.White)
                )
            }
        }
    }
}

/**
 * Shows an optional pre-auth row, then either a single total with the item count or the cash and
 * card chips. topPadding is in dp units and is converted with .dp.
 */
@Composable
fun SettlementTotalPriceRow(
    topPadding: Int = 16,
    itemCount: Int,
    totalAmount: Long,
    preAuthAmount: Long? = null,
    dualPriceFareList: List<DualPriceFareModel>? = null
) {
    val paddingLarge = 16.dp
    val paddingSmall = 12.dp
    val paddingHorizontal = 20.dp

    // The background is applied before the paddings, so it also fills the padded area. The top
    // padding is caller-supplied, while bottom and horizontal are fixed.
    Column(
        modifier = Modifier.fillMaxWidth().background(AppColors.settlementBackground())
            .padding(top = topPadding.dp)
            .padding(bottom = paddingLarge)
            .padding(horizontal = paddingHorizontal),
        verticalArrangement = Arrangement.spacedBy(paddingSmall, Alignment.CenterVertically),
        horizontalAlignment = Alignment.Start
    ) {
        // The pre-auth row appears only for a positive amount. This matches the condition
        // ExpandableSettlementBar uses to raise its minimum height.
        if (preAuthAmount != null && preAuthAmount > 0) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = stringResource(R.string.bar_tab_pre_auth_amount),
                    modifier = Modifier.weight(1f),
                    style = AppTypography.totalRow().copy(color = Color.White)
                )

                Text(
                    text = PriceFormatter.formatWithCurrency(preAuthAmount),
                    style = AppTypography.totalRow().copy(color = Color.White)
                )
            }
        }

        // This checks for null, not for emptiness. An empty list still replaces the total with a
        // chip row that has no chips, and then neither itemCount nor totalAmount is shown.
        if (dualPriceFareList == null) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // With itemCount 3, the label is the total string followed by " (3 " plus the
                // items string and ")". The label takes the spare width, so the amount stays
                // right-aligned.
                Text(
                    text = stringResource(R.string.common_total) + " ($itemCount ${stringResource(R.string.items)})",
                    modifier = Modifier.weight(1f),
                    style = AppTypography.totalRow().copy(color = Color.White),
                )

                Text(
                    text = PriceFormatter.formatWithCurrency(totalAmount),
                    style = AppTypography.totalRow().copy(color = Color.White),
                )
            }
        } else {
            // In the dual-price case the chips show each fare's receivable total in place of
            // totalAmount.
            SettlementInfoDualPriceView(dualPriceFareList)
        }
    }
}
