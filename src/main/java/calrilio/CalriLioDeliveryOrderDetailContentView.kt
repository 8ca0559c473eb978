/*
 * Renders the scrolling order detail screen from the order held in the view model's
 * orderDetailState. CalriLioDeliveryOrderDetailContentView stacks the sections in a fixed order:
 * the meal number header, then a pickup or delivery customer block chosen by deliveryMethod, then
 * remark and cutlery, the dish list, the CRM customer block and a fee section. Each section reads
 * orderDetailState.value itself rather than receiving data, so a null state or a null field only
 * blanks or hides that part. OrderInfoItemView is the shared label/value row that most blocks use.
 */
package calrilio

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp

import app.delivery.orderstatus.deliveryMethodLabel
import app.delivery.summary.OrderDetailViews
import app.delivery.summary.FeeV2OtherDetailView
import app.ext.clickableNoIndication
import app.format.TimezoneDateManager
import util.BooleanUtils

import com.blankj.utilcode.util.PhoneUtils
import com.fensaren.data.delivery.common.model.getDetailSiteStreet
import com.fensaren.data.delivery.common.model.isFeeV2
import com.fensaren.module_delivery.R
import com.fensaren.module_delivery.order_detail.DeliveryOrderDetailViewModel

import theme.AppColors
import theme.AppShapes
import theme.AppTypography

import ui.common.CommonDivider
import ui.common.CommonDashDivider

/**
 * Shows a customer block only when the order carries a crm_user with a non-empty name or phone.
 * Otherwise it emits nothing, so the content view needs no check of its own before calling it.
 */
