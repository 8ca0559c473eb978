/*
 * Shows a caller-ID customer dialog: a profile card on the left and the customer's order list on
 * the right, both read from the shared CallerIDViewModel. Whether the dialog exists at all depends
 * on the view model's customerLoading flag, and closing the dialog clears that flag. The profile
 * card is a fixed column of a header, a wallet strip and labelled info rows, each built from a
 * CustomerModel. The order list and its header row share one horizontal ScrollState, so their four
 * 108dp columns scroll sideways together while the 88dp operate cell on the right stays fixed.
 */
package com.fensaren.module_crm.caller_id.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.*
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Scaffold
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.clipRect
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel

import app.ext.clickableNoIndication
import androidx.compose.ui.window.DialogProperties
import com.fensaren.data.crm.model.getLocationDetail
import app.format.MoneyFormatter
import app.format.TimezoneDateManager
import app.print2.toPrintLabel

import callerid.ui.OperateItemIcons

import coil.compose.rememberAsyncImagePainter

import com.blankj.utilcode.util.ColorUtils
import com.google.accompanist.flowlayout.FlowRow
import com.fensaren.data.crm.model.CustomerModel
import com.fensaren.data.crm.model.CustomerOrderModel
import com.fensaren.data.crm.model.CustomerTagModel
import com.fensaren.data.crm.model.getDefaultDeliveryAddress
import com.fensaren.module_crm.R
import com.fensaren.module_crm.caller_id.view_model.CallerIDViewModel

import theme.AppColors2
import theme.AppShapes
import theme.AppTypography

import ui.common.CommonCloseableDialog
import ui.common.CommonVerticalDivider
import ui.common.EmptyStateView


/**
 * Builds the full profile card for one customer from top to bottom: header, then wallet, then info
 * rows. The column scrolls vertically, so the card can be taller than its pane without clipping.
 * The spacing of 16dp goes between every child, including the two 24dp spacers, so there is 40dp
 * of space above the header and below the last row.
 */
@Composable
fun CallerIDCustomerDetail(customerModel: CustomerModel) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(horizontal = 24.dp)
            .verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.spacedBy(16.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Spacer(modifier = Modifier.size(24.dp))
        CallerIDCustomerDetailHeader(customerModel)
        CallerIDCustomerDetailWallet(customerModel)
        CallerIDCustomerDetailInfo(customerModel)
        Spacer(modifier = Modifier.size(24.dp))
    }
}

/**
 * Lays out two panes side by side. The left pane is fixed at 320dp and holds the profile card. The
 * order list on the right gets all the remaining width through weight(1f). paddingValues are
 * applied after the white background, so the padded area is also white.
 */
