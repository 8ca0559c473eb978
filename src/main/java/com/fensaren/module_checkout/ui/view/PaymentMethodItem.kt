package com.fensaren.module_checkout.ui.view

import androidx.annotation.DrawableRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import app.ext.clickableNoIndication
import theme.AppColors
import theme.AppTypography

/**
 * One cell of the bill's payment method grid: the method's name, its tag (a surcharge's name)
 * under it, and a highlighted border while it is the method selected.
 */
@Composable
fun PaymentMethodItem(
    text: String,
    selected: Boolean,
    tag: String = "",
    onClick: () -> Unit
) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(64.dp)
            .background(AppColors.panelBackground(), RoundedCornerShape(8.dp))
            .border(2.dp, if (selected) AppColors.highlight() else Color.Transparent, RoundedCornerShape(8.dp))
            .clickableNoIndication { onClick() }
            .padding(horizontal = 12.dp),
        contentAlignment = Alignment.Center
    ) {
        Column(
            verticalArrangement = Arrangement.spacedBy(2.dp, Alignment.CenterVertically),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                text = text,
                color = if (selected) AppColors.highlight() else Color.White,
                style = AppTypography.body(),
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
            if (tag.isNotEmpty()) {
                Text(
                    text = tag,
                    color = AppColors.secondaryText(),
                    style = AppTypography.body(),
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
            }
        }
    }
}

/** One cell of the bill's QR payment grid: the channel's icon and name. */
@Composable
fun QrPaymentItemView(
    @DrawableRes iconRes: Int,
    text: String,
    onClick: () -> Unit
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(64.dp)
            .background(AppColors.panelBackground(), RoundedCornerShape(8.dp))
            .clickableNoIndication { onClick() }
            .padding(horizontal = 12.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.CenterHorizontally),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Image(
            painter = painterResource(iconRes),
            contentDescription = null,
            modifier = Modifier.size(24.dp)
        )
        Text(
            text = text,
            color = Color.White,
            style = AppTypography.body(),
            maxLines = 1,
            overflow = TextOverflow.Ellipsis
        )
    }
}