@Composable
fun CRMUserView(
    viewModel: DeliveryOrderDetailViewModel,
) {
    // Each isNotEmpty() result is a nullable Boolean, because crm_user, name or phone may be null,
    // and it goes through BooleanUtils.isTrue. Either field alone opens the block: a name of "Ana"
    // with an empty phone still shows both rows.
    if (
        BooleanUtils.isTrue(viewModel.orderDetailState.value?.crm_user?.name?.isNotEmpty()) ||
        BooleanUtils.isTrue(viewModel.orderDetailState.value?.crm_user?.phone?.isNotEmpty())
    ) {
        Column(
            modifier = Modifier
                .padding(bottom = 16.dp)
                .padding(horizontal = 16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            // The dash divider sits inside the conditional, so when the block is hidden no stray
            // separator is left behind.
            CommonDashDivider()
            Text(
                modifier = Modifier,
                text = stringResource(id = R.string.new_print_customer),
                style = AppTypography.title().copy(color = AppColors.textPrimary()),
            )
            // A missing name shows as an empty right side, unlike the phone row below, which falls
            // back to "-".
            OrderInfoItemView(
                left = stringResource(id = R.string.delivery_detail_name),
                leftStyle = AppTypography.body().copy(color = AppColors.textPrimary()),
                right = viewModel.orderDetailState.value?.crm_user?.name ?: "",
                rightStyle = AppTypography.body().copy(color = AppColors.textSecondary())
            )

            // takeIf turns an empty phone into null so the elvis falls back to "-". For example, a
            // crm_user with a name set and phone "" renders the phone value as "-".
            OrderInfoItemView(
                left = stringResource(id = R.string.print_phone),
                leftStyle = AppTypography.body().copy(color = AppColors.textPrimary()),
                right =
                    viewModel.orderDetailState.value?.crm_user?.phone?.takeIf { it.isNotEmpty() } ?: "-",
                rightStyle = AppTypography.body().copy(color = AppColors.textSecondary()),
            )
        }
    }

}

/**
 * Customer block for delivered orders, filled from delivery_address. It shows the name, an
 * optional phone row with a dial icon, an optional address row and the delivery time.
 */
@Composable
fun OrderDeliveryCustomerView(
    viewModel: DeliveryOrderDetailViewModel,
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        // The name row is always drawn, with an empty value when delivery_address or its name is
        // null.
        OrderInfoItemView(
            left = stringResource(id = R.string.delivery_detail_name),
            leftStyle = AppTypography.body().copy(color = AppColors.textSecondary()),
            right = viewModel.orderDetailState.value?.delivery_address?.name ?: "",
            rightStyle = AppTypography.bodyMedium().copy(color = AppColors.textPrimary()),
        )
        val phone = viewModel.orderDetailState.value?.delivery_address?.mobile
        // A blank or missing mobile number drops the whole phone row, label included, instead of
        // showing an empty value.
        if (!phone.isNullOrBlank()) {
            // Built by hand instead of with OrderInfoItemView because the value side needs an icon
            // placed after the number.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = stringResource(id = R.string.delivery_detail_phone),
                    style = AppTypography.body().copy(color = AppColors.textSecondary()),
                )
                Row(
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {

                    // Reads mobile again from the state rather than reusing the local phone value
                    // checked above.
                    Text(
                        text = viewModel.orderDetailState.value?.delivery_address?.mobile
                            ?: "",
                        style = AppTypography.bodyMedium().copy(color = AppColors.textPrimary()),
                    )
                    // The round icon is drawn only when PhoneUtils.isPhone() returns true. The number text
                    // shows either way.
                    if (PhoneUtils.isPhone()) {
                        // A 20dp circle filled with the icon background color holds the 16dp icon.
                        // The icon is centred by its own align modifier, not by the box's TopStart
                        // contentAlignment.
                        Box(
                            modifier = Modifier
                                .padding(start = 8.dp)
                                .size(20.dp)
                                .clip(CircleShape)
                                .background(AppColors.iconBackground()),
                            contentAlignment = Alignment.TopStart
                        ) {
                            Image(
                                painter = painterResource(id = R.drawable.ic_phone),
                                modifier = Modifier
                                    .size(16.dp)
                                    .align(Alignment.Center)
                                    .clickableNoIndication {
                                        // The number is looked up when the icon is tapped, not
                                        // when it is composed. It is handed to PhoneUtils.dial
                                        // only if it is non-null at that moment.
                                        viewModel.orderDetailState.value?.delivery_address?.mobile?.let {
                                            PhoneUtils.dial(it)
                                        }
                                    },
                                contentDescription = null,
                            )
                        }
                    }
                }
            }
        }
        // getDetailSiteStreet is computed here only to decide whether the address row appears. A
        // null delivery_address gives null, which also hides the row.
        val detailSiteStreet = viewModel.orderDetailState.value?.delivery_address?.let {
            it.getDetailSiteStreet()
        }
        if (detailSiteStreet.isNullOrEmpty().not()) {
            OrderInfoItemView(
                left = stringResource(id = R.string.print_address),
                leftStyle = AppTypography.body().copy(color = AppColors.textSecondary()),
                right = viewModel.orderDetailState.value?.delivery_address?.let {
                    it.getDetailSiteStreet()
                } ?: "",
                rightStyle = AppTypography.bodyMedium().copy(color = AppColors.textPrimary()),
            )

        }
        OrderInfoItemView(
            left = stringResource(id = R.string.delivery_detail_delivery_time),
            leftStyle = AppTypography.body().copy(color = AppColors.textSecondary()),
            right = if (viewModel.orderDetailState.value?.is_pick_up_now.let { BooleanUtils.isTrue(it) }) {
                stringResource(id = R.string.order_delivery_now)
            } else {
                TimezoneDateManager.formatMillis(viewModel.orderDetailState.value?.times?.deliveredAt
                    ?: 0, "yyyy-MM-dd HH:mm:ss")
            },
            rightStyle = AppTypography.bodyMedium().copy(color = AppColors.textPrimary()),
        )

    }
}

/**
 * Label/value row shared by the detail sections. SpaceBetween puts the label at the start and the
 * value at the end. The caller's modifier comes first in the Row's chain, before fillMaxWidth.
 */
@Composable
fun OrderInfoItemView(
    left: String,
    leftStyle: TextStyle,
    right: String,
    rightStyle: TextStyle,
    modifier: Modifier = Modifier,
) {
    Row(
        modifier = modifier
            .fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            modifier = Modifier.widthIn(min = 100.dp),
            text = left, style = leftStyle
        )
        Text(
            text = right, style = rightStyle
        )
    }
}

/**
 * Header row showing the meal number, an optional urge icon, a COD marker and the delivery method
 * label, closed by a dash divider.
 */