@Composable
fun CallerIDCustomerDetailContent(
    paddingValues: PaddingValues,
    customerModel: CustomerModel
) {
    Row(
        modifier = Modifier
            .background(Color.White)
            .padding(paddingValues)
            .fillMaxSize(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        Box(
            modifier = Modifier
                .width(320.dp)
                .fillMaxHeight(),
            contentAlignment = Alignment.TopStart
        ) {
            CallerIDCustomerDetail(customerModel)
        }
        CommonVerticalDivider(
            modifier = Modifier.fillMaxHeight(),
            color = AppColors2.dividerColor()
        )
        Box(
            modifier = Modifier
                .weight(1f)
                .fillMaxHeight(),
            contentAlignment = Alignment.TopStart
        ) {
            CallerIDCustomerOrderList()
        }
    }
}

/**
 * Composes the dialog only while customerLoading is true; when it is false, nothing is emitted.
 * The Scaffold's top bar, bottom bar and body all receive the same view model instance, so they
 * read the same state.
 */
@Composable
fun CallerIDCustomerDetailDialog() {
    val callerIDViewModel: CallerIDViewModel = viewModel()
    if (callerIDViewModel.customerLoading) {
        // Size is written as pane sums: width 320 + 480 = 800dp, and height ranges from 360 + 72 =
        // 432dp to 480 + 80 = 560dp. Dismissing sets customerLoading to false, and the next
        // recomposition removes the dialog.
        CommonCloseableDialog(
            modifier = Modifier
                .width(320.dp + 480.dp)
                .heightIn(min = 360.dp + 72.dp, max = 480.dp + 80.dp),
            showDialog = true,
            properties = DialogProperties(usePlatformDefaultWidth = true),
            onDismissRequest = {
                callerIDViewModel.customerLoading = false
            },
            showCloseIcon = true,
            content = {
                Scaffold(
                    modifier = Modifier
                        .fillMaxSize()
                        .clip(AppShapes.dialog()),
                    topBar = {
                        CustomerInfoHeader(viewModel = callerIDViewModel)()
                    }, bottomBar = {
                        CustomerCardContent(callerIDViewModel)()
                    }) { paddingValues ->
                    DetailPaneContent(callerIDViewModel).Content(paddingValues)
                }
            }
        )
    }
}

/**
 * Centres a 40dp avatar above the customer's name and, when there is one, the user_id.
 */
@Composable
fun CallerIDCustomerDetailHeader(customerModel: CustomerModel) {
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Box(
            modifier = Modifier
                .width(40.dp)
                .height(40.dp)
                .clip(AppShapes.avatar()),
            contentAlignment = Alignment.Center
        ) {
            // The bundled icon is drawn first and the remote avatar is drawn over it in the same
            // clipped Box. While the remote painter has nothing to draw, the icon shows through
            // the transparent background.
            Image(
                painter = painterResource(id = R.drawable.ic_callerid_customer_icon),
                contentDescription = null,
                modifier = Modifier.size(40.dp),
            )
            // rememberAsyncImagePainter keys on customerModel.avatar, so a different avatar value
            // starts a new load.
            val painter = rememberAsyncImagePainter(customerModel.avatar)
            Image(
                painter = painter,
                contentDescription = null,
                modifier = Modifier
                    .fillMaxSize()
                    .background(Color.Transparent),
                contentScale = ContentScale.Crop
            )
        }
        Spacer(modifier = Modifier.size(12.dp))
        // A null name becomes an empty string, so the row keeps its place even when there is no
        // name.
        Text(
            text = customerModel.name.orEmpty(),
            modifier = Modifier,
            style = AppTypography.title().copy(color = AppColors2.textPrimary()),
            overflow = TextOverflow.Clip
        )
        // The user_id line and its 4dp spacer are both omitted when user_id is null. An empty
        // string, however, still adds the spacer and a blank line.
        customerModel.user_id?.let {
            Spacer(modifier = Modifier.size(4.dp))
            Text(
                text = it,
                modifier = Modifier,
                style = AppTypography.body().copy(color = AppColors2.textSecondary()),
                overflow = TextOverflow.Clip
            )
        }
    }
}


/**
 * Lists the contact and profile rows in a fixed order: phone, area, delivery address, email,
 * birthday, tags, registration time and remark. Each value is reduced to a nullable String before
 * it reaches CallerIDCustomerDetailInfoItem, which turns a missing value into "-".
 */
@Composable
fun CallerIDCustomerDetailInfo(customerModel: CustomerModel) {
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.Start
    ) {
        CallerIDCustomerDetailInfoItem(
            R.drawable.ic_callerid_phone,
            stringResource(R.string.new_print_phone),
            customerModel.phone
        )
        // Only the first entry of address is shown. A null list and an empty list both give null,
        // and that row then displays "-".
        CallerIDCustomerDetailInfoItem(
            R.drawable.ic_callerid_area,
            stringResource(R.string.address_area),
            customerModel.address?.let { it.firstOrNull() }
        )
        // Uses the default delivery address's location, formatted by getLocationDetail. If there
        // is no default address or it has no location, the chain stops at null.
        CallerIDCustomerDetailInfoItem(
            R.drawable.ic_callerid_address,
            stringResource(R.string.address_delivery_address),
            customerModel.getDefaultDeliveryAddress()?.location?.let { getLocationDetail(it) }
        )
        CallerIDCustomerDetailInfoItem(
            R.drawable.ic_callerid_email,
            stringResource(R.string.customer_new_email),
            customerModel.email
        )
        // A birthday of 0 is treated the same as null and shows "-". Any other value is formatted
        // as a date, for example "yyyy-MM-dd".
        CallerIDCustomerDetailInfoItem(
            R.drawable.ic_callerid_birthday,
            stringResource(R.string.birthday),
            customerModel.birthday?.takeIf { it != 0L }?.let {
                TimezoneDateManager.formatMillis(it, "yyyy-MM-dd")
            }
        )
        CallerIDCustomerDetailInfoTag(customerModel.tags)
        // register_time is formatted with both date and minutes. Unlike birthday, a value of 0 is
        // not filtered out here.
        CallerIDCustomerDetailInfoItem(
            R.drawable.ic_callerid_registration_time,
            stringResource(R.string.registration_time),
            customerModel.register_time?.let { TimezoneDateManager.formatMillis(it, "yyyy-MM-dd HH:mm") }
        )
        CallerIDCustomerDetailInfoItem(
            R.drawable.ic_callerid_remark,
            stringResource(R.string.common_remark),
            customerModel.remark
        )
    }
}

