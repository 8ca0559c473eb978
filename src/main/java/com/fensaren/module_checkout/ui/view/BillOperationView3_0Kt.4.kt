package com.fensaren.module_checkout.ui.view

import androidx.compose.foundation.Image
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
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.fensaren.module_checkout.R
import com.fensaren.module_checkout.model.BillOrderModel
import com.fensaren.module_checkout.model.getTipsAmount
import com.fensaren.module_checkout.view_model.BillViewModel
import app.ext.clickableNoIndication
import billing.payAmount
import billing.tipsInput
import app.common.util.PriceFormatter
import theme.bodyTextStyle
import theme.primaryTextColor
import theme.secondaryTextColor
import theme.titleTextStyle

@Composable
fun BillToPayPricePaymentValueView(
    billViewModel: BillViewModel,
    bill: BillOrderModel,
    onPaymentClick: () -> Unit,
    onClick: (() -> Unit)? = null
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(16.dp),
        verticalAlignment = Alignment.Top,
    ) {
        Row(
            modifier = Modifier
                .weight(1f)
                .height(60.dp)
                .background(Color.White, RoundedCornerShape(8.dp))
                .padding(horizontal = 20.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Image(
                painter = painterResource(R.drawable.ic_open_keyboard),
                contentDescription = null,
                modifier = Modifier.size(36.dp)
            )
            Spacer(modifier = Modifier.width(12.dp))
            // Only the amount area opens payment; the keyboard icon is not clickable.
            Row(
                modifier = Modifier
                    .weight(1f)
                    .clickableNoIndication { onPaymentClick() },
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The amount shown leaves out any discount but adds the tips.
                Text(
                    text = app.order.text.PriceFormatter.formatPrice(
                        billViewModel.payAmount(
                            includeDiscount = false,
                            includeTips = true
                        )
                    ),
                    color = primaryTextColor,
                    style = titleTextStyle,
                )
            }
        }
        // The side panel is shown only when the fee or the tips is above zero. With both at zero
        // or below, the payable amount takes the full row.
        if (
            (bill.commissionFeeModel.value.amount > 0) ||
            (bill.getTipsAmount(billViewModel.tipsInput()).value > 0)
        ) {
            // Holds the fee row's width in pixels. remember keeps it across recompositions while
            // this panel stays shown. Once fee and tips both drop to zero, the panel leaves
            // composition and the value starts again at 0.
            val width = remember { mutableStateOf(0) }
            Column(
                modifier = Modifier
                    .widthIn(min = 200.dp)
                    .height(60.dp)
                    .background(Color.White, RoundedCornerShape(8.dp))
                    .padding(horizontal = 20.dp),
                verticalArrangement = Arrangement.spacedBy(4.dp, Alignment.CenterVertically),
                horizontalAlignment = Alignment.Start
            ) {
                if (bill.commissionFeeModel.value.amount > 0) {
                    Row(
                        // Remembers this row's width so the tips row below can match it
                        modifier = Modifier.onGloballyPositioned { coordinates ->
                            syncState(width, coordinates.size.width)
                        },
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // Fee names are held between 83dp and 160dp. Longer names are cut with an
                        // ellipsis so they cannot push the amount out of the panel.
                        Text(
                            text = bill.commissionFeeModel.value.name,
                            modifier = Modifier.widthIn(min = 83.dp, max = 160.dp),
                            color = secondaryTextColor,
                            style = bodyTextStyle,
                            overflow = TextOverflow.Ellipsis
                        )

                        // The 69dp minimum keeps short and long fee amounts aligned on their right
                        // edge.
                        Text(
                            text = "+${PriceFormatter.formatAmount(bill.commissionFeeModel.value.amount)}",
                            modifier = Modifier.widthIn(min = 69.dp),
                            color = primaryTextColor,
                            style = bodyTextStyle,
                            textAlign = TextAlign.End
                        )
                    }
                }
                if (bill.getTipsAmount(billViewModel.tipsInput()).value > 0) {
                    Row(
                        modifier = Modifier.then(
                            if (bill.commissionFeeModel.value.amount > 0) {
                                // Both rows share a width here. The stored value is in pixels, so
                                // it is converted through the current density. It starts at 0, so
                                // this row is zero wide until the fee row's width has been written
                                // into the state.
                                Modifier.width(with(LocalDensity.current) { getWidth(width).toDp() })
                            } else {
                                // With no fee row to match, the tips row is capped at 160dp, the
                                // same as the widest fee name.
                                Modifier.widthIn(max = 160.dp)
                            }
                        ),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text(
                            text = stringResource(R.string.tips_xiaofei),
                            color = secondaryTextColor,
                            style = bodyTextStyle,
                        )
                        Spacer(modifier = Modifier.width(8.dp))

                        // weight(1f) fills whatever width the row has left, so the end-aligned
                        // amount sits flush right.
                        Text(
                            text = "+${
                                PriceFormatter.formatAmount(
                                    bill.getTipsAmount(
                                        billViewModel.tipsInput()
                                    ).value
                                )
                            }",
                            modifier = Modifier.weight(1f),
                            color = primaryTextColor,
                            style = bodyTextStyle,
                            textAlign = TextAlign.End
                        )
                        // The clear icon appears only when a handler is given. Otherwise the tips
                        // row has no way to remove the tips.
                        if (onClick != null) {
                            // The 28×20dp box gives a larger tap target than the 20dp icon, which
                            // sits at its end.
                            Box(
                                modifier = Modifier
                                    .width(28.dp)
                                    .height(20.dp)
                                    .clickableNoIndication {
                                        onClick.invoke()
                                    },
                                contentAlignment = Alignment.CenterEnd
                            ) {
                                Image(
                                    painter = painterResource(R.drawable.ic_clear_gray_20),
                                    contentDescription = null,
                                    modifier = Modifier.size(20.dp)
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Reads the stored width in pixels, as used for the tips row.
 */
fun getWidth(state: MutableState<Int>): Int {
    return state.value
}

/**
 * Writes the width in pixels. Any change recomposes the readers of this state.
 */
fun setWidth(state: MutableState<Int>, width: Int) {
    state.value = width
}
