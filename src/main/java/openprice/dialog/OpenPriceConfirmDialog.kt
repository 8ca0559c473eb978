/*
 * Shows a dialog that lists open-price order lines and asks the user to confirm them.
 * OpenPriceConfirmDialog builds a fixed-size panel with a title, a two-colour legend, a scrolling
 * list and a confirm button, and renders each model through OpenPriceConfirmItem. Each row shows a
 * quantity badge, the item name and a price coloured by is_change_price, plus an optional wrapped
 * row of SKU, option and extra-need labels. Nothing here keeps state: visibility comes from the
 * caller's show flag, and taps are reported only through the two callbacks.
 */
package openprice.dialog

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import app.common.util.LocaleHelper
import app.common.util.PriceFormatter
import app.ext.clickableNoIndication
import com.fensaren.data.order.model.detail_v2.OpenPriceListModel
import com.fensaren.data.order.model.detail_v2.quantityString
import com.fensaren.module_order_list.R
import flowlayout.FlowLayout
import theme.AppColors2
import theme.AppShapes
import theme.AppTypography
import ui.common.ActionButton
import ui.common.AppText
import ui.common.CommonDivider
import ui.common.CommonCloseableDialog

/**
 * The show flag is passed straight to CommonCloseableDialog. The confirm button only calls
 * onConfirm and does not change show, so the caller must hide the dialog after confirming.
 */