/**
 * Draws one labelled row: a 16dp icon, then "title:", then the value. A value that is null or
 * empty is replaced by "-", so each row always shows something after the colon.
 */
@Composable
fun CallerIDCustomerDetailInfoItem(icon: Int, title: String, value: String?) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .wrapContentHeight(),
        horizontalArrangement = Arrangement.spacedBy(4.dp),
        verticalAlignment = Alignment.Top,
    ) {
        Image(
            painter = painterResource(id = icon),
            contentDescription = null,
            modifier = Modifier.size(16.dp),
        )
        Text(
            text = "$title:",
            modifier = Modifier,
            style = AppTypography.body().copy(color = AppColors2.textSecondary()),
            overflow = TextOverflow.Clip
        )
        Text(
            text = value?.takeIf { it.isNotEmpty() } ?: "-",
            modifier = Modifier,
            style = AppTypography.body().copy(color = AppColors2.textPrimary()),
            overflow = TextOverflow.Clip
        )
    }
}

/**
 * Draws the tag row. If there is at least one tag, the tags wrap as coloured chips. Otherwise the
 * row shows "-", in the same style as an empty info row.
 */
@Composable
fun CallerIDCustomerDetailInfoTag(tags: List<CustomerTagModel>?) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .wrapContentHeight(),
        horizontalArrangement = Arrangement.spacedBy(4.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // The icon and label are moved down 4dp, so they sit lower, closer to the middle of the
        // 24dp-tall chips beside them.
        Image(
            painter = painterResource(id = R.drawable.ic_callerid_tag),
            contentDescription = null,
            modifier = Modifier
                .padding(top = 4.dp)
                .size(16.dp),
        )
        Text(
            text = "${stringResource(R.string.customer_new_tag)}:",
            modifier = Modifier.padding(top = 4.dp),
            style = AppTypography.body().copy(color = AppColors2.textSecondary()),
            overflow = TextOverflow.Clip
        )
        if (!tags.isNullOrEmpty()) {
            // The wrapping area grows to at most 100dp, and extra lines of tags past that height
            // are clipped. crossAxisSpacing puts 8dp between the wrapped lines.
            FlowRow(
                modifier = Modifier
                    .heightIn(min = 24.dp, max = 100.dp)
                    .fillMaxWidth(), crossAxisSpacing = 8.dp
            ) {
                tags.forEach {
                    // Each chip is 24dp tall and at most 80dp wide, so long names are cut off with
                    // an ellipsis. The chip background comes from the tag's colour string through
                    // ColorUtils.string2Int. A null or empty string gives a transparent chip.
                    Box(
                        modifier = Modifier
                            .padding(end = 4.dp)
                            .height(24.dp)
                            .widthIn(max = 80.dp)
                            .clip(AppShapes.rounded())
                            .background(it.color?.takeIf { c -> c.isNotEmpty() }?.let { c -> Color(ColorUtils.string2Int(c)) } ?: Color.Transparent)
                            .padding(horizontal = 12.dp), contentAlignment = Alignment.Center
                    ) {
                        Text(
                            text = it.name.orEmpty(),
                            modifier = Modifier,
                            style = AppTypography.small().copy(color = AppColors2.textPrimary()),
                            overflow = TextOverflow.Ellipsis
                        )
                    }
                }
            }
        } else {
            Text(
                text = "-",
                modifier = Modifier,
                style = AppTypography.body().copy(color = AppColors2.textPrimary()),
                overflow = TextOverflow.Clip
            )
        }
    }
}

/**
 * Splits a 60dp card into three equal columns through weight(1f) on each: wallet balance, current
 * points and valid coupons. Any null source is shown as 0.
 */
