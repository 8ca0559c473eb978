/*
 * Shows a confirmation dialog that lists open-price items before checkout, with a legend that
 * tells changed prices apart from unchanged ones. showOpenPriceConfirmDialog reads the caller's
 * MutableState flag to decide whether to appear, and clears it on dismiss or confirm. The caller
 * owns both the flag and the SnapshotStateList, so changing either one recomposes the dialog. Each
 * list entry is drawn by openPriceConfirmItem, which shows quantity, name and formatted price,
 * then a wrapping row of SKU, option and add-on labels when any exist.
 */
package openprice.dialog2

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
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.DialogProperties

import com.fensaren.data.order.model.detail_v2.OpenPriceListModel
import com.fensaren.data.order.model.detail_v2.getQuantity
import com.fensaren.data.order.model.detail_v2.getQuantityString
import com.fensaren.module_order.R

import app.common.util.LocaleHelper
import app.common.util.PriceFormatter
import app.ext.clickableNoIndication

import theme.AppColors2
import theme.AppShapes
import theme.AppTypography

import ui.common.ActionButton
import ui.common.AppText
import ui.common.CommonDivider
import ui.common.CommonCloseableDialog

import flowlayout.FlowLayout

@Composable
fun showOpenPriceConfirmDialog(
    isShowOpenPriceConfirm: MutableState<Boolean>,
    openPriceList: SnapshotStateList<OpenPriceListModel>,
    onClickEvent: () -> Unit
) {
    // Nothing is composed while the flag is false, so showDialog below is always true when
    // reached.
    if (!isShowOpenPriceConfirm.value) {
        return
    }
    // Taps outside are ignored, so only the dialog's own close path or the button clears the flag.
    // Turning off the platform default width lets the fixed 398x440dp size below take effect.
    CommonCloseableDialog(
        showDialog = isShowOpenPriceConfirm.value,
        onDismissRequest = { isShowOpenPriceConfirm.value = false },
        properties = DialogProperties(dismissOnClickOutside = false, usePlatformDefaultWidth = false)
    ) {
        // The height is fixed, so the title, legend, 236dp list, divider and button must share
        // 440dp.
        Column(
            Modifier.size(398.dp, 440.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                text = stringResource(R.string.common_open_price_confirm),
                modifier = Modifier.padding(top = 40.dp, bottom = 24.dp),
                style = AppTypography.titleStyle().copy(color = AppColors2.textPrimary())
            )

            Row(
                Modifier.padding(bottom = 8.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The swatch colours are the same ones each item uses for its price text, so the
                // legend matches the rows.
                Box(
                    modifier = Modifier
                        .padding(end = 4.dp)
                        .size(10.dp)
                        .background(AppColors2.priceChangedColor(), RoundedCornerShape(2.dp))
                )

                Text(
                    text = stringResource(R.string.common_price_changed),
                    style = AppTypography.captionStyle().copy(color = AppColors2.priceChangedColor())
                )
                // The 40dp start padding separates the second legend entry from the first.
                Box(
                    modifier = Modifier
                        .padding(start = 40.dp, end = 4.dp)
                        .size(10.dp)
                        .background(AppColors2.priceUnchangedColor(), RoundedCornerShape(2.dp))
                )
                Text(
                    text = stringResource(R.string.common_price_unchanged),
                    style = AppTypography.captionStyle().copy(color = AppColors2.priceUnchangedColor())
                )
            }

            LazyColumn(
                Modifier
                    .fillMaxWidth()
                    .height(236.dp)
            ) {
                // Items are read by index from the snapshot list, so adding or removing entries
                // recomposes the list. An empty list leaves a blank 236dp area.
                items(openPriceList.size) {
                    openPriceConfirmItem(openPriceList[it])
                }
            }

            CommonDivider()

            // onClickEvent runs before the flag is cleared, so the caller's handler executes while
            // the dialog is still shown.
            ActionButton(
                Modifier
                    .padding(horizontal = 40.dp, vertical = 24.dp)
                    .fillMaxWidth(),
                text = "Confirm and Checkout",
                onClick = {
                    onClickEvent()
                    isShowOpenPriceConfirm.value = false
                }
            )
        }
    }
}

@Composable
fun openPriceConfirmItem(item: OpenPriceListModel) {
    // The order of modifiers matters: the outer 40dp padding lies outside the white background and
    // the 16dp padding lies inside it. The no-op click handler is applied to the padded content.
    Column(
        Modifier
            .padding(horizontal = 40.dp)
            .fillMaxWidth()
            .background(Color.White)
            .padding(16.dp)
            // Swallows taps on the item
            .clickableNoIndication(onClick = {}),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Box(
                Modifier
                    .padding()
                    .clip(AppShapes.badgeShape())
                    .size(24.dp, 24.dp)
                    .background(AppColors2.badgeBackground())
            ) {
                // The quantity is centred in a 24dp badge, and a long number is ellipsized to a
                // single line.
                Text(
                    text = item.quantity.toString(),
                    modifier = Modifier.align(Alignment.Center),
                    style = AppTypography.captionStyle().copy(color = AppColors2.textPrimary()),
                    textAlign = TextAlign.End,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                )
            }
            // A null name renders as empty text. The name is capped at 185dp wide and two lines.
            Text(
                text = item.spu_name.orEmpty(),
                modifier = Modifier
                    .padding(start = 12.dp)
                    .widthIn(max = 185.dp),
                style = AppTypography.bodyStyle().copy(color = AppColors2.textPrimary()),
                textAlign = TextAlign.Start,
                overflow = TextOverflow.Ellipsis,
                maxLines = 2,
            )
            Spacer(modifier = Modifier.width(10.dp))
            // A null price is formatted as 0. The red/changed colour is used only when
            // is_change_price is exactly true, so null or false use the unchanged colour. The
            // weight gives this text the remaining row width, capped at 85dp.
            Text(
                text = PriceFormatter.formatWithCurrency(item.price ?: 0L),
                modifier = Modifier
                    .widthIn(max = 85.dp)
                    .padding(start = 12.dp)
                    .weight(1f),
                style = AppTypography.bodyStyle().copy(color = if (item.is_change_price == true) AppColors2.priceChangedColor() else AppColors2.priceUnchangedColor()),
                textAlign = TextAlign.End,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
            )
        }

        // Extras are shown if the SKU name is not a default label or either extra list has
        // entries. For example, a default SKU label with an empty option list and one needing
        // entry still gives true.
        val showSkuExtra = !LocaleHelper.isDefaultLabel(item.sku_name.orEmpty()) || item.extra_option_list.isNullOrEmpty().not() || item.extra_needing_list.isNullOrEmpty().not()

        if (showSkuExtra) {
            Row(
                Modifier
                    .fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top
            ) {

                // The 36dp start inset is the 24dp badge plus the name's 12dp padding, so the
                // labels line up under the product name.
                FlowLayout(
                    Modifier
                        .weight(1f, true)
                        .padding(start = 36.dp, top = 4.dp),
                    horizontalSpacing = 4.dp,
                    verticalSpacing = 4.dp,
                ) {
                    // The same check is repeated here so that a default SKU label stays hidden
                    // even when the extras make this row visible.
                    if (!LocaleHelper.isDefaultLabel(item.sku_name.orEmpty())) {
                        AppText(item.sku_name.orEmpty(), isHighlighted = false, bold = false)
                    }
                    // Each option entry contributes one label for every value in it.
                    item.extra_option_list?.forEach {
                        it.values.forEach {
                            AppText(it.name.orEmpty(), isHighlighted = false, bold = false)
                        }
                    }

                    item.extra_needing_list?.forEach {
                        it.values.forEach {
                            // The label text adds the quantity string, and the amount is
                            // getQuantity times sale_price, with a null sale_price treated as 0.
                            // For example, quantity 2 at 150 passes 300.
                            AppText(it.name.orEmpty() + it.getQuantityString(), it.getQuantity() * (it.sale_price ?: 0L), isHighlighted = false, bold = false)
                        }
                    }
                }
            }
        }

    }
}