@Composable
fun OrderMealNumberView(
    viewModel: DeliveryOrderDetailViewModel,
) {
    // A missing meal number shows as "-", so the header text is never empty.
    val mealNumber = viewModel.orderDetailState.value?.mealNumber ?: "-"
    val payWay = viewModel.orderDetailState.value?.payment?.method
    // Only the exact payment method string "cash_on_delivery" adds the suffix. For example, meal
    // number "A12" becomes "A12(COD)", while a null payment leaves codText empty.
    val codText = run {
        val isCod = payWay == "cash_on_delivery"
        if (isCod) "(COD)" else ""
    }
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Row(
            modifier = Modifier
                .padding(16.dp)
                .fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The urge icon appears only when is_urge is exactly true; null or false skip it. The
            // padding comes after size(24dp), so it sits inside the 24dp box and the image is
            // drawn 20dp wide with a 4dp gap before the text.
            if (viewModel.orderDetailState.value?.is_urge == true) {
                // 催单红色图标
                Image(
                    painter = painterResource(id = R.drawable.ic_urge_red),
                    modifier = Modifier
                        .size(24.dp)
                        .padding(end = 4.dp),
                    contentDescription = null,
                )
            }
            // weight(1f) gives this inner row all the width left after the optional icon.
            // SpaceBetween then pins the method label to the far end whether or not the icon is
            // shown.
            Row(
                modifier = Modifier.weight(1f),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Meal number, marked when paid cash on delivery
                Text(
                    modifier = Modifier.widthIn(min = 100.dp),
                    text = mealNumber + codText,
                    style = AppTypography.headline().copy(color = AppColors.textPrimary())
                )

                // A null deliveryMethod is passed as an empty string. What appears for it is
                // decided by deliveryMethodLabel.
                Text(
                    text = deliveryMethodLabel(viewModel.orderDetailState.value?.deliveryMethod ?: ""),
                    style = AppTypography.label().copy(color = AppColors.deliveryColor())
                )
            }
        }
        CommonDashDivider()
    }
}

/**
 * Counterpart of OrderDeliveryCustomerView for self pick-up orders. It reads customerModel instead
 * of delivery_address, has no address row, and shows pickUpAt as the time.
 */
@Composable
fun OrderPickupCustomerView(
    viewModel: DeliveryOrderDetailViewModel,
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        OrderInfoItemView(
            left = stringResource(id = R.string.delivery_detail_name),
            leftStyle = AppTypography.body().copy(color = AppColors.textSecondary()),
            right = viewModel.orderDetailState.value?.customerModel?.name ?: "",
            rightStyle = AppTypography.bodyMedium().copy(color = AppColors.textPrimary()),
        )
        // Same rule as the delivery block: a blank or missing mobile hides the phone row.
        val phone = viewModel.orderDetailState.value?.customerModel?.mobile
        if (!phone.isNullOrBlank()) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = stringResource(id = R.string.delivery_detail_phone),
                    style = AppTypography.body().copy(color = AppColors.textSecondary()),
                )
                Row(
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {

                    Text(
                        text = viewModel.orderDetailState.value?.customerModel?.mobile
                            ?: "",
                        style = AppTypography.bodyMedium().copy(color = AppColors.textPrimary()),
                    )
                    if (PhoneUtils.isPhone()) {
                        Box(
                            modifier = Modifier
                                .padding(start = 8.dp)
                                .size(20.dp)
                                .clip(CircleShape)
                                .background(AppColors.iconBackground()),
                            contentAlignment = Alignment.TopStart
                        ) {
                            Image(
                                painter = painterResource(id = R.drawable.ic_phone),
                                modifier = Modifier
                                    .size(16.dp)
                                    .align(Alignment.Center)
                                    .clickableNoIndication {
                                        // The dial target is read from customerModel at tap time,
                                        // so it follows the current state rather than the value
                                        // seen during composition.
                                        viewModel.orderDetailState.value?.customerModel?.mobile?.let {
                                            PhoneUtils.dial(it)
                                        }
                                    },
                                contentDescription = null,
                            )
                        }
                    }
                }
            }
        }
        OrderInfoItemView(
            left = stringResource(id = R.string.order_pick_up_time),
            leftStyle = AppTypography.body().copy(color = AppColors.textSecondary()),
            right = if (viewModel.orderDetailState.value?.is_pick_up_now.let { BooleanUtils.isTrue(it) }) {
                stringResource(id = R.string.order_pick_up_now)
            } else {
                TimezoneDateManager.formatMillis(viewModel.orderDetailState.value?.times?.pickUpAt
                    ?: 0, "yyyy-MM-dd HH:mm:ss")
            },
            rightStyle = AppTypography.bodyMedium().copy(color = AppColors.textPrimary()),
        )

    }
}

/**
 * Shows the remark section and the cutlery preference. The two parts are independent, so either,
 * both or neither may appear.
 */
