/*
 * Shows the current order type as an icon and a name in a clickable row and, when there is more
 * than one delivery platform, opens a dialog where the user picks one. The type shown comes from
 * viewModel.orderType unless seat data is loading or the type is "merchant-delivered"; in those
 * cases the selected platform's platform value is used instead. A remote platform icon is used
 * when a URL is available, otherwise a local drawable chosen from the resolved type. Whether the
 * dialog is open is held in remembered local state: the row toggles it, and both dismissing and
 * picking an item clear it.
 */
package com.fensaren.module_order.common_order.view

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.FilterQuality
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import app.ext.clickableNoIndication

import com.blankj.utilcode.util.LogUtils
import com.fensaren.data.shop.model.getDeliveryPlatformName
import com.fensaren.module_common.ui.view.CommonLazyColumnScrollbar
import com.fensaren.module_common.ui.view.NewButtonArrangement
import com.fensaren.module_order.R
import com.fensaren.module_order.common_order.CommonOrderViewModel

import coil.compose.rememberAsyncImagePainter

import theme.AppColors
import theme.AppShapes
import theme.AppTypography

import ui.common.NewCommonDialog

@Composable
fun ManualSelectOrderTypeView(viewModel: CommonOrderViewModel) {
    // Example: orderType "in-store" with seat data loaded resolves to "in-store"; orderType
    // "merchant-delivered" resolves to the selected platform's platform string.
    val resOrderType = when {
        viewModel.isSeatDataLoading.not() &&
                viewModel.orderType != "merchant-delivered" ->
            viewModel.orderType

        else -> {
            // When no platform is selected, the value is null and the raw orderType is used, so
            // the name and icon still have a key.
            viewModel.selectedPlatform().value?.platform
                ?: viewModel.orderType
        }
    }
    // Self delivery has no platform icon of its own
    val iconStr = if (
        (viewModel.isSeatDataLoading || viewModel.orderType == "merchant-delivered")
        && viewModel.selectedPlatform().value?.platform != "self_delivery"
    ) {
        // An empty string here, whether from no selection or a null icon URL, sends the row to the
        // local drawable branch below.
        viewModel.selectedPlatform().value?.platform_icon_url ?: ""
    } else {
        ""

    }
    // Only the listed strings get their own icon; any other resolved value, such as a platform
    // name not listed here, shows the dine-in drawable.
    val value = when (resOrderType) {
        "self_pick_up" ->
            R.drawable.ic_home_order_type_takeaway

        "take-away" ->
            R.drawable.ic_home_order_type_takeaway

        "merchant-delivered" ->
            R.drawable.ic_home_order_type_delivery

        "self_delivery" ->
            R.drawable.ic_home_order_type_delivery

        "in-store" ->
            R.drawable.ic_home_order_type_dine_in

        else ->
            R.drawable.ic_home_order_type_dine_in
    }
    // Remembered in this composition; shared by the row click, the dialog's dismiss callback and
    // the item click.
    val isShowDiningOptions = remember { mutableStateOf(false) }
    Row(
        modifier = Modifier
            .fillMaxHeight()
            .padding(start = 20.dp, end = 10.dp)
            .clickableNoIndication {
                // With zero or one platform, the click does nothing, so the dialog can only open
                // when there is a real choice; this matches the arrow shown below.
                if (viewModel.deliveryPlatforms.size > 1) {
                    isShowDiningOptions.value = !isShowDiningOptions.value
                }
            },
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The remote icon is used only when a non-empty URL was derived above; otherwise the
        // drawable picked by resOrderType is shown.
        if (iconStr.isNotEmpty()) {

            // Apply the OSS image style to the icon URL
            val url = if (iconStr.isNotBlank()) {
                "$iconStr?x-oss-process=style/type_5".also {
                    // Logs the final URL with the style query appended, which shows exactly what
                    // is requested.
                    LogUtils.d(it)
                }
            } else {
                // Reached only for a whitespace-only iconStr, because the empty case was excluded
                // one level up.
                iconStr
            }
            // Shown while the remote icon loads; the error and fallback painters passed below are
            // null.
            val placeholder = painterResource(R.drawable.ic_delivery_deafult)

            // Filter quality is set to High for a smoother result when the downloaded bitmap is
            // scaled into the 24dp box.
            Image(
                painter = rememberAsyncImagePainter(url, placeholder, null, null, filterQuality = FilterQuality.High),
                contentDescription = null,
                modifier = Modifier
                    .size(24.dp)
                    .clip(AppShapes.small())
            )
        } else {
            Image(
                modifier = Modifier.size(24.dp),
                painter = painterResource(value),
                contentDescription = null
            )
        }
        // The name is resolved from the same key as the icon and capped at 126dp, so a long
        // platform name ends in an ellipsis on a single line.
        Text(
            modifier = Modifier.widthIn(max = 126.dp),
            text = getDeliveryPlatformName(resOrderType),
            style = AppTypography.bodyLarge().copy(color = AppColors.primaryText()),
            overflow = TextOverflow.Ellipsis,
            maxLines = 1
        )
        // The drop-down arrow appears under the same condition as the click toggle, so a user only
        // sees it when tapping the row does something.
        if (viewModel.deliveryPlatforms.size > 1) {
            Image(painterResource(R.drawable.ic_delivery_arrow_down), null, modifier = Modifier.size(20.dp))
        }
        // The weighted spacer takes the remaining width, which keeps the icon, name and arrow
        // packed at the start.
        Spacer(
            modifier = Modifier.weight(1f)
        )
    }
    // One state object is passed to both the scrollbar and the LazyColumn, so the scrollbar
    // follows the list's scroll position.
    val listState = rememberLazyListState()
    // The dialog has no action buttons; the user closes it with the close icon, a dismiss, or by
    // picking a platform.
    NewCommonDialog(
        visible = isShowDiningOptions.value,
        title = stringResource(R.string.dining_options),
        buttonArrangement = NewButtonArrangement.None,
        isShowCloseIcon = true,
        onDismissRequest = { isShowDiningOptions.value = false },
    ) {
        // The scrollbar is forced visible only when there are eight or more platforms; the height
        // is capped at 400dp, matching the list inside.
        CommonLazyColumnScrollbar(
            modifier = Modifier.heightIn(max = 400.dp),
            state = listState,
            thickness = 6.dp,
            padding = 4.dp,
            scrollbarColor = AppColors.scrollbarColor(),
            scrollbarSelectedColor = AppColors.scrollbarColor(),
            alwaysShowScrollbar = viewModel.deliveryPlatforms.size > 7
        ) {
            LazyColumn(
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(max = 400.dp),
                state = listState,
                verticalArrangement = Arrangement.spacedBy(0.dp),
            ) {
                // isSelected compares this row's index with indexOf the current selection, so only
                // the first of any equal entries is marked, and a -1 result (no match) marks no
                // row.
                itemsIndexed(viewModel.deliveryPlatforms) { index, item ->
                    val isSelected =
                        index == viewModel.deliveryPlatforms.indexOf(
                            viewModel.selectedPlatform().value
                        )
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(48.dp)
                            .clickableNoIndication {
                                // The dialog is closed first, and then the chosen platform is
                                // handed to the view model, which becomes the source of the row's
                                // icon and name.
                                isShowDiningOptions.value = false
                                viewModel.selectDeliveryPlatform(item)
                            },
                        contentAlignment = Alignment.TopStart
                    ) {
                        Row(
                            modifier = Modifier.fillMaxSize(),
                            horizontalArrangement = Arrangement.spacedBy(
                                space = 12.dp,
                                alignment = Alignment.CenterHorizontally,
                            ),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // Selected and unselected rows use different drawables, and only the
                            // selected one is tinted with the accent color.
                            Image(
                                painter = painterResource(
                                    if (isSelected) {
                                        R.drawable.ic_select_item
                                    } else {
                                        R.drawable.ic_unselect_item
                                    }
                                ),
                                contentDescription = null,
                                modifier = Modifier.size(24.dp),
                                colorFilter = if (isSelected) {
                                    ColorFilter.tint(AppColors.accent())
                                } else {
                                    null
                                }
                            )
                            // Each row uses the same name lookup as the header, applied to the
                            // item's own platform string.
                            Text(
                                text = getDeliveryPlatformName(item.platform),
                                style = AppTypography.bodyMedium()
                                    .copy(color = AppColors.secondaryText()),
                                overflow = TextOverflow.Ellipsis,
                                maxLines = 1
                            )
                            // The weighted spacer fills the remaining width.
                            Spacer(
                                modifier = Modifier.weight(1f)
                            )
                        }
                    }
                }
            }
        }
    }
}