@Composable
fun CallerIDCustomerDetailWallet(customerModel: CustomerModel) {
    Row(
        modifier = Modifier
            .height(60.dp)
            .fillMaxWidth()
            .clip(AppShapes.rounded())
            .background(AppColors2.cardBackground()),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Column(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth()
                .wrapContentHeight(),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(4.dp),
        ) {
            // The wallet value is passed to MoneyFormatter.formatCurrency, while points and
            // coupons are shown as plain numbers.
            Text(
                text = MoneyFormatter.formatCurrency(customerModel.wallet ?: 0L),
                modifier = Modifier,
                style = AppTypography.headline().copy(color = AppColors2.textHighlight()),
                overflow = TextOverflow.Clip
            )
            Text(
                text = stringResource(R.string.reload_balance),
                modifier = Modifier,
                style = AppTypography.body().copy(color = AppColors2.textSecondary()),
                overflow = TextOverflow.Clip
            )
        }
        Column(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth()
                .wrapContentHeight(),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(4.dp),
        ) {
            Text(
                text = (customerModel.point_info?.current_point ?: 0L).toString(),
                modifier = Modifier,
                style = AppTypography.headline().copy(color = AppColors2.textHighlight()),
                overflow = TextOverflow.Clip
            )
            Text(
                text = stringResource(R.string.screen2_points),
                modifier = Modifier,
                style = AppTypography.body().copy(color = AppColors2.textSecondary()),
                overflow = TextOverflow.Clip
            )
        }
        Column(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth()
                .wrapContentHeight(),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(4.dp),
        ) {
            Text(
                text = (customerModel.coupon_info?.valid_count ?: 0L).toString(),
                modifier = Modifier,
                style = AppTypography.headline().copy(color = AppColors2.textHighlight()),
                overflow = TextOverflow.Clip
            )
            Text(
                text = stringResource(R.string.voucher),
                modifier = Modifier,
                style = AppTypography.body().copy(color = AppColors2.textSecondary()),
                overflow = TextOverflow.Clip
            )
        }
    }
}

/**
 * Lists the customer's orders under a column header. When customerOrders is empty, it shows an
 * empty-state view instead.
 */
@Composable
fun CallerIDCustomerOrderList() {
    val callerIDViewModel: CallerIDViewModel = viewModel()
    // This single ScrollState is given to the header and to every order row, so scrolling any one
    // of them sideways moves all the columns together.
    val scrollState = rememberScrollState()
    // The selected index is read here during composition, so a change to it recomposes the list,
    // and every item is passed the same index.
    val selectedOrderIndex = callerIDViewModel.selectedOrderIndex.value
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(top = 24.dp)
            .padding(horizontal = 24.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        CallerIDCustomerOrderListHeaderView(scrollState)
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.White),
            contentAlignment = Alignment.TopStart
        ) {
            if (callerIDViewModel.customerOrders.isEmpty()) {
                EmptyStateView(
                    modifier = Modifier.fillMaxSize(),
                    iconRes = R.drawable.ic_empty_normal,
                    text = stringResource(R.string.common_no_data_yet)
                )
            } else {
                LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(bottom = 24.dp)
                ) {
                    val customerOrders = callerIDViewModel.customerOrders
                    // Each item's content comes from CustomerOrderItemContent, which gets the
                    // whole list, the shared scroll state, the selected index and the view model.
                    // The result is called with the LazyItemScope and the item's index.
                    itemsIndexed(customerOrders) { idx, _ ->
                        CustomerOrderItemContent(
                            customerOrders,
                            scrollState,
                            selectedOrderIndex,
                            callerIDViewModel,
                        ).invoke(this, idx)
                    }
                }
            }
        }
    }
}


/**
 * Draws one 48dp order row. The data cells scroll sideways with scrollState, while the operate
 * cell stays fixed on the right. Both the data area and the operate cell call onItemClick. The
 * data area's background marks whether the row is selected.
 */