@Composable
fun OrderRemarkView(viewModel: DeliveryOrderDetailViewModel) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // takeIf drops blank remarks, so whitespace-only text hides the title and the box, just as
        // an absent remark does.
        viewModel.orderDetailState.value?.remark?.takeIf { it.isNotBlank() }?.let {
            Text(
                modifier = Modifier.padding(vertical = 16.dp),
                text = stringResource(id = R.string.delivery_detail_remark),
                style = AppTypography.title().copy(color = AppColors.textPrimary())
            )

            // The displayed text re-reads remark from the state; the let parameter already holds
            // the same non-blank value.
            Text(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(
                        color = AppColors.remarkBackground(),
                        shape = AppShapes.rounded()
                    )
                    .padding(horizontal = 12.dp)
                    .padding(vertical = 16.dp),
                text = viewModel.orderDetailState.value?.remark ?: "",
                style = AppTypography.body().copy(color = AppColors.textPrimary())
            )
        }

        // Cutlery preference
        viewModel.orderDetailState.value?.cutlery?.let {
            // Having a cutlery object is enough for this row to appear. isNeed only picks the
            // warning or page background and which of the two texts is shown, so cutlery with
            // isNeed false still renders a "not needed" row.
            Row(
                modifier = Modifier
                    .padding(top = 16.dp)
                    .fillMaxWidth()
                    .background(
                        color = if (it.isNeed) {
                            AppColors.warningBackground()
                        } else {
                            AppColors.pageBackground()
                        },
                        shape = AppShapes.rounded()
                    )
                    .padding(horizontal = 12.dp)
                    .padding(vertical = 16.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = stringResource(
                        id = if (it.isNeed) {
                            R.string.delivery_detail_need_cutlery
                        } else {
                            R.string.delivery_detail_not_need_cutlery
                        }
                    ),
                    style = AppTypography.body().copy(color = AppColors.textPrimary())
                )
            }
        }

    }
}

/**
 * Screen body: a full-size column that scrolls vertically. It adds only the bottom inset from
 * paddingValues; the top inset is not applied here.
 */
@Composable
fun CalriLioDeliveryOrderDetailContentView(
    viewModel: DeliveryOrderDetailViewModel,
    paddingValues: PaddingValues
) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(bottom = paddingValues.calculateBottomPadding()),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The header is always first and always drawn, even with a null state, since its meal
        // number falls back to "-".
        OrderMealNumberView(
            viewModel = viewModel,
        )
        // let runs on a possibly null method, so a null state or null deliveryMethod compares
        // false and selects the delivery block. Only the exact value "self_pick_up" picks the
        // pickup block.
        if (viewModel.orderDetailState.value?.deliveryMethod.let { it == "self_pick_up" }) {
            OrderPickupCustomerView(viewModel)
        } else {
            OrderDeliveryCustomerView(viewModel)
        }
        // This dash divider separates the customer block from the remark section and is drawn
        // after either branch.
        CommonDashDivider()
        OrderRemarkView(viewModel)

        // 商品欄
        viewModel.orderDetailState.value?.dishesItemInfo?.let { dishesItemInfo ->
            Column(
                modifier = Modifier
                    .padding(horizontal = 16.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // A null items list draws the padded column with no rows.
                dishesItemInfo.items?.forEachIndexed { index, item ->
                    OrderDetailViews.SubDishView(
                        item,
                    )

                    // The last item gets a dash divider and the others get a solid one. With three
                    // items, indexes 0 and 1 draw solid lines and index 2 draws the dash line that
                    // closes the list.
                    if (dishesItemInfo.items?.size == index + 1) {
                        // 最後の項目
                        CommonDashDivider(
                            modifier = Modifier
                                .padding(top = 16.dp)
                        )
                    } else {
                        CommonDivider(
                            Modifier.padding(top = 16.dp),
                            color = AppColors.dividerColor()
                        )
                    }
                }
            }
        }
        // CRMUserView decides for itself whether anything is drawn, so it is called
        // unconditionally.
        CRMUserView(
            viewModel = viewModel
        )
        // isFeeV2 is read on the whole state, which may be null, and chooses between the two fee
        // layouts.
        if (viewModel.orderDetailState.value.isFeeV2()) {
            // Both fee views are called without arguments, so no order data is passed to them from
            // this screen.
            FeeV2OtherDetailView()
        } else {
            OrderDetailViews.OtherDetailView()
        }
    }
}
