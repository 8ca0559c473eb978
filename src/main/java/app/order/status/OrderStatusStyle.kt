/*
 * Maps each OrderStatus to the text, background color and icon of its status badge. It reads
 * string resources and theme color functions, so it is a @Composable extension that can only be
 * called during composition, and it builds a new style on every call without remembering it. The
 * when is an expression with no else branch, so it must cover every OrderStatus, and any new
 * status will not compile until it gets a case here.
 */
package app.order.status

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.fensaren.module_data.R
import com.fensaren.module_common.R as CommonR
import theme.colorError
import theme.colorInProgress
import theme.colorSuccess
import theme.colorWarning

@Composable
fun OrderStatus.toStyle(): UIOrderStatusStyle {
    // Most statuses share the in-progress color and preparing icon. Only SendToCustomer uses
    // success, Canceled uses error, and the two refund statuses pair the warning color with the
    // error icon.
    return when (this) {
        OrderStatus.WaitingToReceive -> UIOrderStatusStyle(
            text = stringResource(R.string.order_waiting_to_receive),
            backgroundColor = colorInProgress(),
            iconRes = CommonR.drawable.ic_preparing_svg
        )

        // Making shows the quick_order_delivery_order_type_preparing string, so changing that
        // resource also changes this badge.
        OrderStatus.Making -> UIOrderStatusStyle(
            text = stringResource(R.string.quick_order_delivery_order_type_preparing),
            backgroundColor = colorInProgress(),
            iconRes = CommonR.drawable.ic_preparing_svg
        )

        // Both statuses share this branch and look the same; split it if they need to differ.
        OrderStatus.ProductionComplete, OrderStatus.AwaitingPickup -> UIOrderStatusStyle(
            text = stringResource(R.string.order_production_complete),
            backgroundColor = colorInProgress(),
            iconRes = CommonR.drawable.ic_preparing_svg
        )

        OrderStatus.Delivering -> UIOrderStatusStyle(
            text = stringResource(R.string.order_delivering),
            backgroundColor = colorInProgress(),
            iconRes = CommonR.drawable.ic_preparing_svg
        )

        // This is the only status styled with the success color and success icon.
        OrderStatus.SendToCustomer -> UIOrderStatusStyle(
            text = stringResource(R.string.order_status_completed),
            backgroundColor = colorSuccess(),
            iconRes = CommonR.drawable.ic_tips_success
        )

        OrderStatus.Canceled -> UIOrderStatusStyle(
            text = stringResource(R.string.order_status_canceled),
            backgroundColor = colorError(),
            iconRes = CommonR.drawable.ic_tips_error
        )

        // Refunded and PartiallyRefunded share Canceled's error icon, so only the color and text
        // tell them apart.
        OrderStatus.Refunded -> UIOrderStatusStyle(
            text = stringResource(R.string.order_status_refunded),
            backgroundColor = colorWarning(),
            iconRes = CommonR.drawable.ic_tips_error
        )

        OrderStatus.PartiallyRefunded -> UIOrderStatusStyle(
            text = stringResource(R.string.order_status_partially_refunded),
            backgroundColor = colorWarning(),
            iconRes = CommonR.drawable.ic_tips_error
        )

        OrderStatus.Authorized -> UIOrderStatusStyle(
            text = stringResource(R.string.order_status_authorized),
            backgroundColor = colorInProgress(),
            iconRes = CommonR.drawable.ic_preparing_svg
        )

        OrderStatus.Unpaid -> UIOrderStatusStyle(
            text = stringResource(R.string.order_status_unpaid),
            backgroundColor = colorInProgress(),
            iconRes = CommonR.drawable.ic_preparing_svg
        )

        OrderStatus.PartiallyPaid -> UIOrderStatusStyle(
            text = stringResource(R.string.order_status_partially_paid),
            backgroundColor = colorInProgress(),
            iconRes = CommonR.drawable.ic_preparing_svg
        )

        OrderStatus.SelfPickUp -> UIOrderStatusStyle(
            text = stringResource(R.string.order_type_self_pick_up),
            backgroundColor = colorInProgress(),
            iconRes = CommonR.drawable.ic_preparing_svg
        )

        // Empty is the only case with a null iconRes, so callers must handle a missing icon. Its
        // text is blank while the error color still applies.
        OrderStatus.Empty -> UIOrderStatusStyle(
            text = "",
            backgroundColor = colorError(),
            iconRes = null
        )
    }
}