@Composable
fun CallerIDCustomerOrderListContent(
    scrollState: ScrollState,
    item: CustomerOrderModel,
    selected: Boolean,
    onItemClick: () -> Unit
) {
    Row(
        modifier = Modifier.height(48.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        // The click modifier comes before horizontalScroll, so taps anywhere in the visible data
        // area register, even after the content has been scrolled.
        Row(
            modifier = Modifier
                .weight(1f)
                .fillMaxHeight()
                .background(
                    if (selected) AppColors2.selectedBackground() else Color.White
                )
                .padding(horizontal = 16.dp)
                .clickableNoIndication {
                    onItemClick()
                }
                .horizontalScroll(scrollState),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The 16dp end padding is inside the 108dp width, so the order id has 92dp of room
            // before it is clipped.
            Text(
                text = item.order_id ?: "-",
                modifier = Modifier
                    .width(108.dp)
                    .padding(end = 16.dp),
                style = AppTypography.body().copy(color = AppColors2.textPrimary()),
                overflow = TextOverflow.Clip
            )
            // Each of the four cells is 108dp wide, so the scrollable content is 432dp plus the
            // 32dp horizontal padding. It only scrolls when the pane is narrower than that.
            Text(
                text = item.order_type?.toPrintLabel() ?: "-",
                modifier = Modifier
                    .width(108.dp),
                style = AppTypography.body().copy(color = AppColors2.textPrimary()),
                overflow = TextOverflow.Clip
            )
            Text(
                text = MoneyFormatter.formatCurrency(item.order_amount ?: 0L),
                modifier = Modifier
                    .width(108.dp),
                style = AppTypography.body().copy(color = AppColors2.textPrimary()),
                overflow = TextOverflow.Clip
            )
            // A null visit_date shows "-"; any other value is formatted to the minute.
            Text(
                text = item.visit_date?.let {
                    TimezoneDateManager.formatMillis(it, "yyyy-MM-dd HH:mm")
                } ?: "-",
                modifier = Modifier
                    .width(108.dp),
                style = AppTypography.body().copy(color = AppColors2.textPrimary()),
                overflow = TextOverflow.Clip
            )
        }
        // The click modifier is passed down into OperateItemView's inner Box, which makes the
        // whole 88dp cell clickable.
        OperateItemView(modifier = Modifier.clickableNoIndication {
            onItemClick()
        }) {
            OperateItemIcons.RowIcon()
        }
    }
}

/**
 * Draws the column titles. Each title has the same 108dp width and uses the same shared
 * scrollState as the rows, so the titles stay lined up above their columns when scrolled.
 */
@Composable
fun CallerIDCustomerOrderListHeaderView(scrollState: ScrollState) {
    Row(
        modifier = Modifier.height(48.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        Row(
            modifier = Modifier
                .weight(1f)
                .fillMaxHeight()
                .background(AppColors2.headerBackground())
                .padding(horizontal = 16.dp)
                .horizontalScroll(scrollState),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                text = stringResource(R.string.print_order_id),
                modifier = Modifier
                    .width(108.dp),
                style = AppTypography.body().copy(color = AppColors2.headerText()),
                overflow = TextOverflow.Clip
            )
            Text(
                text = stringResource(R.string.common_type),
                modifier = Modifier
                    .width(108.dp),
                style = AppTypography.body().copy(color = AppColors2.headerText()),
                overflow = TextOverflow.Clip
            )
            Text(
                text = stringResource(R.string.common_amount),
                modifier = Modifier
                    .width(108.dp),
                style = AppTypography.body().copy(color = AppColors2.headerText()),
                overflow = TextOverflow.Clip
            )
            Text(
                text = stringResource(R.string.new_print_order_time),
                modifier = Modifier
                    .width(108.dp),
                style = AppTypography.body().copy(color = AppColors2.headerText()),
                overflow = TextOverflow.Clip
            )
        }
        // The header background colour is passed in here, so the fixed operate cell matches the
        // rest of the header row.
        OperateItemView(color = AppColors2.headerBackground()) {
            OperateItemIcons.HeaderIcon()
        }
    }
}

/**
 * Draws a fixed 48×88dp raised cell used as the right-hand column. modifier is applied to the
 * inner Box, not to the Surface, so a click modifier covers the area inside the Surface. The
 * content is aligned to the start edge, 16dp in from it.
 */
@Composable
fun OperateItemView(
    modifier: Modifier = Modifier,
    color: Color = Color.White,
    content: @Composable () -> Unit)
{
    // The density is captured during composition, because the dp-to-pixel conversion happens
    // later, inside the draw lambda.
    val density = LocalDensity.current
    val cutout = 20.dp
    Surface(
        Modifier
            .height(48.dp)
            .width(88.dp)
            .drawWithContent {
                // Clip is extended to the left only, so just the leading edge of the shadow is drawn
                val cutoutPx = with(density) { cutout.toPx() }
                // The clip area starts cutoutPx to the left of the cell and ends exactly at its
                // other edges. For example, at a density of 2.0, the 20dp cutout becomes 40px, so
                // the clip runs from x = -40f to size.width.
                clipRect(
                    left = -cutoutPx,
                    top = 0f,
                    right = size.width,
                    bottom = size.height
                ) {
                    this@drawWithContent.drawContent()
                }
            },
        color = color,
        elevation = 8.dp
    ) {
        Box(
            modifier = modifier
                .padding(start = 16.dp)
                .fillMaxSize(),
            contentAlignment = Alignment.CenterStart
        ) {
            content()
        }
    }
}