@Composable
fun OpenPriceConfirmDialog(
    show: Boolean,
    openPriceList: List<OpenPriceListModel>,
    onDismissRequest: () -> Unit,
    onConfirm: () -> Unit
) {
    // Tapping the surface that receives this modifier calls onDismissRequest. Each list row has
    // its own empty click handler, so taps on a row are taken by that handler instead.
    CommonCloseableDialog(
        modifier = Modifier.clickableNoIndication { onDismissRequest() },
        showDialog = show,
        onDismissRequest = { onDismissRequest() },
        showCloseIcon = false,
    ) {
        // The panel is fixed at 398 by 440 dp. The list below is fixed at 236 dp, which leaves 204
        // dp for the title, the legend, the divider and the padded button.
        Column(
            modifier = Modifier.size(398.dp, 440.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                modifier = Modifier.padding(top = 40.dp, bottom = 24.dp),
                text = stringResource(R.string.common_open_price_confirm),
                style = AppTypography.title().copy(
                    color = AppColors2.textPrimary()
                )
            )
            // The legend squares use the same two colours as the item price text: highlight for a
            // changed price and muted for an unchanged one.
            Row(
                modifier = Modifier.padding(bottom = 8.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Box(
                    modifier = Modifier
                        .padding(end = 4.dp)
                        .size(10.dp)
                        .background(
                            color = AppColors2.highlight(),
                            shape = RoundedCornerShape(2.dp)
                        )
                )
                Text(
                    text = stringResource(R.string.common_price_changed),
                    style = AppTypography.caption().copy(
                        color = AppColors2.highlight()
                    )
                )
                // The 40 dp start padding separates the unchanged entry from the changed entry on
                // the same row.
                Box(
                    modifier = Modifier
                        .padding(start = 40.dp, end = 4.dp)
                        .size(10.dp)
                        .background(
                            color = AppColors2.muted(),
                            shape = RoundedCornerShape(2.dp)
                        )
                )
                Text(
                    text = stringResource(R.string.common_price_unchanged),
                    style = AppTypography.caption().copy(
                        color = AppColors2.muted()
                    )
                )
            }
            // With a fixed height, a long list scrolls inside this area and the confirm button
            // stays in place. An empty list leaves a blank 236 dp gap.
            LazyColumn(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(236.dp)
            ) {
                // Rows are produced by index into openPriceList, one row per model, in list order.
                items(openPriceList.size) { index ->
                    val item = openPriceList[index]
                    OpenPriceConfirmItem(
                        item = item
                    )
                }
            }
            CommonDivider()
            ActionButton(
                modifier = Modifier
                    .padding(vertical = 24.dp, horizontal = 40.dp)
                    .fillMaxWidth(),
                text = stringResource(R.string.common_confirm),
                onClick = { onConfirm() }
            )
        }
    }
}

@Composable
fun OpenPriceConfirmItem(item: OpenPriceListModel) {
    // A null sku_name becomes an empty string. That string feeds both the detail-row condition and
    // the SKU label check below.
    val skuText = item.sku_name ?: ""
    val customer = item.extra_option_list
    val customNeed = item.extra_needing_list
    // The order of modifiers matters. The 40 dp horizontal padding comes before the white
    // background, so it stays outside the card, while the 16 dp padding comes after it, inside the
    // card. The empty click handler takes taps on the row.
    Column(
        modifier = Modifier
            .padding(horizontal = 40.dp)
            .fillMaxWidth()
            .background(color = Color.White)
            .padding(16.dp)
            .clickableNoIndication {  },
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // A 24 dp circular badge holds the quantity. The text is limited to one line and is
            // cut with an ellipsis if it does not fit.
            Box(
                modifier = Modifier
                    .padding()
                    .clip(AppShapes.circle())
                    .size(24.dp, 24.dp)
                    .background(color = AppColors2.badgeBackground()),
                contentAlignment = Alignment.TopStart
            ) {
                Text(
                    modifier = Modifier.align(alignment = Alignment.Center),
                    text = item.quantity.toString(),
                    style = AppTypography.caption().copy(
                        color = AppColors2.textPrimary()
                    ),
                    textAlign = TextAlign.End,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )
            }
            Text(
                modifier = Modifier
                    .padding(start = 12.dp)
                    .widthIn(max = 185.dp),
                text = item.spu_name ?: "",
                style = AppTypography.body().copy(
                    color = AppColors2.textPrimary()
                ),
                textAlign = TextAlign.Start,
                overflow = TextOverflow.Ellipsis,
                maxLines = 2
            )
            Spacer(modifier = Modifier.width(10.dp))
            // A null price is formatted as 0. weight(1f) lets the price take the rest of the row,
            // capped at 85 dp. Only is_change_price == true selects highlight; false or null
            // selects muted.
            Text(
                modifier = Modifier
                    .widthIn(max = 85.dp)
                    .padding(start = 12.dp)
                    .weight(1f),
                text = PriceFormatter.formatWithCurrency(item.price ?: 0L),
                style = AppTypography.body().copy(
                    color = if (item.is_change_price == true) AppColors2.highlight() else AppColors2.muted()
                ),
                textAlign = TextAlign.End,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
        }
        // Detail row only when there is a SKU label or any extra options/needs
        if (
            !(LocaleHelper.isDefaultLabel(skuText) &&
                    customer.isNullOrEmpty() &&
                    customNeed.isNullOrEmpty())
        ) {
            // This row is skipped only when the SKU text counts as a default label and both extra
            // lists are null or empty.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top
            ) {
                // The 36 dp start padding is the 24 dp badge plus the 12 dp name padding, so the
                // labels line up under the item name. Labels wrap onto new lines with 4 dp gaps.
                FlowLayout(
                    modifier = Modifier.run {
                        weight(1f, fill = true)
                            .padding(start = 36.dp, top = 4.dp)
                    },
                    verticalSpacing = 4.dp,
                    horizontalSpacing = 4.dp
                ) {
                    // The SKU label is shown only when isDefaultLabel rejects it, which matches
                    // the first part of the row condition.
                    if (!LocaleHelper.isDefaultLabel(skuText)) {
                        AppText(skuText, bold = false, isCanceled = false)
                    }
                    // Every value in every option group becomes its own label, showing the name
                    // only. The lambda parameter item shadows the function's item.
                    customer?.forEach { item ->
                        item.values.forEach {
                            AppText(it.name ?: "", bold = false, isCanceled = false)
                        }
                    }
                    customNeed?.forEach {
                        it.values.forEach {
                            // The label text is the name followed by quantityString. The amount
                            // passed to AppText is sale_price times quantity, with a null price
                            // counted as 0. For example, a sale_price of 150 and a quantity of 2
                            // passes 300.
                            AppText(
                                (it.name ?: "") + it.quantityString,
                                (it.sale_price ?: 0L) * it.quantity,
                                bold = false,
                                isCanceled = false
                            )
                        }
                    }
                }
            }
        }
    }
}
